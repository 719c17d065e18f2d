package cn.melbelia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.melbelia.ui.BaseUI;

/**
 * Base of the app's fragments. It inflates getLayout() and then calls initViews(); the host must
 * be a BaseUI.
 */
public abstract class BaseFm extends Fragment {
    protected String TAG = getClass().getSimpleName();
    /**
     * The host screen, set before initViews.
     */
    protected BaseUI context;
    /**
     * The inflated root of getLayout().
     */
    protected View view;

    public abstract int getLayout();

    /**
     * Finds views and starts loading; view and context are set by then.
     */
    public void initViews() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = (BaseUI) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = (BaseUI) getActivity();
        view = inflater.inflate(getLayout(), container, false);
        initViews();
        return view;
    }

    /**
     * A view of this fragment's layout, or null if it has none with that id.
     */
    public View getView(int id) {
        if (view == null) {
            return null;
        }
        return view.findViewById(id);
    }

    public void showToast(String msg) {
        if (context != null) {
            context.showToast(msg);
        }
    }
}
