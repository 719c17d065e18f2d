/*
 * Shows one message passed in the starting Intent: the title comes from the TITLE_ACTIONBAR extra
 * and the body from the MESSAGE extra.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.widget.TextView;

import cn.talvorix.app.doctor.R;

/* 显示消息结果的界面 */
public class MessageResultUI extends ActionBarUI {
    public static final String MESSAGE = "MESSAGE";
    private TextView tvMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_message_result);
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("TITLE_ACTIONBAR");
        String message = getIntent().getStringExtra(MESSAGE);
        showBack(true, 0);
        // A missing title extra gives an empty title instead of null.
        showTitle(true, title == null ? "" : title);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        tvMessage.setText(message);
    }

}
