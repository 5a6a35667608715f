/*
 * Holds a friend's status and last visit in PackField slots 1 and 2 and makes them a Parcelable.
 * The Parcel constructor and writeToParcel must keep the same order, status byte first, then the
 * long date. There are no setters, so values come from the pack slots or a parcel.
 */
package ru.seldaren.anonchat.connector.pack.impl.data;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.PackField;

/**
 * A friend's network status (0 offline, 1 online) and last visit date in epoch milliseconds.
 */
public class NetStatusData implements Parcelable {

    @PackField(1)
    private byte status;

    @PackField(2)
    private long lastVisitDate;

    public NetStatusData() {}

    public NetStatusData(Parcel in)
    {
        // Order must mirror writeToParcel; reading the long first would take the status byte and
        // seven date bytes as one value.
        status = in.readByte();
        lastVisitDate = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeByte(status);
        dest.writeLong(lastVisitDate);
    }

    @Override
    public int describeContents() {return 0;}

    public final byte getStatus()
    {
        return status;
    }

    public final long getLastVisitDate()
    {
        return lastVisitDate;
    }

    @Override
    public String toString()
    {
        return "NetStatusData{status=" + status + ", lastVisitDate=" + lastVisitDate + '}';
    }

    public static final Creator<NetStatusData> CREATOR = new Creator<NetStatusData>() {
        @Override
        public NetStatusData createFromParcel(Parcel in) {return new NetStatusData(in);}

        @Override
        public NetStatusData[] newArray(int size) {return new NetStatusData[size];}
    };
}
