/*
 * Lets the user pick a same-day time range with four wheels (start hour, start minute, end hour,
 * end minute) and reports it as two "HH:mm" strings. The constructor inflates the layout, styles
 * each wheel, wires the buttons and then fills the wheels with zero-padded values. On confirm, the
 * selected positions are checked so that the end lies after the start. Only a valid range reaches
 * the ChooseResult listener and closes the dialog; an invalid one shows a toast and keeps the
 * dialog open.
 */
package cn.melbelia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import cn.melbelia.ui.BaseUI;
import cn.melbelia.utils.DisplayUtil;
import cn.talvorix.app.doctor.R;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class PartakeTimeDialog extends Dialog {
    /**
     * Typed as BaseUI because confirm needs its showToast, and wheelInit reads sizes and colours
     * through it.
     */
    private BaseUI context;
    private WheelPicker wheel1;
    private WheelPicker wheel2;
    private WheelPicker wheel3;
    private WheelPicker wheel4;

    public interface ChooseResult {
        void result(String startTime, String endTime);
    }


    /**
     * Optional; when it is null, confirm skips every check and only closes the dialog.
     */
    private ChooseResult listener;

    public void setChooseResult(ChooseResult listener) {
        this.listener = listener;
    }


    public PartakeTimeDialog(final BaseUI context) {
        super(context, R.style.dialogBase);
        // Must be assigned before the wheelInit calls below, which read this field.
        this.context = context;
        LinearLayout view = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_partake_time, null);

        wheel1 = (WheelPicker) view.findViewById(R.id.wheel1);
        wheel2 = (WheelPicker) view.findViewById(R.id.wheel2);
        wheel3 = (WheelPicker) view.findViewById(R.id.wheel3);
        wheel4 = (WheelPicker) view.findViewById(R.id.wheel4);

        wheelInit(wheel1);
        wheelInit(wheel2);
        wheelInit(wheel3);
        wheelInit(wheel4);
        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Each value is the text at the wheel's current position, taken from the lists
                    // built at the end of the constructor.
                    String startHour = wheel1.getData().get(wheel1.getCurrentItemPosition()).toString();
                    String startMinute = wheel2.getData().get(wheel2.getCurrentItemPosition()).toString();
                    String endHour = wheel3.getData().get(wheel3.getCurrentItemPosition()).toString();
                    String endMinute = wheel4.getData().get(wheel4.getCurrentItemPosition()).toString();
                    // An empty part returns early, so the dialog stays open and the listener is
                    // not called.
                    if(TextUtils.isEmpty(startHour)){
                        return;
                    }
                    if(TextUtils.isEmpty(startMinute)){
                        return;
                    }
                    if(TextUtils.isEmpty(endHour)){
                        return;
                    }
                    if(TextUtils.isEmpty(endMinute)){
                        return;
                    }
                    // the end time has to come after the start time
                    if(wheel1.getCurrentItemPosition()>wheel3.getCurrentItemPosition()||(wheel1.getCurrentItemPosition()==wheel3.getCurrentItemPosition()&&wheel2.getCurrentItemPosition()>=wheel4.getCurrentItemPosition())){
                        context.showToast("结束时间必须要在开始时间之后");
                        return;
                    }

                    // Hour and minute are joined with a colon, giving results such as "08:05" and
                    // "17:30".
                    listener.result(startHour+":"+startMinute, endHour+":"+endMinute);
                }
                dismiss();
            }
        });
        // The no-title request must come before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false// 设置窗口是否可以通过点击Dialog外部关闭dialog
        );
        setContentView(view);
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                dismiss();
            }
        });

        List<String> list1 = new ArrayList<>();
        List<String> list2 = new ArrayList<>();
        // Values below ten get a leading zero, so 5 becomes "05" and 12 stays "12"; index and
        // value therefore match, which the confirm check relies on.
        for (int i = 0; i < 24; i++) {
            list1.add((i < 10 ? "0" : "") + i);
        }
        for (int i = 0; i < 60; i++) {
            list2.add((i < 10 ? "0" : "") + i);
        }

        // The same hour list and minute list feed both the start wheels and the end wheels.
        wheel1.setData(list1);
        wheel2.setData(list2);
        wheel3.setData(list1);
        wheel4.setData(list2);

    }

    /**
     * Shows three visible rows, converts sizes from dp, highlights the selection with an
     * indicator, and scrolls cyclically so that 23 wraps back to 00.
     */
    private void wheelInit(WheelPicker picker) {
        picker.setVisibleItemCount(3);
        picker.setItemTextSize(DisplayUtil.dp2px(context, 16));
        picker.setItemSpace(DisplayUtil.dp2px(context, 25));
        picker.setSelectedItemTextColor(context.getResources().getColor(R.color.grey32));
        picker.setItemTextColor(context.getResources().getColor(R.color.grey82));
        picker.setAtmospheric(true);
        picker.setCurtain(false);
        picker.setCyclic(true);
        picker.setIndicator(true);
        picker.setIndicatorColor(context.getResources().getColor(R.color.textFFC000));

    }

}
