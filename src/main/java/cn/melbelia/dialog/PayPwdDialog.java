/*
 * Collects a payment password on a built-in number pad and checks it with the server. The system
 * keyboard is suppressed for the input field, so digits enter only through the grid adapter, which
 * forwards key taps to the PayPwdEditText. When that field reports finished text, passwordVerify
 * posts it together with the current user's id. A successful check closes the dialog and then
 * calls the CallBack on the UI thread; a failure shows an error and leaves the dialog open for
 * another attempt.
 */
package cn.melbelia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.melbelia.MyApplication;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.ui.BaseUI;
import cn.melbelia.utils.JsonUtil;
import cn.melbelia.view.PayPwdEditText;
import cn.talvorix.app.doctor.R;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayPwdDialog extends Dialog {
    @BindView(R.id.gvKeypad)
    GridView gvKeypad;
    @BindView(R.id.etInput)
    PayPwdEditText etInput;
    /**
     * Optional; when it is null, a successful check only closes the dialog.
     */
    private CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void onFinish();
    }

    /**
     * Twelve keys listed row by row for the grid: the digits, then delete at index 9, zero at 10
     * and done at 11. getView styles keys by these indexes and the click handler matches the two
     * labels, so reordering or renaming entries changes how the keys look and act.
     */
    private List<String> datas = Arrays.asList(
            "1", "2", "3",
            "4", "5", "6",
            "7", "8", "9",
            "删除", "0", "完成");
    private final InputMethodManager imm;
    private BaseUI context;

    public PayPwdDialog(final BaseUI context) {
        super(context, R.style.dialogBase);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_pay_pwd);
        // Binding must follow setContentView so the annotated gvKeypad and etInput fields can be
        // found in the inflated layout; both are used further down.
        ButterKnife.bind(this);
        this.context = context;

        /** 设置窗口的相关属性 */
        final Window win = getWindow();
        win.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        win.setWindowAnimations(R.style.bottom_int_out_dialog_style); // 添加动画
        final DisplayMetrics dm = new DisplayMetrics();
        win.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width is set to the screen width in pixels, while the height keeps the window's
        // current value.
        win.setLayout(dm.widthPixels, win.getAttributes().height); // 横向全屏显示
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        etInput.initStyle(R.drawable.login_input, 6, 0.44f, R.color.color_f6, R.color.color_32, 24);
        // Keeps the system keyboard from appearing when the field gets focus, so the grid is the
        // only way to type.
        disableShowInput(etInput.editText);
        etInput.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onFinish(String str) {
                passwordVerify(str);
            }
        });

        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return datas.size();
            }

            @Override
            public Object getItem(int position) {
                return datas.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final String item = datas.get(position);
                NumberKeypadHolder holder;
                // A new cell is inflated only when no recycled one is passed in; otherwise its
                // holder is read back from the tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_numeric_keypad, parent, false);
                    holder = new NumberKeypadHolder();
                    holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_main);
                    holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_content);
                    convertView.setTag(holder);
                } else {
                    holder = (NumberKeypadHolder) convertView.getTag();
                }
                /**小键盘设置*/
                holder.tvNumber.setText(datas.get(position));
                // Every branch sets both text colour and background, so a recycled cell never
                // keeps the style of the key it showed before. With 12 keys, position 11 (done)
                // gets the distinct colour on the darker background, position 9 (delete) gets
                // black text on the darker background, and every other key gets black text on the
                // plain background.
                if (position == datas.size() - 1) {
                    holder.tvNumber.setTextColor(Color.parseColor("#2bc345"));
                    holder.rlItem.setBackgroundResource(R.drawable.selector_bg_d1);
                } else if (position == datas.size() - 3) {
                    holder.tvNumber.setTextColor(Color.parseColor("#000000"));
                    holder.rlItem.setBackgroundResource(R.drawable.selector_bg_d1);
                } else {
                    holder.tvNumber.setTextColor(Color.parseColor("#000000"));
                    holder.rlItem.setBackgroundResource(R.drawable.selector_bg_ff);
                }
                // The listener is replaced on each bind and captures this position's item, so a
                // recycled cell acts for the key it now shows.
                holder.rlItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.equals("删除")) {
                            etInput.del();
                        } else if (item.equals("完成")) {
                            etInput.confirm();
                        } else {
                            etInput.addText(item);
                        }
                    }
                });
                return convertView;
            }
        };
        gvKeypad.setAdapter(adapter);
    }

    @Override
    public void show() {
        // Clearing before showing means each opening starts with an empty field, including a
        // reopening after a failed attempt.
        etInput.clearText();
        super.show();
    }

    class NumberKeypadHolder {
        RelativeLayout rlItem;
        TextView tvNumber;
    }

    /**
     * 禁用软键盘
     */
    private void disableShowInput(EditText editText) {
        // On API level 10 and below, the field's input type is simply switched to none. Newer
        // levels instead call the focus setter by reflection.
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method method;
            try {
                // Two setter names are tried in turn, each in its own try block. Any lookup or
                // call failure is ignored so that the other attempt still runs.
                method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (Exception e) {
            }
            try {
                method = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (Exception e) {
            }
        }
    }

    private void passwordVerify(String password) {

        Map<String, Object> map = new HashMap<>();
        // Reads the signed-in user from the application; the request carries that id together with
        // the entered text.
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("password", password);
        context.postDialogRequest(true, false, "https://doctor-api.example/xietong/api/balance/passwordVerify.json", map, new HttpCallBack() {
            @Override
            public void result(boolean success, String result) {
                // The loading indicator is closed before the response is parsed, on success and on
                // failure alike.
                context.closeLoadingDialog();
                BaseBean baseBean = JsonUtil.getBean(result, BaseBean.class);

                // Both the transport result and the bean's own check must pass.
                if (success && baseBean.httpCheck()) {
                    dismiss();
                    if (callBack != null) {
                        // The background thread only posts back to the UI thread, so onFinish runs
                        // later as a separate UI task, after dismiss has already been issued.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callBack.onFinish();
                                    }
                                });

                            }
                        }).start();
                    }
                } else {
                    // Passes the raw response, the parsed bean and a fallback message to the
                    // screen's failure toast; the dialog stays open.
                    context.showFailureTost(result, baseBean, "网络错误");
                }
            }
        });


    }

}
