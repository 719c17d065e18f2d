package cn.melbelia.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melbelia.AppManager;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.CaseBean;
import cn.melbelia.bean.TrainingCollegeBean;
import cn.melbelia.dialog.LoadingDialog;
import cn.melbelia.dialog.ShareDialog;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.manager.PayManager;
import cn.melbelia.permission.PermissionHandler;
import cn.talvorix.app.doctor.R;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Base of every screen: HTTP requests with their loading dialog, toasts, permissions, paying and
 * sharing.
 * <p>
 * onCreate neither sets nor needs the content view, so a screen may call setContentView before or
 * after super.onCreate.
 */
public class BaseUI extends AppCompatActivity {
    public String TAG = getClass().getSimpleName();

    /**
     * Texts handed to result(false, ...) when no HTTP answer came. getErrorMsg shows them as they
     * are.
     */
    private static final String MSG_NET_ERROR = "网络连接失败，请检查网络";
    private static final String MSG_NET_TIMEOUT = "网络连接超时，请稍后重试";

    private static final long DEFAULT_TIMEOUT = 20 * 1000;
    private static OkHttpClient httpClient;

    /**
     * Timeout in milliseconds for requests that send files, given to
     * postDialogRequest(boolean, long, ...).
     */
    protected long requestTime = 60 * 1000;

    /**
     * Running requests, by the hashCode of their Call.
     */
    private final Map<Integer, Call> calls = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    private LoadingDialog loadingDialog;
    private PermissionHandler permissionHandler;
    private static final int PERMISSION_REQUEST_CODE = 0x101;

    private View hintView;
    private TextView hintText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.addActivity(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            onGetBundle(extras);
        }
    }

    /**
     * Hands the screen its Intent extras (such as those of openUI(Bundle, Class)) during
     * super.onCreate, when there are any.
     */
    public void onGetBundle(Bundle bundle) {
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        AppManager.removeActivity(this);
        for (Call call : new ArrayList<>(calls.values())) {
            call.cancel();
        }
        calls.clear();
        closeLoadingDialog();
        super.onDestroy();
    }

    public void openUI(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void openUI(Bundle bundle, Class<?> cls) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * findViewById with the type chosen by the caller.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        return (T) findViewById(id);
    }

    public int getResColor(int colorRes) {
        return ContextCompat.getColor(this, colorRes);
    }

    /**
     * Null or empty text shows nothing.
     */
    public void showToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    // ------------------------------------------------------------------ HTTP

    /**
     * POST without a dialog. Values may be String, Integer, any CharSequence or number (sent as
     * text), File, or File[] (one part per file under the same name); null values are left out.
     * Any File makes the request multipart, otherwise it is form-encoded.
     * <p>
     * The callback runs on the main thread: result(true, body) for every HTTP answer, whatever
     * its status or code; result(false, text) when no answer came. A call that was cancelled
     * (cancelHttp, the dialog's back key, or the screen closing) calls back nothing.
     */
    public Call postHttpRequest(String url, Map<String, Object> params, HttpCallBack callBack) {
        return request(url, params, DEFAULT_TIMEOUT, false, callBack);
    }

    /**
     * POST with the loading dialog, which closes when the answer arrives (before the callback).
     */
    public Call postDialogRequest(boolean cancelable, String url, Map<String, Object> params, HttpCallBack callBack) {
        return postDialogRequest(cancelable, true, url, params, callBack);
    }

    /**
     * With closeOnResult false the dialog stays open after the answer, for a request that follows;
     * the screen then calls closeLoadingDialog itself.
     */
    public Call postDialogRequest(boolean cancelable, boolean closeOnResult, String url, Map<String, Object> params, HttpCallBack callBack) {
        LoadingDialog dialog = showRequestDialog(cancelable);
        Call call = request(url, params, DEFAULT_TIMEOUT, closeOnResult, callBack);
        dialog.setCall(call);
        return call;
    }

    /**
     * Like postDialogRequest(cancelable, url, params, callBack) with a timeout of timeoutMillis
     * (screens pass requestTime) for uploads.
     */
    public Call postDialogRequest(boolean cancelable, long timeoutMillis, String url, Map<String, Object> params, HttpCallBack callBack) {
        LoadingDialog dialog = showRequestDialog(cancelable);
        Call call = request(url, params, timeoutMillis, true, callBack);
        dialog.setCall(call);
        return call;
    }

    /**
     * Cancels the running call with that hashCode; its callback is not called. Unknown codes are
     * ignored.
     */
    public void cancelHttp(int callHashCode) {
        Call call = calls.remove(callHashCode);
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * A dialog that a chain of requests already shows keeps its settings; otherwise it is shown
     * with the given cancelable.
     */
    private LoadingDialog showRequestDialog(boolean cancelable) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return loadingDialog;
        }
        return showLoadingDialog(cancelable, false, null);
    }

    private Call request(String url, Map<String, Object> params, long timeoutMillis, final boolean closeDialog, final HttpCallBack callBack) {
        OkHttpClient client = getHttpClient();
        if (timeoutMillis != DEFAULT_TIMEOUT) {
            client = client.newBuilder()
                    .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                    .build();
        }
        Request request = new Request.Builder().url(serverUrl(url)).post(buildBody(params)).build();
        final Call call = client.newCall(request);
        calls.put(call.hashCode(), call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(call, false, e instanceof SocketTimeoutException ? MSG_NET_TIMEOUT : MSG_NET_ERROR, closeDialog, callBack);
            }

            @Override
            public void onResponse(Call c, Response response) {
                String body;
                try {
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    onFailure(c, e);
                    return;
                } finally {
                    response.close();
                }
                deliver(call, true, body, closeDialog, callBack);
            }
        });
        return call;
    }

    /**
     * Hands the result to the main thread, unless the call was cancelled or the screen is gone by
     * then.
     */
    private void deliver(final Call call, final boolean success, final String msg, final boolean closeDialog, final HttpCallBack callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (calls.get(call.hashCode()) != call || call.isCanceled() || destroyed) {
                    return;
                }
                calls.remove(call.hashCode());
                if (closeDialog) {
                    closeLoadingDialog();
                }
                if (callBack != null) {
                    callBack.result(success, msg);
                }
            }
        });
    }

    private static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                    .build();
        }
        return httpClient;
    }

    /**
     * With the system property api.server set (for example http://127.0.0.1:43210), the request
     * goes to its scheme, host and port, keeping the URL's path and query. Unset, the URL is used
     * as written.
     */
    private static HttpUrl serverUrl(String url) {
        HttpUrl httpUrl = HttpUrl.get(url);
        String server = System.getProperty("api.server");
        if (TextUtils.isEmpty(server)) {
            return httpUrl;
        }
        HttpUrl serverUrl = HttpUrl.get(server.trim());
        return httpUrl.newBuilder()
                .scheme(serverUrl.scheme())
                .host(serverUrl.host())
                .port(serverUrl.port())
                .build();
    }

    private static RequestBody buildBody(Map<String, Object> params) {
        boolean multipart = false;
        if (params != null) {
            for (Object value : params.values()) {
                if (value instanceof File || value instanceof File[]) {
                    multipart = true;
                    break;
                }
            }
        }
        if (!multipart) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        form.add(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
            }
            return form.build();
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key == null || value == null) {
                continue;
            }
            if (value instanceof File) {
                addFilePart(body, key, (File) value);
            } else if (value instanceof File[]) {
                for (File file : (File[]) value) {
                    addFilePart(body, key, file);
                }
            } else {
                body.addFormDataPart(key, String.valueOf(value));
            }
        }
        return body.build();
    }

    private static void addFilePart(MultipartBody.Builder body, String key, File file) {
        if (file == null) {
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
        body.addFormDataPart(key, file.getName(), RequestBody.create(mediaType, file));
    }

    // ------------------------------------------------------------------ dialog and messages

    /**
     * Shows the screen's loading dialog (one per screen) and returns it. A null message shows no
     * text.
     */
    public LoadingDialog showLoadingDialog(boolean cancelable, boolean canceledOnTouchOutside, String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        loadingDialog.setMessage(msg);
        if (!loadingDialog.isShowing()) {
            loadingDialog.setCall(null);
            if (!isFinishing()) {
                loadingDialog.show();
            }
        }
        return loadingDialog;
    }

    /**
     * Does nothing when no dialog is showing.
     */
    public void closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Toasts getFailureMsg, or "请求失败" when that gives nothing.
     */
    public void showFailureTost(String result, BaseBean bean, String defaultMsg) {
        String msg = getFailureMsg(result, bean, defaultMsg);
        showToast(TextUtils.isEmpty(msg) ? "请求失败" : msg);
    }

    /**
     * The server's message when the answer had one; otherwise getErrorMsg(result, defaultMsg).
     * May be null when defaultMsg is null.
     */
    public String getFailureMsg(String result, BaseBean bean, String defaultMsg) {
        if (bean != null && !TextUtils.isEmpty(bean.message)) {
            return bean.message;
        }
        return getErrorMsg(result, defaultMsg);
    }

    /**
     * The network error text when the request got no answer, otherwise defaultMsg.
     */
    public String getErrorMsg(String result, String defaultMsg) {
        if (MSG_NET_ERROR.equals(result) || MSG_NET_TIMEOUT.equals(result)) {
            return result;
        }
        return defaultMsg;
    }

    /**
     * Shows text (or "暂无数据" for null) as the list's empty view.
     */
    public void showMessageHint(String text, ListView listview) {
        if (hintView == null) {
            hintView = LayoutInflater.from(this).inflate(R.layout.layout_hint, listview, false);
            hintText = (TextView) hintView.findViewById(R.id.hintText);
        }
        // An empty view only shows when it is in the layout, next to the list.
        if (hintView.getParent() == null && listview.getParent() instanceof ViewGroup) {
            ((ViewGroup) listview.getParent()).addView(hintView);
        }
        hintView.setVisibility(View.VISIBLE);
        hintText.setText(text == null ? "暂无数据" : text);
        listview.setEmptyView(hintView);
    }

    public void hideMessageHint(ListView listview) {
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
            if (hintView.getParent() instanceof ViewGroup) {
                ((ViewGroup) hintView.getParent()).removeView(hintView);
            }
            hintView = null;
        }
        listview.setEmptyView(null);
    }

    // ------------------------------------------------------------------ permissions

    /**
     * handler.onGranted() at once when everything is granted already; otherwise after the user's
     * answer: onGranted, or onNeverAsk when a refusal was marked "don't ask again" (onDenied if
     * that returns false), or onDenied.
     */
    public void requestPermission(String[] permissions, PermissionHandler handler) {
        List<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            handler.onGranted();
            return;
        }
        permissionHandler = handler;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE || permissionHandler == null) {
            return;
        }
        PermissionHandler handler = permissionHandler;
        permissionHandler = null;
        boolean granted = grantResults.length > 0;
        boolean neverAsk = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    neverAsk = true;
                }
            }
        }
        if (granted) {
            handler.onGranted();
        } else if (!neverAsk || !handler.onNeverAsk()) {
            handler.onDenied();
        }
    }

    /**
     * Tells the user to turn a permission on; "去设置" opens this app's system settings.
     */
    public void showPermissonDialog(String msg) {
        new AlertDialog.Builder(this)
                .setTitle("权限申请")
                .setMessage(msg)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    // ------------------------------------------------------------------ paying

    /**
     * Opens PayConfirmUI for an article. The PayManager fields tell the pay listeners that an
     * article (TrainingCollegeBean.College) was paid from this screen.
     */
    public void showArticlePayDialog(double fees, String articleId) {
        PayManager.payTag = TrainingCollegeBean.College.class.getName();
        PayManager.payClassName = getClass().getName();
        PayManager.orderId = articleId;
        openPayConfirm(PayConfirmUI.TYPE_ARTICLE, articleId, String.valueOf(fees));
    }

    /**
     * Opens PayConfirmUI for viewing a case; viewCaseMember is its price. A price that is not a
     * number throws NumberFormatException (the caller catches it).
     */
    public void showCasePayDialog(String viewCaseMember, String caseId) {
        double fees = Double.parseDouble(viewCaseMember);
        PayManager.payTag = CaseBean.class.getName();
        PayManager.payClassName = getClass().getName();
        PayManager.orderId = caseId;
        openPayConfirm(PayConfirmUI.TYPE_CASE, caseId, String.valueOf(fees));
    }

    private void openPayConfirm(String type, String id, String fees) {
        Intent intent = new Intent(this, PayConfirmUI.class);
        intent.putExtra(PayConfirmUI.KEY_TYPE, type);
        intent.putExtra(PayConfirmUI.KEY_ID, id);
        intent.putExtra(PayConfirmUI.KEY_FEES, fees);
        startActivity(intent);
    }

    // ------------------------------------------------------------------ sharing

    /**
     * The app's share sheet.
     */
    public void showShareDialog() {
        new ShareDialog(this).show();
    }

    /**
     * No share client can be handed the content here, so this only tells the user so.
     */
    public void share(SHARE_MEDIA media) {
        String name;
        boolean installed;
        if (media == SHARE_MEDIA.QQ) {
            name = "QQ";
            installed = isQQClientAvailable(this);
        } else if (media == SHARE_MEDIA.SINA) {
            name = "微博";
            installed = isSinaClientAvailable(this);
        } else {
            name = "微信";
            installed = isWeixinAvilible(this);
        }
        showToast(installed ? "暂不支持分享到" + name : "您没有安装" + name);
    }

    public boolean isQQClientAvailable(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    public boolean isSinaClientAvailable(Context context) {
        return isInstalled(context, "com.sina.weibo");
    }

    public boolean isWeixinAvilible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
