/*
 * Wraps one private SharedPreferences file with a process-wide instance, typed setters and
 * getters, and fixed-key String helpers. Every write goes through the one editor created in the
 * constructor and is followed by commit(), which writes to disk synchronously on the calling
 * thread. Getters read directly from the preferences object and fall back to a default; for the
 * fixed-key helpers that default is always an empty string. getInstance is the shared entry point,
 * while the public constructor builds extra wrappers over the same file.
 */
package com.beldatro.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * To get and store preference parameters
 *
 */
public class SharedPreferenceUtils {
    private static final String TAG = SharedPreferenceUtils.class.getSimpleName();
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static SharedPreferenceUtils sInstance;
    /**
     * Android returns the same SharedPreferences object for the same file name within a process,
     * so every wrapper sees the same data.
     */
    private SharedPreferences pref;
    /**
     * A single editor reused by all setters. Each put is committed right away, so no edits stay
     * pending between calls.
     */
    private SharedPreferences.Editor editor;

    /**
     * Protected so that subclasses can reach the context this wrapper was built with.
     */
    protected Context mContext;

    /**
     * constructor to initialize context
     *
     * @param context
     */
    public SharedPreferenceUtils(Context context) {
        this.mContext = context;
        // MODE_PRIVATE limits the file to this app.
        this.pref = mContext.getSharedPreferences("khetiSeller", Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    /**
     * get instance for preferences
     *
     * @param context
     * @return SharedPreferenceUtils
     */
    public static synchronized SharedPreferenceUtils getInstance(Context context) {
        // Because the method is synchronized, two threads racing on the first call build only one
        // instance.
        if (sInstance == null) {

            // The application context is used so the singleton never keeps a short-lived Activity
            // alive. The context passed on the first call wins, and later arguments are ignored.
            sInstance = new SharedPreferenceUtils(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Set shared preference value using key-value pair
     *
     * @param key   shared preference key
     * @param value shared preference value
     */
    public void setValue(String key, String value) {
        // Android treats putString with a null value as removing the key, so a later
        // getStringValue returns the default.
        editor.putString(key, value);
        // The boolean result of commit is not passed back to the caller.
        editor.commit();
    }

    /**
     * Set shared preference int value using key-value pair
     *
     * @param key
     * @param value
     */
    public void setValue(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Set shared preference value using key-value pair
     *
     * @param key   shared preference key
     * @param value shared preference value
     */
    public void setValue(String key, double value) {
        // There is no double getter. The value is stored as text, so 2.5 becomes "2.5"; read it
        // with getStringValue and parse it with Double.parseDouble.
        setValue(key, Double.toString(value));
    }

    /**
     * Set shared preference value using key-value pair
     *
     * @param key   shared preference key
     * @param value shared preference value
     */
    public void setValue(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Set shared preference value using key-value pair
     *
     * @param key   shared preference key
     * @param value shared preference value
     */
    public void setValue(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Get shared preference value from key
     *
     * @param key          shared preference key
     * @param defaultValue default value if value does not exist
     * @return String
     */
    public String getStringValue(String key, String defaultValue) {
        // Reading a key with a getter of a different type than the one it was stored with throws
        // ClassCastException. For example, getIntValue on a key written by setValue(String, long)
        // throws.
        return pref.getString(key, defaultValue);
    }

    /**
     * Get shared preference value from key
     *
     * @param key          shared preference key
     * @param defaultValue default value if value does not exist
     * @return int
     */
    public int getIntValue(String key, int defaultValue) {
        return pref.getInt(key, defaultValue);
    }

    /**
     * Get shared preference value from key
     *
     * @param key          shared preference key
     * @param defaultValue default value if value does not exist
     * @return long
     */
    public long getLongValue(String key, long defaultValue) {
        return pref.getLong(key, defaultValue);
    }

    /**
     * Get shared preference value from key
     *
     * @param key          shared preference key
     * @param defaultValue default value if value does not exist
     * @return boolean
     */
    public boolean getBooleanValue(String key, boolean defaultValue) {
        return pref.getBoolean(key, defaultValue);
    }

    /**
     * Remove key value pair from preferences
     *
     * @param key
     */
    public void removeKey(String key) {
        if (editor != null) {
            // Removing a key that does not exist changes nothing, and commit still runs.
            editor.remove(key);
            editor.commit();
        }
    }

    /**
     * The six numbered image slots each use their own fixed key. Unset slots return an empty
     * string, not null, so callers should test isEmpty.
     */
    public void saveImage1(String imagestring) {
        editor.putString("IMAGEONE", imagestring);
        editor.commit();
    }

    public String getImage1() {
        return pref.getString("IMAGEONE", "");
    }

    public void saveImage2(String imagestring) {
        editor.putString("IMAGETWO", imagestring);
        editor.commit();
    }

    public String getImage2() {
        return pref.getString("IMAGETWO", "");
    }

    public void saveImage3(String imagestring) {
        editor.putString("IMAGETHREE", imagestring);
        editor.commit();
    }

    public String getImage3() {
        return pref.getString("IMAGETHREE", "");
    }

    public void saveImage4(String imagestring) {
        editor.putString("IMAGEFOUR", imagestring);
        editor.commit();
    }

    public String getImage4() {
        return pref.getString("IMAGEFOUR", "");
    }

    public void saveImage5(String imagestring) {
        editor.putString("IMAGEFIVE", imagestring);
        editor.commit();
    }

    public String getImage5() {
        return pref.getString("IMAGEFIVE", "");
    }

    public void saveImage6(String imagestring) {
        editor.putString("IMAGESIX", imagestring);
        editor.commit();
    }

    public String getImage6() {
        return pref.getString("IMAGESIX", "");
    }



    /**
     * An empty result means the login was never set, was removed, or was wiped by clear.
     */
    public String getLogin() {
        return pref.getString("LOGIN", "");
    }

    public void setLogin(String login) {
        editor.putString("LOGIN", login);
        editor.commit();
    }

    public void setUserImagePath(String image) {
        editor.putString("USERIMAGEPATH", image);
        editor.commit();
    }

    public String getUserImagePath() {
        return pref.getString("USERIMAGEPATH", "");
    }

    /**
     * The four rent image slots follow the same pattern under their own keys, independent of the
     * numbered image slots.
     */
    public String getRentImage1() {
        return pref.getString("RENTIMAGE1", "");
    }

    public void setRentImage1(String image) {
        editor.putString("RENTIMAGE1", image);
        editor.commit();
    }

    public String getRentImage2() {
        return pref.getString("RENTIMAGE2", "");
    }

    public void setRentImage2(String image) {
        editor.putString("RENTIMAGE2", image);
        editor.commit();
    }

    public String getRentImage3() {
        return pref.getString("RENTIMAGE3", "");
    }

    public void setRentImage3(String image) {
        editor.putString("RENTIMAGE3", image);
        editor.commit();
    }

    public String getRentImage4() {
        return pref.getString("RENTIMAGE4", "");
    }

    public void setRentImage4(String image) {
        editor.putString("RENTIMAGE4", image);
        editor.commit();
    }

    /**
     * MONTH and RENTMONTH are separate keys, so setting one never changes the other; the same
     * holds for HOUR and RENTHOUR.
     */
    public String getMonth() {
        return pref.getString("MONTH", "");
    }

    public void setMonth(String month) {
        editor.putString("MONTH", month);
        editor.commit();
    }

    public String getRentMonth() {
        return pref.getString("RENTMONTH", "");
    }

    public void setRentMonth(String rentmonth) {
        editor.putString("RENTMONTH", rentmonth);
        editor.commit();
    }

    public String getHour() {
        return pref.getString("HOUR", "");
    }

    public void setHour(String hour) {
        editor.putString("HOUR", hour);
        editor.commit();
    }

    public void setRentHour(String renthour) {
        editor.putString("RENTHOUR", renthour);
        editor.commit();
    }

    public String getRentHour() {
        return pref.getString("RENTHOUR", "");
    }

    /**
     * Brand, model and year choices are kept under three separate key families, RENT, SELL and
     * ISOWNER, and each is read back as a string. Resetting one family takes a removeKey call per
     * key, or clear for everything.
     */
    public void setRentBrandId(String rentbrandid) {
        editor.putString("RENTBRANDID", rentbrandid);
        editor.commit();
    }

    public String getRentBrandId() {
        return pref.getString("RENTBRANDID", "");
    }

    public void setRentYear(String rentyear) {
        editor.putString("RENTYEAR", rentyear);
        editor.commit();
    }

    public String getRentYear() {
        return pref.getString("RENTYEAR", "");
    }

    public void setRentModelId(String rentmodelid) {
        editor.putString("RENTMODELID", rentmodelid);
        editor.commit();
    }

    public String getRentModelId() {
        return pref.getString("RENTMODELID", "");
    }

    public void setSellBrandId(String sellbrandid) {
        editor.putString("SELLBRANDID", sellbrandid);
        editor.commit();
    }

    public String getSellBrandId() {
        return pref.getString("SELLBRANDID", "");
    }

    public void setSellModelId(String sellmodelid) {
        editor.putString("SELLMODELID", sellmodelid);
        editor.commit();
    }

    public String getSellModelId() {
        return pref.getString("SELLMODELID", "");
    }

    public void setSellYear(String sellyear) {
        editor.putString("SELLYEAR", sellyear);
        editor.commit();
    }

    public String getSellYear() {
        return pref.getString("SELLYEAR", "");
    }



    /**
     * Path getters return stored strings as given; nothing here checks that a path is well formed.
     */
    public String getNewTractorImagePath() {
        return pref.getString("NEWTRACTORIMAGEPATH", "");
    }

    public void setNewTractorImagePath(String image) {
        editor.putString("NEWTRACTORIMAGEPATH", image);
        editor.commit();
    }

    public String getRentTractorImagePath() {
        return pref.getString("RENTTRACTORIMAGEPATH", "");
    }

    public void setRentTractorImagePath(String image) {
        editor.putString("RENTTRACTORIMAGEPATH", image);
        editor.commit();
    }

    public void setIsOwnerBrandId(String value) {
        editor.putString("ISOWNERBRANDID", value);
        editor.commit();
    }

    public String getIsOwnerBrandId() {
        return pref.getString("ISOWNERBRANDID", "");
    }

    public void setIsOwnerModelId(String value) {
        editor.putString("ISOWNERMODELID", value);
        editor.commit();
    }

    public String getIsOwnerModelId() {
        return pref.getString("ISOWNERMODELID", "");
    }


    public void setIsOwnerYearId(String value) {
        editor.putString("ISOWNERYEARID", value);
        editor.commit();
    }

    public String getIsOwnerYearId() {
        return pref.getString("ISOWNERYEARID", "");
    }

    public String getIsOwnerMonthId() {
        return pref.getString("ISOWNERMONTHID", "");
    }

    public void setIsOwnerMonthId(String mnth) {
        editor.putString("ISOWNERMONTHID", mnth);
        editor.commit();
    }

    public String getNewsImagePath() {
        return pref.getString("NEWSIMAGEPATH", "");
    }

    public void setNewsImagePath(String path) {
        editor.putString("NEWSIMAGEPATH", path);
        editor.commit();
    }

    public String getImplementImagePath() {
        return pref.getString("IMPLEMENTIMAGEPATH", "");
    }

    public void setImplementImagePath(String path) {
        editor.putString("IMPLEMENTIMAGEPATH", path);
        editor.commit();
    }

    public String getImplementTypeImagePath() {
        return pref.getString("IMPLEMENTTYPEIMAGEPATH", "");
    }

    public void setImplementTypeImagePath(String path) {
        editor.putString("IMPLEMENTTYPEIMAGEPATH", path);
        editor.commit();
    }

    public String getTractorImagePath() {
        return pref.getString("TRACTORIMAGEPATH", "");
    }

    public void setTractorImagePath(String path) {
        editor.putString("TRACTORIMAGEPATH", path);
        editor.commit();
    }

    /**
     * The ID is stored as text, so numeric IDs must be parsed by the caller.
     */
    public String getTractorID() {
        return pref.getString("TRACTORID", "");
    }

    public void setTractorID(String id) {
        editor.putString("TRACTORID", id);
        editor.commit();
    }

    public void setUsedTractorImagePath(String path) {
        editor.putString("USEDTRACTORIMAGEPATH", path);
        editor.commit();
    }

    public String getUsedTractorImagePath() {
        return pref.getString("USEDTRACTORIMAGEPATH", "");
    }

    public void setOldTractorImagePath(String path) {
        editor.putString("OLDTRACTORIMAGEPATH", path);
        editor.commit();
    }

    public String getOldTractorImagePath() {
        return pref.getString("OLDTRACTORIMAGEPATH", "");
    }

    /**
     * A whole list is kept as one string; the caller chooses how to join and split it.
     */
    public void setImplementImageList(String imagelist) {
        editor.putString("IMPLEMENTIMAGELIST", imagelist);
        editor.commit();
    }

    public String getImplementImageList() {
        return pref.getString("IMPLEMENTIMAGELIST", "");
    }

    /**
     * Clear preferences
     */
    public void clear() {
        // Removes every key in the file, including login, saved images and all selections. The
        // change is seen by every wrapper, since they share the same underlying preferences.
        editor.clear().commit();
    }


}
