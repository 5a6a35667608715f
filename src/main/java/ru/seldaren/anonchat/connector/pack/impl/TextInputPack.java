/*
 * Sends a pair of user ids (sender and recipient) and receives a Response with the same two
 * fields. The Request constructor attaches header code 4. The PackInput constructor creates an
 * empty Response. Only the Response is Parcelable, and it writes and reads two longs in a fixed
 * order.
 */
package ru.seldaren.anonchat.connector.pack.impl;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.BasePack;
import unnamed.PackField;
import unnamed.PackInput;
import unnamed.Payload;
import unnamed.ToStringBuilders;

public final class TextInputPack extends BasePack<TextInputPack.Request, TextInputPack.Response> {

    //-------------------------------------------------------------------------------------------------------------

    /**
     * Request
     */
    public static final class Request extends Payload {

        /**
         * ID пользователя, отправившего сообщение
         */
        @PackField(1)
        private long fromUserId;

        /**
         * ID пользователя
         */
        @PackField(2)
        private long toUserId;

        /**
         * Request does not implement HasFromUserId and has no setter, so the sender id is fixed
         * once the object is constructed.
         */
        public Request(long fromUserId, long toUserId)
        {
            this.fromUserId = fromUserId;
            this.toUserId = toUserId;
        }

        @Override
        public final String toString()
        {
            return ToStringBuilders.appendLongAndClose(new StringBuilder("Request{fromUserId=").append(fromUserId)
                    .append(", toUserId="), toUserId, '}');
        }
    }

    //-------------------------------------------------------------------------------------------------------------

    /**
     * Response
     */
    public static class Response extends Payload implements Parcelable {

        /**
         * ID отправителя
         */
        @PackField(1)
        private long fromUserId;

        /**
         * ID получателя
         */
        @PackField(2)
        private long toUserId;

        public Response() {}

        //----------------------------------------------------------------------------------------------------------------------------------------------

        public Response(Parcel in)
        {
            // Reads the sender id first and the recipient id second, exactly as writeToParcel
            // writes them. Since both are longs, swapping them would go unnoticed at compile time.
            fromUserId = in.readLong();
            toUserId = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeLong(fromUserId);
            dest.writeLong(toUserId);
        }

        @Override
        public int describeContents() {return 0;}

        /**
         * Only the sender id has a getter in this class; toUserId appears only in toString and the
         * Parcel.
         */
        public final long getFromUserId()
        {
            return fromUserId;
        }

        @Override
        public final String toString()
        {
            return ToStringBuilders.appendLongAndClose(new StringBuilder("Response{fromUserId=").append(fromUserId)
                    .append(", toUserId="), toUserId, '}');
        }

        public static final Creator<Response> CREATOR = new Creator<Response>() {

            @Override
            public Response createFromParcel(Parcel in) {return new Response(in);}

            @Override
            public Response[] newArray(int size) {return new Response[size];}
        };
    }

    //-------------------------------------------------------------------------------------------------------------

    public TextInputPack(Request request)
    {
        // Code 4 is this pack's header value.
        super(BasePack.createHeader((short) 4));
        this.request = request;
    }

    public TextInputPack(PackInput packInput)
    {
        super(packInput);
        // Creates the empty Response that incoming data fills; request is not assigned here.
        response = new Response();
    }
}
