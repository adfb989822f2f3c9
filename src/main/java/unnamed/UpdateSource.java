/*
 * Contract for getting an array of updates for a tag, a type and a cache object.
 */
package unnamed;

import com.valrivel.client.system.updates.Update;

public interface UpdateSource {

    Update[] fetchUpdates(int tag, int type, Object cache);
}
