/*
 * Fixed labels for file kinds. PHOTO is the only public instance, and toString prefixes the label,
 * giving "filetype:photo" for it.
 */
package unnamed;

public final class FileType {
   public static final FileType PHOTO = new FileType("photo");
   private String label;

   static {
      // Created without keeping a reference.
      new FileType("photo_thumb");
   }

   private FileType(String label) {
      this.label = label;
   }

   public final String toString() {
      return (new StringBuffer()).append("filetype:").append(this.label).toString();
   }
}
