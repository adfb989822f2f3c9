/*
 * Two shared error constants compared by their code string. equals and hashCode therefore agree
 * for any instance with the same code, and toString returns that code.
 */
package unnamed;

public final class PimError {
   public static final PimError ACCESS_DENIED = new PimError("pim:access-denied");
   public static final PimError UNSUPPORTED = new PimError("pim:unsupported");
   private String code;

   private PimError(String code) {
      this.code = code;
   }

   public final boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(!(other instanceof PimError)) {
         return false;
      } else {
         PimError error = (PimError)other;
         return this.code.equals(error.code);
      }
   }

   public final int hashCode() {
      return this.code.hashCode();
   }

   public final String toString() {
      return this.code;
   }
}
