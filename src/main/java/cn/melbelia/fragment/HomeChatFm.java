/*
 * Runs a two-tab message screen inside this fragment's own child fragment manager. initViews sets
 * up the title bar, adds whichever tab fragment is not already held under its tag, and then shows
 * the tab stored in current; select swaps which child is visible and restyles the two tab labels.
 * current lives as long as the fragment instance, so a rebuilt view reopens the last tab.
 */
package cn.melbelia.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.melbelia.TIM.fragment.SessionFragment;
import cn.melbelia.ui.AddFriendSearchUI;
import cn.melbelia.ui.ChooseDoctorUI;
import cn.talvorix.app.doctor.R;

/**
 * 首页聊天: two tabs, the conversations (SessionFragment) and the contacts (ChatContactsFm). The
 * title bar adds a friend (AddFriendSearchUI) or starts a group chat (ChooseDoctorUI in group
 * mode).
 */
public class HomeChatFm extends TitleFm {

    /**
     * Tags let a rebuilt view find the child fragments already in the manager instead of adding
     * copies.
     */
    private static final String TAG_SESSION = "HomeChatFm.session";
    private static final String TAG_CONTACTS = "HomeChatFm.contacts";
    private static final int COLOR_SELECTED = Color.parseColor("#3FACDE");
    private static final int COLOR_NORMAL = Color.parseColor("#666666");

    private TextView tabSession;
    private TextView tabContacts;
    private Fragment sessionFm;
    private Fragment contactsFm;
    /**
     * 0 for sessions, 1 for contacts; starts at 0, so the first view shows sessions.
     */
    private int current;

    @Override
    public int getLayout() {
        return R.layout.fm_home_chat;
    }

    @Override
    public void initViews() {
        super.initViews();
        showTitle(true, "消息");
        showRightText(true, "加好友");
        getView(R.id.btnCreateGroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built by hand rather than through openUI because the group-create type has to
                // travel as an extra.
                Intent intent = new Intent(context, ChooseDoctorUI.class);
                intent.putExtra(ChooseDoctorUI.CHOOSE_TYPE, ChooseDoctorUI.TYPE_GROUP_CREATE);
                startActivity(intent);
            }
        });
        tabSession = (TextView) getView(R.id.tabSession);
        tabContacts = (TextView) getView(R.id.tabContacts);
        tabSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(0);
            }
        });
        tabContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(1);
            }
        });

        // Both tabs live in the container for the whole time; the fragment manager keeps them
        // when this view is made again.
        FragmentManager fm = getChildFragmentManager();
        sessionFm = fm.findFragmentByTag(TAG_SESSION);
        contactsFm = fm.findFragmentByTag(TAG_CONTACTS);
        FragmentTransaction ft = fm.beginTransaction();
        if (sessionFm == null) {
            sessionFm = new SessionFragment();
            ft.add(R.id.chatContainer, sessionFm, TAG_SESSION);
        }
        if (contactsFm == null) {
            contactsFm = new ChatContactsFm();
            ft.add(R.id.chatContainer, contactsFm, TAG_CONTACTS);
        }
        // commit is queued, not run at once; the show/hide commit in select is queued after it, so
        // the adds happen first.
        ft.commit();
        select(current);
    }

    private void select(int index) {
        current = index;
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Any index other than 0 is treated as the contacts tab.
        if (index == 0) {
            ft.show(sessionFm).hide(contactsFm);
        } else {
            ft.show(contactsFm).hide(sessionFm);
        }
        ft.commit();
        // Example: select(1) shows contacts and hides sessions, then makes the contacts label blue
        // and bold while the sessions label turns grey and normal.
        styleTab(tabSession, index == 0);
        styleTab(tabContacts, index == 1);
    }

    private void styleTab(TextView tab, boolean selected) {
        tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
    }

    /** 加好友 */
    @Override
    public void rightClick(View v) {
        // Reached through TitleFm, which routes the title bar's right-side clicks here.
        context.openUI(AddFriendSearchUI.class);
    }
}
