/*
 * Binds each team doctor to a row with an avatar, one line holding name, hospital and department,
 * a title, and a status label shown only when operate is 0. Tapping the row opens DoctorDetailsUI
 * for that doctor.
 */
package cn.melbelia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.melbelia.bean.MyTeamBean;
import cn.melbelia.ui.DoctorDetailsUI;
import cn.melbelia.utils.GlideUtils;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;

import java.util.List;

public class MyTeamAdapter extends CommontAdapter<MyTeamBean.Doctor> {

    public MyTeamAdapter(Context context,
                         List<MyTeamBean.Doctor> doctors) {
        super(context, doctors, R.layout.item_my_team_doctor);
    }

    @Override
    public void setConvertView(ViewHolder viewHolder,
                               final MyTeamBean.Doctor bean) {
        viewHolder.setOnClickListener(R.id.doctor_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras use fixed keys; the doctor id is sent as a String built by
                // concatenation, so a numeric id arrives as its decimal text.
                Intent intent = new Intent(mContext, DoctorDetailsUI.class);
                intent.putExtra("TYPE_KEY", "TYPE_VALUE_TEACHER");
                intent.putExtra("TITLE_ACTIONBAR", "详细资料");
                intent.putExtra("DOCTOR_ID", bean.id + "");
                mContext.startActivity(intent);
            }
        });
        GlideUtils.loadAvatar(mContext, bean.avatar, (ImageView) viewHolder.getView(R.id.iv_avatar));
        // The three fields are joined with tab characters into a single text view.
        viewHolder.setText(R.id.tv_name, bean.nickname + "\t" + bean.hospital + "\t" + bean.department);
        viewHolder.setText(R.id.tv_type, bean.title);
        viewHolder.setVisibility(R.id.tvStatus, bean.operate == 0 ? View.VISIBLE : View.GONE);

    }

}
