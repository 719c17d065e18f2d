/*
 * Groups system notices by day and flattens them into one ListView of date headers and notice
 * rows. initData runs once from the constructor. It buckets notices by the first ten characters of
 * their date, sorts the days newest first, then fills two parallel lists. keys holds the view type
 * of each position, and values holds the header string or the notice. getItemViewType and getView
 * read both lists at the same index, so the lists must stay the same length. The rows show the
 * notices as they were when the adapter was built.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.melbelia.bean.MsgBean;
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

/**
 * <h3>Description</h3>: 按天对消息进行分类
 */
public class MyMsgSystemAdapter extends BaseAdapter {


    private final List<MsgBean.SystemNotices> beans;
    private final Context context;

    /**
     * 0 and 1 stay within 0..getViewTypeCount()-1, which ListView requires for view recycling.
     */
    private final int TITLE = 0;
    private final int ITEM = 1;

    /**
     * keys[i] is the view type of position i, and values[i] is its data: a String for TITLE, a
     * SystemNotices for ITEM.
     */
    private List<Integer> keys = new ArrayList<>();
    private List<Object> values = new ArrayList<>();
    /**
     * Maps each day string to that day's notices, in input order.
     */
    private Map<String, List<MsgBean.SystemNotices>> notices = new HashMap<>();

    public MyMsgSystemAdapter(Context context, List<MsgBean.SystemNotices> beans) {
        this.beans = beans;
        this.context = context;
        initData();
    }

    private void initData() {

        keys.clear();
        values.clear();
        notices.clear();

        // Null or empty input leaves all three collections empty, so getCount is 0.
        if (beans == null || beans.size() == 0)
            return;

        for (MsgBean.SystemNotices systemNotices : beans) {
            // The date must be non-null and at least ten characters long, or substring throws.
            // That ten-character prefix is the day key the comparator parses as "yyyy-MM-dd".
            String substring = systemNotices.date.substring(0, 10);
            List<MsgBean.SystemNotices> notices1 = notices.get(substring);
            if (notices1 == null) {
                notices1 = new ArrayList<>();
            }
            notices1.add(systemNotices);
            notices.put(substring, notices1);
        }

        // HashMap keeps no order, so the entries are copied into a list to be sorted.
        List<Map.Entry<String, List<MsgBean.SystemNotices>>> list = new ArrayList<Map.Entry<String, List<MsgBean.SystemNotices>>>(
                notices.entrySet());

        // Orders the later day first by returning -1 when o1 parses to a later time. A key that
        // fails to parse logs the error and compares as equal.
        Collections.sort(list, new Comparator<Map.Entry<String, List<MsgBean.SystemNotices>>>() {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

            @Override
            public int compare(Map.Entry<String, List<MsgBean.SystemNotices>> o1,
                               Map.Entry<String, List<MsgBean.SystemNotices>> o2) {

                try {
                    long t1 = simpleDateFormat.parse(o1.getKey()).getTime();
                    long t2 = simpleDateFormat.parse(o2.getKey()).getTime();
                    if (t1 > t2) {
                        return -1;
                    } else if (t1 < t2) {
                        return 1;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });

        // Each day adds one TITLE holding the day string, then one ITEM per notice. Two notices on
        // day A and one on an earlier day B give keys [0,1,1,0,1] and values [A, n1, n2, B, n3],
        // so the count is 5.
        for (Map.Entry<String, List<MsgBean.SystemNotices>> s : list) {
            keys.add(TITLE);
            values.add(s.getKey());
            for (MsgBean.SystemNotices systemNotices : s.getValue()) {
                keys.add(ITEM);
                values.add(systemNotices);
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return keys.get(position);
    }

    @Override
    public int getCount() {
        return values == null ? 0 : values.size();
    }

    /**
     * Returns null for every position. getView reads the row data straight from values.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder = null;
        switch (type) {
            case TITLE:
                holder = ViewHolder.get(
                        context, convertView, parent, R.layout.item_my_msg_title, position);
                holder.setText(R.id.tvDate, (String) values.get(position));
                break;
            case ITEM:
                MsgBean.SystemNotices notices = (MsgBean.SystemNotices) values.get(position);
                holder = ViewHolder.get(
                        context, convertView, parent, R.layout.item_my_msg_system, position);
                holder.setText(R.id.tvTime, notices.date);
                holder.setText(R.id.tvTitle, notices.title);
                holder.setText(R.id.tvMsg, notices.content.content);
                break;
            default:
                return convertView;
        }
        return holder.getConvertView();
    }
}
