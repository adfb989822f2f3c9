/*
 * Lists photo files by walking a file-system tree from one root and collecting every file whose
 * name ends in a wanted extension. The root comes from `properties` under the key
 * `FileType.PHOTO`. If that is absent, it is built from the first registered file-system root, or
 * from the second root when the first starts with "Storage". The lower- and upper-case forms of
 * each extension are matched by a depth-first walk that opens each directory through the injected
 * `Platform`. `openFile` opens a single URL through the same factory.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class FileListProvider implements FileService {
    private Platform connectionFactory;
    private Hashtable properties;

    public FileListProvider(final Platform connFactory, final Hashtable properties) {
        this.connectionFactory = connFactory;
        this.properties = properties;
    }

    public final String[] listFiles(FileType type) throws java.io.IOException {
        String root = null;
        // A root is resolved only for `FileType.PHOTO`. Any other type leaves `root` null and gets
        // an empty array. A configured property skips the registry lookup entirely.
        if (type == FileType.PHOTO && (root = (String) properties.get(FileType.PHOTO)) == null) {
            final Enumeration e;
            String baseItem;
            // prefer the second root when the first one is the internal "Storage"
            if ((baseItem = (String) (e = FileSystemRegistry.listRoots()).nextElement()) != null && baseItem.startsWith("Storage") && e.hasMoreElements()) {
                final String next = (String) e.nextElement();
                baseItem = next == null ? baseItem : next;
            }
            root = new StringBuffer().append("file:///").append(baseItem).toString();
        }
        String[] files;
        if (root != null) {
            String[] names = new String[0];
            if (type == FileType.PHOTO) names = new String[] {
                "JPG"
            };
            final String[] extensions = names;
            // Each extension takes two slots, so {"JPG"} becomes {"jpg", "JPG"}. Mixed-case names
            // such as "x.Jpg" therefore do not match.
            names = new String[2 * extensions.length];
            for (int i = 0; i < extensions.length; i++) {
                names[i << 1] = extensions[i].toLowerCase();
                names[(i << 1) + 1] = extensions[i].toUpperCase();
            }
            final Vector v = collectFiles(root, new Vector(), names, (String) properties.get("file.separator"));
            files = new String[v.size()];
            v.copyInto(files);
        } else files = new String[0];
        return files;
    }

    public final FileResource openFile(String url) throws java.io.IOException {
        FileConnection conn;
        // Null comes back when the factory gives no connection for the URL. Otherwise the
        // connection is handed to the `FileResource`.
        if ((conn = openConnection(url)) == null) return null; else return new FileResource(conn);
    }

    /**
     * Recurses depth first into the shared `destination` vector. It reads a directory's listing
     * and URL, then closes that directory's connection before visiting its entries. Each child URL
     * is the parent URL plus the listed name. Names ending in `separator` are treated as
     * directories and descended into. A root the factory cannot open adds nothing.
     */
    private Vector collectFiles(final String root, final Vector destination, final String[] extensions, final String separator) throws java.io.IOException {
        FileConnection fc;
        if ((fc = openConnection(root)) != null) {
            final Enumeration e = fc.list();
            final String parent = fc.getURL();
            fc.close();
            while (e.hasMoreElements()) {
                final String item = new StringBuffer().append(parent).append(e.nextElement()).toString();
                if (item.endsWith(separator)) collectFiles(item, destination, extensions, separator); else if (hasExtension(item, extensions)) destination.addElement(item);
            }
        }
        return destination;
    }

    private static boolean hasExtension(final String path, final String[] ext) {
        // This is a plain case-sensitive suffix test with no dot required, so "xjpg" also matches
        // "jpg".
        for (int i = 0; i < ext.length; i++) if (path.endsWith(ext[i])) return true;
        return false;
    }

    private FileConnection openConnection(String uri) throws java.io.IOException {
        return (FileConnection) connectionFactory.openConnection(uri);
    }
}
