/*
 * Carries a ping. The Request holds only the sender's user id, and the Response is an EmptyMessage
 * with no fields. Both are Parcelable: Request writes and reads one long, while Response writes
 * nothing and its creator ignores the Parcel content. The Request constructor builds a header with
 * code 1. The PackInput constructor only passes the input to BasePack and assigns neither request
 * nor response itself.
 */
package ru.seldaren.anonchat.connector.pack.impl;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.BasePack;
import unnamed.EmptyMessage;
import unnamed.HasFromUserId;
import unnamed.PackField;
import unnamed.PackInput;
import unnamed.Payload;
import unnamed.ToStringBuilders;

public final class PingPack extends BasePack<PingPack.Request, PingPack.Response> {

    //--------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Request
     */
    public static class Request extends Payload implements HasFromUserId, Parcelable {

        /**
         * ID пользователя
         */
        @PackField(1)
        private long fromUserId;

        public Request(long fromUserId)
        {
            this.fromUserId = fromUserId;
        }

        //----------------------------------------------------------------------------------------------------------------------------------------------

        public Request(Parcel in)
        {
            // Reads the single long written by writeToParcel. The two methods must change together
            // if a field is added.
            fromUserId = in.readLong();
        }

        @Override
        public final void setFromUserId(long fromUserId)
        {
            // Lets code that knows this request only as HasFromUserId overwrite the sender id
            // after construction.
            this.fromUserId = fromUserId;
        }

        @Override
        public final String toString()
        {
            return ToStringBuilders.appendLongAndClose(new StringBuilder("PingReq{fromUserId="), fromUserId, '}');
        }

        public static final Creator<Request> CREATOR = new Creator<Request>() {
            @Override
            public Request createFromParcel(Parcel in) {return new Request(in);}
            @Override
            public Request[] newArray(int size) {return new Request[size];}
        };

        @Override
        public int describeContents() {return 0;}

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeLong(fromUserId);
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Response
     */
    public static class Response extends EmptyMessage implements Parcelable {

        //----------------------------------------------------------------------------------------------------------------------------------------------

        public Response() {}

        // Ответ без данных: из Parcel ничего не читается
        public Response(int ignored) {}

        public static final Creator<Response> CREATOR = new Creator<Response>() {
            @Override
            public Response createFromParcel(Parcel in) {return new Response(0);}
            @Override
            public Response[] newArray(int size) {return new Response[size];}
        };

        @Override
        public int describeContents() {return 0;}

        @Override
        public void writeToParcel(Parcel parcel, int i) {}
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------

    public PingPack(Request request)
    {
        // Code 1 is passed to createHeader for the outgoing ping.
        super(BasePack.createHeader((short) 1));
        this.request = request;
    }

    public PingPack(PackInput packInput)
    {
        // Unlike the other packs shown here whose response type is a nested Response class, this
        // constructor creates no response object.
        super(packInput);
    }
}
