/*
 * An empty Parcelable: writeToParcel writes nothing, and CREATOR builds a new instance without
 * reading. A parcel round trip therefore always yields a new AdsData. Any field added must be
 * written and read in the same order in both places.
 */
package ru.seldaren.anonchat.connector.pack.impl.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Ads data of the Hi response. Nothing reads it; it has no fields.
 */
public class AdsData implements Parcelable {

    public AdsData() {}

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {}

    @Override
    public String toString()
    {
        return "AdsData{}";
    }

    public static final Creator<AdsData> CREATOR = new Creator<AdsData>() {
        @Override
        public AdsData createFromParcel(Parcel in) {return new AdsData();}

        @Override
        public AdsData[] newArray(int size) {return new AdsData[size];}
    };
}
