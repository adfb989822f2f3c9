package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.messaging.Contact;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Menu provider for the "open map" action; also offers URL encoding.
 */
public final class OpenMapAction implements MenuProvider, Lifecycle 
{
    /**
     * URL encode a text string.
     * 
     * @param value The string to encode.
     * @return The encoded string.
     */
    public static String urlEncode(String value) throws IOException
    {
        // writeUTF produces a 2-byte length prefix, then modified UTF-8. Lead bytes are below
        // 0xF0, and supplementary characters come out as two 3-byte sequences. Strings longer than
        // 65535 encoded bytes fail with an IOException.
        try
        {
            // Convert UTF16 string to UTF8 bytes
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);
            StringBuffer buffer = new StringBuffer();
            int b;

            // make string for output
            dout.writeUTF(value);
            
            // reading utf string for first two bytes in stream
            // are always string length
            ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());
            // Skips the length prefix.
            bin.read();
            bin.read();

            // Convert UTF8 bytes to an escaped string
            b = bin.read();
            while (b >= 0)
            {
                // Unreserved characters are copied unchanged, and a space becomes '+', as in form
                // encoding.
                if ((b >= 'a' && b <= 'z') ||
                    (b >= 'A' && b <= 'Z') ||
                    (b >= '0' && b <= '9') ||
                    b == '.' || b == '-' || b == '*' || b == '_')
                {
                    buffer.append((char)b);
                }
                else if (b == ' ')
                {
                    buffer.append('+');
                }
                else if (b < 0x80)
                {
                    // Other ASCII is escaped, for example '/' becomes %2F.
                    appendEscaped(b, buffer);
                }
                else if (b < 0xE0)
                {
                    // Two-byte sequence, for example 'é' becomes %C3%A9.
                    appendEscaped(b, buffer);
                    b = bin.read();
                    appendEscaped(b, buffer);
                }
                else if (b < 0xF0)
                {
                    // Three-byte sequence, for example '€' becomes %E2%82%AC.
                    appendEscaped(b, buffer);
                    b = bin.read();
                    appendEscaped(b, buffer);
                    b = bin.read();
                    appendEscaped(b, buffer);
                }

                b = bin.read();
            }

            return buffer.toString();
        }
        catch (IOException e)
        {
            // Rethrows the IOException unchanged as an unchecked throw; this line never returns.
            throw sneakyThrow(e);
        }
    }

    /**
     * Helper to append a byte as an escaped sequence to a string buffer.
     *
     * @param b The byte to escape.
     * @param buffer The buffer to append to.
     */
    private static void appendEscaped(int b, StringBuffer buffer)
    {
        buffer.append('%');

        // Pads to two hex digits, for example 0x0A becomes %0A.
        if (b < 0x10)
        {
            buffer.append('0');
        }

        buffer.append(Integer.toHexString(b).toUpperCase());
    }
    
    public OpenMapAction()
    {
    }

    public final void init()
    {
    }
    
    public final String getActionName()
    {
        return "open map";
    }
    
    public final void close()
    {
    }
    
    public final void pause()
    {
    }
    
    public final void resume()
    {
    }
    
    public final NativeImage createIcon(String email, int w, int h)
    {
        // Returns the same shared icon for any arguments.
        return NullImage.INSTANCE;
    }
    
    public final MenuDescriptor createMenuItem(String email, Contact contact,
                                         String groupID)
    {
        return null;
    }

    /** Rethrows a checked exception without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast is erased at runtime, so the original exception propagates unchanged.
        throw (T) thrown;
    }
}
