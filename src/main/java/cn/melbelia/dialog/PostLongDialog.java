/*
 * Shows a bottom sheet with look, delete and cancel actions. The constructor inflates the layout
 * and wires only cancel. The other two buttons get their handlers in show(BtnListener), which
 * binds them to the given listener and then displays the dialog.
 */
package cn.melbelia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.talvorix.app.doctor.R;

public class PostLongDialog extends Dialog {

    private View look;
    private View del;
    private View layout;

    public PostLongDialog(Activity context) {
        super(context, R.style.dialog_bottom);
        layout = LayoutInflater.from(context).inflate(
                R.layout.dialog_post_long, null);

        look = layout.findViewById(R.id.btn_look);
        del = layout.findViewById(R.id.btn_del);

        layout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Placed before the setContentView call at the end of the constructor, as the framework
        // requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        /** 获得窗口的宽高 */
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Stretches the sheet to the full screen width in pixels.
        layout.setMinimumWidth(dm.widthPixels);


        this.setCancelable(true);
        this.setCanceledOnTouchOutside(// 设置窗口是否可以通过点击Dialog外部关闭dialog
                true);
        /** 将布局设置给Dialog */
        // 获取当前Activity所在的窗体
        Window dialogWindow = getWindow();
        // 设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        // 获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);
        this.setContentView(layout);
    }

    /**
     * Each call replaces the earlier look and delete handlers. Showing through the inherited
     * show() instead keeps whatever handlers an earlier call set, or none on first use. A null
     * listener makes both buttons simply close the dialog.
     */
    public void show(final BtnListener listener) {
        this.look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener runs before dismiss, while the dialog is still showing.
                if (listener != null)
                    listener.look();
                PostLongDialog.this.dismiss();
            }
        });
        this.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null)
                    listener.del();
                PostLongDialog.this.dismiss();
            }
        });
        this.show();
    }



    public interface BtnListener {


        void look();

        void del();
    }
}
