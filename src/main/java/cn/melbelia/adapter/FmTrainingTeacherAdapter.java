/*
 * Shows one row per training teacher in a fixed layout, filling avatar, name with title, hospital
 * with department, and intro. The column button and the whole row both open the teacher's detail
 * screen by doctor id, with the doctor's name as the screen title. The avatar instead opens a
 * general doctor profile screen, tagged as a teacher.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.melbelia.bean.TrainingTeacherBean;
import cn.melbelia.ui.DoctorDetailsUI;
import cn.melbelia.ui.TeacherDetailsUI;
import cn.melbelia.utils.GlideUtils;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

public class FmTrainingTeacherAdapter extends CommontAdapter<TrainingTeacherBean.Teacher> {

    public FmTrainingTeacherAdapter(Context mContext) {
        // Unlike the other training adapters, which pass 0 and override getView, this one supplies
        // its row layout and only fills setConvertView.
        super(mContext, null, R.layout.item_training_teacher);
    }

    @Override
    public void setConvertView(ViewHolder holder, final TrainingTeacherBean.Teacher bean) {
        GlideUtils.loadAvatar(mContext, bean.avatar, (ImageView) holder.getView(R.id.ivAvatar));
        holder.setText(R.id.tvName, bean.doctorName + "  " + bean.doctorTitle);
        holder.setText(R.id.tvTitle, bean.hospitalName + "  " + bean.departmentName);
        holder.setText(R.id.tvDescribe, bean.intro);
        // The button and the row share identical intents, so either tap leads to the same screen.
        holder.setOnClickListener(R.id.btnColumn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TeacherDetailsUI.class);
                intent.putExtra("DOCTOR_ID", bean.doctorId);
                intent.putExtra("TITLE_ACTIONBAR", bean.doctorName);
                mContext.startActivity(intent);
            }
        });
        holder.setOnClickListener(R.id.itemLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TeacherDetailsUI.class);
                intent.putExtra("DOCTOR_ID", bean.doctorId);
                intent.putExtra("TITLE_ACTIONBAR", bean.doctorName);
                mContext.startActivity(intent);
            }
        });
        holder.setOnClickListener(R.id.ivAvatar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar opens DoctorDetailsUI instead, with a TYPE_KEY extra marking it as a
                // teacher and a fixed title.
                Intent intent = new Intent(mContext, DoctorDetailsUI.class);
                intent.putExtra("TYPE_KEY", "TYPE_VALUE_TEACHER");
                intent.putExtra("TITLE_ACTIONBAR", "详细资料");
                intent.putExtra("DOCTOR_ID", bean.doctorId);
                mContext.startActivity(intent);
            }
        });
    }
}
