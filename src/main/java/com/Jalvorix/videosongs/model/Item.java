package com.Jalvorix.videosongs.model;

import java.util.ArrayList;

/**
 * A category as the server sends it; parentslist holds its ancestors' ids.
 */
public class Item {
    public String title;
    public String id;
    public ArrayList<String> parentslist = new ArrayList<String>();
}
