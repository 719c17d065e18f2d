/*
 * Feeds a RecyclerView with one item_partake_doctor row per doctor. Each row binds the doctor's
 * avatar, nickname, hospital and title through RecyclerHolder.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.melbelia.bean.CaseBean;
import cn.melbelia.utils.GlideUtils;
import cn.talvorix.app.doctor.R;

import java.util.List;

public class CaseDoctorRecyclerAdapter extends RecyclerView.Adapter<RecyclerHolder> {
    private final Context context;
    /**
     * The list is kept by reference, so the caller must notify the adapter after changing it.
     */
    private final List<CaseBean.Doctor> doctors;

    public CaseDoctorRecyclerAdapter(Context context, List<CaseBean.Doctor> doctors) {
        this.doctors = doctors;
        this.context = context;
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_partake_doctor, parent, false);
        return new RecyclerHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerHolder holder, int position) {
        CaseBean.Doctor doctor = doctors.get(position);
        GlideUtils.loadAvatar(context, doctor.avatar, (ImageView) holder.getView(R.id.ivAvatar));
        holder.setText(R.id.tvName, doctor.nickname);
        holder.setText(R.id.tvHospital, doctor.hospital);
        holder.setText(R.id.tvTitle, doctor.title);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of failing.
        return doctors == null ? 0 : doctors.size();
    }
}
