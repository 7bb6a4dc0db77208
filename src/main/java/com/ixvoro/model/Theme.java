/*
 * A Parcelable theme record with a name, a description, an active flag and a preview URL, written
 * and read in that same order.
 */
package com.ixvoro.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Theme implements Parcelable {
	public String name;
	public String description;
	public boolean isActive;
	public String previewUrl;
	
	public Theme() {}

	private Theme(Parcel in) {
	    this.name = in.readString();
	    this.description = in.readString();
	    // The flag is written as byte 1 or 0, and any nonzero byte reads back as true.
	    this.isActive = in.readByte() != 0;
	    this.previewUrl = in.readString();
	}

	public static final Creator CREATOR = new Creator() {
        public Theme buildFromParcel(Parcel in) {
            return new Theme(in);
        }

        public Theme[] buildArray(int size) {
            return new Theme[size];
        }

        @Override
        public Theme createFromParcel(Parcel source) {
            return buildFromParcel(source);
        }

        @Override
        public Theme[] newArray(int size) {
            return buildArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.description);
        // Must stay third in the write order to match the constructor's reads.
        dest.writeByte((byte) (this.isActive ? 1 : 0));
        dest.writeString(this.previewUrl);
    }
}
