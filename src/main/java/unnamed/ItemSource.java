/*
 * Interface for anything that supplies its items as a Vector.
 */
package unnamed;

import java.util.Vector;

public interface ItemSource {
 Vector getItems();
}
