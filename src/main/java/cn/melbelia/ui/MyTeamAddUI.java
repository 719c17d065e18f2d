/*
 * Lists doctors who can be invited to a team, with keyword search and paged loading through a
 * pull-to-refresh list. loadData is the single entry point. The first load, the search action and
 * both pull gestures call it with the keyword, whether the call came from a pull, whether to
 * replace or append rows, and the page number. On success the callback records the keyword and the
 * next page, switches pull-up paging on or off, and replaces or appends the adapter's rows. The
 * TYPE extra goes to the adapter and is sent with every request.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.MyTeamAddAdapter;
import cn.melbelia.bean.MyTeamAddBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class MyTeamAddUI extends ActionBarUI {
    EditText etSearch;

    public static final String TYPE = "TYPE";
    private String type;
    private MyTeamAddAdapter adapter;
    /**
     * Next page for pull-up; it is set to page + 1 only while more pages remain.
     */
    private int currentPage;
    /**
     * Keyword of the last successful load, reused by both pull gestures; it is null until the
     * first load succeeds.
     */
    private String searchText;
    private PullToRefreshListView listview;
    private final int PAGE_SIZE = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_my_team_add);
        super.onCreate(savedInstanceState);
        showBack(true, 0);
        showTitle(true, getIntent().getStringExtra("TITLE_ACTIONBAR"));

        this.type = getIntent().getStringExtra(TYPE);
        adapter = new MyTeamAddAdapter(this, type);
        etSearch = (EditText) getView(R.id.etSearch);
        listview = (PullToRefreshListView) findViewById(R.id.listview);
        listview.setOnRefreshListener(pullListener);
        listview.setAdapter(adapter);
        // Initial load: empty keyword, first page, shown with the dialog.
        loadData("", false, true, 1);


        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search. Returning false for other
                // actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = etSearch.getText().toString();
                    loadData(keyword, false, true, 1);
                    return true;
                }
                return false;
            }
        });


    }

    private void loadData(final String keyword, final boolean isPull, final boolean refresh, final int page) {
        Map<String, Object> map = new HashMap<>();
        map.put("keyword", keyword);
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("type", type);
        map.put("pageNumber", page);
        map.put("pageSize", PAGE_SIZE);
        HttpCallBack callBack = new HttpCallBack() {
            @Override
            public void result(boolean success, String result) {
                MyTeamAddBean teamBean = JsonUtil.getBean(result, MyTeamAddBean.class);
                if (success && teamBean != null && teamBean.httpCheck()) {
                    searchText = keyword;
                    listview.onRefreshComplete(refresh, true);
                    // For example, with totalPage 3, loading page 1 sets currentPage to 2 and
                    // enables both pulls. Loading page 3 fails this test, so pull-up is turned off
                    // and currentPage stays 3.
                    if (page < teamBean.totalPage) {
                        MyTeamAddUI.this.currentPage = page + 1;
                        listview.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    // refresh replaces the rows, as the first load, a search and a pull-down do;
                    // otherwise the new page is appended.
                    if (refresh) {
                        adapter.resetNotify(teamBean.object);
                    } else {
                        adapter.addNotify(teamBean.object);
                    }
                } else {
                    // Pull requests fail quietly and only end the refresh indicator; other
                    // requests show an error message.
                    if (isPull) {
                        listview.onRefreshComplete(refresh, false);
                    } else {
                        showFailureTost(result, teamBean, "数据获取失败");
                    }
                }
            }
        };
        // Pulls already show the list's own indicator, so they use the request without a dialog.
        if (isPull) {
            postHttpRequest("http://app.example/xietong/api/team/invites.json", map, callBack);
        } else {
            postDialogRequest(true, "http://app.example/xietong/api/team/invites.json", map, callBack);
        }
    }


    /**
     * Pull-down reloads page 1 and replaces the rows; pull-up loads currentPage and appends to
     * them.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadData(searchText, true, true, 1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadData(searchText, true, false, currentPage);
        }
    };
}
