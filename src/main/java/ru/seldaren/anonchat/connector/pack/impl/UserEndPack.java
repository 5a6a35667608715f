/*
 * Carries one user id in a Request under header code 12 and defines no response data
 * (EmptyMessage). The Request is Parcelable and writes and reads a single long. The PackInput
 * constructor only passes the input to BasePack and creates neither a Request nor a response
 * object itself.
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

public final class UserEndPack extends BasePack<UserEndPack.Request, EmptyMessage> {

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
            // The sender id is the only field, and setFromUserId can replace it later.
            this.fromUserId = fromUserId;
        }

        //----------------------------------------------------------------------------------------------------------------------------------------------

        public Request(Parcel in)
        {
            // Reads the single long that writeToParcel writes. Both methods must change together
            // if a field is added.
            fromUserId = in.readLong();
        }

        @Override
        public final void setFromUserId(long fromUserId)
        {
            this.fromUserId = fromUserId;
        }

        @Override
        public final String toString()
        {
            return ToStringBuilders.appendLongAndClose(new StringBuilder("Request{fromUserId="), fromUserId, '}');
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

    public UserEndPack(Request request)
    {
        // Code 12 is this pack's header value.
        super(BasePack.createHeader((short)12));
        this.request = request;
    }

    public UserEndPack(PackInput packInput)
    {
        // Neither request nor response is assigned in this constructor.
        super(packInput);
    }
}
