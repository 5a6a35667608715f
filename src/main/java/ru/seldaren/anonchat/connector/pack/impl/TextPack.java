/*
 * Carries a text message between two users. The Request holds the sender id, recipient id, message
 * id and text. The Response holds the sender id, recipient id and message id, without the text.
 * The Request constructor attaches header code 5. The PackInput constructor creates both an empty
 * Request and an empty Response. Both classes are Parcelable, and in each one the Parcel
 * constructor must read fields in the order writeToParcel writes them.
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
import unnamed.ToStringValues;

public final class TextPack extends BasePack<TextPack.Request, TextPack.Response> {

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
         * ID пользователя, которому отправили сообщение
         */
        @PackField(2)
        private long toUserId;

        /**
         * ID сообщения
         */
        @PackField(3)
        private String textId;

        /**
         * Сообщение
         */
        @PackField(4)
        private String text;

        /**
         * Gives the PackInput constructor a blank Request: both ids are zero and both strings are
         * null until filled.
         */
        public Request() {}

        /**
         * Stores textId and text unchanged. Null is allowed on the Parcel path, since Parcel's
         * writeString and readString carry null through.
         */
        public Request(long fromUserId, long toUserId, String textId, String text)
        {
            this.fromUserId = fromUserId;
            this.toUserId = toUserId;
            this.textId = textId;
            this.text = text;
        }

        //----------------------------------------------------------------------------------------------------------------------------------------------

        public Request(Parcel in)
        {
            // The order is long, long, String, String. textId is read before text, so swapping the
            // two writeString calls would silently exchange the values, because both are Strings.
            fromUserId = in.readLong();
            toUserId = in.readLong();
            textId = in.readString();
            text = in.readString();
        }

        @Override
        public final void setFromUserId(long fromUserId)
        {
            // Part of HasFromUserId, so the sender id can be overwritten after construction.
            this.fromUserId = fromUserId;
        }

        public final long getFromUserId()
        {
            return fromUserId;
        }

        public final String getText()
        {
            return text;
        }

        /**
         * Returns textId. Response has a method with the same name that returns its own textId.
         */
        public final String getPackId()
        {
            return textId;
        }

        public final long getToUserId()
        {
            return toUserId;
        }

        @Override
        public final String toString()
        {
            // Built step by step because the quoted textId has to be followed by the text label
            // before the final quoted text is appended.
            StringBuilder builder = new StringBuilder("Request{fromUserId=");
            builder.append(fromUserId);
            builder.append(", toUserId=");
            builder.append(toUserId);
            builder.append(", textId='");
            // The opening quote comes from the previous literal. The helper receives the closing
            // quote character and the label for text.
            ToStringValues.appendQuoted(builder, textId, '\'', ", text='");
            return ToStringBuilders.appendQuotedAndClose(builder, text, '\'', '}');
        }

        @Override
        public int describeContents() {return 0;}

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeLong(fromUserId);
            dest.writeLong(toUserId);
            dest.writeString(textId);
            dest.writeString(text);
        }

        public static final Creator<Request> CREATOR = new Creator<Request>() {

            @Override
            public Request createFromParcel(Parcel in) {return new Request(in);}

            @Override
            public Request[] newArray(int size) {return new Request[size];}
        };
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Response
     */
    public static class Response extends Payload implements Parcelable {

        /**
         * ID пользователя, отправившего сообщение
         */
        @PackField(1)
        private long fromUserId;

        /**
         * ID пользователя, которому отправили сообщение
         */
        @PackField(2)
        private long toUserId;

        /**
         * ID сообщения
         */
        @PackField(3)
        private String textId;

        public Response() {}

        //----------------------------------------------------------------------------------------------------------------------------------------------

        public Response(Parcel in)
        {
            // Reads long, long, String, mirroring writeToParcel. The text field of Request has no
            // counterpart here.
            fromUserId = in.readLong();
            toUserId = in.readLong();
            textId = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeLong(fromUserId);
            dest.writeLong(toUserId);
            dest.writeString(textId);
        }

        @Override
        public int describeContents() {return 0;}

        public final long getFromUserId()
        {
            return fromUserId;
        }

        public final String getPackId()
        {
            return textId;
        }

        public final long getToUserId()
        {
            return toUserId;
        }

        @Override
        public final String toString()
        {
            return ToStringBuilders.appendQuotedAndClose(new StringBuilder("Response{fromUserId=").append(fromUserId)
                    .append(", toUserId=").append(toUserId).append(", textId='"), textId, '\'', '}');
        }

        public static final Creator<Response> CREATOR = new Creator<Response>() {

            @Override
            public Response createFromParcel(Parcel in) {return new Response(in);}

            @Override
            public Response[] newArray(int size) {return new Response[size];}
        };
    }

    public TextPack(Request request)
    {
        // Code 5 is this pack's header value.
        super(BasePack.createHeader((short) 5));
        this.request = request;
    }

    public TextPack(PackInput packInput)
    {
        super(packInput);
        // This is the only constructor among the packs shown here that creates both a Request and
        // a Response. Both start at default values.
        request = new Request();
        response = new Response();
    }
}
