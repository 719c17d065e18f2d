/*
 * Loads the URL extra into a JavaScript-enabled WebView and shows a loading dialog from each page
 * start until that page finishes. When a page finishes, a script is injected that wires every img
 * element to the Java bridge registered as "imagelistner", which opens ImageUI with the image's
 * src. The Back key walks back through web history before leaving the activity. Full-screen video
 * requested by the page is placed in fullVideo, with the screen switched to landscape and the
 * status bar hidden, and both are reverted when the video leaves full screen. onDestroy sets
 * isDestory and tears the WebView down.
 */
package cn.melbelia.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.talvorix.app.doctor.R;

public class WebUI extends ActionBarUI {
    public static final String URL = "URL";
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.fullVideo)
    FrameLayout fullVideo;
    private boolean isDestory;
    private View customView = null;
    private String title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_web);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        showBack(true, 0);

        Log.d("trace", "webUI");
        // The action-bar title comes from the "TITLE_ACTIONBAR" extra, and a missing title is
        // shown as an empty string.
        title = getIntent().getStringExtra("TITLE_ACTIONBAR");
        showTitle(true, title == null ? "" : title);
        String url = getIntent().getStringExtra(URL);

        setWebSettings(webView.getSettings());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links are loaded in this same WebView and reported as handled.
                // Any other scheme returns false, leaving the WebView to apply its default
                // handling.
                if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i(TAG, "onPageStarted()->loadUrl:" + url);
                // The isDestory guard stops a page start that arrives after onDestroy from opening
                // a dialog on a finishing activity.
                if (!isDestory)
                showLoadingDialog(false, true, null);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i(TAG, "onPageFinished()->url:" + url);
                closeLoadingDialog();
                // The script runs after every finished page, so images on each page reached by
                // navigation also get click handlers. The name window.imagelistner must match the
                // name passed to addJavascriptInterface.
                webView.loadUrl("javascript:(function(){" +
                        "var objs = document.getElementsByTagName(\"img\"); " +
                        "for(var i=0;i<objs.length;i++)  " +
                        "{" +
                        "    objs[i].onclick=function()  " +
                        "    {  " +
                        "        window.imagelistner.openImage(this.src);  " +
                        "    }  " +
                        "}" +
                        "})()");
            }
        });

        // The bridge is registered before the first loadUrl so that the script injected on the
        // first page can already reach it. Only methods annotated @JavascriptInterface are exposed
        // to the page.
        webView.addJavascriptInterface(new WebUI.JavascriptInterface(this), "imagelistner");
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.loadUrl(url);

    }

    public void setWebSettings(WebSettings webSettings) {
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // JavaScript must be on, otherwise the injected image-click script and the bridge calls do
        // nothing.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);

        //扩大比例的缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setDisplayZoomControls(false);
        // Wide viewport together with overview mode lays the page out at its own width and then
        // zooms out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
    }

    @Override
    protected void onDestroy() {
        // The flag is set before teardown so callbacks still in flight skip the loading dialog.
        isDestory=true;
        if (webView != null) {
            webView.stopLoading();
            webView.removeJavascriptInterface("imagelistner");
            // The WebView is detached from its parent before destroy, so the view hierarchy no
            // longer holds the destroyed view.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
        super.onDestroy();
    }

    //js回调接口供js调用
    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            // The context is the hosting activity, and it is used to start ImageUI.
            this.context = context;
        }

        //点击img时，上应用
        @android.webkit.JavascriptInterface
        public void openImage(String img) {
            Log.d("trace", "openImage img==" + img);
            //点击图片，跳转界面，查看大图
            Intent intent = new Intent();
            // The image URL is handed to ImageUI under the key "img".
            intent.putExtra("img",img);
            intent.setClass(context, ImageUI.class);
            context.startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to
        // the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shares the customView field with the activity, so a video shown in full screen can later be
     * removed by onHideCustomView.
     */
    private class MyWebChromeClient extends WebChromeClient {
        //进入全屏
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Log.d("trace", "进入全屏");
            // Stored so that onHideCustomView can remove the same view; the null check on exit
            // ignores a hide call when no view was ever shown.
            customView = view;
            fullVideo.setVisibility(View.VISIBLE);
            fullVideo.addView(customView);
            fullVideo.bringToFront();
            //切换到横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            //隐藏电池等状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //ActionBar隐藏
            rlTitle.setBackgroundColor(getResources().getColor(R.color.black));
            // rlTitle and back come from the ActionBarUI parent. The back button is hidden while
            // in full screen and shown again on exit.
            back.setVisibility(View.INVISIBLE);
        }

        //退出全屏，横屏切换到竖屏
        @Override
        public void onHideCustomView() {
            Log.d("trace", "退出全屏");
            if (customView == null) {
                return;
            }
            fullVideo.removeView(customView);
            // GONE rather than INVISIBLE, so the empty container takes no space once the video
            // leaves full screen.
            fullVideo.setVisibility(View.GONE);
            // 切换回竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // 退出后退出全屏，清除全屏标记
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //ActionBar显示
            rlTitle.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            back.setVisibility(View.VISIBLE);
        }
    }

}
