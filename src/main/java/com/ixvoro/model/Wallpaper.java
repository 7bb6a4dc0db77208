package com.ixvoro.model;

import android.os.Parcel;

/**
 * url is the full image and previewUrl the screen-sized one, both on the content server. srcPath
 * is set only for a wallpaper bundled with the app ("file:///android_asset/...").
 */
public class Wallpaper extends BaseData {
    public String previewUrl;
    public String srcPath;

    public Wallpaper() {}

    /**
     * BaseData's fields come first, then previewUrl and srcPath, as writeToParcel writes them.
     */
    protected Wallpaper(Parcel in) {
        super(in);
        this.previewUrl = in.readString();
        this.srcPath = in.readString();
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Wallpaper createFromParcel(Parcel source) {
            return new Wallpaper(source);
        }

        @Override
        public Wallpaper[] newArray(int size) {
            return new Wallpaper[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.previewUrl);
        dest.writeString(this.srcPath);
    }
}
