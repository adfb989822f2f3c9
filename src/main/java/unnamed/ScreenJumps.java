/*
 * Static factories that build the screen for a navigation target. Contact factories check the
 * target and throw IllegalArgumentException naming it when it is not a Contact; the photo factory
 * casts its target directly. createMeProfile builds the profile menu from friends, chat, photos
 * and wall descriptors, chosen by the contact's kind and community id.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.messaging.Contact;
import com.valrivel.shared.media.Photo;

public final class ScreenJumps {
   /**
    * args must be non-null. args[3], when present and non-null, must be a Boolean; true selects
    * the full profile screen.
    */
   static BaseScreen createContactProfile(Object target, Object[] args) {
      if (target != null && target instanceof Contact) {
         Contact contact = (Contact)target;
         boolean full = false;
         if (args.length > 3 && args[3] != null) {
            full = (Boolean)args[3];
         }

         if (full) {
            return new ContactProfileScreen(contact);
         } else {
            return new ContactProfileScreen(contact, (byte)0);
         }
      } else {
         throw new IllegalArgumentException((new StringBuffer()).append("invalid screenJump target - ContactProfileScreen requires Contact object but got: ").append(target).toString());
      }
   }

   static BaseScreen createPhotoScreen(Object target) {
      // A non-Photo target throws ClassCastException.
      Photo photo = (Photo)target;
      App app = App.getInstance();
      app.lookup("communities");
      return new ImageViewerScreen(photo, app.getCacheStore());
   }

   static BaseScreen createMeProfile(Object target) {
      if (target != null && target instanceof Contact) {
         Contact contact = (Contact)target;
         MenuDescriptor chat = null;
         // The community id goes into both screen argument arrays and decides the id-7 case below.
         int status = contact.getCommunityId();

         // A chat entry is offered only when the contact has a valid kind.
         if (contact.hasValidKind()) {
            Object[] chatArgs = new Object[]{"MainGadget", new Object[]{"FilteredContactScreen", new Integer(status), new Integer(1), new Integer(3), new Integer(1)}};
            chat = new MenuDescriptor("Chat", 6, 6, chatArgs);
         }

         Object[] friendsArgs = new Object[]{"MainGadget", new Object[]{"FilteredContactScreen", new Integer(status), new Integer(2), new Integer(1), new Integer(1)}};
         MenuDescriptor friends = new MenuDescriptor("Friends", 6, 6, friendsArgs);
         MenuDescriptor profile = ContactProfileScreen.photosMenu(contact);
         MenuDescriptor[] descriptors;
         // Friends always comes first, except for id 7 without chat, where the array holds only
         // the photos descriptor. With chat, wall and photos all present, the order is friends,
         // chat, photos, wall.
         if (chat == null) {
            if (status != 7) {
               if (profile != null) {
                  descriptors = new MenuDescriptor[]{friends, profile};
               } else {
                  descriptors = new MenuDescriptor[]{friends};
               }
            } else {
               descriptors = new MenuDescriptor[]{profile};
            }
         } else {
            MenuDescriptor chatOptions;
            if ((chatOptions = ContactProfileScreen.wallMenu(contact)) != null) {
               if (profile != null) {
                  descriptors = new MenuDescriptor[]{friends, chat, profile, chatOptions};
               } else {
                  descriptors = new MenuDescriptor[]{friends, chat, chatOptions};
               }
            } else if (profile != null) {
               descriptors = new MenuDescriptor[]{friends, chat, profile};
            } else {
               descriptors = new MenuDescriptor[]{friends, chat};
            }
         }

         return new ContactProfileScreen(contact, descriptors);
      } else {
         throw new IllegalArgumentException((new StringBuffer()).append("invalid screenJump target - MeContactProfileScreen requires Contact object but got: ").append(target).toString());
      }
   }

   static BaseScreen createDefaultScreen() {
      return new HomeScreen();
   }
}
