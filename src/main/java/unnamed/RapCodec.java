/*
 * Encodes and decodes a tagged byte format in which each value starts with a one-letter type tag.
 * Integers are ASCII decimal ended by '!', strings are byte-length-prefixed UTF-8, and `RapObject`
 * records ('G') carry key/value slots plus array elements. A record written again within one write
 * is replaced by an 'H' index into a stack of records already seen, which the reader rebuilds in
 * the same order. Writing needs `outgoing`, which creates the output buffer that `toBytes` drains.
 * Reading advances a one-element cursor array shared with static helpers, and 'z' marks a payload
 * compressed with a 4096-byte sliding dictionary.
 */
package unnamed;

import com.valrivel.shared.feed.FeedEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class RapCodec implements PayloadBuilder {
    /**
     * This table is filled lazily on the first `isSerializable` call and read only there.
     */
    private static final Hashtable serializableTypes = new Hashtable();
    private ByteArrayOutputStream out;
    /**
     * Scratch buffer for `decodeUtf8`, shared across instances. The static synchronized decoder
     * keeps its use serialized.
     */
    private static final char[] charBuf = new char[128];
    /**
     * Holds the ASCII forms of -10..200, indexed by value + 10. For example, 5 sits at index 15 as
     * the bytes of "5".
     */
    private static final byte[][] smallInts = new byte[211][];
    /**
     * A single-element array, so static helpers such as `parseInt` and `decompress` can move the
     * same read position as instance methods.
     */
    private final int[] cursor;
    private final byte[] input;

    static {
        for (int i = 0; i <= 210; i++) RapCodec.smallInts[i] = Integer.toString(i - 10).getBytes();
    }

    public RapCodec(byte[] input, boolean outgoing) {
        this(new int[] {
            0
        }, input, outgoing);
    }

    /**
     * `out` exists only when `outgoing` is true. Every write method and `toBytes` need a codec
     * built that way.
     */
    private RapCodec(int cursor[], byte[] input, boolean outgoing) {
        this.cursor = cursor;
        this.input = input;
        if (outgoing) out = new ByteArrayOutputStream();
    }

    private void writeBoolean(boolean value) {
        if (value) out.write('Y');
        else out.write('N');
    }

    /**
     * Zero is written as a bare '!', and the readers accept it because their digit loop never
     * runs. So 42 gives "42!", -3 gives "-3!" from the table, and 1000 gives "1000!".
     */
    public final void writeInt(int value) {
        if (value != 0) {
            if (value >= -10 && value <= 200) {
                final byte buf[] = smallInts[value - -10];
                out.write(buf, 0, buf.length);
            } else {
                final byte buf[] = Integer.toString(value).getBytes();
                out.write(buf, 0, buf.length);
            }
        }
        out.write('!');
    }

    public final void writeString(String value) {
        final int strLen = value.length();
        // Three bytes per char is the most this encoder emits. Each UTF-16 unit, including each
        // half of a surrogate pair, is encoded separately.
        int buflen = strLen * 3;
        final byte buf[] = new byte[buflen];
        int x = 0;
        for (int i = 0; i < strLen; i++) {
            char c = value.charAt(i);
            if (c <= 0x7F) {
                // NUL is written as a single zero byte, and `decodeUtf8` reads it back the same
                // way.
                buf[x++] = (byte) (c & 0x7F);
            } else if (c > 0x7FF) {
                buf[x++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
                buf[x++] = (byte) (0x80 | ((c >> 6) & 0x3F));
                buf[x++] = (byte) (0x80 | ((c) & 0x3F));
            } else {
                buf[x++] = (byte) (0xC0 | ((c >> 6) & 0x1F));
                buf[x++] = (byte) (0x80 | ((c) & 0x3F));
            }
        }
        // The prefix is the byte count, not the char count. For example, "é" is written as "2!"
        // followed by 0xC3 0xA9.
        writeInt(x);
        out.write(buf, 0, x);
    }

    /**
     * The reset lets one codec build several payloads in turn, each starting from an empty buffer.
     */
    public final synchronized byte[] toBytes() {
        byte[] buf = out.toByteArray();
        out.reset();
        return buf;
    }

    public final boolean readBoolean() {
        // Only 'Y' means true; any other byte reads as false. Exactly one byte is consumed.
        return (input[cursor[0]++] == 'Y');
    }

    /**
     * Reads an optional '-', then digits up to '!', and leaves the cursor just past the '!'. For
     * example, "-12!" returns -12 and advances the cursor by 4. A non-digit raises a
     * `RuntimeException`.
     */
    private static int parseInt(final int[] cursor, final byte[] input) {
        int i = 0;
        int sign = 1;
        int here = cursor[0];
        if ('-' == input[here]) {
            sign = -1;
            here++;
        }
        while ('!' != input[here]) {
            final int digit;
            if ((digit = input[here] - '0') < 0 || digit > 9) throw new RuntimeException(new StringBuffer().append("Invalid integer: ").append(digit).toString());
            i = i * 10 + digit;
            here++;
        }
        cursor[0] = here + 1;
        return i * sign;
    }

    public final int readInt() {
        // The value is parsed as a long and then narrowed, so values outside the int range keep
        // only their low 32 bits.
        return (int) readLong();
    }

    /**
     * Uses the same grammar as `parseInt` but accumulates in a long, which is why 'L' values and
     * length prefixes go through here.
     */
    private long readLong() {
        final byte[] input = this.input;
        long i = 0;
        int sign = 1;
        int here = cursor[0];
        if ('-' == input[here]) {
            sign = -1;
            here++;
        }
        while ('!' != input[here]) {
            final int digit;
            if ((digit = input[here] - '0') < 0 || digit > 9) throw new RuntimeException(new StringBuffer().append("Invalid digit: ").append(digit).toString());
            i = i * 10 + digit;
            here++;
        }
        cursor[0] = here + 1;
        return i * sign;
    }

    public final String readString() {
        // A compressed string is 'z', then the compressed byte count, then the decompressed length
        // and data. It is decoded as UTF-8 only after expansion.
        if (input[cursor[0]] == 'z') {
            cursor[0]++;
            final byte[] b = decompress(cursor, input, (int) readLong());
            return decodeUtf8(b, 0, b.length);
        }
        // The length is checked against the bytes left after the cursor before any decoding, so a
        // corrupt prefix fails with "Invalid length" rather than reading past the array.
        final int contentLength = checkLength((int) readLong(), cursor, input);
        final String v = decodeUtf8(input, cursor[0], contentLength);
        cursor[0] += contentLength;
        return v;
    }

    /**
     * `clen` counts bytes, and each multi-byte branch subtracts its extra bytes. Since the chars
     * produced never outnumber the bytes, inputs of 128 bytes or fewer fit in the shared
     * `charBuf`. The returned String copies the chars, so the buffer can be reused by the next
     * call.
     */
    private static synchronized String decodeUtf8(final byte raw[], int offset, int clen) {
        char[] buffer;
        if (clen > charBuf.length) {
            buffer = new char[clen];
        } else {
            buffer = charBuf;
        }
        int currentByte;
        int i = 0;
        for (; clen > 0; clen--) {
            if (0 == ((currentByte = raw[offset++]) & 0x80)) {
                buffer[i++] = (char) currentByte;
            } else if (0xC0 == (currentByte & 0xE0)) {
                final char c = (char) (((currentByte & 0x1F) << 6) | (raw[offset++] & 0x3F));
                clen--;
                buffer[i++] = c;
            } else if (0xE0 == (currentByte & 0xF0)) {
                buffer[i++] = (char) (((currentByte & 0x0F) << 12) | ((raw[offset++] & 0x3F) << 6) | (raw[offset++] & 0x3F));
                clen -= 2;
            } else if (0xf0 == (currentByte & 0xf8)) {
                int byte2 = raw[offset++];
                int byte3 = raw[offset++];
                buffer[i++] = (char) (0xD800 | (((((currentByte & 0x03) << 2) | ((byte2 & 0x30) >> 4)) - 1) << 6) | ((byte2 & 0x0F) << 2) | ((byte3 & 0x30) >> 4));
                buffer[i++] = (char) (0xDC00 | ((byte3 & 0x0F) << 6) | (raw[offset++] & 0x3F));
                clen -= 3;
            } else throw new RuntimeException();
        }
        return new String(buffer, 0, i);
    }

    public final byte[] readBytes() {
        if (input[cursor[0]] == 'z') {
            cursor[0]++;
            // `parseInt` and `readLong` parse the same grammar. Here the compressed length is read
            // as an int before `decompress` reads the uncompressed length.
            return decompress(cursor, input, parseInt(cursor, input));
        }
        final byte[] out = new byte[checkLength(parseInt(cursor, input), cursor, input)];
        System.arraycopy(input, cursor[0], out, 0, out.length);
        cursor[0] += out.length;
        return out;
    }

    /**
     * Reads a "length!" prefix from a stream, rejecting non-digits and lengths that would overflow
     * an int. It then reads that many bytes in chunks of at most 4096. For example, "5!hello"
     * returns the five bytes of "hello".
     */
    public static byte[] readByteArray(final InputStream in, int expectedDataSize) throws IOException {
        int contentLength = 0;
        int a = in.read();
        while (a >= 0 && '!' != a) {
            final int digit = Character.digit((char) a, 10);
            if (digit < 0 || contentLength > (Integer.MAX_VALUE - digit) / 10) throw new IOException(new StringBuffer().append("Invalid content length character: ").append((char) a).toString());
            contentLength = 10 * contentLength + digit;
            a = in.read();
        }
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // A zero length gives an empty chunk, but the loop below is then skipped, so an empty
        // array is returned.
        final byte[] chunk = new byte[Math.min(contentLength, 4096)];
        while (a >= 0 && contentLength > 0) {
            if ((a = in.read(chunk, 0, Math.min(contentLength, chunk.length))) >= 0) {
                buf.write(chunk, 0, a);
                contentLength -= a;
            }
        }
        // `a` is negative when the stream ended before '!' or before all content arrived. The
        // message then reports how many bytes were still missing.
        if (a < 0) throw new IOException(new StringBuffer().append("Unable to read byte array. Content length =  ").append(contentLength).toString());
        return buf.toByteArray();
    }

    /**
     * Throws unless 0 <= length <= the bytes remaining from the cursor.
     */
    private static int checkLength(final int length, final int[] cursor, final byte[] input) {
        if (length < 0 || length > input.length - cursor[0]) throw new RuntimeException(new StringBuffer().append("Invalid length: ").append(length).toString());
        return length;
    }

    /**
     * `contentLength` is counted from the cursor at entry. It therefore covers the decimal
     * uncompressed length, the 'l' type byte and the flag/data stream, and `i` marks the end of
     * all three. The output size is fixed in advance by the decimal prefix, bounded above by the
     * 9x check.
     */
    private static byte[] decompress(final int[] cursor, final byte input[], final int contentLength) {
        int startAt = cursor[0];
        int i = startAt + checkLength(contentLength, cursor, input);
        final int outLength = parseInt(cursor, input);
        // every two compressed bytes expand to at most 18 bytes
        if (outLength < 0 || (long) outLength > 9L * contentLength) throw new RuntimeException(new StringBuffer().append("Invalid decompressed length: ").append(outLength).toString());
        final byte[] out = new byte[outLength];
        startAt = cursor[0];
        int destPos = 0;
        if (input[startAt] != 'l') throw new RuntimeException(new StringBuffer().append("Compression type is not supported : ").append((char) input[startAt]).append("(").append(input[startAt]).append(")").toString());
        startAt++;
        // Ring positions are masked with 0xFFF and start at 4078. The buffer starts zero-filled,
        // so references to positions not yet written copy zeros.
        final byte dictionaryBuffer[] = new byte[4113];
        int dictionaryOffset = 4078;
        int flags = 0;
        int b1;
        int b2;
        while (true) {
            // the high byte marks how many flag bits of the current group are left
            if (((flags >>>= 1) & 0x100) == 0) {
                // A fresh flag byte is needed here, and running out of input at this point is the
                // normal end of the stream.
                if (startAt >= i) break;
                // The low 8 bits are the flags, read least significant first. The 0xFF00 filler
                // keeps bit 8 set for exactly seven further shifts. After the eighth shift bit 8
                // is clear, so one flag byte governs eight items.
                flags = 0xFF00 | input[startAt++] & 0xFF;
            }
            // A set flag bit means one literal byte, which goes both to the output and into the
            // ring.
            if ((flags & 1) == 1) {
                if (startAt < i) {
                    b1 = out[destPos] = dictionaryBuffer[dictionaryOffset++] = (byte) (input[startAt++] & 0xFF);
                    dictionaryOffset &= 0xFFF;
                    destPos++;
                } else break;
                continue;
            }
            if (startAt >= i) break;
            b1 = input[startAt++] & 0xFF;
            if (startAt >= i) break;
            b2 = input[startAt++] & 0xFF;
            // A clear bit means a back-reference. Its 12-bit ring offset is `b1` plus the high
            // nibble of `b2` as bits 8-11, and the `k <= length` loop copies (low nibble + 3)
            // bytes, so 3 to 18. For example, b1=0x10, b2=0x23 gives offset 0x210 and copies 6
            // bytes.
            final int bufferOffset = b1 | (b2 & 0xF0) << 4;
            final int length = (b2 & 0xF) + 2;
            for (int k = 0; k <= length; k++) {
                // Copying one byte at a time lets a reference overlap the bytes it is still
                // writing, which repeats a short run.
                b1 = out[destPos] = dictionaryBuffer[dictionaryOffset++] = dictionaryBuffer[(bufferOffset + k) & 0xFFF];
                dictionaryOffset &= 0xFFF;
                destPos++;
            }
        }
        // Leaves the cursor just past the consumed compressed bytes, so the caller continues
        // reading after the payload.
        cursor[0] = startAt;
        return out;
    }

    /**
     * True for null, any `Transferrable`, any `Dictionary`, or an object whose exact class is in
     * the table. A subclass of `Vector`, or an array such as String[], is not matched by the class
     * lookup.
     */
    public static final boolean isSerializable(final Object o) {
        if (serializableTypes.isEmpty()) {
            serializableTypes.put(String.class, Boolean.TRUE);
            serializableTypes.put(Integer.class, Boolean.TRUE);
            serializableTypes.put(Long.class, Boolean.TRUE);
            serializableTypes.put(Byte.class, Boolean.TRUE);
            serializableTypes.put(Boolean.class, Boolean.TRUE);
            serializableTypes.put(byte[].class, Boolean.TRUE);
            serializableTypes.put(QueuedMessage[].class, Boolean.TRUE);
            serializableTypes.put(Object[].class, Boolean.TRUE);
            serializableTypes.put(Vector.class, Boolean.TRUE);
        }
        return (o == null || o instanceof Transferrable || o instanceof Dictionary || serializableTypes.containsKey(o.getClass()));
    }

    /**
     * Dispatches on the runtime type and writes a tag plus body. `Object[]` and `Transferrable`
     * are rewritten into another value and sent round the loop again instead of recursing, and
     * null falls out of the loop as 'A'. Test order matters: `QueuedMessage[]` must come before
     * `Object[]`, and `RapObject` before `Dictionary`.
     */
    public final void writeObject(Object o, Stack here) {
        while (o != null)
        {
            // Writes 'S', the count, then code, subcode and payload per message. Each payload
            // starts with a null stack, so back-references never span two messages.
            if (o instanceof QueuedMessage[]) {
                QueuedMessage qa[] = (QueuedMessage[]) o;
                out.write('S');
                writeInt(qa.length);
                for (int i = 0; i < qa.length; i++) {
                    writeInt(qa[i].code);
                    writeInt(qa[i].subcode);
                    writeObject(qa[i].payload, null);
                }
                return;
            }
            if (o instanceof RapObject) {
                writeRapObject((RapObject) o, here);
                return;
            }
            if (o instanceof Dictionary) {
                Dictionary d = (Dictionary) o;
                RapObject ro;
                if (d instanceof RapObject) ro = (RapObject) d;
                else {
                    ro = new RapObject(d.getClassName());
                    // A plain `Dictionary` is copied key by key into a new `RapObject` named after
                    // its class, then written as a 'G' record.
                    final Object[] keys = d.keys();
                    for (int i = 0; i < keys.length; i++) ro.put(keys[i], d.get(keys[i]));
                }
                writeRapObject(ro, here);
                return;
            }
            if (o instanceof String) {
                out.write('C');
                writeString((String) o);
                return;
            }
            if (o instanceof Integer) {
                out.write('D');
                writeInt(((Integer) o).intValue());
                return;
            }
            if (o instanceof Long) {
                out.write('L');
                // Longs bypass `writeInt`, so the full 64-bit range is kept, and zero is written
                // as "0!" rather than a bare '!'.
                final byte resBuf[] = Long.toString(((Long) o).longValue()).getBytes();
                out.write(resBuf, 0, resBuf.length);
                out.write('!');
                return;
            }
            if (o instanceof Byte) {
                out.write('B');
                // A single raw byte follows the tag, with no '!' terminator; the reader takes
                // exactly one byte.
                out.write(((Byte) o).byteValue());
                return;
            }
            if (o instanceof Boolean) {
                out.write('E');
                writeBoolean(((Boolean) o).booleanValue());
                return;
            }
            if (o instanceof byte[]) {
                out.write('J');
                byte[] si = (byte[]) o;
                writeInt(si.length);
                out.write(si, 0, si.length);
                return;
            }
            if (o instanceof int[]) {
                out.write('I');
                int[] iarr = (int[]) o;
                writeInt(iarr.length);
                for (int i = 0; i < iarr.length; i++) writeInt(iarr[i]);
                return;
            }
            // After 'K', the elements are wrapped as the array payload of a type-0 `RapObject`.
            // The next loop pass writes that wrapper as a 'G' record, and the reader's 'K' case
            // unwraps it back into an array.
            if (o instanceof Object[]) {
                out.write('K');
                Object[] oa = (Object[]) o;
                final Vector vx = new Vector(oa.length);
                for (int i = 0; i < oa.length; i++) vx.addElement(oa[i]);
                o = new RapObject(0, (byte) 0);
                ((RapObject) o).payload = vx;
                continue;
            }
            if (o instanceof Vector) {
                out.write('V');
                Vector v = (Vector) o;
                writeInt(v.size());
                final Enumeration elements = v.elements();
                while (elements.hasMoreElements()) writeObject(elements.nextElement(), here);
                return;
            }
            // The dictionary form is re-dispatched through the `Dictionary` branch on the next
            // pass.
            if (o instanceof Transferrable) {
                o = ((Transferrable) o).toDictionary();
                continue;
            }
            throw new RuntimeException(new StringBuffer().append("Can't serialise ").append(o).toString());
        }
        // This point is reached only when `o` is null, including after a `Transferrable` that
        // returned null.
        out.write('A');
        return;
    }

    /**
     * Consumes one tag byte and mirrors `writeObject`. The stack collects every 'G' record read in
     * this call tree, so 'H' indexes resolve to the same positions the writer used.
     */
    public final Object readObject(Stack here) {
        RapObject ro;
        switch(input[cursor[0]++]) {
            case 'C':
                return readString();
            case 'E':
                return readBoolean() ? Boolean.TRUE : Boolean.FALSE;
            case 'D':
                return new Integer((int) readLong());
            case 'L':
                return new Long(readLong());
            case 'B':
                return new Byte(input[cursor[0]++]);
            // A named record is turned into its `Transferrable` when `buildTransferrable` yields
            // one, and that object is returned instead of the record. Unnamed type 5 becomes a
            // `FeedEntry`, types 0 and 1 come back as the raw record, and other types throw.
            case 'G':
                ro = readRapObject(here);
                boolean jreg = false;
                if (ro.className != null) {
                    ro.payload = ro.buildTransferrable();
                    if (ro.payload != null) jreg = true;
                } else switch(ro.type) {
                    case 0:
                    case 1:
                        break;
                    case 5:
                        ro.payload = new FeedEntry(ro);
                        jreg = true;
                        break;
                    default:
                        throw new RuntimeException(new StringBuffer().append("Unknown Rap Object type: ").append(ro.type).toString());
                }
                return jreg ? ro.payload : ro;
            // Returns an earlier record by its push position. For example, "H0!" yields the
            // outermost record of this read.
            case 'H':
                if (here == null) throw new RuntimeException("Working stack must not be null for self-referential RAP object");
                return here.elementAt((int) readLong());
            case 'I':
                final int[] iarr = new int[checkLength((int) readLong(), cursor, input)];
                for (int i = 0; i < iarr.length; i++) iarr[i] = (int) readLong();
                return iarr;
            case 'J':
                return readBytes();
            case 'K':
                // The next value must be a 'G' record whose payload is a `Vector` of the elements,
                // as written by the `Object[]` branch.
                ro = (RapObject) readObject(here);
                final Object[] ca = new Object[((Vector) ro.payload).size()];
                ((Vector) ro.payload).copyInto(ca);
                return ca;
            case 'S':
                QueuedMessage qa[] = new QueuedMessage[checkLength((int) readLong(), cursor, input)];
                // Java evaluates arguments left to right, so code, subcode and payload are read in
                // the order `writeObject` wrote them. Each payload starts a fresh stack.
                for (int i = 0; i < qa.length; i++) qa[i] = new QueuedMessage((int) readLong(), (int) readLong(), readObject(null));
                return qa;
            case 'V':
                int val = checkLength((int) readLong(), cursor, input);
                final Vector v = new Vector(val);
                for (int i = 0; i < val; i++) v.addElement(readObject(here));
                return v;
            case 'A':
                return null;
            default:
                {
                    // The only tag accepted beyond those above is 'z', which means compressed
                    // bytes. Anything else prints the whole input and throws with the failing
                    // index.
                    val = cursor[0] - 1;
                    if (input[val] != 'z') {
                        System.out.println(new String(input));
                        throw new RuntimeException(new StringBuffer().append("Encoding error - expected compression marker at index ").append(val).append(" but was ").append((char) input[val]).append("; following context is ").append(new String(input, cursor[0], 50)).toString());
                    }
                    // readBytes reads the marker itself
                    cursor[0] = val;
                    return readBytes();
                }
        }
    }

    /**
     * The first time a record is written within one write, it is pushed on the stack and written
     * in full. That form is 'G', then 'Y' plus two type bytes or 'N' plus the class name, then the
     * total item count, the array count, the key/value pairs and the array elements. A later
     * occurrence is written as 'H' plus its stack index. Only types 0, 1 and 5 can be written.
     */
    final void writeRapObject(RapObject ro, Stack here) {
        if (ro.slots == null) throw new RuntimeException("Rap Object not properly initialised");
        if (ro.type == 0) {
            if (ro.payload == null) throw new RuntimeException("Rap Object array not properly initialised");
        }
        if (here == null) {
            here = new Stack();
        }
        int contextObj;
        if ((contextObj = here.indexOf(ro)) < 0) {
            final Object[] slots = ro.slots;
            // Only type-0 records carry array elements, taken from the `Vector` payload; other
            // types write an array count of 0.
            final int headless = ro.type == 0 ? ((Vector) ro.payload).size() : 0;
            boolean twod = false;
            switch(ro.type) {
                case 0:
                case 1:
                case 5:
                    twod = true;
            }
            if (twod) {
                here.push(ro);
                out.write('G');
                if (ro.className == null) {
                    writeBoolean(true);
                    contextObj = ro.type;
                    // The type goes out as two raw bytes, high byte first, so type 5 is written as
                    // 0x00 0x05.
                    out.write(contextObj >> 8);
                    out.write(contextObj & 0xFF);
                } else {
                    writeBoolean(false);
                    writeString(ro.className);
                }
                // `slots[0]` must equal the number of non-null keys, because the reader consumes
                // exactly this total. Pairs sit at indices i and i+1 and are written from the last
                // pair back to the first. For example, slots of length 5 give i = 3, then i = 1.
                writeInt(((Integer) slots[0]).intValue() + headless);
                writeInt(headless);
                for (int i = slots.length - 2; i > 0; i -= 2)
                    if (slots[i] != null) {
                        writeObject(slots[i], here);
                        writeObject(slots[i + 1], here);
                    }
                for (int i = 0; i < headless; i++) writeObject(((Vector) ro.payload).elementAt(i), here);
                return;
            }
            // Types other than 0, 1 and 5 reach this throw before anything is written or pushed.
            throw new RuntimeException(new StringBuffer().append("Can't serialise object of type ").append(ro.type).append(" TODO").toString());
        } else {
            out.write('H');
            writeInt(contextObj);
        }
    }

    /**
     * The record is pushed before its contents are read, so nested 'H' entries can refer to it or
     * to any enclosing record.
     */
    private RapObject readRapObject(Stack here) {
        final RapObject ro;
        if (readBoolean()) ro = new RapObject((input[cursor[0]++] << 8) + input[cursor[0]++]);
        else ro = new RapObject(readString());
        if (here == null) here = new Stack();
        here.push(ro);
        // The countdown reads (total − array count) key/value pairs first, then the array elements
        // into the `Vector` payload. For example, total 5 with array count 2 reads pairs at 4, 3
        // and 2, then elements at 1 and 0.
        int slotCount = (int) readLong();
        int dicSize = (int) readLong();
        while (--slotCount >= 0) if (slotCount >= dicSize) ro.put(readObject(here), readObject(here)); else ((Vector) ro.payload).addElement(readObject(here));
        return ro;
    }

    /**
     * Serializes the whole batch with a fresh stack, so the output begins with 'S'. It then drains
     * the buffer, leaving the codec ready for the next batch.
     */
    public final byte[] build(QueuedMessage qa[]) {
        writeObject(qa, null);
        return toBytes();
    }
}
