/*
 * Search screen that sends a keyword to one of four server search endpoints and shows the results
 * in a pull-to-refresh list. The starting type comes from the launching intent, but each keyboard
 * search re-reads it from the type label; search() then hands off to one per-type request method.
 * Each request callback creates the matching adapter on first results and stores the keyword in
 * searchContent. Paged types also store the next page in currentPage, so pulling up at the list
 * end repeats the search with those values. Payment results from PayManager and EventBus messages
 * can mark listed items paid or open a detail screen.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.melbelia.AppManager;
import cn.melbelia.MyApplication;
import cn.melbelia.adapter.CaseFinishAdapter;
import cn.melbelia.adapter.CommontAdapter;
import cn.melbelia.adapter.FmTrainingTeacherAdapter;
import cn.melbelia.adapter.PostSearchAdapter;
import cn.melbelia.adapter.TrainingCollegeAdapter;
import cn.melbelia.bean.CaseBean;
import cn.melbelia.bean.CaseFinishBean;
import cn.melbelia.bean.MessageEvent;
import cn.melbelia.bean.PostListBean;
import cn.melbelia.bean.TrainingCollegeBean;
import cn.melbelia.bean.TrainingTeacherBean;
import cn.melbelia.dialog.SearchTypePop;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.manager.PayManager;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchUI extends ActionBarUI {

    private EditText etSearch;
    private TextView tvType;
    /**
     * Intent extra key; the four TYPE_* values below are both its possible values and the values
     * the type field is compared against.
     */
    public static String TYPE = "TYPE";
    public static String TYPE_POST = "TYPE_POST";
    public static String TYPE_ARTICLE = "TYPE_ARTICLE";
    public static String TYPE_CASE = "TYPE_CASE";
    public static String TYPE_TEACHER = "TYPE_TEACHER";
    /**
     * Current search type, compared with equals against the TYPE_* constants; a null or unmatched
     * value makes search() send nothing.
     */
    private String type;
    private PullToRefreshListView listview;
    private SearchTypePop pop;
    /**
     * Keyword of the last successful search; pull-to-refresh reuses it, so loading more pages
     * keeps the same keyword even if the text box has been edited since.
     */
    private String searchContent;
    /**
     * Adapter for the current result type; it is nulled before each new search so the next
     * callback builds a fresh adapter of the right class.
     */
    private CommontAdapter adapter;
    /**
     * Next page to request on pull-up; set only when the server reports more results, e.g. a
     * successful page 1 with hasNext true sets it to 2.
     */
    private int currentPage;
    /**
     * Registered with PayManager in onCreate and removed in onDestroy. PayManager's static payTag
     * tells whether an article or a case was paid, and payClassName equal to this class means the
     * payment started here, so only then is a detail screen opened.
     */
    private PayManager.PayResultListener payResultListener = new PayManager.PayResultListener() {
        @Override
        public void payResult(boolean success, PayManager.PayMethod payMethod, String tradeNo) {
            closeLoadingDialog();
            // Article payment: open the article detail for the paid id if paid from here, then
            // mark it paid if the list shows articles; the return skips the case branch.
            if (success && TrainingCollegeBean.College.class.getName().equals(PayManager.payTag)) {
                if (SearchUI.class.getName().equals(PayManager.payClassName)) {
                    Intent intent1 = new Intent(SearchUI.this, TrainingArticleDetailsUI.class);
                    intent1.putExtra("ARTICLE_ID", PayManager.orderId);
                    startActivity(intent1);
                }
                if (adapter != null && adapter instanceof TrainingCollegeAdapter) {
                    ((TrainingCollegeAdapter) adapter).setPayOk(PayManager.orderId);
                }
                return;
            }
            // Case payment: close any CaseDetailsUI through AppManager, start a new one for the
            // paid id when paid from here, and mark the case paid if the list shows cases.
            if (success && CaseBean.class.getName().equals(PayManager.payTag)) {
                if (SearchUI.class.getName().equals(PayManager.payClassName)) {
                    Log.i("intentTest","来自SearchUI的跳转"+PayManager.orderId);
                    AppManager.finishActivity(CaseDetailsUI.class);
                    Intent intent2 = new Intent(SearchUI.this, CaseDetailsUI.class);
                    intent2.putExtra("SYNERGY_ID", PayManager.orderId);
                    startActivity(intent2);
                }
                if (adapter instanceof CaseFinishAdapter) {
                    ((CaseFinishAdapter) adapter).setPayOk(PayManager.orderId);
                }
            }

            // The failure toast appears only for payments started from this screen, so failures
            // belonging to other screens stay silent here.
            if (!success && SearchUI.class.getName().equals(PayManager.payClassName)) {
                showToast("支付失败");
            }
        }

        @Override
        public void paying(String payClassName) {
            closeLoadingDialog();
        }

        @Override
        public void payCancel() {
            closeLoadingDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_search);
        super.onCreate(savedInstanceState);

        setActionBarLayout(R.layout.title_search);
        showBack(true, 0);
        listview = (PullToRefreshListView) getView(R.id.listview);
        listview.setOnRefreshListener(pullListener);
        // The intent type sets the initial label; an absent or unmatched value leaves the label as
        // laid out.
        type = getIntent().getStringExtra(TYPE);
        tvType = (TextView) findActionbarView(R.id.tvType);
        etSearch = (EditText) findActionbarView(R.id.etSearch);
        findViewById(R.id.btnType).setOnClickListener(typeClick);
        if (TYPE_POST.equals(type)) {
            tvType.setText("帖子");
        } else if (TYPE_ARTICLE.equals(type)) {
            tvType.setText("文章");
        } else if (TYPE_TEACHER.equals(type)) {
            tvType.setText("专家");
        } else if (TYPE_CASE.equals(type)) {
            tvType.setText("病例");
        }
        // EventBus and PayManager registrations here are undone in onDestroy.
        EventBus.getDefault().register(this);
        PayManager.addListener(payResultListener);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action triggers a search; other actions return false
                // so default handling continues.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    String key = etSearch.getText().toString();
                    if (TextUtils.isEmpty(key)) {
                        showToast("请输入您要搜索的内容");
                        return true;
                    }
                    // The label text, not the intent, decides the type at search time, so a choice
                    // made in the type popup takes effect here; a label matching none keeps the
                    // previous type.
                    if (tvType.getText().equals("病例")) {
                        type = TYPE_CASE;
                    } else if (tvType.getText().equals("帖子")) {
                        type = TYPE_POST;
                    } else if (tvType.getText().equals("专家")) {
                        type = TYPE_TEACHER;
                    } else if (tvType.getText().equals("文章")) {
                        type = TYPE_ARTICLE;
                    }
                    // Clearing and dropping the old adapter starts results from empty, and since
                    // callbacks only create an adapter when it is null, this lets a new type bring
                    // its own adapter class.
                    if (adapter != null) {
                        adapter.resetNotify(null);
                        adapter = null;
                    }
                    // New searches always start at page 1, which also shows the blocking dialog in
                    // the paged types.
                    search(key, 1);
                    return true;
                }else return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        PayManager.removeListener(payResultListener);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void rightClick(View v) {
        // The action bar's right button only clears the search box.
        etSearch.setText("");
    }

    private void search(String str, int page) {
        if (TYPE_POST.equals(type)) {
            searchPost(str, page);
        } else if (TYPE_ARTICLE.equals(type)) {
            searchArticle(str, page);
        } else if (TYPE_TEACHER.equals(type)) {
            searchTeacher(str, page);
        } else if (TYPE_CASE.equals(type)) {
            searchCase(str, page);
        }
    }


    /**
     * Paged case search. Page 1 goes through postDialogRequest with a dialog; later pages from
     * pull-up use postHttpRequest without one.
     */
    private void searchCase(final String str, final int page) {
        Map<String, Object> data = new HashMap<>();
        data.put("doctorId", MyApplication.curUser.getId());
        data.put("keyword", str);
        data.put("pageNumber", page);
        HttpCallBack callBack = new HttpCallBack() {
            @Override
            public void result(boolean success, String json) {
                // Mode is set before parsing so a failed response leaves pull-from-start enabled;
                // success replaces it below.
                listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                CaseFinishBean bean = JsonUtil.getBean(json, CaseFinishBean.class);
                if (success && bean != null && bean.httpCheck()) {
                    listview.onRefreshComplete();
                    searchContent = str;
                    // An empty page only shows a toast; items from earlier pages stay listed.
                    if (bean.object == null || bean.object.size() == 0) {
                        showToast("没有搜索到\"" + str + "\"相关病例");
                    } else {
                        if (adapter == null) {
                            adapter = new CaseFinishAdapter(SearchUI.this);
                            listview.setAdapter(adapter);
                        }
                        // addNotify appends, so successive pages accumulate in one adapter.
                        adapter.addNotify(bean.object);
                    }
                    // hasNext decides paging: with more results currentPage advances (page 1
                    // becomes 2) and pull-from-end is enabled; otherwise pulling is turned off.
                    if (bean.hasNext(page)) {
                        currentPage = page + 1;
                        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    } else listview.setMode(PullToRefreshBase.Mode.DISABLED);
                }
                else {
                    listview.onRefreshComplete();
                    showFailureTost(json,bean,"搜索失败");
                }
            }
        };

        if (page == 1) postDialogRequest(true, "http://api.example/xietong/api/synergy/search.json", data, callBack);
        else postHttpRequest("http://api.example/xietong/api/synergy/search.json", data, callBack);

    }

    /**
     * Post search sends no page number, always uses the dialog request, disables pulling, and
     * replaces the list with resetNotify instead of appending.
     */
    private void searchPost(final String str, final int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", str);
        params.put("doctorId", MyApplication.curUser.getId());
        postDialogRequest(true, "http://api.example/xietong/api/bbs/search.json", params, new HttpCallBack() {
            @Override
            public void result(boolean success, String json) {
                listview.setMode(PullToRefreshBase.Mode.DISABLED);
                PostListBean bean = JsonUtil.getBean(json, PostListBean.class);
                if (success && bean != null && bean.httpCheck()) {
                    searchContent = str;
                    if (bean.getObject() == null || bean.getObject().size() == 0) {
                        showToast("没有搜索到\"" + str + "\"相关帖子");
                    } else {
                        if (adapter == null) {
                            adapter = new PostSearchAdapter(SearchUI.this);
                            listview.setAdapter(adapter);
                        }
                        adapter.resetNotify(bean.getObject());
                    }
                } else {
                    showFailureTost(json,  bean, "搜索失败");
                }
            }
        });
    }

    /**
     * Expert search, paged like searchCase, but the list mode is not reset before parsing, so a
     * failed response keeps whatever mode was set before.
     */
    private void searchTeacher(final String str, final int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        params.put("pageNumber", page);
        params.put("keyword", str);
        HttpCallBack callBack = new HttpCallBack() {
            @Override
            public void result(boolean success, String json) {
                TrainingTeacherBean bean = JsonUtil.getBean(json, TrainingTeacherBean.class);
                if (success && bean != null && bean.httpCheck()) {
                    listview.onRefreshComplete();
                    searchContent = str;
                    if (bean.object == null || bean.object.size() == 0) {
                        showToast("没有搜索到\"" + str + "\"相关专家");
                    } else {
                        if (adapter == null) {
                            adapter = new FmTrainingTeacherAdapter(SearchUI.this);
                            listview.setAdapter(adapter);
                        }
                        adapter.addNotify(bean.object);
                    }
                    if (bean.hasNext(page)) {
                        currentPage = page + 1;
                        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    } else listview.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    listview.onRefreshComplete();
                    showFailureTost(json, bean, "搜索失败");
                }
            }
        };
        if (page == 1) {
            postDialogRequest(true, "http://api.example/xietong/api/training/famousteacher/list.json", params, callBack);
        } else postHttpRequest("http://api.example/xietong/api/training/famousteacher/list.json", params, callBack);

    }

    /**
     * Article search, paged like searchCase, with results shown through TrainingCollegeAdapter.
     */
    private void searchArticle(final String str, final int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", str);
        params.put("pageNumber", page);
        params.put("doctorId", MyApplication.curUser.getId());
        HttpCallBack callBack = new HttpCallBack() {
            @Override
            public void result(boolean success, String json) {
                listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                TrainingCollegeBean bean = JsonUtil.getBean(json, TrainingCollegeBean.class);
                if (success && bean != null && bean.httpCheck()) {
                    listview.onRefreshComplete();
                    searchContent = str;
                    if (bean.object == null || bean.object.size() == 0) {
                        showToast("没有搜索到\"" + str + "\"相关文章");
                    } else {
                        if (adapter == null) {
                            adapter = new TrainingCollegeAdapter(SearchUI.this, 2);
                            listview.setAdapter(adapter);
                        }
                        adapter.addNotify(bean.object);
                    }
                    if (bean.hasNext(page)) {
                        currentPage = page + 1;
                        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    } else listview.setMode(PullToRefreshBase.Mode.DISABLED);
                }
                else {
                    listview.onRefreshComplete();
                    showFailureTost(json, bean, "搜索失败");
                }
            }
        };
        if (page == 1) {
            postDialogRequest(true, "http://api.example/xietong/api/training/search.json", params, callBack);
        } else postHttpRequest("http://api.example/xietong/api/training/search.json", params, callBack);
    }


    /**
     * Any pull repeats the last successful keyword at currentPage; since pull-from-end is enabled
     * only when more pages exist, this normally loads the next page.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> pullListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            search(searchContent, currentPage);
        }
    };
    //类型选择
    private View.OnClickListener typeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnTeacher:
                    tvType.setText("专家");
                    break;
                case R.id.btnPost:
                    tvType.setText("帖子");
                    break;
                case R.id.btnArticle:
                    tvType.setText("文章");
                    break;
                case R.id.btnCase:
                    tvType.setText("病例");
                    break;
                case R.id.btnType:
                    if (pop == null) {
                        pop = new SearchTypePop(SearchUI.this, this);
                    }
                    pop.showAsDropDown(tvType);
                    break;
            }
            // Every option click closes the popup; a click on the type button itself leaves it
            // showing.
            if (R.id.btnType != v.getId()) pop.dismiss();
        }
    };

    /**
     * Runs on the main thread. Only events with code 2002 are handled, and only while the list
     * shows articles; the event data is cast to String and marked paid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        if (event == null) return;
        if (event.getEventCode() == 2002) {
            if (adapter != null) {
                if (adapter instanceof TrainingCollegeAdapter) {
                    ((TrainingCollegeAdapter) adapter).setPayOk((String) event.getData());
                }
            }
        }
    }
}
