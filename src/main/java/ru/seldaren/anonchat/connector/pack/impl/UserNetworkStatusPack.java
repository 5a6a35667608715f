/*
 * Receives a user's network status. There is no request payload (EmptyMessage) and no constructor
 * taking a Request, so the pack is built only from PackInput, which creates an empty Response. The
 * Response holds a user id and NetStatusData and is Parcelable: it writes a long and then a
 * Parcelable, and reads them back in that order.
 */
package ru.seldaren.anonchat.connector.pack.impl;

import android.os.Parcel;
import android.os.Parcelable;

import ru.seldaren.anonchat.connector.pack.impl.data.NetStatusData;

import unnamed.BasePack;
import unnamed.EmptyMessage;
import unnamed.PackField;
import unnamed.PackInput;
import unnamed.Payload;

public final class UserNetworkStatusPack extends BasePack<EmptyMessage, UserNetworkStatusPack.Response> {

    //--------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Response
     */
    public static class Response extends Payload implements Parcelable {

        /**
         * ID пользователя
         */
        @PackField(1)
        private long fromUserId;

        /**
         * Данные статуса сети
         */
        @PackField(2)
        private NetStatusData netStatusData;

        /**
         * Leaves fromUserId at zero and netStatusData at null until the fields are filled from
         * outside this class.
         */
        public Response() {}

        //----------------------------------------------------------------------------------------------------------------------------------------------

        public Response(Parcel in)
        {
            fromUserId = in.readLong();
            // The NetStatusData class loader lets readParcelable resolve the class name that
            // writeParcelable stored.
            netStatusData = in.readParcelable(NetStatusData.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeLong(fromUserId);
            // Written after the id, because the Parcel constructor reads the id first.
            dest.writeParcelable(netStatusData, flags);
        }

        @Override
        public int describeContents() {return 0;}

        public final long getFromUserId()
        {
            return fromUserId;
        }

        public final NetStatusData getNetStatusData()
        {
            // Returns the stored object, which is null on a Response that has not been filled.
            return netStatusData;
        }

        @Override
        public final String toString()
        {
            return new StringBuilder("Response{fromUserId=").append(fromUserId).append(", netStatusData=")
                    .append(netStatusData).append('}').toString();
        }

        public static final Creator<Response> CREATOR = new Creator<Response>() {

            @Override
            public Response createFromParcel(Parcel in) {return new Response(in);}

            @Override
            public Response[] newArray(int size) {return new Response[size];}
        };
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------

    public UserNetworkStatusPack(PackInput packInput)
    {
        super(packInput);
        // Creates the only payload this pack holds; there is no request side to prepare.
        response = new Response();
    }
}
