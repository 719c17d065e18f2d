/*
 * Lists hospital names with divider lines chosen by row position. A tap on a name is forwarded, as
 * that row's position, to an optional ChooseClick.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.view.View;

import cn.melbelia.bean.HospitalBean;
import cn.melbelia.inter.ChooseClick;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.List;

public class HosptialAdapter extends CommontAdapter<HospitalBean.Hospital> {

    private ChooseClick click;

    public HosptialAdapter(Context mContext, List<HospitalBean.Hospital> mList) {
        super(mContext, mList, R.layout.item_hosptial_list);
    }

    public void setChooseClick(ChooseClick click){
        this.click=click;
    }

    @Override
    public void setConvertView(ViewHolder holder, final HospitalBean.Hospital hospital) {

        // The first row shows topLine, and the last row swaps the inner divider `line` for
        // `bottomLine`. With a single row, position 0 is both first and last, so it gets the top
        // and bottom lines and no inner divider.
        if(holder.getPosition()==0){
            holder.setVisibility(R.id.topLine,View.VISIBLE);
        }else holder.setVisibility(R.id.topLine,View.GONE);

        if(holder.getPosition()==getCount()-1){
            holder.setVisibility(R.id.bottomLine,View.VISIBLE);
            holder.setVisibility(R.id.line,View.GONE);
        }else {
            holder.setVisibility(R.id.line,View.VISIBLE);
            holder.setVisibility(R.id.bottomLine,View.GONE);
        }

        holder.setText(R.id.tvName,hospital.name);

        // The position is read from the holder when the tap happens, not captured at bind time.
        // Taps do nothing until setChooseClick has supplied a listener.
        holder.setOnClickListener(R.id.tvName, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(click!=null){
                    click.choose(holder.getPosition());
                }
            }
        });
    }
}
