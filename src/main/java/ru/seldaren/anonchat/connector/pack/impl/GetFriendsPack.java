/*
 * Defines one exchange over the pack protocol: a Request carrying the caller's user id and a
 * limit, and a Response carrying a user id and a list of FriendItemData. For sending, the Request
 * constructor builds a header from code 13 and stores the request. For receiving, the PackInput
 * constructor hands the input to BasePack and prepares an empty Response. Response can also cross
 * an Android Parcel, where its Parcel constructor and writeToParcel must handle the same fields in
 * the same order.
 */
package ru.seldaren.anonchat.connector.pack.impl;

import android.os.Parcel;
import android.os.Parcelable;

import ru.seldaren.anonchat.connector.pack.impl.data.FriendItemData;
import ru.seldaren.anonchat.connector.pack.impl.data.LimitData;

import unnamed.BasePack;
import unnamed.HasFromUserId;
import unnamed.PackField;
import unnamed.PackInput;
import unnamed.ParcelableList;
import unnamed.Payload;

public final class GetFriendsPack extends BasePack<GetFriendsPack.Request, GetFriendsPack.Response> {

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
         * Данные лимита загрузки
         *
         * @see LimitData
         */
        @PackField(2)
        private LimitData limitData;

        /**
         * limitData is set to null here, and nothing in Request changes it afterwards, so requests
         * built through this constructor carry a null limit.
         */
        public Request(long userId)
        {
            this.fromUserId = userId;
            this.limitData = null;
        }

        /**
         * Implements HasFromUserId, so code that holds the request only through that interface can
         * replace the sender id after construction.
         */
        @Override
        public final void setFromUserId(long fromUserId)
        {
            this.fromUserId = fromUserId;
        }

        @Override
        public final String toString()
        {
            return new StringBuilder("Request{fromUserId=").append(fromUserId).append(", limitData=").append(limitData)
                    .append('}').toString();
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Ответ запроса о списке друзей
     */
    public static class Response extends Payload implements Parcelable {

        /**
         * ID пользователя
         */
        @PackField(1)
        private long fromUserId;

        /**
         * Сериализованный список друзей
         */
        @PackField(2)
        private ParcelableList<FriendItemData> listData;

        public Response()
        {
        }

        //----------------------------------------------------------------------------------------------------------------------------------------------

        public Response(Parcel in)
        {
            // Fields are read in the order writeToParcel writes them: first the long id, then the
            // typed list. Changing one side without the other would shift every later value.
            fromUserId = in.readLong();
            // A fresh list is created so that readTypedList has a target to fill, using
            // FriendItemData.CREATOR for each element.
            listData = new ParcelableList<>();
            in.readTypedList(listData.items, FriendItemData.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeLong(fromUserId);
            // This dereferences listData, so writing requires a non-null list. The no-argument
            // constructor leaves listData null until something outside this class fills it.
            dest.writeTypedList(listData.items);
        }

        @Override
        public int describeContents() {return 0;}

        public final ParcelableList<FriendItemData> getListData()
        {
            return listData;
        }

        @Override
        public final String toString()
        {
            return new StringBuilder("Response{fromUserId=").append(fromUserId).append(", listData=").append(listData)
                    .append('}').toString();
        }

        //----------------------------------------------------------------------------------------------------------------------------------------------

        public static final Creator<Response> CREATOR = new Creator<Response>() {
            @Override
            public Response createFromParcel(Parcel in) {return new Response(in);}
            @Override
            public Response[] newArray(int size) {return new Response[size];}
        };
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------

    public GetFriendsPack(Request request)
    {
        // Code 13 goes to BasePack.createHeader. Each pack shown here passes a different code.
        super(BasePack.createHeader((short) 13));
        this.request = request;
    }

    public GetFriendsPack(PackInput packInput)
    {
        super(packInput);
        // Only the Response is created here. Its private fields have no setters in this class, so
        // they stay at their defaults until filled by the Parcel constructor or by code outside
        // this class.
        response = new Response();
    }
}
