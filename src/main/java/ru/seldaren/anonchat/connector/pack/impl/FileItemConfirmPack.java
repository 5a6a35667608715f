package ru.seldaren.anonchat.connector.pack.impl;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.EmptyResponse;
import unnamed.Pack;
import unnamed.PackData;
import unnamed.PackField;
import unnamed.PackHeader;
import unnamed.UserRequest;

/**
 The type File item confirm pack.
 */
public final class FileItemConfirmPack
		extends Pack<FileItemConfirmPack.Request, EmptyResponse>
{
	/**
	 Instantiates a new File item confirm pack.
	 
	 @param request the request
	 */
	public FileItemConfirmPack(final Request request)
	{
		// Outgoing form: carries the given request under a header built from a fixed code.
		super(header((short)11));
		this.request = request;
	}

	/**
	 Instantiates a new File item confirm pack.
	 
	 @param header the header
	 */
	public FileItemConfirmPack(final PackHeader header)
	{
		// Incoming form: an empty request is created to be filled. No response object is made.
		super(header);
		this.request = new Request();
	}

	/**
	 The type Request.
	 */
	public static class Request
			extends PackData
			implements UserRequest, Parcelable
	{
		@PackField(1)
		private long fromUserId;

		@PackField(2)
		private long toUserId;

		@PackField(3)
		private String fileId;

		/**
		 * The item number is a short, so it ranges from -32768 to 32767.
		 */
		@PackField(4)
		private short item;

		@PackField(5)
		private boolean received;

		@Override
		public final String toString()
		{
			return "Request{" +
					"fromUserId=" + fromUserId +
					", toUserId=" + toUserId +
					", fileId='" + fileId + '\'' +
					", item=" + item +
					", received=" + received +
					'}';
		}

		public Request()
		{
		}

		/**
		 Instantiates a new Request.
		 
		 @param fromUserId the from user id
		 @param toUserId   the to user id
		 @param fileId     the file id
		 @param item       the item
		 @param received   the received
		 */
		public Request(
				final long fromUserId,
				final long toUserId,
				final String fileId,
				final short item,
				final boolean received
		)
		{
			this.fromUserId = fromUserId;
			this.toUserId = toUserId;
			this.fileId = fileId;
			this.item = item;
			this.received = received;
		}

		public Request(Parcel in)
		{
			fromUserId = in.readLong();
			toUserId = in.readLong();
			fileId = in.readString();
			// writeInt widens the short, so this cast restores the value exactly. For example, 300
			// goes out as int 300 and comes back as short 300.
			item = (short)in.readInt();
			// Only 1 reads as true. writeToParcel writes 1 or 0.
			received = in.readInt() == 1;
		}

		public static final Creator<Request> CREATOR = new Creator<Request>()
		{
			@Override
			public final Request createFromParcel(Parcel in)
			{
				return new Request(in);
			}

			@Override
			public final Request[] newArray(int size)
			{
				return new Request[size];
			}
		};

		/**
		 Gets from user id.
		 
		 @return the from user id
		 */
		public final long getFromUserId()
		{
			return fromUserId;
		}

		/**
		 Gets item.
		 
		 @return the item
		 */
		public final int getIndex()
		{
			return item;
		}

		/**
		 Gets file id.
		 
		 @return the file id
		 */
		public final String getPackId()
		{
			return fileId;
		}

		/**
		 Gets received.
		 
		 @return the received
		 */
		public final boolean isSuccess()
		{
			return received;
		}

		@Override
		public final int describeContents()
		{
			return 0;
		}

		@Override
		public final void writeToParcel(Parcel parcel, int i)
		{
			// Order: from id, to id, file id, item, received. The Parcel constructor reads in the
			// same order.
			parcel.writeLong(fromUserId);
			parcel.writeLong(toUserId);
			parcel.writeString(fileId);
			parcel.writeInt(item);
			parcel.writeInt(received ? 1 : 0);
		}

		@Override
		public final void setFromUserId(final long fromUserId)
		{
			this.fromUserId = fromUserId;
		}
	}
}
