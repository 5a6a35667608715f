package ru.seldaren.anonchat.connector.pack.impl;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.Pack;
import unnamed.PackData;
import unnamed.PackField;
import unnamed.PackHeader;
import unnamed.UserRequest;

/**
 The type File pack.
 */
public final class FilePack
		extends Pack<FilePack.Request, FilePack.Response>
{
	/**
	 Instantiates a new File pack.
	 
	 @param request the request
	 */
	public FilePack(final Request request)
	{
		// Outgoing form: carries the given request under a header built from a fixed code.
		super(header((short)7));
		this.request = request;
	}

	/**
	 Instantiates a new File pack.
	 
	 @param header the header
	 */
	public FilePack(final PackHeader header)
	{
		// Incoming form: both a request and a response are created, ready to be filled.
		super(header);
		this.request = new Request();
		this.response = new Response();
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

		@PackField(4)
		private String name;

		/**
		 * The count is a short, so at most 32767 items can be announced.
		 */
		@PackField(5)
		private short items;

		@Override
		public final String toString()
		{
			return "Request{" + "fromUserId=" + fromUserId + ", toUserId=" + toUserId + ", fileId='" + fileId + '\'' + ", name='" + name + '\'' + ", items=" + items + '}';
		}

		/**
		 * Used on the incoming path. Strings stay null and numbers stay zero until filled.
		 */
		public Request()
		{
		}

		/**
		 Instantiates a new Request.
		 
		 @param fromUserId the from user id
		 @param toUserId   the to user id
		 @param fileId     the file id
		 @param name       the name
		 @param items      the items
		 */
		public Request(
				final long fromUserId,
				final long toUserId,
				final String fileId,
				final String name,
				final short items
		)
		{
			this.fromUserId = fromUserId;
			this.toUserId = toUserId;
			this.fileId = fileId;
			this.name = name;
			this.items = items;
		}

		/**
		 * The read order must match writeToParcel: from id, to id, file id, name, item count.
		 */
		public Request(Parcel in)
		{
			fromUserId = in.readLong();
			toUserId = in.readLong();
			fileId = in.readString();
			name = in.readString();
			// writeInt widened the short, so the cast restores it exactly. For example, 12 goes
			// out as int 12 and returns as short 12.
			items = (short)in.readInt();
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
		 Gets items.
		 
		 @return the items
		 */
		public final short getPartCount()
		{
			return items;
		}

		/**
		 Gets name.
		 
		 @return the name
		 */
		public final String getFileName()
		{
			return name;
		}

		/**
		 Gets to user id.
		 
		 @return the to user id
		 */
		public final long getToUserId()
		{
			return toUserId;
		}

		@Override
		public final int describeContents()
		{
			return 0;
		}

		@Override
		public final void writeToParcel(Parcel parcel, int i)
		{
			// Any change here must be mirrored in the Parcel constructor, or every later field is
			// misread.
			parcel.writeLong(fromUserId);
			parcel.writeLong(toUserId);
			parcel.writeString(fileId);
			parcel.writeString(name);
			parcel.writeInt(items);
		}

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
		/**
		 * The response carries only the ids and file id, with no name or count.
		 */
		@PackField(1)
		private long fromUserId;

		@PackField(2)
		private long toUserId;

		@PackField(3)
		private String fileId;

		@Override
		public final String toString()
		{
			return "Response{" + "fromUserId=" + fromUserId + ", toUserId=" + toUserId + ", fileId='" + fileId + '\'' + '}';
		}

		public Response()
		{
		}

		public Response(Parcel in)
		{
			// The read order must match writeToParcel: from id, to id, file id.
			fromUserId = in.readLong();
			toUserId = in.readLong();
			fileId = in.readString();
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
		 Gets to user id.
		 
		 @return the to user id
		 */
		public final long getToUserId()
		{
			return toUserId;
		}

		@Override
		public final int describeContents()
		{
			return 0;
		}

		@Override
		public final void writeToParcel(Parcel parcel, int i)
		{
			parcel.writeLong(fromUserId);
			parcel.writeLong(toUserId);
			parcel.writeString(fileId);
		}
	}

}
