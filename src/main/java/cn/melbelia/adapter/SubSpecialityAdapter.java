/*
 * Shows sub-speciality entries as a checkable list and keeps the user's picks in a map keyed by
 * entry id. A row click toggles its entry in the map and redraws the list, so every checkbox
 * follows the map.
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

public class SubSpecialityAdapter extends CommontAdapter<HospitalBean.Hospital> {
    private Map<String, HospitalBean.Hospital> choose = new HashMap<>();

    public SubSpecialityAdapter(Context con, List<HospitalBean.Hospital> list) {
        super(con, list, R.layout.item_subspeciality);
    }


    /**
     * Returns the live selection map, not a copy, so callers see later toggles and their own edits
     * change which rows appear checked.
     */
    public Map<String, HospitalBean.Hospital> getChoose() {
        return choose;
    }

    @Override
    public void setConvertView(ViewHolder holder, final HospitalBean.Hospital hospital) {
        // The first row shows topLine, and the last row swaps line for bottomLine. With three
        // rows, row 0 gets topLine and line, row 1 gets line only, and row 2 gets bottomLine. A
        // single row gets both topLine and bottomLine.
        if (holder.getPosition() == 0)
            holder.setVisibility(R.id.topLine, View.VISIBLE);
        else
            holder.setVisibility(R.id.topLine, View.GONE);

        if (holder.getPosition() == getCount() - 1) {
            holder.setVisibility(R.id.bottomLine, View.VISIBLE);
            holder.setVisibility(R.id.line, View.GONE);
        } else {
            holder.setVisibility(R.id.line, View.VISIBLE);
            holder.setVisibility(R.id.bottomLine, View.GONE);
        }

        // The checked state is read from the map on every bind, not kept in the view, so reused
        // rows show the right state.
        holder.setCheck(R.id.check, choose.get(hospital.id) != null);
        holder.setText(R.id.tvName, hospital.name);
        holder.setOnClickListener(R.id.btnItem, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (choose.get(hospital.id) == null)
                    choose.put(hospital.id, hospital);
                else
                    choose.remove(hospital.id);
                notifyDataSetChanged();
            }
        });

    }
}
