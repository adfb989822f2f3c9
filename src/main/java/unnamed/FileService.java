/*
 * Lists the files of a given type and opens a file by its path.
 */
package unnamed;

public interface FileService {
   String[] listFiles(FileType type) throws java.io.IOException;

   FileResource openFile(String path) throws java.io.IOException;
}
