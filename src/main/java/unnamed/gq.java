package unnamed;

/**
 * ChatHandler obtains this as a platform service by its class object.
 */
public interface gq {
   String[] listFiles(FileType type);

   FileResource openFile(String path);
}
