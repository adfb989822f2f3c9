/*
 * Wraps a FileConnection to report existence, name and size, to open an input stream and to close
 * it, and offers a static reader that decodes a stream into an EventData table.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.file.FileConnection;

public final class FileResource {

    private FileConnection connection;

    private FileResource() {
    }

    /**
     * Reads the whole stream, decodes one RapObject and copies each key and value into a
     * Hashtable. A decoded object of another type throws ClassCastException, and a null key or
     * value makes Hashtable.put throw NullPointerException.
     */
    public static EventData readProperties(final InputStream stream) throws IOException {
        final byte[] array = RapCodec.readByteArray(stream, -1);
        final RapObject rapObject = (RapObject) new RapCodec(array, false).readObject(null);
        final Object[] keys = rapObject.keys();
        final Hashtable table = new Hashtable(keys.length);
        for (int i = 0; i < keys.length; ++i) {
            table.put(keys[i], rapObject.get(keys[i]));
        }
        return new EventData(table);
    }

    public final boolean exists() {
        return connection.exists();
    }

    public final String getName() {
        return connection.getName();
    }

    /**
     * Returns -1 when the file does not exist.
     */
    public final long getSize() throws IOException {
        if (exists()) {
            return connection.fileSize();
        }
        return -1L;
    }

    public final InputStream openStream() throws IOException {
        return connection.openInputStream();
    }

    /**
     * Any IOException from close is ignored.
     */
    public final void close() {
        try {
            connection.close();
        } catch (final IOException ex) {
        }
    }


    public FileResource(final FileConnection connection) {
        this.connection = connection;
    }
}
