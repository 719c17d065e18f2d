/*
 * Lists hospital names with divider lines and reports a tap on a name to an optional ChooseClick
 * as that row's position.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.view.View;

import cn.melbelia.bean.HospitalBean;
import cn.melbelia.inter.ChooseClick;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.List;

public class DepartmentsAdapter extends CommontAdapter<HospitalBean.Hospital> {


    /**
     * Null until setChooseClick is called, and taps are ignored while null.
     */
    private ChooseClick click;

    public DepartmentsAdapter(Context context, List<HospitalBean.Hospital> mDatas) {
        super(context, mDatas, R.layout.item_hosptial_list);
    }

    public void setChooseClick(ChooseClick click) {
        this.click = click;
    }

    @Override
    public void setConvertView(final ViewHolder holder, HospitalBean.Hospital hospital) {

        // The first row alone gets a top line and the last row alone gets a bottom line in place
        // of the inner line.
        if (holder.getPosition() == 0) {
            holder.setVisibility(R.id.topLine, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.topLine, View.GONE);
        }

        if (holder.getPosition() == getCount() - 1) {
            holder.setVisibility(R.id.bottomLine, View.VISIBLE);
            holder.setVisibility(R.id.line, View.GONE);
        } else {
            holder.setVisibility(R.id.line, View.VISIBLE);
            holder.setVisibility(R.id.bottomLine, View.GONE);
        }

        holder.setText(R.id.tvName, hospital.name);
        holder.setOnClickListener(R.id.tvName, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (click != null) {
                    // The position is read when the tap happens, so it is the row this recycled
                    // holder was last bound to.
                    click.choose(holder.getPosition());
                }
            }
        });
    }
}
