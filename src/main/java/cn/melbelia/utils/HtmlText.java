/*
 * Turns HTML strings into styled text for TextView and EditText, and strips link text back out of
 * it. Each view constructor parses the HTML with Html.fromHtml, copies the characters, drops all
 * parsed styling and puts back only link spans. Those links become MyURLSpan instances, which
 * either call a supplied listener or open WebUI with the link's URL. Review content can get its
 * mention list prepended as links. URLImageGetter returns a URLDrawable placeholder at once and
 * fills it when Glide finishes loading.
 */
package cn.melbelia.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import cn.melbelia.bean.BaseReviewsBean;
import cn.melbelia.config.ClickableMovementMethod;
import cn.melbelia.ui.WebUI;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Instances hold no state: the view constructors do all their work on the given view, so they are
 * called with new only for that effect.
 */
public class HtmlText {
    /**
     * Needed to reach getHtmlClickble and to create URLDrawable or URLImageGetter, which are inner
     * classes and need an outer instance.
     */
    public HtmlText() {}

    public HtmlText(Context context, TextView tv, String content) {
        this(context, tv, content, null);
    }

    /**
     * 给TextView赋值 使用Html解析
     *
     * @param context
     * @param tv
     * @param content
     * @param listener 文章是否可点击  如果文章不可点击 传null
     */
    public HtmlText(Context context, TextView tv, String content, OnClickListener listener) {
        // The focus and click flags are cleared after setMovementMethod because
        // TextView.setMovementMethod turns focusable and clickable back on. Reversing the order
        // would let the whole view take taps as well as the links.
        tv.setMovementMethod(ClickableMovementMethod.getInstance());
        tv.setFocusable(false);
        tv.setClickable(false);
        tv.setLongClickable(false);
        SpannableStringBuilder spannableStringBuilder = getHtmlClickble(context, content, listener);
        tv.setText(spannableStringBuilder);
    }

    public HtmlText(Context context, EditText tv, String content) {
        this(context, tv, content, false);
    }

    /**
     * 给EditText设置Html内容
     *
     * @param context
     * @param tv
     * @param content
     * @param isOpenUrl 链接点击后是否打开网页
     */
    public HtmlText(Context context, EditText tv, String content, boolean isOpenUrl) {
        // The parsed HTML is set first so its link spans can be read back from the view's own
        // text.
        tv.setText(Html.fromHtml(content), TextView.BufferType.SPANNABLE);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = tv.getText();
        int ends = text.length();
        Spannable spannable = tv.getText();
        URLSpan[] urlSpans = spannable.getSpans(0, ends, URLSpan.class);
        // Without links the text keeps its parsed HTML styling and LinkMovementMethod.
        if (urlSpans == null || urlSpans.length == 0) {
            return;
        }
        // The copy keeps the characters. clearSpans removes bold, colour and all other spans, so
        // only link ranges get spans back in the loop.
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ssb.clearSpans();
        for (URLSpan urlSpan : urlSpans) {
            int start = spannable.getSpanStart(urlSpan);
            int end = spannable.getSpanEnd(urlSpan);
            String str = text.subSequence(start, end).toString();
            if (isOpenUrl) {
                // 以下代码功能：点击该链接后会打开一个新的界面
                MyURLSpan myUrlSpan = new MyURLSpan(context, urlSpan.getURL(), str, null);
                ssb.setSpan(myUrlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ssb.setSpan(str, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tv.setText(ssb);
    }

    /**
     * 给TextView赋值 使用Html解析  支持@
     *
     * @param context
     * @param tv
     * @param reviesBean
     */
    public HtmlText(Context context, TextView tv, BaseReviewsBean reviesBean) {
        this(context, tv, reviesBean, null);
    }

    /**
     * 给TextView赋值 使用Html解析  支持评论回复的@
     *
     * @param context
     * @param tv
     * @param reviesBean 评论实体类  继承BaseReviewsBean这个类
     * @param listener
     */
    public HtmlText(Context context, TextView tv, BaseReviewsBean reviesBean, OnClickListener listener) {
        // The review's content goes through the same link handling as the plain content
        // constructor before mentions are added.
        String content = reviesBean.getContent();
        tv.setMovementMethod(ClickableMovementMethod.getInstance());
        tv.setFocusable(false);
        tv.setClickable(false);
        tv.setLongClickable(false);
        SpannableStringBuilder spannableStringBuilder = getHtmlClickble(context, content, listener);
        // 添加@功能
        if (reviesBean.ats != null && reviesBean.ats.size() > 0) {
            int i = 0;
            for (BaseReviewsBean.AtDoctor atDoctor : reviesBean.ats) {
                String str = "@" + atDoctor.nickname;
                // The span's URL string carries the mention's id and nickname in the format given
                // here, not a web address.
                String atComId = String.format("<a here='%s'>%s</a>", atDoctor.id, "@" + atDoctor.nickname);
                URLSpan urlSpan = new URLSpan(atComId);
                spannableStringBuilder.insert(0, str);
                spannableStringBuilder.setSpan(urlSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                i += str.length();
            }
            // i is the total length of all mention text, so the two spaces separate the last
            // mention from the review content.
            spannableStringBuilder.insert(i, "  ");
        }
        tv.setText(spannableStringBuilder);
    }

    /**
     * 把Html的内容转换为textview的SpannableStringBuilder
     *
     * @param htmlStr
     * @return
     */
    public SpannableStringBuilder getHtmlClickble(Context context, String htmlStr) {
        return getHtmlClickble(context, htmlStr, null);
    }

    /**
     * 把Html的内容转换为textview的SpannableStringBuilder
     *
     * @param htmlStr
     * @param listener 为文章是否可点击 传参use
     * @return
     */
    public SpannableStringBuilder getHtmlClickble(Context context, String htmlStr, OnClickListener listener) {
        // The cast relies on the platform's Html.fromHtml returning a SpannableStringBuilder.
        SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) Html.fromHtml(htmlStr);
        // 添加网页链接标记功能
        URLSpan[] urlSpans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), URLSpan.class);
        // Example: "<a href='u'>more</a> text" becomes the plain "more text" with one MyURLSpan
        // over 0..4 that carries URL u and title "more".
        SpannableStringBuilder spannableShow = new SpannableStringBuilder(spannableStringBuilder);
        spannableShow.clearSpans();
        if (urlSpans == null) {
            return spannableShow;
        }
        for (URLSpan urlSpan : urlSpans) {
            int start = spannableStringBuilder.getSpanStart(urlSpan);
            int end = spannableStringBuilder.getSpanEnd(urlSpan);
            String str = spannableStringBuilder.subSequence(start, end).toString();
            // The link's visible text becomes the span title, which MyURLSpan.onClick checks
            // before choosing the listener.
            MyURLSpan myUrlSpan = new MyURLSpan(context, urlSpan.getURL(), str, listener);
            spannableShow.setSpan(myUrlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableShow;
    }

    /**
     * 去掉EditText中的特殊样式
     *
     * @param tv
     */
    public static SpannableStringBuilder cleanSpanle(EditText tv) {
        Spannable spannable = tv.getText();
        URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        SpannableStringBuilder ssb = new SpannableStringBuilder(spannable);
        for (URLSpan urlSpan : urlSpans) {
            // Positions are read from the copy, not the original, because the copy holds the same
            // span objects. Each replace shifts the later spans, so the original offsets would be
            // stale after the first removal.
            int start = ssb.getSpanStart(urlSpan);
            int end = ssb.getSpanEnd(urlSpan);
            ssb.replace(start, end, "");
        }
        ssb.clearSpans();
        return ssb;
    }

    public static String getNoSpanleStr(CharSequence charSequence) {
        // The argument must already be a Spannable; a plain String here throws ClassCastException.
        Spannable spannable = (Spannable) charSequence;
        URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        SpannableStringBuilder ssb = new SpannableStringBuilder(spannable);
        for (URLSpan urlSpan : urlSpans) {
            int start = ssb.getSpanStart(urlSpan);
            int end = ssb.getSpanEnd(urlSpan);
            ssb.replace(start, end, "");
        }
        ssb.clearSpans();
        return ssb.toString();
    }

    /**
     * 处理一个String中含有Html标签的部分文字有下划线的问题
     *
     * @param str
     * @return
     */
    public static String filterHtmlTagStr(String str) {
        // The result is the plain text of the rendered HTML with link text kept, so "<a
        // href='x'>go</a> now" gives "go now". The spans set in the loop do not survive toString.
        Spannable mSpannable = (Spannable) Html.fromHtml(str);
        URLSpan[] urlSpans = mSpannable.getSpans(0, mSpannable.length(), URLSpan.class);
        SpannableStringBuilder spannableShow = new SpannableStringBuilder(mSpannable);
        spannableShow.clearSpans();
        for (URLSpan urlSpan : urlSpans) {
            int start = mSpannable.getSpanStart(urlSpan);
            int end = mSpannable.getSpanEnd(urlSpan);
            String linkText = mSpannable.subSequence(start, end).toString();
            spannableShow.setSpan(linkText, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableShow.toString();
    }

    /**
     * @ClassName: MyURLSpan
     * @Description: 为评论提供回复功能MyURLpan
     */
    public static class MyURLSpan extends ClickableSpan {
        private Context       mContext;
        private String        mUrl;
        private final String  title;
        private final OnClickListener clickListener;

        public MyURLSpan(Context context, String url, String title, OnClickListener listener) {
            this.mContext = context;
            this.mUrl = url;
            this.title = title;
            clickListener = listener;
        }

        @Override
        public void onClick(View widget) {
            // 如果传进来的文本含有"详情......" 回调
            if (clickListener != null && title != null && title.contains("详情......")) {
                clickListener.onClick(widget);
            } else {
                // 正常的url链接点击跳转
                Intent intent = new Intent(mContext, WebUI.class);
                intent.putExtra("URL", mUrl);
                intent.putExtra("TITLE_ACTIONBAR", "普睛百科");
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * @ClassName: URLDrawable
     * @Description: 假的空的Drawable
     */
    public class URLDrawable extends BitmapDrawable {
        protected Drawable drawable;

        /**
         * This overload takes a drawable and measures it, unlike Drawable.getBounds(). A drawable
         * with no intrinsic size reports -1, which gives Rect(0, 0, -1, -1).
         */
        public Rect getBounds(Drawable drawable) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            return new Rect(0, 0, width, height);
        }

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
            // Both the placeholder and the wrapped drawable get the same bounds, so the space the
            // text reserves matches what is drawn.
            setBounds(getBounds(drawable));
            drawable.setBounds(getBounds(drawable));
        }
    }

    /**
     * @ClassName: URLImageGetter
     * @Description:Html解释用来解释html图片的Drawable
     */
    public class URLImageGetter implements Html.ImageGetter {
        Context  context;
        TextView textView;

        public URLImageGetter(Context context, TextView textView) {
            this.context = context;
            this.textView = textView;
        }

        @Override
        public Drawable getDrawable(String source) {
            final URLDrawable urlDrawable = new URLDrawable();
            // source is appended to a fixed base address string, so the img src must be a path
            // relative to it.
            Glide.with(context).load("http://images.example" + source).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable glideDrawable,
                        GlideAnimation<? super GlideDrawable> glideAnimation) {
                    glideDrawable.setBounds(urlDrawable.getBounds(glideDrawable));
                    urlDrawable.setDrawable(glideDrawable);
                    // The layout is redone so the text measures the placeholder again at its new
                    // size.
                    textView.requestLayout();
                }
            });
            // Html gets the empty placeholder before the image has loaded.
            return urlDrawable;
        }
    }
}
