/*
 * Callback contract with a visibility toggle, a load-more hook and a pull-refresh hook.
 */
package cn.melbelia.inter;

public interface PullListStatus {
    void visible(boolean b);

    void upLoadMore();

    void pullRefresh();
}
