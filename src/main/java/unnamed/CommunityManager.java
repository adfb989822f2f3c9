/*
 * Keeps the list of community descriptors that the connection delivers and answers lookups and
 * permission checks against it. init registers the manager on the connection for code 10014, and
 * close unregisters it. In between, handleCommand replaces the whole array whenever action 7
 * arrives, so lookups see either the empty initial array or the latest delivery. The static
 * helpers reach the instance registered under "communities" in the app registry. filterContacts
 * combines findByName with hasPermission and keeps the contacts that pass at least one listed
 * permission.
 */
package unnamed;

import com.valrivel.client.system.contacts.IdentityContact;
import com.valrivel.messaging.Contact;
import com.valrivel.shared.communities.CommunityDescriptor;

import java.util.Vector;

public final class CommunityManager implements Lifecycle, CommandHandler {
	
    /**
     * Starts as an empty array rather than null, so lookups made before the first delivery return
     * null instead of failing.
     */
    private CommunityDescriptor[] descriptors = new CommunityDescriptor[0];

    
    /**
     * Returns the stored array itself, so a caller writing into it changes what later lookups see.
     */
    public final CommunityDescriptor[] getDescriptors() {
    	return descriptors;
    }
    
    /**
     * Goes through the instance registered under "communities"; the cast fails if another kind of
     * object is registered there.
     */
    public static CommunityDescriptor getCommunityById(int id) {
        return ((CommunityManager) App.getInstance().lookup("communities")).findById(id);
    }
    
    /**
     * Linear scan where the first descriptor with a matching id wins; null means no match.
     */
    public final CommunityDescriptor findById(int id) {
        for (int i = 0; i < descriptors.length; i ++)  {
            CommunityDescriptor desc = descriptors[i];
            if (desc.getId() == id) return desc;
        }
        return null;
    }
    
    /**
     * The comparison ignores case, so "Mobile" matches a descriptor named "mobile". Null means no
     * match.
     */
    public final CommunityDescriptor findByName(String name) {
    	ensureLoaded();
    	for (int i = 0; i < descriptors.length; i ++) {
            CommunityDescriptor current = descriptors[i];
            if (current.getName().equalsIgnoreCase(name)) return current;
        }
        return null;
    }
    
    /**
     * Unlike findByName, the comparison against this fixed name is case-sensitive.
     */
    public final CommunityDescriptor findOwnCommunity() {
        ensureLoaded();
        String name = "xumii";
        for (int i = 0; i < descriptors.length; i++) {
            if (name.equals(descriptors[i].getName())) {
                return descriptors[i];
            }
        }
        return null;
    }
    
    /**
     * Uses the same exact-match scan as findOwnCommunity, with a different fixed name.
     */
    public final CommunityDescriptor findMobile() {
        ensureLoaded();
        String name = "mobile";
        for (int i = 0; i < descriptors.length; i++) {
            if (name.equals(descriptors[i].getName())) {
                return descriptors[i];
            }
        }
        return null;
    }
    
    /**
     * Only code 10014, action 7 is handled; args must be a Vector of CommunityDescriptor. Every
     * new descriptor's id and name is registered with Contact so community ids can be named.
     */
    public final void handleCommand(int code, int action, Object args) {
        switch (code) {
          case 10014:
          switch (action) {
            case 7: {
                // This local shadows the field, so the stored array is always written through
                // this.descriptors.
                Vector descriptors = (Vector) args;
                
                this.descriptors = null;
                this.descriptors = new CommunityDescriptor[descriptors.size()];
                
                // copyInto throws ArrayStoreException if any element of the delivered Vector is
                // not a CommunityDescriptor.
                descriptors.copyInto(this.descriptors);
                for (int n = 0; n < this.descriptors.length; n++) {
                    CommunityDescriptor current = this.descriptors[n];
                    Contact.registerCommunityName(current.getId(), current.getName());
                }
                return;
            }
          }
        }
    }
    
    public final void close() {
        App.getInstance().getConnection().unregister(this);
    }
    
    public final void init() {
        App.getInstance().getConnection().register(this, 10014);
    }
    
    public final void pause() {}
    
    public final void resume() {}
    
    /**
     * The order of the checks matters: each later rule can override the earlier result.
     */
    public static boolean hasPermission(Contact contact, int permission) {
        // If the contact's community id is unknown, desc is null and the contact is denied, except
        // for the permission 4 rule below.
        CommunityDescriptor desc = ((CommunityManager) App.getInstance().lookup("communities")).findById(contact.getCommunityId());
        
        boolean allowed = desc != null && desc.hasFeature(permission);
        
        // Permission 1 also needs style flag (0, 23). When that flag is false, the platform
        // permission is not queried at all.
        if (allowed && permission == 1) {
        	App app = App.getInstance();
        	// file access also needs the platform's read permission
            allowed = app.getStyles().getBoolean(0, 23) ? app.getPlatform().getPermission("javax.microedition.io.Connector.file.read") != 0 : false;
        }
        // desc is non-null here because allowed can only be true if a descriptor was found. In
        // communities 4 and 8, permissions 0 and 1 are kept only for IdentityContact instances.
        if (allowed && (desc.getId() == 4 || desc.getId() == 8)) {
            if ((permission == 1 || permission == 0) && !(contact instanceof IdentityContact)) allowed = false;
        }
        // Checked last, so a registered contact still gets permission 4 after any denial above.
        if (!allowed && permission == 4) {
        	allowed = contact.isRegistered();
        }
        return allowed;
    }
    
    /**
     * Keeps the input order and lists each contact at most once. Example: for three contacts where
     * the first has an unknown group type, the second passes permission 2 of {1, 2} and the third
     * passes neither, the result holds just the second contact.
     */
    public final Contact[] filterContacts(Contact[] who, int[] permissions) {
        Contact[] allowed = new Contact[who.length];
        int count = 0;
        for (int n = 0; n < who.length; n++) {
        	Contact contact = who[n];
            CommunityDescriptor desc = findByName(contact.getGroupType());
            // A contact whose group type names no loaded community is dropped before any
            // permission is checked.
            if (desc == null) continue;
            for (int i = 0; i < permissions.length; i++) {
                if (hasPermission(contact, permissions[i])) {
                    // The break stops the permission loop, so a contact that passes several
                    // permissions is still added only once.
                    allowed[count++] = who[n];
                    break;
                }
            }
        }
        // Trims the array to the number of matches; when nothing passes, the result is an empty
        // array, not null.
        Contact[] result = new Contact[count];
        if (count != 0) System.arraycopy(allowed, 0, result, 0, count);
        return result;
    }
    
    /**
     * Refills only when the field is null, and then copies the array held by whichever instance is
     * registered under "communities".
     */
    private void ensureLoaded() {
        if (descriptors == null) descriptors = ((CommunityManager)App.getInstance().lookup("communities")).descriptors;
    }
}
