/*
 * Click listener that stores an article id and, on each click, passes the clicked view and that id
 * to the subclass's payClick. setArticleId returns this for chaining; without it, null is passed.
 */
package cn.melbelia.inter;

import android.view.View;

public abstract class PayClick implements View.OnClickListener {

    private String articleId;

    public PayClick setArticleId(String articleId) {
        this.articleId = articleId;
        return this;
    }

    @Override
    public void onClick(View v) {
        payClick(v, articleId);
    }

    public abstract void payClick(View v, String articleId);
}
