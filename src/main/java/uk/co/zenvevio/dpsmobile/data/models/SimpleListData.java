/*
 * Pairs a key string with a value string and makes the pair Parcelable; writeToParcel writes key
 * then value, and the Parcel constructor, reached through CREATOR, reads them back in that order.
 */
package uk.co.zenvevio.dpsmobile.data.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleListData implements Parcelable {
    /**
     * Public and mutable; either field may be null, and Parcel string writes carry null through
     * unchanged.
     */
    public String key;
    public String value;

    public SimpleListData(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.value);
    }

    protected SimpleListData(Parcel in) {
        this.key = in.readString();
        this.value = in.readString();
    }

    public static final Parcelable.Creator<SimpleListData> CREATOR = new Parcelable.Creator<SimpleListData>() {
        @Override
        public SimpleListData createFromParcel(Parcel source) {
            return new SimpleListData(source);
        }

        @Override
        public SimpleListData[] newArray(int size) {
            return new SimpleListData[size];
        }
    };
}
