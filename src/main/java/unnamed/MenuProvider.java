/*
 * Builds an icon and a menu entry for a link, and names its action.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.messaging.Contact;

public interface MenuProvider {
	NativeImage createIcon(String url, int width, int height);
	MenuDescriptor createMenuItem(String url, Contact contact, String label);
	String getActionName();
}
