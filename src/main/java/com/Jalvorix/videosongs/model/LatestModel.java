package com.Jalvorix.videosongs.model;

import java.io.Serializable;

/**
 * One video; isFavourite is "1" when it is stored in the favourites, else "0".
 */
public class LatestModel implements Serializable {
    public String id;
    public String songId;
    public String title;
    public String path;
    public String image;
    public String imageurl;
    public String description;
    public String short_desc;
    public String isFavourite;
}
