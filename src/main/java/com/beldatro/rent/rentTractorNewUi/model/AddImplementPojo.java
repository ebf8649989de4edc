/*
 * Holds one implement entry for the rent-tractor screens: its type name and id, its rate, its unit
 * name and id, and an image name. Every field is filled through setters, with no checks.
 */
package com.beldatro.rent.rentTractorNewUi.model;

public class AddImplementPojo {

    private String implement_type_name;
    private int implement_type_id;
    /**
     * Held as text and shown unchanged by AddImplementAdapter, with no numeric parsing.
     */
    private String rate;
    private String unit_name;
    private String unit_id;
    private String implement_type_image;

    public String getImplement_type_name() {
        return implement_type_name;
    }

    public void setImplement_type_name(String implement_type_name) {
        this.implement_type_name = implement_type_name;
    }

    public int getImplement_type_id() {
        return implement_type_id;
    }

    public void setImplement_type_id(int implement_type_id) {
        this.implement_type_id = implement_type_id;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    /**
     * Reads implement_type_image under the shorter name image. AddImplementAdapter appends this
     * value to the stored image path.
     */
    public String getImage() {
        return implement_type_image;
    }

    public void setImage(String implement_type_image) {
        this.implement_type_image = implement_type_image;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }
}
