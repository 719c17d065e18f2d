/*
 * Binds search-result posts into list rows and opens the post's details screen on tap. Each
 * PostBean2 supplies a cover image, a category label, the author's avatar, name, hospital and
 * title, and the post title. The adapter starts with no data, since it passes a null list to the
 * parent, and uses the item_search_post layout.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.melbelia.bean.PostBean2;
import cn.melbelia.ui.PostDetailsUI;
import cn.melbelia.utils.GlideUtils;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;
import com.bumptech.glide.Glide;

public class PostSearchAdapter extends CommontAdapter<PostBean2> {


    public PostSearchAdapter(Context context) {
        super(context, null, R.layout.item_search_post);
    }

    @Override
    public void setConvertView(ViewHolder holder, final PostBean2 bean) {
        Glide.with(mContext).load(bean.getImage()).into((ImageView) holder.getView(R.id.iv_image));
        // The label is made visible before the switch because rows are reused. Without this, a row
        // hidden for an unknown type would stay hidden when it is rebound to a post whose type is
        // known.
        holder.setVisibility(R.id.tvType, View.VISIBLE);
        // Type codes "1" to "6" each map to one fixed label, and any other code hides the label.
        // For example, "3" shows 争鸣 and "7" shows nothing.
        switch (bean.getType()) {
            case "1":
                holder.setText(R.id.tvType, "病例");
                break;
            case "2":
                holder.setText(R.id.tvType, "原创");
                break;
            case "3":
                holder.setText(R.id.tvType, "争鸣");
                break;
            case "4":
                holder.setText(R.id.tvType, "调查");
                break;
            case "5":
                holder.setText(R.id.tvType, "活动");
                break;
            case "6":
                holder.setText(R.id.tvType, "协同");
                break;
            default:
                holder.setVisibility(R.id.tvType, View.GONE);
                break;
        }
        GlideUtils.loadAvatar(mContext, bean.getAvatar(), (ImageView) holder.getView(R.id.iv_avatar));
        holder.setText(R.id.tvTitle, bean.getTitle());
        holder.setText(R.id.tvName, bean.getDoctorName());
        holder.setText(R.id.tvHospital, bean.getHospitalName());
        holder.setText(R.id.tvDocType, bean.getDoctorTitle());

        holder.setOnClickListener(R.id.item_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PostDetailsUI.class);
                // The post id is passed under the key POST_ID, and the activity is started from
                // the adapter's own Context.
                intent.putExtra("POST_ID", bean.getPostId());
                mContext.startActivity(intent);
            }
        });

    }
}
