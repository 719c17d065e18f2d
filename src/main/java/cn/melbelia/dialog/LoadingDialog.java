/*
 * Loading indicator whose frame animation runs only while the dialog is showing: show starts it,
 * and cancel and dismiss stop it before closing. If a request was registered with setCall,
 * cancelling the dialog passes that call's hash code to the owning screen's cancelHttp.
 */
package cn.melbelia.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melbelia.ui.BaseUI;
import cn.talvorix.app.doctor.R;

import okhttp3.Call;

public class LoadingDialog extends Dialog {
    private TextView tvTip;
    private AnimationDrawable loadingAnim;

    private final BaseUI context;

    /**
     * Only the latest value from setCall is kept; while it is null, cancelling aborts nothing.
     */
    private Call call;

    public LoadingDialog(BaseUI context) {
        super(context, R.style.dialog_loading);
        this.context=context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        ImageView ivLoading = (ImageView) view.findViewById(R.id.iv_main_loading);
        tvTip = (TextView) view.findViewById(R.id.tv_tips);
        tvTip.setVisibility(View.GONE);
        // The image's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        loadingAnim = (AnimationDrawable) ivLoading.getDrawable();
        setCancelListener();
        setContentView(view);
    }

    public void setCall(Call call) {
        this.call = call;
    }

    private void setCancelListener(){
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(call!=null){
                    context.cancelHttp(call.hashCode());
                }
            }
        });
    }



    /**
     * Null hides the tip; any other string, including an empty one, shows it.
     */
    public void setMessage(String msg) {
        if (msg != null) {
            tvTip.setText(msg);
            tvTip.setVisibility(View.VISIBLE);
        } else {
            tvTip.setVisibility(View.GONE);
        }
    }


    @Override
    public void cancel() {
        loadingAnim.stop();
        super.cancel();
    }

    @Override
    public void show() {
        // The animation starts before the window appears.
        loadingAnim.start();
        super.show();
    }

    @Override
    public void dismiss() {
        loadingAnim.stop();
        super.dismiss();
    }
}
