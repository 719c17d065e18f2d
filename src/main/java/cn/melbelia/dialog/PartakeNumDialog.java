/*
 * Shows two wheels, one for a frequency unit and one for a count, which default to four unit
 * labels and the numbers 1 to 10. On confirm, the two selected strings and the unit's position
 * plus one go to ChooseResult, and the dialog closes. An outside tap does not close it, but the
 * cancel button and the back key do. setData can replace either list after construction.
 */
package cn.melbelia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import cn.melbelia.utils.DisplayUtil;
import cn.talvorix.app.doctor.R;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

/**
 *  Description : 参与人数
 */
public class PartakeNumDialog extends Dialog {

    private WheelPicker wheel1;
    private WheelPicker wheel2;
    private Activity context;

    public void setChooseResult(ChooseResult listener) {
        this.listener = listener;
    }

    private ChooseResult listener;

    public PartakeNumDialog(Activity context) {
        super(context, R.style.dialogBase);

        // Set before wheelInit runs, which reads it for dp conversion and colours.
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_partake_num, null);

        wheel1 = (WheelPicker) layout.findViewById(R.id.wheel1);
        wheel2 = (WheelPicker) layout.findViewById(R.id.wheel2);

        wheelInit(wheel1);
        wheelInit(wheel2);

        layout.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        layout.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    String data1 = wheel1.getData().get(wheel1.getCurrentItemPosition()).toString();
                    String data2 = wheel2.getData().get(wheel2.getCurrentItemPosition()).toString();
                    // An empty selection returns early without dismissing, so the dialog stays
                    // open and no callback fires.
                    if (TextUtils.isEmpty(data1)) {
                        return;
                    }
                    if (TextUtils.isEmpty(data2)) {
                        return;
                    }
                    // count is the 1-based position of the unit; for example, 每周 at position 1
                    // gives 2. After setData replaces the first list, it is still that list's
                    // position plus one.
                    listener.result(data1, data2, wheel1.getCurrentItemPosition() + 1);
                }

                // Reached when no listener is set, or after the callback has run.
                dismiss();
            }
        });

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setContentView(layout);
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        });

        List<String> stringList = new ArrayList<>();
        List<String> stringList1 = new ArrayList<>();
        stringList.add("每天");
        stringList.add("每周");
        stringList.add("每周末");
        stringList.add("每周工作日");
        wheel1.setData(stringList);
        // Adds the strings "1" through "10", ten entries in all.
        for (int i = 1; i <= 10; i++) {
            stringList1.add("" + i);
        }
        wheel2.setData(stringList1);
    }

    /**
     * A null list leaves that wheel's current data unchanged.
     */
    public void setData(List<String> data1, List<String> data2) {
        if (data1 != null) {
            wheel1.setData(data1);
        }

        if (data2 != null) {
            wheel2.setData(data2);
        }

    }


    /**
     * Three visible rows, 16dp text and 25dp spacing, with separate colours for the selected row,
     * the other rows and the indicator, and looping on.
     */
    private void wheelInit(WheelPicker wheel) {
        wheel.setVisibleItemCount(3);
        wheel.setItemTextSize(DisplayUtil.dp2px(context, 16));
        wheel.setItemSpace(DisplayUtil.dp2px(context, 25));
        wheel.setSelectedItemTextColor(context.getResources().getColor(R.color.grey32));
        wheel.setItemTextColor(context.getResources().getColor(R.color.grey82));
        wheel.setAtmospheric(true);
        wheel.setCurtain(false);
        wheel.setCyclic(true);
        wheel.setIndicator(true);
        wheel.setIndicatorColor(context.getResources().getColor(R.color.textFFC000));

    }


    /**
     * count, passed alongside the two strings, is the 1-based position of data1 in the first
     * wheel.
     */
    public interface ChooseResult {
        /**
         * @param data1 单位 如 每天、每周、每周末
         * @param data2 数量 如 1 2 3
         */
        void result(String data1, String data2, int count);
    }
}
