/*
 * Maps string codes from data onto the text, background and visibility of a TextView label. Each
 * method switches on the code, so a null code throws NullPointerException, and each handles
 * unknown codes in its default branch: setType falls back to a label, setPostType and the status
 * methods hide the view, and setCaseStatus shows 未知. setArticleStatus checks a paid flag first and
 * otherwise follows setStatus branch by branch.
 */
package cn.melbelia.manager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import cn.talvorix.app.doctor.R;

public class TypeManager {
    /**
     * Any code outside 1 to 4, including an empty string, gets the 专著 label; visibility is left
     * untouched.
     */
    public static void setType(String string, TextView tv) {
        switch (string) {
            case "1":
                tv.setText("资讯");
                break;
            case "2":
                tv.setText("讲座");
                break;
            case "3":
                tv.setText("文献");
                break;
            case "4":
                tv.setText("会议");
                break;
            default:
                tv.setText("专著");
                break;
        }
    }

    public static void setPostType(String string, TextView tv) {
        // Made visible first so that a view hidden by an earlier call shows again; codes 1 to 6
        // set a label, and any other code hides it.
        tv.setVisibility(View.VISIBLE);
        switch (string) {
            case "1":
                tv.setText("病例");
                break;
            case "2":
                tv.setText("原创");
                break;
            case "3":
                tv.setText("争鸣");
                break;
            case "4":
                tv.setText("调查");
                break;
            case "5":
                tv.setText("活动");
                break;
            case "6":
                tv.setText("协同");
                break;
            default:
                tv.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Codes 0 and 1 and unknown codes hide the label; 2 and 3 share the post_type_yellow
     * background, and 4 uses shape_all_cornor_pur. Every branch sets visibility, so calling this
     * again on the same TextView with a different code leaves it in a consistent state.
     */
    public static void setStatus(Context context, String string, TextView tv) {
        switch (string) {
            case "0":
            case "1":
                tv.setVisibility(View.GONE);
                break;
            case "2":
                tv.setText("热门");
                tv.setBackground(ContextCompat.getDrawable(context, R.drawable.post_type_yellow));
                tv.setVisibility(View.VISIBLE);
                break;
            case "3":
                tv.setText("精华");
                tv.setBackground(ContextCompat.getDrawable(context, R.drawable.post_type_yellow));
                tv.setVisibility(View.VISIBLE);
                break;
            case "4":
                tv.setText("置顶");
                tv.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_all_cornor_pur));
                tv.setVisibility(View.VISIBLE);
                break;
            default:
                tv.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The isPay flag wins over the status code: with isPay true and code 4, the label shows 付费 on
     * the yellow background, not 置顶.
     */
    public static void setArticleStatus(Context context, String string, boolean isPay, TextView tv) {
        if (isPay) {
            tv.setText("付费");
            tv.setBackground(ContextCompat.getDrawable(context, R.drawable.post_type_yellow));
            tv.setVisibility(View.VISIBLE);
        } else {
            // Repeats setStatus case by case, so a change to one must be mirrored in the other.
            switch (string) {
                case "0":
                case "1":
                    tv.setVisibility(View.GONE);
                    break;
                case "2":
                    tv.setText("热门");
                    tv.setBackground(ContextCompat.getDrawable(context, R.drawable.post_type_yellow));
                    tv.setVisibility(View.VISIBLE);
                    break;
                case "3":
                    tv.setText("精华");
                    tv.setBackground(ContextCompat.getDrawable(context, R.drawable.post_type_yellow));
                    tv.setVisibility(View.VISIBLE);
                    break;
                case "4":
                    tv.setText("置顶");
                    tv.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_all_cornor_pur));
                    tv.setVisibility(View.VISIBLE);
                    break;
                default:
                    tv.setVisibility(View.GONE);
                    break;
            }
        }

    }

    /**
     * Requires the TextView background to be a GradientDrawable, or the cast throws
     * ClassCastException; setColor changes that drawable's fill in place. Visibility is never
     * changed here.
     */
    public static void setCaseStatus(String status, TextView tv) {
        switch (status) {
            // Code 0 and unknown codes share one colour pair, and 1, 2, 10 and 15 share the other,
            // so only the text tells those four apart.
            case "0":
                tv.setText("未支付");
                ((GradientDrawable) tv.getBackground()).setColor(Color.parseColor("#E9F6FF"));
                tv.setTextColor(Color.parseColor("#78C3F4"));
                break;
            case "1":
                tv.setText("研讨中");
                ((GradientDrawable) tv.getBackground()).setColor(Color.parseColor("#FFF7DE"));
                tv.setTextColor(Color.parseColor("#FFC71D"));
                break;
            case "2":

                tv.setText("已结束");
                ((GradientDrawable) tv.getBackground()).setColor(Color.parseColor("#FFF7DE"));
                tv.setTextColor(Color.parseColor("#FFC71D"));
                break;
            // Codes match as whole strings, so 10 and 15 are distinct cases, while a code such as
            // "5" falls to the 未知 default.
            case "10":
                tv.setText("邀请中");
                ((GradientDrawable) tv.getBackground()).setColor(Color.parseColor("#FFF7DE"));
                tv.setTextColor(Color.parseColor("#FFC71D"));
                break;
            case "15":
                tv.setText("待确认");
                ((GradientDrawable) tv.getBackground()).setColor(Color.parseColor("#FFF7DE"));
                tv.setTextColor(Color.parseColor("#FFC71D"));
                break;
            default:
                tv.setText("未知");
                ((GradientDrawable) tv.getBackground()).setColor(Color.parseColor("#E9F6FF"));
                tv.setTextColor(Color.parseColor("#78C3F4"));
                break;
        }
    }
}
