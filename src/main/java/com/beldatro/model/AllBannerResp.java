/*
 * Wraps a server reply that Gson reads into two parts on top of whatever MyResponse carries: the
 * data object becomes an AllBanners and the others object becomes an Others.
 */
package com.beldatro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AllBannerResp extends MyResponse {

    /**
     * Starts as an empty AllBanners, so a reply with no data key leaves a holder whose lists are
     * null, not a null holder.
     */
    @SerializedName("data")
    @Expose
    private AllBanners banners = new AllBanners();

    public AllBanners getBanners() {
        return banners;
    }

    public void setBanners(AllBanners banners) {
        this.banners = banners;
    }

    @SerializedName("others")
    @Expose
    private
    Others others = new Others();

    public Others getOthers() {
        return others;
    }

    public void setOthers(Others others) {
        this.others = others;
    }

    @Override
    public String toString() {
        return "AllBannerResp{" +
                "banners=" + banners +
                '}';
    }
}
