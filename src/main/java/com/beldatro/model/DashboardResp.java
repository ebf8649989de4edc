/*
 * Wraps a dashboard reply. The data object becomes a Dashboard, and a separate top-level
 * notificationCount key is kept beside it.
 */
package com.beldatro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DashboardResp extends MyResponse {
    @SerializedName("data")
    @Expose
    private Dashboard dashboard;

    public Dashboard getDashboard() {
        return dashboard;
    }

    public void setDashboard(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    /**
     * This is an Integer, so it is null when the key is absent, and unboxing it without a check
     * throws.
     */
    @SerializedName("notificationCount")
    @Expose
    private Integer notificationCount;

    public Integer getNotificationCount() {
        return notificationCount;
    }

    public void setNotificationCount(Integer notificationCount) {
        this.notificationCount = notificationCount;
    }

    @Override
    public String toString() {
        return "DashboardResp{" +
                "dashboard=" + dashboard +
                ", notificationCount=" + notificationCount +
                '}';
    }
}
