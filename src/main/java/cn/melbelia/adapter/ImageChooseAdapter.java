/*
 * Shows image paths, each cell with the picture and a check mark. Selection is not stored here. It
 * is asked for and written through OnChooseChangeListener, so the caller owns the set of chosen
 * paths. On bind, containsKey picks the check icon and a stronger or weaker dark overlay. Tapping
 * the check toggles both the visuals and the caller's set, as long as canChoose allows it.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import cn.melbelia.ui.BaseUI;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;
import com.bumptech.glide.Glide;

import java.util.List;

public class ImageChooseAdapter extends CommontAdapter<String> {

    private OnChooseChangeListener listener; //点击选中监听
    private BaseUI context;

    /**
     * The implementer keeps the chosen paths. add, remove and containsKey work on that set by
     * path, and canChoose can refuse a tap.
     */
    public interface OnChooseChangeListener {
        void add(String path);

        void remove(String path);

        boolean containsKey(String path);  //是否包含key

        boolean canChoose(String path);  //判断是否可选中
    }


    public ImageChooseAdapter(Context context, List<String> list, OnChooseChangeListener onChooseChangeListener) {
        super(context, list, R.layout.item_image_choose);
        // The context must be a BaseUI, or the cast throws ClassCastException. Glide later loads
        // images against this activity.
        this.context = (BaseUI) context;
        this.listener = onChooseChangeListener;

    }

    @Override
    public void setConvertView(ViewHolder holder, final String bean) {

        final ImageView image = (ImageView) holder.getView(R.id.image);//图片
        final ImageView checkImage = (ImageView) holder.getView(R.id.check);//点击选中

        // Both overlays are semi-transparent black. The chosen state uses alpha 0x55 and the
        // unchosen state 0x22, so chosen images look darker.
        if (listener.containsKey(bean)) {
            checkImage.setImageResource(R.mipmap.icon_check_true);
            image.setColorFilter(Color.parseColor("#55000000"));
        } else {
            checkImage.setImageResource(R.mipmap.icon_check_false);
            image.setColorFilter(Color.parseColor("#22000000"));
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选中和取消选中
                if (listener == null) return;
                // canChoose is asked before both selecting and deselecting, so a false result also
                // blocks removing an already chosen path.
                if (!listener.canChoose(bean)) return;
                // Updates the icon and overlay right away, before telling the listener. The list
                // does not need notifyDataSetChanged for a single toggle.
                if (listener.containsKey(bean)) {
                    checkImage.setImageResource(R.mipmap.icon_check_false);
                    image.setColorFilter(Color.parseColor("#22000000"));
                    listener.remove(bean);
                } else {
                    checkImage.setImageResource(R.mipmap.icon_check_true);
                    image.setColorFilter(Color.parseColor("#55000000"));
                    listener.add(bean);
                }
            }
        });

        // Glide.with(activity) ties the load to that activity's lifecycle, and into() replaces any
        // earlier request on a recycled ImageView.
        Glide.with(context)
                .load(bean)
                .into(image);
    }
}
