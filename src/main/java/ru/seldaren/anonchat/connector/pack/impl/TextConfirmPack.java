/*
 * Confirms a text message. The Request holds the sender id, the recipient id and the message id,
 * and the pack defines no response data (EmptyMessage). For sending, the Request constructor
 * builds a header with code 6. The PackInput constructor creates an empty Request rather than a
 * Response, so that path has a Request object to fill and no Response. Request is Parcelable, with
 * fields in long, long, String order.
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

public final class TextConfirmPack extends BasePack<TextConfirmPack.Request, EmptyMessage> {

    //--------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Request
     */
    public static class Request extends Payload implements HasFromUserId, Parcelable {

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
         * ID сообщения
         */
        @PackField(3)
        private String textId;

        /**
         * Used by the PackInput constructor. Both ids start at zero and textId starts at null.
         */
        public Request() {}

        public Request(long fromUserId, long toUserId, String textId)
        {
            this.fromUserId = fromUserId;
            this.toUserId = toUserId;
            this.textId = textId;
        }

        //----------------------------------------------------------------------------------------------------------------------------------------------

        public Request(Parcel in)
        {
            // Reads long, long, String in the order writeToParcel writes them. Parcel's readString
            // returns null when a null was written.
            fromUserId = in.readLong();
            toUserId = in.readLong();
            textId = in.readString();
        }

        @Override
        public final void setFromUserId(long fromUserId)
        {
            this.fromUserId = fromUserId;
        }

        public final long getFromUserId()
        {
            return fromUserId;
        }

        /**
         * Exposes textId under the name getPackId. A Request built by the no-argument constructor
         * returns null here until textId is filled.
         */
        public final String getPackId()
        {
            return textId;
        }

        @Override
        public final String toString()
        {
            return ToStringBuilders.appendQuotedAndClose(new StringBuilder("Request{fromUserId=").append(fromUserId)
                    .append(", toUserId=").append(toUserId).append(", textId='"), textId, '\'', '}');
        }

        @Override
        public int describeContents() {return 0;}

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeLong(fromUserId);
            dest.writeLong(toUserId);
            dest.writeString(textId);
        }

        public static final Creator<Request> CREATOR = new Creator<Request>() {

            @Override
            public Request createFromParcel(Parcel in) {return new Request(in);}

            @Override
            public Request[] newArray(int size) {return new Request[size];}
        };
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------

    public TextConfirmPack(Request request)
    {
        // Code 6 is this pack's header value.
        super(BasePack.createHeader((short) 6));
        this.request = request;
    }

    public TextConfirmPack(PackInput packInput)
    {
        super(packInput);
        // This path creates a Request rather than a Response, because the response type is
        // EmptyMessage.
        request = new Request();
    }
}
