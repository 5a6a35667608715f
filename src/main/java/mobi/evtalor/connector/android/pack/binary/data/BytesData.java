/*
 * Holds one file chunk's raw bytes; toString reports only the length, with -1 for a null array,
 * and never the content.
 */
package mobi.evtalor.connector.android.pack.binary.data;

/**
 * One chunk of a file, sent as a length and the raw bytes.
 */
public final class BytesData {

    public final byte[] bytes;

    public BytesData(byte[] bytes)
    {
        this.bytes = bytes;
    }

    @Override
    public String toString()
    {
        return "BytesData{length=" + (bytes == null ? -1 : bytes.length) + '}';
    }
}
