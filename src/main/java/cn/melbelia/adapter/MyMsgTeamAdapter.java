/*
 * Groups team-invite notices by the calendar day taken from the first ten characters of each date,
 * sorts the days newest first, and flattens them into two parallel lists in which each day header
 * is followed by that day's notices. getView reads the type list to choose either a header layout
 * or a notice-row layout. A pending notice shows ignore and agree buttons that post the choice to
 * the server. On success the callback writes the new status into the notice object and calls
 * notifyDataSetChanged, so the row redraws with a status label; the grouping itself is built only
 * once, in the constructor.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.MsgBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.ui.BaseUI;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMsgTeamAdapter extends BaseAdapter {

    /**
     * Row view types returned by getItemViewType; BaseAdapter requires them to lie in 0 to
     * getViewTypeCount() - 1, which is why getViewTypeCount returns 2.
     */
    private final int TITLE = 0;
    private final int ITEM = 1;
    private final List<MsgBean.TeamNotices> beans;
    private final Context context;

    /**
     * keys and values are parallel lists: the type at index i in keys says whether values at index
     * i is a day String (TITLE) or a TeamNotices (ITEM).
     */
    private List<Integer> keys = new ArrayList<>();
    private List<Object> values = new ArrayList<>();
    /**
     * Day key mapped to that day's notices, kept in input order; it is used only while building
     * keys and values.
     */
    private Map<String, List<MsgBean.TeamNotices>> notices = new HashMap<>();

    public MyMsgTeamAdapter(Context context, List<MsgBean.TeamNotices> beans) {
        super();
        this.beans = beans;
        this.context = context;
        initData();
    }

    /**
     * Clears all three collections first, so a null or empty source list leaves zero rows and
     * getCount returns 0.
     */
    private void initData() {
        keys.clear();
        values.clear();
        notices.clear();
        if (beans == null || beans.size() == 0) return;

        // 按日期(yyyy-MM-dd)分组
        for (MsgBean.TeamNotices bean : beans) {
            // Keeps the yyyy-MM-dd prefix of the date; a date shorter than ten characters throws
            // StringIndexOutOfBoundsException here.
            String day = bean.date.substring(0, 10);
            List<MsgBean.TeamNotices> list = notices.get(day);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(bean);
            notices.put(day, list);
        }
        //排序
        List<Map.Entry<String, List<MsgBean.TeamNotices>>> list = new ArrayList<>(notices.entrySet());
        // Sorts the day groups in descending date order; a key that fails to parse drops to return
        // 0, so that pair counts as equal.
        Collections.sort(list, new Comparator<Map.Entry<String, List<MsgBean.TeamNotices>>>() {

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            @Override
            public int compare(Map.Entry<String, List<MsgBean.TeamNotices>> o1, Map.Entry<String,
                    List<MsgBean.TeamNotices>> o2) {
                try {
                    long date1 = dateFormat.parse(o1.getKey()).getTime();
                    long date2 = dateFormat.parse(o2.getKey()).getTime();
                    if (date1 > date2) {
                        return -1;
                    } else if (date1 < date2) {
                        return 1;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });
        // Flattening example: a newer day with two notices and an older day with one give keys
        // [0,1,1,0,1] and five rows, each header directly followed by its notices.
        for (Map.Entry<String, List<MsgBean.TeamNotices>> entry : list) {
            keys.add(TITLE);
            values.add(entry.getKey());
            for (MsgBean.TeamNotices bean : entry.getValue()) {
                keys.add(ITEM);
                values.add(bean);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return keys.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return values == null ? 0 : values.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder viewHolder = null;
        switch (type) {
            case TITLE:
                // The header value is cast to String because only day keys are stored at TITLE
                // positions.
                viewHolder = ViewHolder.get(context, convertView, parent, R.layout.item_my_msg_title,
                        position);
                viewHolder.setText(R.id.tvDate, (String) values.get(position));
                break;
            case ITEM:
                final MsgBean.TeamNotices bean = (MsgBean.TeamNotices) values.get(position);
                viewHolder = ViewHolder.get(context, convertView, parent, R.layout.item_my_msg_team,
                        position);
                GlideUtils.loadAvatar(context, bean.content.avatar, (ImageView) viewHolder.getView(R.id.iv_avatar));
                viewHolder.setText(R.id.tvTime, bean.date);
                viewHolder.setText(R.id.tvName, bean.content.nickname);
                viewHolder.setText(R.id.tvHospital, bean.content.hospital);
                viewHolder.setText(R.id.tvMsg, bean.content.message);
                final View btnIgnore = viewHolder.getView(R.id.btnIgnore);
                final View btnAgreed = viewHolder.getView(R.id.btnAgreed);
                // Status "2" shows the ignored label and "1" shows the added label; any other
                // value, including null, is treated as pending and shows both buttons.
                if ("2".equals(bean.status)) {
                    btnIgnore.setVisibility(View.GONE);
                    btnAgreed.setVisibility(View.GONE);
                    viewHolder.setVisibility(R.id.tvStatus, View.VISIBLE);
                    viewHolder.setText(R.id.tvStatus, "已忽略");
                } else if ("1".equals(bean.status)) {
                    btnIgnore.setVisibility(View.GONE);
                    btnAgreed.setVisibility(View.GONE);
                    viewHolder.setVisibility(R.id.tvStatus, View.VISIBLE);
                    viewHolder.setText(R.id.tvStatus, "已添加");
                } else {
                    btnIgnore.setVisibility(View.VISIBLE);
                    btnAgreed.setVisibility(View.VISIBLE);
                    viewHolder.setVisibility(R.id.tvStatus, View.GONE);
                    // Ignore sends 2 and agree sends 1, the same values the status checks above
                    // compare against once the callback stores them.
                    btnIgnore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            teamRequestAgreed(2, bean);
                        }
                    });
                    btnAgreed.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            teamRequestAgreed(1, bean);
                        }
                    });
                }
                // Passes a null click listener to the row's item_layout view.
                viewHolder.setOnClickListener(R.id.item_layout, null);

                break;
            default:
                // Not reached by the current data, since initData stores only TITLE and ITEM in
                // keys.
                return convertView;
        }

        return viewHolder.getConvertView();
    }

    /**
     * Sends the notice's sender, target, team type and id with the chosen status; the context must
     * be a BaseUI, because it is cast for both the request and the failure message.
     */
    private void teamRequestAgreed(final int agreed, final MsgBean.TeamNotices bean) {
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", bean.content.fromDoctorId);
        params.put("targetId", bean.content.targetId);
        params.put("type", bean.content.teamType);
        params.put("noticeId", bean.id);
        params.put("status", agreed);
        ((BaseUI) context).postDialogRequest(true, "http://app.example/xietong/api/team/invite/operate.json", params,
                new HttpCallBack() {
                    @Override
                    public void result(boolean isSuccess, String result) {
                        BaseBean baseBean = JsonUtil.getBean(result, BaseBean.class);

                        if (isSuccess && baseBean != null && baseBean.httpCheck()) {
                            // Stores "1" or "2" so the next getView picks the matching label
                            // branch; because the day grouping is not rebuilt, the row keeps its
                            // place in the list.
                            bean.status = "" + agreed;
                            notifyDataSetChanged();
                            return;
                        }
                        ((BaseUI) context).showFailureTost(result, baseBean, "操作失败");
                    }
                });
    }
}
