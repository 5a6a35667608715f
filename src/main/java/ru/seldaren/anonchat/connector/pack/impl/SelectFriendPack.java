/*
 * Sends the user's id together with ProfileData and PrefData, and receives a user id with one
 * FriendItemData. Callers build the Request, and its constructor pairs it with header code 3. The
 * PackInput constructor prepares an empty Response for incoming data. Response implements
 * Parcelable, writing a long followed by a Parcelable and reading them back in the same order.
 */
package ru.seldaren.anonchat.connector.pack.impl;

import android.os.Parcel;
import android.os.Parcelable;

import ru.seldaren.anonchat.connector.pack.impl.data.FriendItemData;
import ru.seldaren.anonchat.connector.pack.impl.data.PrefData;
import ru.seldaren.anonchat.connector.pack.impl.data.ProfileData;

import unnamed.BasePack;
import unnamed.HasFromUserId;
import unnamed.PackField;
import unnamed.PackInput;
import unnamed.Payload;

public final class SelectFriendPack extends BasePack<SelectFriendPack.Request, SelectFriendPack.Response> {

    //--------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Request
     */
    public static final class Request extends Payload implements HasFromUserId {

        /**
         * ID пользователя
         */
        @PackField(1)
        private long fromUserId;

        /**
         * Данные профиля
         *
         * @see ProfileData
         */
        @PackField(2)
        private ProfileData profileData;

        /**
         * Данные предпочтений
         *
         * @see PrefData
         */
        @PackField(3)
        private PrefData prefData;

        /**
         * Keeps the profileData and prefData references exactly as passed, with no copy. Later
         * changes to those objects therefore show up in this request and in its toString.
         */
        public Request(long fromUserId, ProfileData profileData, PrefData prefData)
        {
            this.fromUserId = fromUserId;
            this.profileData = profileData;
            this.prefData = prefData;
        }

        @Override
        public final void setFromUserId(long fromUserId)
        {
            // Part of HasFromUserId, so the sender id can be replaced after the request has been
            // built.
            this.fromUserId = fromUserId;
        }

        @Override
        public final String toString()
        {
            return new StringBuilder("Request{fromUserId=").append(fromUserId).append(", profileData=").append(profileData)
                    .append(", prefData=").append(prefData).append('}').toString();
        }
    }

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
         * Данные друга
         */
        @PackField(2)
        private FriendItemData friendItemData;

        public Response()
        {
        }

        //----------------------------------------------------------------------------------------------------------------------------------------------

        public Response(Parcel in)
        {
            // Reads the id and then the FriendItemData, in writeToParcel's order. The
            // FriendItemData class loader lets readParcelable find the class whose name was
            // written.
            fromUserId = in.readLong();
            friendItemData = in.readParcelable(FriendItemData.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeLong(fromUserId);
            // The flags are forwarded so that FriendItemData is written under the same flags as
            // this object.
            dest.writeParcelable(friendItemData, flags);
        }

        @Override
        public int describeContents() {return 0;}

        public final FriendItemData getFriendItemData()
        {
            // Returns the stored object itself, not a copy, so any change the caller makes affects
            // this Response.
            return friendItemData;
        }

        @Override
        public final String toString()
        {
            return new StringBuilder("Response{fromUserId=").append(fromUserId).append(", friendItemData=")
                    .append(friendItemData).append('}').toString();
        }

        public static final Creator<Response> CREATOR = new Creator<Response>() {

            @Override
            public Response createFromParcel(Parcel in) {return new Response(in);}

            @Override
            public Response[] newArray(int size) {return new Response[size];}
        };
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------

    public SelectFriendPack(Request request)
    {
        // Code 3 is this pack's header value.
        super(BasePack.createHeader((short) 3));
        this.request = request;
    }

    public SelectFriendPack(PackInput packInput)
    {
        super(packInput);
        // Only the Response is created here; request stays unassigned by this constructor.
        response = new Response();
    }
}
