/*
 * Holds one friend entry in PackField slots 1 to 3 (userId, status, lastVisitDate) and carries it
 * between Android components as a Parcelable. There are no setters, so values arrive only through
 * those slots or the Parcel constructor; the getters just return them.
 */
package ru.seldaren.anonchat.connector.pack.impl.data;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.PackField;

/**
 * One friend as the server sees it: id, network status (0 offline, 1 online) and last visit.
 */
public class FriendItemData implements Parcelable {

    @PackField(1)
    private long userId;

    @PackField(2)
    private byte status;

    @PackField(3)
    private long lastVisitDate;

    public FriendItemData() {}

    /**
     * Reads in exactly the order writeToParcel writes: userId, status, lastVisitDate. Changing one
     * order without the other misreads every later value.
     */
    public FriendItemData(Parcel in)
    {
        userId = in.readLong();
        // status travels as one byte, so values outside -128..127 cannot be carried.
        status = in.readByte();
        lastVisitDate = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(userId);
        dest.writeByte(status);
        dest.writeLong(lastVisitDate);
    }

    @Override
    public int describeContents() {return 0;}

    public final long getUserId()
    {
        return userId;
    }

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
        return "FriendItemData{userId=" + userId + ", status=" + status + ", lastVisitDate=" + lastVisitDate + '}';
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances; it delegates to the
     * Parcel constructor.
     */
    public static final Creator<FriendItemData> CREATOR = new Creator<FriendItemData>() {
        @Override
        public FriendItemData createFromParcel(Parcel in) {return new FriendItemData(in);}

        @Override
        public FriendItemData[] newArray(int size) {return new FriendItemData[size];}
    };
}
