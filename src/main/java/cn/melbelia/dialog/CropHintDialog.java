/*
 * Bottom sheet with two choice views and a cancel view. show(BtnListener) binds the two choices to
 * the listener's camera and imageStore callbacks and then displays the sheet. Each choice runs its
 * callback first and then closes the sheet, while cancel only closes it.
 */
package cn.melbelia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.talvorix.app.doctor.R;

public class CropHintDialog extends Dialog {
    private View layout;
    private View photo;
    private View image;

    public CropHintDialog(Activity context) {
        super(context, R.style.dialog_bottom);
        layout = LayoutInflater.from(context).inflate(R.layout.dialog_imagecut, null);
        photo = layout.findViewById(R.id.photo);
        image = layout.findViewById(R.id.image);
        View cancel = layout.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // requestWindowFeature has to come before setContentView adds the content; Android throws
        // if it is called afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        layout.setMinimumWidth(dm.widthPixels);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(wl);
        setContentView(layout);
    }

    /**
     * The listeners are bound again on every call, so each showing uses the latest listener; the
     * inherited no-argument show leaves the choices with whatever listener was last bound, or with
     * none.
     */
    public void show(final BtnListener listener) {
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the sheet closes.
                listener.camera();
                dismiss();
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.imageStore();
                dismiss();
            }
        });
        this.show();
    }



    public interface BtnListener {


        void camera();

        void imageStore();
    }
}
