/*
 * A checkbox list of check items that can be narrowed by name. The base list `beans` keeps every
 * item. filterBeans is the visible subset that getCount, getItem and row positions refer to.
 * ContentFilter builds a new subset from beans, and publishResults swaps it in. The checked flag
 * lives on the item objects, which both lists share, so ticks survive filtering. getChooseBean
 * collects ticked items from the current visible list.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;

import cn.melbelia.bean.JianChaBean;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class JianChaAdapter extends CommontAdapter<JianChaBean.JianCha> implements Filterable {

    /**
     * Starts as a copy of every item, so the list is unfiltered until a filter runs.
     */
    private List<JianChaBean.JianCha> filterBeans = new ArrayList();

    public JianChaAdapter(Context mContext, List<JianChaBean.JianCha> mList) {
        super(mContext, mList, R.layout.item_jiancha);

        // `beans` is filled by the super constructor, so this copy has to come after super().
        filterBeans.addAll(beans);
    }

    /**
     * 获取选中的项
     */
    public List<JianChaBean.JianCha> getChooseBean() {

        List<JianChaBean.JianCha> checkBeans = new ArrayList();

        if (filterBeans == null) return checkBeans;

        // Only filterBeans is scanned, so ticked items hidden by an active filter are not
        // returned.
        for (JianChaBean.JianCha bean : filterBeans)
            if (bean.isCheck)
                checkBeans.add(bean);
        return checkBeans;
    }

    @Override
    public void setConvertView(final ViewHolder holder, JianChaBean.JianCha bean) {

        CheckBox mCbCheck = (CheckBox) holder.getView(R.id.check);

        // The checkbox shows the item's own flag. The listener below writes changes back to the
        // item, so the state outlives row recycling.
        mCbCheck.setChecked(bean.isCheck);

        mCbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The holder's position indexes filterBeans, which is the list the row was bound
                // from. It reaches the same item object as `bean` while that list has not been
                // swapped since binding.
                filterBeans.get(holder.getPosition()).isCheck = isChecked;
            }
        });


        mCbCheck.setText(bean.name);

    }

    @Override
    public int getCount() {
        return filterBeans == null ? 0 : filterBeans.size();
    }

    @Override
    public JianChaBean.JianCha getItem(int i) {
        return filterBeans.get(i);
    }

    private ContentFilter mFilter;

    /**
     * Created on first request and reused afterwards, so every caller shares one filter.
     */
    @Override
    public Filter getFilter() {
        if (mFilter == null)
            mFilter = new ContentFilter();
        return mFilter;
    }

    /**
     * 按名称过滤
     */
    private class ContentFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Runs on the Filter's worker thread and reads only `beans`. An empty constraint keeps
            // every item. Otherwise a case-sensitive contains test is used, so "CT" keeps names
            // containing "CT" but not "ct".
            String prefixString = constraint.toString();
            FilterResults results = new FilterResults();


            List<JianChaBean.JianCha> newBeans = new ArrayList<JianChaBean.JianCha>();

            if (TextUtils.isEmpty(prefixString)) {
                newBeans.addAll(beans);
            } else {

                for (JianChaBean.JianCha bean : beans) {
                    if (bean.name.contains(prefixString)) {
                        newBeans.add(bean);
                    }
                }
            }

            // The new subset is handed to publishResults, which swaps it in on the UI thread
            // and refreshes the list.
            results.values = newBeans;
            results.count = newBeans.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filterBeans = (List<JianChaBean.JianCha>) results.values;
            notifyDataSetChanged();
        }
    }
}
