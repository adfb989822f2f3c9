package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the input stream of a file to upload.
 */
public interface StreamOpener {
    InputStream openStream(FileResource file) throws IOException;
}
