/*
 * A screen that shows a title and a search field, then requests the inspection list for the
 * diagnose id it was given. Pressing search on the keyboard is only consumed. The request's
 * callback leaves the screen unchanged.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.melbelia.adapter.PostSearchAdapter;
import cn.melbelia.http.HttpCallBack;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.Map;

public class ReviewsOtherUI extends ActionBarUI {


    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.et_search)
    EditText etSearch;

    private String diagnoseId;

    private PostSearchAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_reviews_other);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        showBack(true, 0);
        showTitle(true, getIntent().getStringExtra("TITLE_ACTIONBAR"));
        // This is null when the caller passes no DIAGNOSE_ID, and loadData then sends that null as
        // the id.
        diagnoseId = getIntent().getStringExtra("DIAGNOSE_ID");

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true marks the search action as handled. Any other action returns
                // false and keeps the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    return true;
                }
                return false;
            }
        });

        loadData();
    }

    private void loadData() {

        Map<String, Object> map = new HashMap<>();
        map.put("id", diagnoseId);

        postDialogRequest(true, "http://backend.example/xietong/api/diagnose/inspections.json", map, new HttpCallBack() {
            @Override
            public void result(boolean requestSuccess, String response) {

            }
        });

    }
}
