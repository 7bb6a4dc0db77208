package com.ixvoro.model;

/**
 * A row of the album list: type 0 is an album from the content server, type 1 the ad row.
 */
public class Album {
    public int type;
    public String packageName;
    public String cover;
    public String title;
    public String time;
    public String count;
}
