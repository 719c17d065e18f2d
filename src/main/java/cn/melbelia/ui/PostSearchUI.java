/*
 * Searches forum posts by a typed keyword, optionally limited to one board given by the BBS_ID
 * intent extra. The search runs when the keyboard's search action fires; the server's post list
 * then replaces the adapter's contents, and a toast reports an empty result or a failed call.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.melbelia.adapter.PostSearchAdapter;
import cn.melbelia.bean.PostListBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

//帖子搜索
public class PostSearchUI extends ActionBarUI {

    @BindView(R.id.listview)
    PullToRefreshListView listview;
    @BindView(R.id.et_search)
    EditText etSearch;

    private PostSearchAdapter adapter;
    /**
     * Null when the extra is absent, in which case the request is sent without a bbsId and is not
     * limited to one board.
     */
    private String bbsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_add_friend_search);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        showBack(true, 0);
        showTitle(true, "帖子搜索");
        // Pulling is disabled, so the list changes only through search().
        listview.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter = new PostSearchAdapter(this);
        listview.setAdapter(adapter);
        bbsId = getIntent().getStringExtra("BBS_ID");
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for other actions leaves
                // them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    private void search() {
        final String keyWord = etSearch.getText().toString();
        // An empty field shows a hint and sends no request; a string of spaces is not empty and is
        // sent.
        if (TextUtils.isEmpty(keyWord)) {
            showToast("请输入您要搜索的帖子");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", keyWord);
        if (bbsId != null) {
            params.put("bbsId", bbsId);
        }
        postDialogRequest(true, "http://api.example/xietong/api/bbs/search.json", params, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String json) {
                PostListBean bean = JsonUtil.getBean(json, PostListBean.class);
                if (!isSuccess || bean == null || !bean.httpCheck()) {
                    showFailureTost(json, bean, "搜索失败");
                    return;
                }
                // An empty result still reaches resetNotify, so the adapter gets the empty or null
                // list after the toast.
                if (bean.getObject() == null || bean.getObject().size() == 0) {
                    showToast("没有搜索到\"" + keyWord + "\"相关帖子");
                }
                adapter.resetNotify(bean.getObject());
            }
        });
    }
}
