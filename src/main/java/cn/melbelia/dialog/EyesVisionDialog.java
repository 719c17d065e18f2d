/*
 * Shows a bottom sheet with two identical wheels, one for the left eye and one for the right, each
 * filled with the same fixed list of vision values. On confirm, the current item of each wheel is
 * turned into a string and passed to ChooseResult as left and right, and the sheet closes. Cancel,
 * back press and an outside tap only close it. initData must run before wheelInit, because
 * wheelInit hands the datas list to each wheel.
 */
package cn.melbelia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.melbelia.utils.DisplayUtil;
import cn.talvorix.app.doctor.R;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 视力选择（左眼/右眼）
 */
public class EyesVisionDialog extends Dialog {

    /**
     * Both wheels receive this same list instance.
     */
    private List<String> datas;
    private final Activity context;

    public void setChooseResult(ChooseResult listener) {
        this.listener = listener;
    }

    private ChooseResult listener;

    /**
     * Decimal acuity values from 1.0 down to 0.01, then the text entries CF, HM, LP, NLP and 义眼,
     * 20 entries in all; position 0 is 1.0 and position 15 is CF.
     */
    private void initData() {
        datas = new ArrayList<>();
        datas.add("1.0");
        datas.add("0.9");
        datas.add("0.8");
        datas.add("0.7");
        datas.add("0.6");
        datas.add("0.5");
        datas.add("0.4");
        datas.add("0.3");
        datas.add("0.2");
        datas.add("0.1");
        datas.add("0.08");
        datas.add("0.06");
        datas.add("0.04");
        datas.add("0.02");
        datas.add("0.01");
        datas.add("CF");
        datas.add("HM");
        datas.add("LP");
        datas.add("NLP");
        datas.add("义眼");

    }


    public EyesVisionDialog(final Activity context) {
        super(context, R.style.dialog_bottom);
        this.context = context;
        // Must precede the wheelInit calls below, or datas would still be null when they pass it
        // to the wheels.
        initData();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_eyes_vision, null);

        // stretch the layout to the full screen width
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        layout.setMinimumWidth(dm.widthPixels);

        final WheelPicker wheel1 = (WheelPicker) layout.findViewById(R.id.eyes_left);
        final WheelPicker wheel2 = (WheelPicker) layout.findViewById(R.id.eyes_right);


        wheelInit(wheel1);
        wheelInit(wheel2);

        layout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        layout.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The selection is read even when no listener is set; for example, a left wheel
                // resting at position 9 yields "0.1".
                String left = wheel1.getData().get(wheel1.getCurrentItemPosition()).toString();
                String right = wheel2.getData().get(wheel2.getCurrentItemPosition()).toString();

                // The callback runs before dismiss, while the wheels still hold the selection.
                if (listener != null) {
                    listener.result(left, right);
                }

                dismiss();
            }
        });

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(wl);
        setContentView(layout);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        });


    }

    /**
     * Selected and unselected rows share one colour here, with the curtain and indicator switched
     * on; the wheel's data is attached last.
     */
    private void wheelInit(WheelPicker wheel) {
        wheel.setVisibleItemCount(5);
        wheel.setItemTextSize(DisplayUtil.dp2px(context,16));
        wheel.setSelectedItemTextColor(ContextCompat.getColor(context, R.color.grey32));
        wheel.setItemTextColor(ContextCompat.getColor(context, R.color.grey32));
        wheel.setCurtain(true);
        wheel.setCyclic(true);
        wheel.setIndicator(true);
        wheel.setIndicatorColor(ContextCompat.getColor(context, R.color.light_gray_14));
        wheel.setAtmospheric(true);
        wheel.setData(datas);


    }


    public interface ChooseResult {
        void result(String left, String right);
    }
}
