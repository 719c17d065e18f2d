/*
 * Searches doctors by keyword in pages of 30 and shows them in a pull-to-refresh list; tapping a
 * row opens DoctorDetailsUI for that doctor in friend mode. The keyboard search action always
 * starts at page 1. Pulling the list repeats the last successful keyword at the stored next page,
 * and searchText and currentPage change only inside a successful response. The screen stays
 * registered with EventBus while alive and closes itself when the "FRIEND_ADD" string event
 * arrives.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.AddFriendAdapter;
import cn.melbelia.bean.AddContactsBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddFriendSearchUI extends ActionBarUI {
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.listview)
    PullToRefreshListView listview;
    private AddFriendAdapter adapter;
    /**
     * Keyword of the last successful search; a pull reuses it rather than whatever text is
     * currently in the box.
     */
    private String searchText;
    /**
     * Page the next pull will request, set to page + 1 after each successful response.
     */
    private int currentPage;
    private final int PAGE_SIZE = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_add_friend_search);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        showBack(true, 0);
        showTitle(true, "添加联系人");
        EventBus.getDefault().register(this);

        adapter = new AddFriendAdapter(this);
        listview.setAdapter(adapter);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Fetches the next page of the last search instead of reloading page 1.
                search(searchText, currentPage);
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count the header views added by the pull-to-refresh list, so
                // those are subtracted to get the adapter index; with one header, position 3 maps
                // to item 2.
                int realIndex = position - listview.getRefreshableView().getHeaderViewsCount();
                AddContactsBean.Contacts doctor = (AddContactsBean.Contacts) adapter.getItem(realIndex);
                Intent intent = new Intent(AddFriendSearchUI.this, DoctorDetailsUI.class);
                intent.putExtra("DOCTOR_ID", doctor.id);
                intent.putExtra("TYPE_KEY", "TYPE_VALUE_FRIEND");
                startActivity(intent);
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // This local shadows the field, so typed text affects what a pull fetches only
                    // after this search succeeds.
                    String searchText = etSearch.getText().toString();
                    if (TextUtils.isEmpty(searchText)) {
                        showToast("请输入您要添加的联系人");
                    } else {
                        search(searchText, 1);
                    }
                    return true;
                }
                return false;
            }
        });

    }

    private void search(final String searchText, final int page) {
        Map<String, Object> param = new HashMap<>();
        param.put("doctorId", MyApplication.curUser.getId());
        param.put("keyword", searchText);
        param.put("pageNumber", page);
        param.put("pageSize", PAGE_SIZE);

        HttpCallBack callBack = new HttpCallBack() {
            @Override
            public void result(boolean isOk, String json) {
                // Stops the refresh indicator whether or not the request succeeded.
                listview.onRefreshComplete();
                AddContactsBean bean = JsonUtil.getBean(json, AddContactsBean.class);
                if (isOk && bean != null && bean.httpCheck()) {
                    AddFriendSearchUI.this.searchText = searchText;
                    // A successful page 1 sets currentPage to 2, so the next pull asks for page 2
                    // and, if that succeeds, sets it to 3.
                    currentPage = page + 1;
                    // Page 1 replaces the list contents, and later pages append to them.
                    if (page == 1) {
                        adapter.resetNotify(bean.object);
                    } else {
                        adapter.addNotify(bean.object);
                    }
                    // An empty page also triggers the not-found toast, which includes paging past
                    // the last result.
                    if (bean.object == null || bean.object.size() == 0) {
                        showToast("没有搜索到\"" + searchText + "\"相关医生");
                    }
                }
            }
        };

        // Only the first page uses the blocking dialog request; later pages load through the plain
        // request while the pull indicator shows.
        if (1 == page) {
            postDialogRequest(true, "https://doctor-api.example/xietong/api/im/chat/search/doctors.json", param, callBack);
        } else {
            postHttpRequest("https://doctor-api.example/xietong/api/im/chat/search/doctors.json", param, callBack);
        }
    }

    @Subscribe
    public void onEventMainThread(String key) {
        if ("FRIEND_ADD".equals(key)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate, so EventBus holds no reference to the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
