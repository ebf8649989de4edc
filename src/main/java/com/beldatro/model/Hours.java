/*
 * Plain id-and-name pair; only the name can be read back.
 */
package com.beldatro.model;

public class Hours {
    private int id;
    private String name;

    public Hours(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
