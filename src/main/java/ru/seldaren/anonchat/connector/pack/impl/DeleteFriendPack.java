/*
 * Defines the delete-friend message: a request holding sender and target user ids as pack fields 1
 * and 2, and a response adding a status byte as field 3. One constructor builds the pack under
 * header code 14 around a given request, and the other keeps a given header and starts an empty
 * Response. The Response is also Parcelable and writes and reads its three fields in one fixed
 * order.
 */
package ru.seldaren.anonchat.connector.pack.impl;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.Pack;
import unnamed.PackData;
import unnamed.PackField;
import unnamed.PackHeader;
import unnamed.UserRequest;

/**
 The type Delete friend pack.
 */
public final class DeleteFriendPack
		extends Pack<DeleteFriendPack.DeleteFriendRequest, DeleteFriendPack.Response>
{
	/**
	 Instantiates a new Delete friend pack.
	 
	 @param req the req
	 */
	public DeleteFriendPack(final DeleteFriendRequest req)
	{
		super(header((short)14));
		this.request = req;
	}

	/**
	 Instantiates a new Delete friend pack.
	 
	 @param header the header
	 */
	public DeleteFriendPack(final PackHeader header)
	{
		super(header);
		this.response = new Response();
	}

	/**
	 The type Delete friend request.
	 */
	public static final class DeleteFriendRequest
			extends PackData
			implements UserRequest
	{
		@PackField(1)
		private long fromUserId;

		@PackField(2)
		private long toUserId;

		@Override
		public final String toString()
		{
			return "Request{" + "fromUserId=" + fromUserId + ", toUserId=" + toUserId + '}';
		}

		public DeleteFriendRequest(final long fromUserId, final long toUserId)
		{
			this.fromUserId = fromUserId;
			this.toUserId = toUserId;
		}

		/**
		 * Lets the sender id be replaced after construction through the UserRequest interface.
		 */
		@Override
		public final void setFromUserId(final long fromUserId)
		{
			this.fromUserId = fromUserId;
		}
	}

	/**
	 The type Response.
	 */
	public static class Response
			extends PackData
			implements Parcelable
	{
		@PackField(1)
		private long fromUserId;
		@PackField(2)
		private long toUserId;
		@PackField(3)
		private byte status;

		@Override
		public final String toString()
		{
			return "Response{" + "fromUserId=" + fromUserId + ", toUserId=" + toUserId + ", status=" + status + '}';
		}

		public Response()
		{
		}

		/**
		 * Reads two longs and then a byte, the same order writeToParcel uses; changing one side
		 * alone misaligns every later field.
		 */
		public Response(Parcel in)
		{
			fromUserId = in.readLong();
			toUserId = in.readLong();
			status = in.readByte();
		}

		public static final Creator<Response> CREATOR = new Creator<Response>()
		{
			@Override
			public final Response createFromParcel(Parcel in)
			{
				return new Response(in);
			}

			@Override
			public final Response[] newArray(int size)
			{
				return new Response[size];
			}
		};

		public final long getFromUserId()
		{
			return fromUserId;
		}

		public final long getToUserId()
		{
			return toUserId;
		}

		@Override
		public final int describeContents()
		{
			// Nothing written holds a file descriptor, so no content flags are set.
			return 0;
		}

		@Override
		public final void writeToParcel(Parcel parcel, int i)
		{
			parcel.writeLong(fromUserId);
			parcel.writeLong(toUserId);
			parcel.writeByte(status);
		}
	}
}
