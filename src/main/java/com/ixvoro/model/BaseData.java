/*
 * A Parcelable holding a title, a URL and an integer type. writeToParcel writes the int and then
 * the two strings, and the Parcel constructor must read them back in exactly that order.
 */
package com.ixvoro.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseData implements Parcelable {
    public String title;
    public String url;
    public int type;
    
    public BaseData() {}

    protected BaseData(Parcel in) {
        this.type = in.readInt();
        this.title = in.readString();
        this.url = in.readString();
    }

    /**
     * The raw Creator's createFromParcel and newArray delegate to the typed build methods.
     */
    public static final Creator CREATOR = new Creator() {
        public BaseData buildFromParcel(Parcel in) {
            return new BaseData(in);
        }

        public BaseData[] buildArray(int size) {
            return new BaseData[size];
        }

        @Override
        public BaseData createFromParcel(Parcel source) {
            return buildFromParcel(source);
        }

        @Override
        public BaseData[] newArray(int size) {
            return buildArray(size);
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.title);
        dest.writeString(this.url);
    }
    
    
}
