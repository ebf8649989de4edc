/*
 * Holds banner lists for five screens, keyed by the JSON names Home, OldTractor, NewTractor,
 * NewImplement and Splash, plus one disclaimer object. Gson fills each field through its
 * annotation. Every field stays null when its key is absent, so callers must check a list before
 * iterating it. The setters only replace references and never copy a list.
 */
package com.beldatro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AllBanners {
    @SerializedName("Home")
    @Expose
    private List<Banner> home = null;

    public List<Banner> getHome() {
        return home;
    }

    public void setHome(List<Banner> home) {
        this.home = home;
    }

    @SerializedName("OldTractor")
    @Expose
    private List<Banner> oldTractor = null;

    public List<Banner> getOldTractor() {
        return oldTractor;
    }

    public void setOldTractor(List<Banner> oldTractor) {
        this.oldTractor = oldTractor;
    }

    @SerializedName("NewTractor")
    @Expose
    private List<Banner> newTractor = null;

    public List<Banner> getNewTractor() {
        return newTractor;
    }

    public void setNewTractor(List<Banner> newTractor) {
        this.newTractor = newTractor;
    }

    @SerializedName("NewImplement")
    @Expose
    private List<Banner> newImplement = null;

    public List<Banner> getNewImplement() {
        return newImplement;
    }

    public void setNewImplement(List<Banner> newImplement) {
        this.newImplement = newImplement;
    }

    @SerializedName("Splash")
    @Expose
    private List<Banner> splash = null;

    public List<Banner> getSplash() {
        return splash;
    }

    public void setSplash(List<Banner> splash) {
        this.splash = splash;
    }

    /**
     * This disclaimer is a structured Disclaimer object. It differs from the plain-string
     * disclaimer that Others reads from the reply's others block.
     */
    @SerializedName("disclaimer")
    @Expose
    private Disclaimer disclaimer = null;

    public Disclaimer getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(Disclaimer disclaimer) {
        this.disclaimer = disclaimer;
    }

    /**
     * Builds the text from each list's own toString, so a null list prints as "null".
     */
    @Override
    public String toString() {
        return "AllBanners{" +
                "home=" + home +
                ", oldTractor=" + oldTractor +
                ", newTractor=" + newTractor +
                ", newImplement=" + newImplement +
                ", splash=" + splash +
                ", disclaimer=" + disclaimer +
                '}';
    }
}
