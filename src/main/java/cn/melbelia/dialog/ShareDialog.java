/*
 * Inflates the share layout, wires each platform button through bind and the cancel button to
 * dismiss, then turns the dialog into a bottom sheet as wide as the screen. The host BaseUI is
 * both the dialog's context and the receiver of the chosen platform.
 */
package cn.melbelia.dialog;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.melbelia.ui.BaseUI;
import cn.talvorix.app.doctor.R;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * The app's share sheet (bottom, full width): WeChat, QQ or Weibo, each handed to
 * BaseUI.share(SHARE_MEDIA), and a cancel button. Every button closes the sheet.
 */
public class ShareDialog extends Dialog {
    private final BaseUI baseUI;

    public ShareDialog(BaseUI baseUI) {
        this(baseUI, null);
    }

    /**
     * @param title shown at the top of the sheet (e.g. the forum's name); null keeps "分享到"
     */
    public ShareDialog(BaseUI baseUI, String title) {
        super(baseUI, R.style.dialog_bottom);
        this.baseUI = baseUI;
        View layout = LayoutInflater.from(baseUI).inflate(R.layout.dialog_share, null);
        // An empty title is treated like null and leaves the layout's own text; otherwise the text
        // becomes the title wrapped in Chinese quotes after 分享.
        if (title != null && title.length() > 0) {
            ((TextView) layout.findViewById(R.id.share_title)).setText("分享“" + title + "”");
        }
        bind(layout, R.id.share_wechat, SHARE_MEDIA.WEIXIN);
        bind(layout, R.id.share_qq, SHARE_MEDIA.QQ);
        bind(layout, R.id.share_sina, SHARE_MEDIA.SINA);
        layout.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The feature must be requested before setContentView, which comes last here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = new DisplayMetrics();
        baseUI.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The display width in pixels becomes the minimum width, so the sheet spans the screen.
        layout.setMinimumWidth(dm.widthPixels);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        // wl is the window's live attribute object, so the bottom gravity set on it is what the
        // window uses when the dialog is shown.
        onWindowAttributesChanged(wl);
        setContentView(layout);
    }

    private void bind(View layout, int id, final SHARE_MEDIA media) {
        layout.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                baseUI.share(media);
            }
        });
    }
}
