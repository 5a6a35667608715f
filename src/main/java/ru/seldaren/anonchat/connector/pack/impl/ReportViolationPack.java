/*
 * Reports a complaint. The Request names the complaining user (fromUserId) and the user complained
 * about (toUserId), and the Response carries both ids together with a status byte. Sending begins
 * with the Request constructor and header code 17. Receiving begins with the PackInput
 * constructor, which creates an empty Response. Only Response is Parcelable, and it serialises its
 * three fields as long, long, byte.
 */
package ru.seldaren.anonchat.connector.pack.impl;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.BasePack;
import unnamed.HasFromUserId;
import unnamed.PackField;
import unnamed.PackInput;
import unnamed.Payload;
import unnamed.ToStringBuilders;
import unnamed.ToStringNumbers;

public final class ReportViolationPack extends BasePack<ReportViolationPack.Request, ReportViolationPack.Response> {

    //--------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Request
     */
    public static final class Request extends Payload implements HasFromUserId {

        /**
         * ID пользователя, отправившего жалобу
         */
        @PackField(1)
        private long fromUserId;

        /**
         * ID пользователя, на которого была отправлена жалоба
         */
        @PackField(2)
        private long toUserId;

        /**
         * Arguments come in the order fromUserId, then toUserId. Both are longs, so the compiler
         * cannot catch a swap that would report the wrong user. fromUserId can also be replaced
         * later through setFromUserId.
         */
        public Request(long fromUserId, long toUserId)
        {
            this.fromUserId = fromUserId;
            this.toUserId = toUserId;
        }

        @Override
        public final void setFromUserId(long fromUserId)
        {
            this.fromUserId = fromUserId;
        }

        @Override
        public final String toString()
        {
            return ToStringBuilders.appendLongAndClose(new StringBuilder("Request{fromUserId=").append(fromUserId)
                    .append(", toUserId="), toUserId, '}');
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Response
     */
    public static class Response extends Payload implements Parcelable {

        /**
         * ID пользователя, отправившего жалобу
         */
        @PackField(1)
        private long fromUserId;

        /**
         * ID пользователя, на которого была отправлена жалоба
         */
        @PackField(2)
        private long toUserId;

        /**
         * Статус
         */
        @PackField(3)
        private byte status;

        /**
         * Leaves both ids and the status at zero. Only the Parcel constructor or code outside this
         * class gives them values.
         */
        public Response() {}

        //----------------------------------------------------------------------------------------------------------------------------------------------

        public Response(Parcel in)
        {
            // Reads in the same long, long, byte order that writeToParcel writes. Reordering
            // either side would put toUserId's value into fromUserId.
            fromUserId = in.readLong();
            toUserId = in.readLong();
            status = in.readByte();
        }

        @Override
        public final String toString()
        {
            return ToStringNumbers.appendAndClose(new StringBuilder("Response{fromUserId=").append(fromUserId)
                    .append(", toUserId=").append(toUserId).append(", status="), status, '}');
        }

        public static final Creator<Response> CREATOR = new Creator<Response>() {

            @Override
            public Response createFromParcel(Parcel in) {return new Response(in);}

            @Override
            public Response[] newArray(int size) {return new Response[size];}
        };

        @Override
        public int describeContents() {return 0;}

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeLong(fromUserId);
            dest.writeLong(toUserId);
            // The status is written last because the Parcel constructor reads it after both longs.
            dest.writeByte(status);
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------

    public ReportViolationPack(Request request)
    {
        // Code 17 is this pack's header value.
        super(BasePack.createHeader((short) 17));
        this.request = request;
    }

    public ReportViolationPack(PackInput packInput)
    {
        super(packInput);
        // Prepares an empty Response for the incoming fields; request is not assigned on this
        // path.
        response = new Response();
    }
}
