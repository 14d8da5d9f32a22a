// Stand-in for com.stx.xhb.androidx.entity.BaseBannerInfo (XBanner, not served).
package com.stx.xhb.androidx.entity;

/** One banner item: the image address handed to the loader and its title. */
public interface BaseBannerInfo {
    Object getXBannerUrl();

    String getXBannerTitle();
}
