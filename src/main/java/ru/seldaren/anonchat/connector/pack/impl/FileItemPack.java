package ru.seldaren.anonchat.connector.pack.impl;

import android.os.Parcel;
import android.os.Parcelable;

import mobi.evtalor.connector.android.pack.binary.data.BytesData;

import unnamed.Pack;
import unnamed.PackData;
import unnamed.PackField;
import unnamed.PackHeader;
import unnamed.UserRequest;

/**
 The type File item pack.
 */
public final class FileItemPack
		extends Pack<FileItemPack.Request, FileItemPack.Response>
{
	/**
	 Instantiates a new File item pack.
	 
	 @param request the request
	 */
	public FileItemPack(final Request request)
	{
		// Outgoing form: carries the given request under a header built from a fixed code.
		super(header((short)10));
		this.request = request;
	}

	/**
	 Instantiates a new File item pack.
	 
	 @param header the header
	 */
	public FileItemPack(final PackHeader header)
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
		private short item;

		/**
		 * The checksum is carried as given. Nothing in this class compares it with fileData.
		 */
		@PackField(5)
		private long crc;

		/**
		 * The empty constructor leaves this null, and writeToParcel needs it set.
		 */
		@PackField(6)
		private BytesData fileData;

		@Override
		public final String toString()
		{
			return "Request{" + "fromUserId=" + fromUserId + ", toUserId=" + toUserId + ", fileId='" + fileId + '\'' + ", item=" + item + ", crc=" + crc + ", fileData=" + fileData + '}';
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
		 @param crc        the crc
		 @param fileData   the file data
		 */
		public Request(
				final long fromUserId,
				final long toUserId,
				final String fileId,
				final short item,
				final long crc,
				final byte[] fileData
		)
		{
			this.fromUserId = fromUserId;
			this.toUserId = toUserId;
			this.fileId = fileId;
			this.item = item;
			this.crc = crc;
			// The raw array is wrapped in BytesData, the type the pack field holds.
			this.fileData = new BytesData(fileData);
		}

		public Request(Parcel in)
		{
			fromUserId = in.readLong();
			toUserId = in.readLong();
			fileId = in.readString();
			item = (short)in.readInt();
			crc = in.readLong();
			// The explicit length sizes the buffer. readByteArray requires the buffer length to
			// equal the stored array length, so this int must stay paired with the one written
			// before the array.
			byte[] file = new byte[in.readInt()];
			in.readByteArray(file);
			this.fileData = new BytesData(file);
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
		 Gets crc.
		 
		 @return the crc
		 */
		public final long getCrc()
		{
			return crc;
		}

		/**
		 Gets file bytes.
		 
		 @return the file bytes
		 */
		public final byte[] getData()
		{
			// Returns the wrapped array itself, so changes by the caller show up in this request.
			return this.fileData.bytes;
		}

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
		 Gets item.
		 
		 @return the item
		 */
		public final short getIndex()
		{
			return item;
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
			parcel.writeInt(item);
			parcel.writeLong(crc);
			// The length goes out before the array, and writeByteArray also stores its own length.
			// A 3-byte chunk therefore writes 3, then 3 and the three bytes. An empty chunk writes
			// 0, then an empty array.
			parcel.writeInt(fileData.bytes.length);
			parcel.writeByteArray(fileData.bytes);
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
		 * The response echoes the ids, file id and item, but no file data.
		 */
		@PackField(1)
		private long fromUserId;
		@PackField(2)
		private long toUserId;
		@PackField(3)
		private String fileId;
		@PackField(4)
		private short item;

		@Override
		public final String toString()
		{
			return "Response{" + "fromUserId=" + fromUserId + ", toUserId=" + toUserId + ", fileId='" + fileId + '\'' + ", item=" + item + '}';
		}

		public Response()
		{
		}

		public Response(Parcel in)
		{
			fromUserId = in.readLong();
			toUserId = in.readLong();
			fileId = in.readString();
			// The item was written widened from a short, so the cast restores it exactly.
			item = (short)in.readInt();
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
			// Keep this order in step with the Parcel constructor: ids, file id, item.
			parcel.writeLong(fromUserId);
			parcel.writeLong(toUserId);
			parcel.writeString(fileId);
			parcel.writeInt(item);
		}
	}

}
