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
 The type File accept pack.
 */
public final class FileAcceptPack
		extends Pack<FileAcceptPack.Request, EmptyResponse>
{
	/**
	 Instantiates a new File accept pack.
	 
	 @param request the request
	 */
	public FileAcceptPack(final Request request)
	{
		// Outgoing form: carries the given request under a header built from a fixed code.
		super(header((short)9));
		this.request = request;
	}

	/**
	 Instantiates a new File accept pack.
	 
	 @param header the header
	 */
	public FileAcceptPack(final PackHeader header)
	{
		// Incoming form: an empty request is created for the reader to fill. No response object is
		// made.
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
		 * A boolean field.
		 */
		@PackField(4)
		private boolean accept;

		@Override
		public final String toString()
		{
			return new StringBuilder().append("Request{")
									  .append("fromUserId=")
									  .append(fromUserId)
									  .append(", toUserId=")
									  .append(toUserId)
									  .append(", fileId='")
									  .append(fileId)
									  .append('\'')
									  .append(", accept=")
									  .append(accept)
									  .append('}')
									  .toString();
		}

		/**
		 * Used on the incoming path. Fields stay zero, null and false until they are filled.
		 */
		public Request()
		{
		}

		/**
		 Instantiates a new Request.
		 
		 @param fromUserId the from user id
		 @param toUserId   the to user id
		 @param fileId     the file id
		 @param accept     the accept
		 */
		public Request(final long fromUserId, final long toUserId, final String fileId, boolean accept)
		{
			this.fromUserId = fromUserId;
			this.toUserId = toUserId;
			this.fileId = fileId;
			this.accept = accept;
		}

		public Request(Parcel in)
		{
			fromUserId = in.readLong();
			toUserId = in.readLong();
			fileId = in.readString();
			// The boolean travels as an int. Only 1 reads as true, so any other value becomes
			// false.
			accept = in.readInt() == 1;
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

		/**
		 Gets accept.
		 
		 @return the accept
		 */
		public final boolean isAccepted()
		{
			return accept;
		}

		@Override
		public final int describeContents()
		{
			return 0;
		}

		@Override
		public final void writeToParcel(Parcel parcel, int i)
		{
			// Order: from id, to id, file id, then accept as 1 or 0. The Parcel constructor reads
			// in the same order.
			parcel.writeLong(fromUserId);
			parcel.writeLong(toUserId);
			parcel.writeString(fileId);
			parcel.writeInt(accept ? 1 : 0);
		}

		@Override
		public final void setFromUserId(final long fromUserId)
		{
			this.fromUserId = fromUserId;
		}
	}
}
