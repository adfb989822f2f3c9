package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.messaging.Contact;

/**
 * Supplies icons, contact menu items and a name.
 */
public interface MenuProvider {
	NativeImage createIcon(String string, int destinationWidth2, int len);
	MenuDescriptor createMenuItem(String action2, Contact entity, String url);
	String getActionName();
}
