/*
 * Message dialog with a single confirm button that only closes it. setMessage sets the text and
 * returns the dialog, so calls can be chained, as in new LogoutDialog(a).setMessage(m).show(). An
 * outside tap does not close it.
 */
package cn.melbelia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.talvorix.app.doctor.R;

public class LogoutDialog extends Dialog {
    private TextView textView;

    public LogoutDialog(Activity context) {
        super(context, R.style.dialogBase);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_user_exit, null);
        textView = (TextView) view.findViewById(R.id.tvMsg);

        view.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }

    public LogoutDialog setMessage(String msg) {
        if (textView != null) {
            textView.setText(msg);
        }
        return this;
    }



}
