/*
 * Reads a list of brand-to-type links from a reply, and accepts the list under either a data key
 * or a type key.
 */
package com.beldatro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BrandTypeMasterResp extends MyResponse {

    /**
     * Stays null when neither key is present.
     */
    @SerializedName(value = "data", alternate = "type")
    @Expose
    private List<BrandTypeMaster> types = null;

    public List<BrandTypeMaster> getTypes() {
        return types;
    }

    public void setTypes(List<BrandTypeMaster> types) {
        this.types = types;
    }

    @Override
    public String toString() {
        return "TypeResp{" +
                "types=" + types +
                '}';
    }


}
