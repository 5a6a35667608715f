/*
 * Turns packs into length-prefixed binary frames and back, driven by reflection over fields marked
 * @PackField. encode writes a placeholder length, the id and a sides byte, then each chosen side's
 * fields, and patches the length in last. decode reads one whole frame, builds the pack class at
 * that id through its PackInput constructor, and fills the sides the sides byte marks. Values
 * recurse through write and read: primitives, length-prefixed strings and bytes, counted lists,
 * and nested objects behind a presence byte. Field lists are cached per class.
 */
package unnamed;

import android.os.Parcel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import mobi.evtalor.connector.android.pack.binary.data.BytesData;
import ru.seldaren.anonchat.connector.pack.impl.DeleteFriendPack;
import ru.seldaren.anonchat.connector.pack.impl.FileAcceptPack;
import ru.seldaren.anonchat.connector.pack.impl.FileConfirmPack;
import ru.seldaren.anonchat.connector.pack.impl.FileItemConfirmPack;
import ru.seldaren.anonchat.connector.pack.impl.FileItemPack;
import ru.seldaren.anonchat.connector.pack.impl.FilePack;
import ru.seldaren.anonchat.connector.pack.impl.GetFriendsPack;
import ru.seldaren.anonchat.connector.pack.impl.HiPack;
import ru.seldaren.anonchat.connector.pack.impl.PingPack;
import ru.seldaren.anonchat.connector.pack.impl.ReportViolationPack;
import ru.seldaren.anonchat.connector.pack.impl.SelectFriendPack;
import ru.seldaren.anonchat.connector.pack.impl.TextConfirmPack;
import ru.seldaren.anonchat.connector.pack.impl.TextInputPack;
import ru.seldaren.anonchat.connector.pack.impl.TextPack;
import ru.seldaren.anonchat.connector.pack.impl.UserEndPack;
import ru.seldaren.anonchat.connector.pack.impl.UserNetworkStatusPack;
import ru.seldaren.anonchat.connector.pack.impl.UserStatusPack;
import ru.seldaren.anonchat.connector.pack.impl.UsersOnlinePack;

/**
 * Writes and reads pack frames: u32 length, i16 pack id, u8 sides (bit 0 request, bit 1 response),
 * then the @PackField fields of each present side in ascending order, big-endian.
 */
public final class MessageCodec {

    /** Pack classes by id. */
    private static final Class<?>[] PACKS = {null, PingPack.class, HiPack.class, SelectFriendPack.class,
            TextInputPack.class, TextPack.class, TextConfirmPack.class, FilePack.class, FileConfirmPack.class,
            FileAcceptPack.class, FileItemPack.class, FileItemConfirmPack.class, UserEndPack.class,
            GetFriendsPack.class, DeleteFriendPack.class, UserNetworkStatusPack.class, UsersOnlinePack.class,
            ReportViolationPack.class, UserStatusPack.class};

    /** The client sends the request side only. */
    public byte[] encode(Pack pack)
    {
        return encode(pack, true, false);
    }

    /** Writes one frame with the chosen sides that the pack holds. */
    public byte[] encode(Pack pack, boolean request, boolean response)
    {
        // A null side is left out even when asked for, and the sides byte records that, so the
        // reader never expects it.
        boolean withRequest = request && pack.request != null;
        boolean withResponse = response && pack.response != null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // Four zero bytes reserve the length, which is only known once the body is written.
            out.writeInt(0);
            out.writeShort(pack.header.id);
            // A request alone gives 1 and both sides give 3. With 0, the frame ends after this
            // byte.
            out.writeByte((withRequest ? 1 : 0) | (withResponse ? 2 : 0));
            if (withRequest) writeFields(out, pack.request);
            if (withResponse) writeFields(out, pack.response);
        } catch (IOException | IllegalAccessException e) {
            // Failures surface as an unchecked exception, so encode declares none.
            throw new IllegalStateException(e);
        }
        byte[] frame = bytes.toByteArray();
        // The length counts the bytes after itself. A pack with no sides is 7 bytes in all and
        // stores 3.
        ByteBuffer.wrap(frame).putInt(0, frame.length - 4);
        return frame;
    }

    /** Reads one frame; null for an unknown id or a side the incoming pack does not expect. */
    public Pack decode(DataInputStream in) throws IOException
    {
        return decode(in, false);
    }

    /** With createSides, a side the incoming constructor leaves null is created (a server reading requests). */
    public Pack decode(DataInputStream in, boolean createSides) throws IOException
    {
        // The whole frame is read before parsing starts, so the stream always ends up at the next
        // frame. A negative length throws NegativeArraySizeException.
        byte[] frame = new byte[in.readInt()];
        in.readFully(frame);
        DataInputStream body = new DataInputStream(new ByteArrayInputStream(frame));
        short id = body.readShort();
        int sides = body.readUnsignedByte();
        // Id 0 is the empty slot. Because the frame's bytes are already consumed, an unknown id
        // returns null without breaking the stream.
        if (id < 1 || id >= PACKS.length) return null;
        try {
            Pack pack = null;
            // Uses a public one-argument constructor whose parameter accepts a PackInput; if
            // several match, the last one found wins.
            for (Constructor<?> constructor : PACKS[id].getConstructors()) {
                if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].isAssignableFrom(PackInput.class)) {
                    pack = (Pack) constructor.newInstance(new PackInput(id));
                }
            }
            // The superclass's type arguments give the request and response classes, in that
            // order, for createSides.
            Type[] sideTypes = ((ParameterizedType) PACKS[id].getGenericSuperclass()).getActualTypeArguments();
            if ((sides & 1) != 0) {
                if (pack.request == null && createSides) pack.request = create((Class<?>) sideTypes[0]);
                // A side that cannot be filled makes the whole frame decode to null.
                if (pack.request == null) return null;
                readFields(body, pack.request);
            }
            if ((sides & 2) != 0) {
                if (pack.response == null && createSides) pack.response = create((Class<?>) sideTypes[1]);
                if (pack.response == null) return null;
                readFields(body, pack.response);
            }
            return pack;
        } catch (ReflectiveOperationException e) {
            // Reflection failures become IOException, so callers handle one exception type for a
            // bad frame.
            throw new IOException(e);
        }
    }

    /**
     * A side or data object with default values, through a constructor that takes no Parcel, then
     * its first fields set to the given values in @PackField order.
     */
    public static <T> T create(Class<T> type, Object... values)
    {
        try {
            // Uses the first declared constructor, in reflection order, with no Parcel parameter.
            // Primitive parameters get their zero value and all others get null.
            for (Constructor<?> constructor : type.getDeclaredConstructors()) {
                Class<?>[] parameters = constructor.getParameterTypes();
                if (Arrays.asList(parameters).contains(Parcel.class)) continue;
                Object[] arguments = new Object[parameters.length];
                for (int i = 0; i < parameters.length; i++) {
                    // A one-element array of the primitive type holds its default, such as 0 for
                    // int or false for boolean.
                    if (parameters[i].isPrimitive()) arguments[i] = Array.get(Array.newInstance(parameters[i], 1), 0);
                }
                constructor.setAccessible(true);
                T object = type.cast(constructor.newInstance(arguments));
                List<Field> fields = fields(type);
                // Values fill fields by @PackField position, so create(T, 5, "a") sets the
                // lowest-ordered field to 5 and the next to "a". Passing more values than there
                // are fields throws IndexOutOfBoundsException.
                for (int i = 0; i < values.length; i++) fields.get(i).set(object, values[i]);
                return object;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        // Reached when every declared constructor takes a Parcel.
        throw new IllegalArgumentException("No constructor for " + type);
    }

    /** The @PackField fields of each class, in ascending order, looked up once per class. */
    private static final ClassValue<List<Field>> FIELDS = new ClassValue<List<Field>>() {
        @Override
        protected List<Field> computeValue(Class<?> type)
        {
            List<Field> fields = new ArrayList<>();
            // Only the class's own declared fields count; inherited fields are neither written nor
            // read.
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(PackField.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            // The annotation value sets the wire order. Ties keep getDeclaredFields order because
            // List.sort is stable.
            fields.sort(Comparator.comparingInt(field -> field.getAnnotation(PackField.class).value()));
            return fields;
        }
    };

    private static List<Field> fields(Class<?> type)
    {
        return FIELDS.get(type);
    }

    private static void writeFields(DataOutputStream out, Object object) throws IOException, IllegalAccessException
    {
        for (Field field : fields(object.getClass())) write(out, field.getGenericType(), field.get(object));
    }

    private static void readFields(DataInputStream in, Object object) throws IOException, IllegalAccessException
    {
        // Reads in writeFields' order; peers that order fields differently shift every later
        // value.
        for (Field field : fields(object.getClass())) field.set(object, read(in, field.getGenericType()));
    }

    private static void write(DataOutputStream out, Type type, Object value) throws IOException, IllegalAccessException
    {
        // Fixed big-endian sizes: 8, 4, 2, 1 and 1 bytes.
        if (type == long.class) out.writeLong((Long) value);
        else if (type == int.class) out.writeInt((Integer) value);
        else if (type == short.class) out.writeShort((Short) value);
        else if (type == byte.class) out.writeByte((Byte) value);
        else if (type == boolean.class) out.writeBoolean((Boolean) value);
        else if (type == String.class) writeBytes(out, value == null ? null : ((String) value).getBytes(StandardCharsets.UTF_8));
        else if (type == BytesData.class) writeBytes(out, value == null ? null : ((BytesData) value).bytes);
        else if (type instanceof ParameterizedType) {
            // Any parameterized type is taken as a ParcelableList, whose elements use the first
            // type argument.
            List<?> items = value == null ? null : ((ParcelableList<?>) value).items;
            out.writeInt(items == null ? -1 : items.size());
            if (items != null) {
                for (Object item : items) write(out, ((ParameterizedType) type).getActualTypeArguments()[0], item);
            }
        } else {
            // Any other type is a nested object: a presence byte, then its own fields, written
            // recursively.
            out.writeBoolean(value != null);
            if (value != null) writeFields(out, value);
        }
    }

    private static Object read(DataInputStream in, Type type) throws IOException, IllegalAccessException
    {
        if (type == long.class) return in.readLong();
        if (type == int.class) return in.readInt();
        if (type == short.class) return in.readShort();
        if (type == byte.class) return in.readByte();
        if (type == boolean.class) return in.readBoolean();
        if (type == String.class) {
            byte[] bytes = readBytes(in);
            return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
        }
        // Unlike String, this always creates a BytesData, which wraps null when the length was -1.
        if (type == BytesData.class) return new BytesData(readBytes(in));
        if (type instanceof ParameterizedType) {
            int count = in.readInt();
            if (count < 0) return null;
            ParcelableList<Object> list = new ParcelableList<>();
            for (int i = 0; i < count; i++) list.items.add(read(in, ((ParameterizedType) type).getActualTypeArguments()[0]));
            return list;
        }
        // Any nonzero presence byte counts as present, matching readBoolean.
        if (in.readUnsignedByte() == 0) return null;
        // Built with default arguments first, then its fields are overwritten from the stream.
        Object object = create((Class<?>) type);
        readFields(in, object);
        return object;
    }

    private static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException
    {
        out.writeInt(bytes == null ? -1 : bytes.length);
        if (bytes != null) out.write(bytes);
    }

    private static byte[] readBytes(DataInputStream in) throws IOException
    {
        // Any negative length reads as null, while writeBytes only writes -1.
        int length = in.readInt();
        if (length < 0) return null;
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }
}
