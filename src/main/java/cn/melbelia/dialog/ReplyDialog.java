/*
 * Shows a bottom sheet with two caller-labelled buttons and a cancel button. Callers chain the
 * setters to set the labels and one shared click listener. Each button passes itself to that
 * listener, so the listener tells them apart by the view it receives; every button then closes the
 * dialog.
 */
package cn.melbelia.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.melbelia.ui.BaseUI;
import cn.talvorix.app.doctor.R;

public class ReplyDialog extends Dialog {
    private final BaseUI context;
    /**
     * One listener serves both buttons; it may be null, in which case the buttons only dismiss.
     */
    private View.OnClickListener btnClick;

    public ReplyDialog setBtnClick(View.OnClickListener btnClick) {
        this.btnClick = btnClick;
        return this;
    }

    /**
     * The views exist from the constructor on, so labels can be set before or after showing; null
     * becomes empty text.
     */
    public ReplyDialog setBtn1Text(String text) {
        if (this.btn1 != null)
            this.btn1.setText(text == null ? "" : text);
        return this;
    }

    public ReplyDialog setBtn2Text(String text) {
        if (this.btn2 != null)
            this.btn2.setText(text == null ? "" : text);
        return this;
    }

    private TextView btn1;
    private TextView btn2;

    public ReplyDialog(BaseUI context) {
        super(context, R.style.dialog_bottom);
        this.context = context;

        View layout = LayoutInflater.from(context).inflate(
                R.layout.dialog_reply, null);
        layout.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn1 = (TextView) layout.findViewById(R.id.btn1);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The shared listener runs before the dialog closes, receiving btn1 here and btn2
                // in the handler below.
                if (btnClick != null)
                    btnClick.onClick(btn1);
                dismiss();
            }
        });
        btn2 = (TextView) layout.findViewById(R.id.btn2);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (btnClick != null)
                    btnClick.onClick(btn2);
                dismiss();
            }
        });
        // Must come before the setContentView call at the end.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 获取当前Activity所在的窗体
        Window dialogWindow = getWindow();
        // 设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        // 获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);

        this.setCanceledOnTouchOutside(// 设置窗口是否可以通过点击Dialog外部关闭dialog
                true);
        this.setContentView(layout);
    }

}
