/*
 * Stand-in for the youth Banner library's OnBannerListener: called with the 0-based index of the
 * clicked image in the list given to Banner.setImages.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
