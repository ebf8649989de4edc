/*
 * Holds the app version details read from JSON: the lowest version that is still allowed, the
 * current version code, the store link and the release notes text. The getters and setters only
 * read and write the fields.
 */
package com.beldatro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Version {
    /**
     * Both version numbers are primitive ints, so a missing key leaves them at 0.
     */
    @SerializedName("minimumVersion")
    @Expose
    private int minimumVersion;
    /**
     * Read from the "versionCode" key, even though the field is named currentVersion.
     */
    @SerializedName("versionCode")
    @Expose
    private int currentVersion;
    @SerializedName("google_play_url")
    @Expose
    private String googlePlayUrl;
    @SerializedName("whats_new")
    @Expose
    private String whatsNew;

    public int getMinimumVersion() {
        return minimumVersion;
    }

    public void setMinimumVersion(int minimumVersion) {
        this.minimumVersion = minimumVersion;
    }

    public int getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(int currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getGooglePlayUrl() {
        return googlePlayUrl;
    }

    public void setGooglePlayUrl(String googlePlayUrl) {
        this.googlePlayUrl = googlePlayUrl;
    }

    public String getWhatsNew() {
        return whatsNew;
    }

    public void setWhatsNew(String whatsNew) {
        this.whatsNew = whatsNew;
    }

    /**
     * Prints all four fields and quotes the two string values.
     */
    @Override
    public String toString() {
        return "Version{" +
                "minimumVersion=" + minimumVersion +
                ", currentVersion=" + currentVersion +
                ", googlePlayUrl='" + googlePlayUrl + '\'' +
                ", whatsNew='" + whatsNew + '\'' +
                '}';
    }
}
