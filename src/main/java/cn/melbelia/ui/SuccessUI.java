/*
 * Generic confirmation screen: its title, main hint and secondary text come from intent extras
 * under the TITLE, HINT_BIG and HINT_SMALL keys. The confirm button only closes the screen.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.talvorix.app.doctor.R;

public class SuccessUI extends ActionBarUI {
    /**
     * Callers put a String under each of these keys. A missing extra gives null, and setText shows
     * null as empty text.
     */
    public static final String HINT_BIG ="HINT_BIG";
    public static final String HINT_SMALL ="HINT_SMALL";
    public static final String TITLE ="TITLE";

    @BindView(R.id.tvHint)
    TextView tvHint;
    @BindView(R.id.tvCardInfo)
    TextView tvCardInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_success);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        showBack(true, 0);
        showTitle(true, getIntent().getStringExtra(TITLE));
        tvHint.setText(getIntent().getStringExtra(HINT_BIG));
        tvCardInfo.setText(getIntent().getStringExtra(HINT_SMALL));

    }

    @OnClick(R.id.btnComfirm)
    public void onViewClicked() {


        finish();
    }

}
