/*
 * A Parcelable ringtone record whose writeToParcel writes title, artist, album and duration, and
 * whose private Parcel constructor reads them back in that same order.
 */
package com.ixvoro.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Ringtone implements Parcelable {
	public String title;
	public String path;
	public String artist;
	public String album;
	/**
	 * Starts at 0 until set.
	 */
	public int duration = 0;
	
	public Ringtone() {}
	
	/**
	 * Used only through CREATOR, and its read order must mirror writeToParcel.
	 */
	private Ringtone(Parcel in) {
	    this.title = in.readString();
	    this.artist = in.readString();
	    this.album = in.readString();
	    this.duration = in.readInt();
	}

	public static final Creator CREATOR = new Creator() {
        public Ringtone buildFromParcel(Parcel in) {
            return new Ringtone(in);
        }

        public Ringtone[] buildArray(int size) {
            return new Ringtone[size];
        }

        @Override
        public Ringtone createFromParcel(Parcel source) {
            return buildFromParcel(source);
        }

        @Override
        public Ringtone[] newArray(int size) {
            return buildArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.artist);
        dest.writeString(this.album);
        dest.writeInt(this.duration);
    }
}
