/*
 * Receives a single status byte. The request side is EmptyMessage, and the only constructor takes
 * PackInput and creates an empty Response. The Response is Parcelable and handles one byte in each
 * direction.
 */
package ru.seldaren.anonchat.connector.pack.impl;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.BasePack;
import unnamed.EmptyMessage;
import unnamed.PackField;
import unnamed.PackInput;
import unnamed.Payload;
import unnamed.ToStringNumbers;

public final class UserStatusPack extends BasePack<EmptyMessage, UserStatusPack.Response> {

    //-------------------------------------------------------------------------------------------------------------

    /**
     * Response
     */
    public static class Response extends Payload implements Parcelable {

        /**
         * Статус пользователя
         */
        @PackField(1)
        private byte status;

        public Response() {}

        public Response(Parcel in)
        {
            // Reads the single byte that writeToParcel writes.
            status = in.readByte();
        }

        /**
         * Widens the byte to int with sign extension, so a stored 0xFF comes back as -1, not 255.
         * Comparing against codes above 127 needs status & 0xFF.
         */
        public final int getStatus()
        {
            return status;
        }

        @Override
        public final String toString()
        {
            return ToStringNumbers.appendAndClose(new StringBuilder("Response{status="), status, '}');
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
        public void writeToParcel(Parcel parcel, int i)
        {
            parcel.writeByte(status);
        }
    }

    //-------------------------------------------------------------------------------------------------------------

    public UserStatusPack(PackInput packInput)
    {
        super(packInput);
        // Creates the empty Response to be filled; there is no request payload to set.
        response = new Response();
    }
}
