/*
 * Models the Hi exchange. The Request sends a device id, a client code byte and a version code
 * short; the Response returns a user id, a status byte and AdsData. Sending starts from the
 * Request constructor, which builds a header with code 2. Receiving starts from the PackInput
 * constructor, which prepares an empty Response. Only Response is Parcelable, so only it can cross
 * an Android Parcel.
 */
package ru.seldaren.anonchat.connector.pack.impl;

import android.os.Parcel;
import android.os.Parcelable;

import ru.seldaren.anonchat.connector.pack.impl.data.AdsData;

import unnamed.BasePack;
import unnamed.PackField;
import unnamed.PackInput;
import unnamed.Payload;
import unnamed.ToStringNumbers;
import unnamed.ToStringValues;

public final class HiPack extends BasePack<HiPack.Request, HiPack.Response> {

    //--------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Request
     */
    public static final class Request extends Payload {

        /**
         * ID устройства
         */
        @PackField(1)
        private String deviceId;

        /**
         * Код клиента
         */
        @PackField(2)
        private byte clientCode;

        /**
         * Версия кода клиента
         */
        @PackField(3)
        private short versionCode;

        /**
         * Stores the values unchanged. Because the fields are byte and short, callers must fit
         * clientCode into -128..127 and versionCode into -32768..32767, casting any wider int
         * first. For example, (byte) 200 arrives as -56.
         */
        public Request(String deviceId, byte clientCode, short versionCode)
        {
            this.deviceId = deviceId;
            this.clientCode = clientCode;
            this.versionCode = versionCode;
        }

        @Override
        public final String toString()
        {
            // The literal already holds the opening quote for deviceId. The closing quote
            // character and the next label are passed to ToStringValues.appendQuoted, and
            // ToStringNumbers.appendAndClose then takes versionCode and the closing brace.
            StringBuilder builder = new StringBuilder("Request{deviceId='");
            ToStringValues.appendQuoted(builder, deviceId, '\'', ", clientCode=");
            return ToStringNumbers.appendAndClose(builder.append(clientCode).append(", versionCode="), versionCode, '}');
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Ответ сервиса Hi с данными рекламы
     */
    public static class Response extends Payload implements Parcelable {

        /**
         * ID пользователя
         */
        @PackField(1)
        private long userId;

        /**
         * Статус
         */
        @PackField(2)
        private byte status;

        /**
         * Данные рекламы
         */
        @PackField(3)
        private AdsData adsData;

        public Response()
        {
        }

        //--------------------------------------------------------------------------------------------------------------------------------------------

        public Response(Parcel in)
        {
            // Reads a long, then a byte, then a Parcelable, matching writeToParcel's order. The
            // AdsData class loader lets readParcelable resolve the class name that writeParcelable
            // recorded.
            userId = in.readLong();
            status = in.readByte();
            adsData = in.readParcelable(AdsData.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeLong(userId);
            dest.writeByte(status);
            // writeParcelable records the object's class name before its contents, so a null
            // adsData is written as a null marker and read back as null.
            dest.writeParcelable(adsData, flags);
        }

        @Override
        public int describeContents() {return 0;}

        public final byte getStatus()
        {
            return status;
        }

        public final long getUserId()
        {
            return userId;
        }

        @Override
        public final String toString()
        {
            return new StringBuilder("Response{userId=").append(userId).append(", status=").append(status)
                    .append(", adsData=").append(adsData).append('}').toString();
        }

        //--------------------------------------------------------------------------------------------------------------------------------------------

        public static final Creator<Response> CREATOR = new Creator<Response>() {
            @Override
            public Response createFromParcel(Parcel in) {return new Response(in);}

            @Override
            public Response[] newArray(int size) {return new Response[size];}
        };
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------

    public HiPack(Request request)
    {
        // Code 2 is this pack's header value and differs from the codes used by the other packs
        // shown here.
        super(BasePack.createHeader((short) 2));
        this.request = request;
    }

    public HiPack(PackInput packInput)
    {
        super(packInput);
        // Creates the Response to be filled; this constructor does not assign request.
        response = new Response();
    }
}
