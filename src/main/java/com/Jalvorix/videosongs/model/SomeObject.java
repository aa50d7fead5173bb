/*
 * Holds one name, set at construction and read back by getName.
 */
package com.Jalvorix.videosongs.model;

public class SomeObject {
    private final String name;

    public SomeObject(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
