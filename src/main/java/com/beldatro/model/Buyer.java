package com.beldatro.model;

/**
 * An interested buyer of a used tractor, built by hand from the enquiry reply.
 */
public class Buyer {
    private String usedTractorId;
    private String name;
    private String email;
    private String mobile;
    private String date;

    public Buyer(String usedTractorId, String name, String email, String mobile, String date) {
        this.usedTractorId = usedTractorId;
        this.name = name;
        this.email = email;
        this.mobile = mobile;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDate() {
        return date;
    }
}
