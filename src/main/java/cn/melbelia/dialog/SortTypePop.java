/*
 * Builds a full-width popup from a sort-choice layout and routes clicks on its three buttons to
 * one listener the caller supplies. The popup dismisses itself when the back key reaches its root
 * view, or when a finger lifts outside the bounds of the inner content area. Those bounds are read
 * again on each touch.
 */
package cn.melbelia.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import cn.talvorix.app.doctor.R;

// 选择排序方式框
@SuppressLint("InflateParams")
public class SortTypePop extends PopupWindow {

	/**
	 * The inner region whose bounds decide what counts as an outside tap; view is the whole
	 * inflated root.
	 */
	final View contentView;
	final View view;
	private final Activity context;

	public SortTypePop(Activity context, OnClickListener onClickListener) {
		super(context);
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.pop_bbs_sort,
				null);
		contentView = view.findViewById(R.id.contentLayout);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable so that key events, including back, can reach the root view's key listener
		// below.
		setFocusable(true);
		setBackgroundDrawable(
				context.getResources().getDrawable(R.color.transparent));
		setInputMethodMode(INPUT_METHOD_NEEDED);

		// All three buttons share one listener, so the caller must tell them apart by view id.
		view.findViewById(R.id.btn_create).setOnClickListener(onClickListener);
		view.findViewById(R.id.btn_xietong).setOnClickListener(onClickListener);
		view.findViewById(R.id.btn_post).setOnClickListener(onClickListener);

		view.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 点击返回键
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Only the key code is checked, not the action, so the first back event to
					// arrive dismisses the popup.
					dismiss();
					return true;
				}
				return false;
			}
		});

		// 抬起手指时若点在内容区域外则关闭弹窗
		view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = contentView.getTop();
				int action = event.getAction();
				int bottom = contentView.getBottom();
				int left = contentView.getLeft();
				int right = contentView.getRight();
				int x = (int) event.getX();
				int y = (int) event.getY();

				// 如果点击位置在区域外
				if (action == MotionEvent.ACTION_UP) {
					// Example: if the content spans y 0 to 300 and the finger lifts at y 450, then
					// 450 > bottom and the popup closes.
					if (x < left || x > right || y < height || y > bottom) {

						dismiss();

					}
				}
				// Consumes every touch that reaches the root, whether or not it dismisses.
				return true;
			}
		});
	}

}
