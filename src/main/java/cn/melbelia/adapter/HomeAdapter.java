package cn.melbelia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over a fixed list of fragments.
 * <p>
 * A page that scrolls out of reach keeps its fragment attached (destroyItem does not detach it),
 * so each fragment's view is built once. Several fragments register in initViews and unregister
 * only in onDestroy, which a rebuilt view would break.
 */
public class HomeAdapter extends FragmentPagerAdapter {
    private final List<? extends Fragment> fragments;

    public HomeAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
