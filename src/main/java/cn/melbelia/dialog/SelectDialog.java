/*
 * Shows a bottom sheet of up to three wheel pickers with a title and hands the picked wheels back
 * to the caller. The wheels argument sets how many are shown and styled, in order, so 2 enables
 * wheel1 and wheel2 only. Callers fill the wheels with setData. On confirm, the listener receives
 * all three wheels and can read each value through getChoose before the dialog closes.
 */
package cn.melbelia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melbelia.utils.DisplayUtil;
import cn.talvorix.app.doctor.R;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.List;

public class SelectDialog extends Dialog {
    private final Activity context;
    private WheelPicker wheel1;
    private WheelPicker wheel2;
    private WheelPicker wheel3;
    private final TextView tv_title;

    public interface ChooseResult {
        void result(WheelPicker wheel1, WheelPicker wheel2, WheelPicker wheel3);
    }


    private ChooseResult listener;

    public void setChooseResult(ChooseResult listener) {
        this.listener = listener;
    }


    /**
     * A wheels value below 1 enables none, and values above 3 act like 3.
     */
    public SelectDialog(final Activity context,int wheels) {
        super(context, R.style.dialog_bottom);
        this.context = context;
        LinearLayout view = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_select, null);
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Stretches the sheet to the screen width in pixels.
        view.setMinimumWidth(dm.widthPixels);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        wheel1 = (WheelPicker) view.findViewById(R.id.wheel1);
        wheel2 = (WheelPicker) view.findViewById(R.id.wheel2);
        wheel3 = (WheelPicker) view.findViewById(R.id.wheel3);
        // Only the enabled wheels are made visible and styled; the rest keep the layout's own
        // settings.
        if(wheels>=1) {
            wheel1.setVisibility(View.VISIBLE);
            wheelInit(wheel1);
        }
        if(wheels>=2) {
            wheel2.setVisibility(View.VISIBLE);
            wheelInit(wheel2);
        }
        if(wheels>=3) {
            wheel3.setVisibility(View.VISIBLE);
            wheelInit(wheel3);
        }
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // All three wheels are passed whatever the count, so the listener should read
                    // only those it enabled.
                    listener.result(wheel1, wheel2, wheel3);
                }
                dismiss();
            }
        });
        // 获取当前Activity所在的窗体
        Window dialogWindow = getWindow();
        // 设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        // 获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);
        setContentView(view);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Back-key cancellation also goes through dismiss.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                dismiss();
            }
        });
    }
    /**
     * Overrides the cyclic scrolling that wheelInit turns on; it applies to all three wheels,
     * shown or not.
     */
    public void setCanLoop(boolean canLoop){
        if(wheel1!=null){
            wheel1.setCyclic(canLoop);
        }if(wheel2!=null){
            wheel2.setCyclic(canLoop);
        }
        if(wheel3!=null){
            wheel3.setCyclic(canLoop);
        }
    }

    /**
     * Returns the text at the wheel's current position, so data must be set first. For example,
     * with data [A, B, C] and position 1 it returns "B".
     */
    public String getChoose(WheelPicker wheel) {
        return wheel.getData().get(wheel.getCurrentItemPosition()).toString();
    }

    /**
     * This overload takes a String, so a call with a String argument writes the title text view
     * rather than the window title that Dialog.setTitle(CharSequence) sets.
     */
    public void setTitle(String title) {
        tv_title.setText(title);
    }



    /**
     * A null list leaves that wheel's current data in place, so a caller can update a single
     * wheel.
     */
    public void setData(List<String> list1, List<String> list2, List<String> list3) {

        if (list1 != null)
            wheel1.setData(list1);
        if (list2 != null)
            wheel2.setData(list2);
        if (list3 != null)
            wheel3.setData(list3);
    }

    /**
     * Shows five visible rows, converts sizes from dp to pixels, highlights the selection with an
     * indicator, and turns on cyclic scrolling by default.
     */
    private void wheelInit(WheelPicker picker) {
        picker.setVisibleItemCount(5);
        picker.setItemTextSize(DisplayUtil.dp2px(context, 16));
        picker.setItemSpace(DisplayUtil.dp2px(context, 20));
        picker.setSelectedItemTextColor(context.getResources().getColor(R.color.grey32));
        picker.setItemTextColor(context.getResources().getColor(R.color.grey82));
        picker.setAtmospheric(true);
        picker.setCurtain(false);
        picker.setCyclic(true);
        picker.setIndicator(true);
        picker.setIndicatorColor(context.getResources().getColor(R.color.light_gray_14));

    }

}
