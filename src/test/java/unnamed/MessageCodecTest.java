/*
 * Feeds MessageCodec.decode a stream of concatenated frames. A frame it cannot use comes back as
 * null, while the stream stays aligned on the next frame. The same UsersOnlinePack response frame
 * follows each bad frame, so a misread length would show up as a wrong count or a failed read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;

import ru.seldaren.anonchat.connector.pack.impl.HiPack;
import ru.seldaren.anonchat.connector.pack.impl.UsersOnlinePack;

public class MessageCodecTest {

    private final MessageCodec codec = new MessageCodec();

    /**
     * Joins the frames back to back with no separators, so decode must find each frame's end by
     * itself.
     */
    private static DataInputStream stream(byte[]... frames) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] frame : frames) out.write(frame);
        return new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
    }

    @Test
    public void unknownIdsAndUnexpectedSidesAreSkippedWithoutLosingTheNextFrame() throws IOException
    {
        byte[] unknown = {0, 0, 0, 7, 0, 99, 1, 1, 2, 3, 4};
        byte[] hiRequest = codec.encode(new HiPack(new HiPack.Request("dev", (byte) 1, (short) 1)));
        UsersOnlinePack online = new UsersOnlinePack(new PackInput((short) 16));
        online.response = MessageCodec.create(UsersOnlinePack.Response.class, 5);
        // Encoded with these flags so that decoding yields a UsersOnlinePack whose response count
        // is 5.
        byte[] next = codec.encode(online, false, true);
        DataInputStream in = stream(unknown, next, hiRequest, next);

        // The hand-built frame gives null, and the next call still reads the following frame
        // intact.
        assertNull(codec.decode(in));
        assertEquals(5, ((UsersOnlinePack.Response) codec.decode(in).response).getCount());
        // The client never receives a Hi request: HiPack's incoming constructor makes only a response.
        assertNull(codec.decode(in));
        assertEquals(5, ((UsersOnlinePack.Response) codec.decode(in).response).getCount());
    }
}
