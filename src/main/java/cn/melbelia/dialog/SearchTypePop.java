/*
 * Shows a small popup of four search-type buttons that all report to one click listener supplied
 * by the caller, which tells them apart by the clicked view. The popup sizes itself to its
 * content. It takes focus so it receives the back key, and it closes on back or on a touch
 * released outside the content.
 */
package cn.melbelia.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.talvorix.app.doctor.R;

public class SearchTypePop extends PopupWindow {


    final View view;


    public SearchTypePop(Activity mContext, View.OnClickListener onClickListener) {
        super(mContext);

        // 导入布局
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_search_pop, null);

        this.setContentView(view);

        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setFocusable(true);

        this.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));

        this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        // Clicking one of these buttons does not itself close the popup; only the caller's
        // listener decides what happens.
        view.findViewById(R.id.btnCase).setOnClickListener(onClickListener);
        view.findViewById(R.id.btnPost).setOnClickListener(onClickListener);
        view.findViewById(R.id.btnTeacher).setOnClickListener(onClickListener);
        view.findViewById(R.id.btnArticle).setOnClickListener(onClickListener);


        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Back is consumed after dismissing; other keys return false and pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    dismiss();
                    return true;
                }
                return false;
            }
        });

        // dismiss when a touch is released outside the content view
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Bounds are read on every event, so they follow the current layout.
                int top = view.getTop();
                int bottom = view.getBottom();
                int left = view.getLeft();
                int right = view.getRight();
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (x < left || x > right || y < top || y > bottom) {
                        dismiss();
                    }
                }
                // Every touch that reaches the root is consumed, whether or not it dismissed the
                // popup.
                return true;
            }
        });

    }


}
