/*
 * Renders a plain list of names from hospital beans, with divider lines chosen by position. The
 * first row gets a top line, the last row gets a bottom line instead of the inner separator, and
 * the check mark is hidden on every row.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.view.View;

import cn.melbelia.bean.HospitalBean;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaseSubSpecialityAdapter extends CommontAdapter<HospitalBean.Hospital> {

    private Map<String, HospitalBean.Hospital> choose = new HashMap<>();

    public CaseSubSpecialityAdapter(Context context, List<HospitalBean.Hospital> beans) {
        super(context, beans, R.layout.item_subspeciality);
    }

    public Map<String, HospitalBean.Hospital> getChoose() {
        return choose;
    }


    @Override
    public void setConvertView(ViewHolder holder, HospitalBean.Hospital bean) {
        // With a single item, both position tests hold for row 0, so it gets both top and bottom
        // lines and no inner separator.
        if (holder.getPosition() == 0) {
            holder.setVisibility(R.id.topLine, View.VISIBLE);
        } else holder.setVisibility(R.id.topLine, View.GONE);

        if (holder.getPosition() == getCount() - 1) {
            holder.setVisibility(R.id.bottomLine, View.VISIBLE);
            holder.setVisibility(R.id.line, View.GONE);
        } else {
            holder.setVisibility(R.id.line, View.VISIBLE);
            holder.setVisibility(R.id.bottomLine, View.GONE);
        }
        holder.setVisibility(R.id.check, View.GONE);
        holder.setText(R.id.tvName, bean.name);
    }
}
