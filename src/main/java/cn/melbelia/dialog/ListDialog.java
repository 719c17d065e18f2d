/*
 * Dialog that shows a list whose rows the caller supplies through setAdapter. Tapping the root
 * view or outside the dialog closes it.
 */
package cn.melbelia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import cn.melbelia.adapter.CommontAdapter;
import cn.talvorix.app.doctor.R;

/**
 * 列表对话框
 */

public class ListDialog extends Dialog {
    private ListView listView;

    public ListDialog(Activity context) {
        super(context, R.style.dialogBase);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
        listView = (ListView) view.findViewById(R.id.listview);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Must come before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(true);
        setContentView(view);
    }

    /**
     * A null adapter is ignored, which leaves any earlier adapter in place.
     */
    public void setAdapter(CommontAdapter adapter) {
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
    }
}
