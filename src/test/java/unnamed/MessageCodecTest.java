package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.CRC32;

import org.junit.Test;

import ru.seldaren.anonchat.connector.pack.impl.FileItemPack;
import ru.seldaren.anonchat.connector.pack.impl.GetFriendsPack;
import ru.seldaren.anonchat.connector.pack.impl.HiPack;
import ru.seldaren.anonchat.connector.pack.impl.SelectFriendPack;
import ru.seldaren.anonchat.connector.pack.impl.TextPack;
import ru.seldaren.anonchat.connector.pack.impl.UserEndPack;
import ru.seldaren.anonchat.connector.pack.impl.UserNetworkStatusPack;
import ru.seldaren.anonchat.connector.pack.impl.UsersOnlinePack;
import ru.seldaren.anonchat.connector.pack.impl.data.FriendItemData;
import ru.seldaren.anonchat.connector.pack.impl.data.NetStatusData;
import ru.seldaren.anonchat.connector.pack.impl.data.PrefData;
import ru.seldaren.anonchat.connector.pack.impl.data.ProfileData;

public class MessageCodecTest {

    private final MessageCodec codec = new MessageCodec();

    private static DataInputStream stream(byte[]... frames) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] frame : frames) out.write(frame);
        return new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
    }

    @Test
    public void clientRequestsAreFramedAndReadByTheServer() throws IOException
    {
        byte[] hi = codec.encode(new HiPack(new HiPack.Request("dev", (byte) 3, (short) 42)));
        assertArrayEquals(new byte[]{0, 0, 0, 13, 0, 2, 1, 0, 0, 0, 3, 'd', 'e', 'v', 3, 0, 42}, hi);

        ProfileData profile = new ProfileData();
        ProfileData.setGender(profile, "m");
        ProfileData.setAge(profile, (byte) 25);
        ProfileData.setLanguage(profile, "ru");
        PrefData pref = new PrefData();
        PrefData.setGender(pref, "f");
        PrefData.setAgeStart(pref, (byte) 18);
        PrefData.setAgeEnd(pref, (byte) 30);
        SelectFriendPack.Request select = new SelectFriendPack.Request(1001, profile, pref);
        DataInputStream in = stream(hi, codec.encode(new SelectFriendPack(select)),
                codec.encode(new UserEndPack(new UserEndPack.Request(1001))));

        // The server creates the request sides that the incoming constructors leave out.
        assertEquals("Request{deviceId='dev', clientCode=3, versionCode=42}", codec.decode(in, true).request.toString());
        Pack pack = codec.decode(in, true);
        assertEquals(select.toString(), pack.request.toString());
        assertEquals(SelectFriendPack.Response.class, pack.response.getClass());
        assertEquals(new UserEndPack.Request(1001).toString(), codec.decode(in, true).request.toString());
    }

    @Test
    public void serverResponsesCarryNestedDataAndLists() throws IOException
    {
        ParcelableList<FriendItemData> friends = new ParcelableList<>();
        friends.items.add(MessageCodec.create(FriendItemData.class, 1002L, (byte) 1, 0L));
        friends.items.add(MessageCodec.create(FriendItemData.class, 1003L, (byte) 0, 1700000000000L));
        GetFriendsPack list = new GetFriendsPack(new PackInput((short) 13));
        list.response = MessageCodec.create(GetFriendsPack.Response.class, 1001L, friends);
        SelectFriendPack alone = new SelectFriendPack(new PackInput((short) 3));
        alone.response = MessageCodec.create(SelectFriendPack.Response.class, 1001L, null);
        UserNetworkStatusPack status = new UserNetworkStatusPack(new PackInput((short) 15));
        status.response = MessageCodec.create(UserNetworkStatusPack.Response.class, 1002L,
                MessageCodec.create(NetStatusData.class, (byte) 0, 1700000000001L));
        UsersOnlinePack online = new UsersOnlinePack(new PackInput((short) 16));
        online.response = MessageCodec.create(UsersOnlinePack.Response.class, 42);

        DataInputStream in = stream(codec.encode(list, false, true), codec.encode(alone, false, true),
                codec.encode(status, false, true), codec.encode(online, false, true));

        GetFriendsPack.Response friendsResponse = (GetFriendsPack.Response) codec.decode(in).response;
        assertEquals(2, friendsResponse.getListData().items.size());
        FriendItemData second = friendsResponse.getListData().items.get(1);
        assertEquals(1003L, second.getUserId());
        assertEquals(0, second.getStatus());
        assertEquals(1700000000000L, second.getLastVisitDate());
        assertEquals(1, friendsResponse.getListData().items.get(0).getStatus());
        assertNull(((SelectFriendPack.Response) codec.decode(in).response).getFriendItemData());
        NetStatusData net = ((UserNetworkStatusPack.Response) codec.decode(in).response).getNetStatusData();
        assertEquals(1700000000001L, net.getLastVisitDate());
        assertEquals(42, ((UsersOnlinePack.Response) codec.decode(in).response).getCount());
    }

    @Test
    public void packWithBothSidesKeepsTheAbsentSideBlank() throws IOException
    {
        TextPack relayed = new TextPack(new TextPack.Request(1002, 1001, "t1", "привет"));
        TextPack answer = new TextPack(new PackInput((short) 5));
        answer.response = MessageCodec.create(TextPack.Response.class, 1001L, 1002L, "t0");
        DataInputStream in = stream(codec.encode(relayed), codec.encode(answer, false, true));

        TextPack message = (TextPack) codec.decode(in);
        assertEquals("привет", message.request.getText());
        assertEquals("t1", message.request.getPackId());
        assertNull(message.response.getPackId());
        TextPack sent = (TextPack) codec.decode(in);
        assertEquals("t0", sent.response.getPackId());
        assertEquals(1002L, sent.response.getToUserId());
        assertEquals(0L, sent.request.getFromUserId());
        assertNull(sent.request.getPackId());
    }

    @Test
    public void fileItemBytesAndCrcSurviveAndMissingDataStaysSafe() throws IOException
    {
        byte[] data = new byte[10240];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31);
        CRC32 crc = new CRC32();
        crc.update(data);
        FileItemPack part = new FileItemPack(new FileItemPack.Request(1001, 1002, "f1", (short) 7, crc.getValue(), data));
        DataInputStream in = stream(codec.encode(part), codec.encode(new FileItemPack(new FileItemPack.Request())));

        FileItemPack.Request received = ((FileItemPack) codec.decode(in)).request;
        assertArrayEquals(data, received.getData());
        assertEquals(crc.getValue(), received.getCrc());
        assertEquals(7, received.getIndex());
        assertEquals("f1", received.getPackId());
        assertNull(((FileItemPack) codec.decode(in)).request.getData());
    }

    @Test
    public void unknownIdsAndUnexpectedSidesAreSkippedWithoutLosingTheNextFrame() throws IOException
    {
        byte[] unknown = {0, 0, 0, 7, 0, 99, 1, 1, 2, 3, 4};
        byte[] hiRequest = codec.encode(new HiPack(new HiPack.Request("dev", (byte) 1, (short) 1)));
        UsersOnlinePack online = new UsersOnlinePack(new PackInput((short) 16));
        online.response = MessageCodec.create(UsersOnlinePack.Response.class, 5);
        byte[] next = codec.encode(online, false, true);
        DataInputStream in = stream(unknown, next, hiRequest, next);

        assertNull(codec.decode(in));
        assertEquals(5, ((UsersOnlinePack.Response) codec.decode(in).response).getCount());
        // The client never receives a Hi request: HiPack's incoming constructor makes only a response.
        assertNull(codec.decode(in));
        assertEquals(5, ((UsersOnlinePack.Response) codec.decode(in).response).getCount());
    }
}
