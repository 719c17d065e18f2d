/*
 * Base fragment that swaps between a loading or failure panel and a content view, and can attach
 * an empty-list hint to a list. initViews looks up loading_layout. If that layout is missing, the
 * loading and failure calls only toggle the content view. Subclasses call setContentView before
 * showLoading, showContentView or showFailureView. If they do not, only the panel changes.
 * showMessageHint and hideMessageHint manage one hint view at a time as the list's empty view.
 */
package cn.melbelia.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talvorix.app.doctor.R;

/**
 * 带有网络请求的fragment
 */
public abstract  class LoadingFm extends TitleFm{
	private ImageView loading;
	private TextView hint;
	private AnimationDrawable loadingAnim;
	private View loadingView;
	private View contentView;

	private View hintView;
	private TextView hintText;
	
	@Override
	public void initViews() {
		super.initViews();
		loadingView = getView(R.id.loading_layout);
		if (loadingView != null) {
			loading = (ImageView) getView(R.id.iv_main_loading);
			hint = (TextView) getView(R.id.tv_tips);
			// This assumes loading_layout contains iv_main_loading with an AnimationDrawable; any
			// other drawable makes this cast throw.
			loadingAnim = (AnimationDrawable) loading.getDrawable();
		}
	}
	
	/**
	 * Returns this so that a call such as setContentView(list).showLoading() can be chained.
	 */
	public LoadingFm setContentView(View view) {
		this.contentView = view;
		return this;
	}
	
	public void showLoading() {
		if (contentView != null)
			contentView.setVisibility(View.GONE);
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
			loading.setVisibility(View.VISIBLE);
			hint.setVisibility(View.VISIBLE);
			hint.setText("正在获取数据,请稍等!");
			loadingAnim.start();
		}
	}
	
	public void showContentView() {
		if (contentView != null)
			contentView.setVisibility(View.VISIBLE);
		if (loadingView != null) {
			loadingAnim.stop();
			loadingView.setVisibility(View.GONE);
		}
	}
	
	public void showFailureView(String failMsg, OnClickListener listener) {
		if (contentView != null)
			contentView.setVisibility(View.GONE);
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
			loadingAnim.stop();
			// The spinner is hidden but the hint text stays, and the listener on the hint lets a
			// tap start a retry.
			loading.setVisibility(View.GONE);
			hint.setVisibility(View.VISIBLE);
			hint.setText(failMsg);
			hint.setOnClickListener(listener);
		}
	}

	public void showMessageHint(String text, ListView listview){
		// The view is inflated once and reused by later calls until hideMessageHint clears it.
		if (hintView == null){
			hintView = LayoutInflater.from(context).inflate(R.layout.layout_hint, listview, false);
			hintText = (TextView) hintView.findViewById(R.id.hintText);
		}
		// An empty view only shows when it is in the layout, next to the list.
		if (hintView.getParent() == null && listview.getParent() instanceof ViewGroup) {
			((ViewGroup) listview.getParent()).addView(hintView);
		}
		hintView.setVisibility(View.VISIBLE);
		hintText.setText(text == null ? "暂无数据" : text);
		listview.setEmptyView(hintView);
	}

	public void hideMessageHint(ListView listview){
		if (hintView != null){
			hintView.setVisibility(View.GONE);
			// After this, the next showMessageHint inflates and adds a fresh view, while the
			// hidden one stays in the parent as GONE.
			hintView = null;
		}
		// Detaching the empty view stops the list from toggling the hint when the adapter is
		// empty.
		listview.setEmptyView(null);
	}
}
