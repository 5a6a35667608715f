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
 The type File confirm pack.
 */
public final class FileConfirmPack
		extends Pack<FileConfirmPack.Request, EmptyResponse>
{
	/**
	 Instantiates a new File confirm pack.
	 
	 @param request the request
	 */
	public FileConfirmPack(final Request request)
	{
		// Outgoing form: carries the given request under a header built from a fixed code.
		super(header((short)8));
		this.request = request;
	}

	/**
	 Instantiates a new File confirm pack.
	 
	 @param header the header
	 */
	public FileConfirmPack(final PackHeader header)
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

		@Override
		public final String toString()
		{
			return "Request{" + "fromUserId=" + fromUserId + ", toUserId=" + toUserId + ", fileId='" + fileId + '\'' + '}';
		}

		/**
		 * Leaves the ids at zero and the file id at null until the reader fills them.
		 */
		public Request()
		{
		}

		public Request(final long fromUserId, final long toUserId, final String fileId)
		{
			this.fromUserId = fromUserId;
			this.toUserId = toUserId;
			this.fileId = fileId;
		}

		/**
		 * The read order must match writeToParcel: from id, to id, file id. The file id may come
		 * back null.
		 */
		public Request(Parcel in)
		{
			fromUserId = in.readLong();
			toUserId = in.readLong();
			fileId = in.readString();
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
		 Gets file id.
		 
		 @return the file id
		 */
		public final String getPackId()
		{
			return this.fileId;
		}

		/**
		 Gets from user id.
		 
		 @return the from user id
		 */
		public final long getFromUserId()
		{
			return fromUserId;
		}

		@Override
		public final int describeContents()
		{
			return 0;
		}

		@Override
		public final void writeToParcel(Parcel parcel, int i)
		{
			// Keep this order in step with the Parcel constructor.
			parcel.writeLong(fromUserId);
			parcel.writeLong(toUserId);
			parcel.writeString(fileId);
		}

		@Override
		public final void setFromUserId(final long fromUserId)
		{
			this.fromUserId = fromUserId;
		}
	}
}
