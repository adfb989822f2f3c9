/*
 * Base for chat-side handlers that send dialog items to contacts, walls and groups, and that
 * resolve URL schemes to menu providers for icons and context menus. Two static tables are shared
 * by every instance. Handlers are keyed by context type and notified by sendItem after an upload
 * is posted. Providers are keyed by URL scheme and consulted by loadImage and getContextMenu. Each
 * instance subscribes to command types 2 and 16: type 2 drives the abstract accept, cancel and
 * refresh hooks, and type 16 steps through sharing and forwarding while enabled.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.messaging.Contact;
import com.valrivel.shared.DialogItem;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class ChatHandler implements MenuProvider, CommandHandler {
   /**
    * Static, so registrations made through any instance or subclass are visible to all of them,
    * and a later put under the same name replaces the earlier entry.
    */
   private static Hashtable handlersByName = new Hashtable();
   private static Hashtable providersByName = new Hashtable();
   public BaseScreen screen;
   private boolean enabled;

   public ChatHandler() {
      App app;
      (app = App.getInstance()).getConnection().register(this, 16);
      app.getConnection().register(this, 2);
      registerProvider("locations", (MenuProvider)app.lookup("locations"));
   }

   public static void register(String name, ChatHandler handler) {
      handlersByName.put(name, handler);
   }

   public static void registerProvider(String name, MenuProvider provider) {
      providersByName.put(name, provider);
   }

   /**
    * The scheme is the text before the first ':'. "photos:12" gives "photos". A colon at
    * index 0, or no colon, yields null.
    */
   private static MenuProvider findProvider(String url) {
      MenuProvider provider = null;
      int colon;
      if((colon = url.indexOf(':')) > 0) {
         String scheme = url.substring(0, colon);
         provider = (MenuProvider)providersByName.get(scheme);
      }

      return provider;
   }

   public static NativeImage loadImage(String url, int width, int height) {
      NativeImage image = null;
      if(url != null) {
         MenuProvider provider;
         if((provider = findProvider(url)) != null) {
            // A null from the provider is returned unchanged, with no fallback to the cache.
            image = provider.createIcon(url, width, height);
         }

         // A generic JPG sprite is used when no provider exists or the provider returned
         // NullImage.INSTANCE.
         if(provider == null || image == NullImage.INSTANCE) {
            image = App.getInstance().getCacheStore().getImage(url, width, height, true, "JPG", 1, false);
         }
      }

      return image;
   }

   /**
    * Default MenuProvider behavior for handlers: no icon of their own.
    */
   public NativeImage createIcon(String url, int width, int height) {
      return null;
   }

   public static MenuDescriptor getContextMenu(String url, Contact contact, String label) {
      MenuDescriptor descriptor = null;
      MenuProvider provider;
      // A fallback URL entry is built only when a provider exists but created nothing. With no
      // provider the result is null.
      if((provider = findProvider(url)) != null && (descriptor = provider.createMenuItem(url, contact, label)) == null) {
         MenuHelper.getInstance();
         // The provider's getActionName result is passed on to openUrlMenu for the fallback entry.
         descriptor = MenuHelper.openUrlMenu(contact, url, label, provider.getActionName());
      }

      return descriptor;
   }

   public MenuDescriptor createMenuItem(String url, Contact contact, String label) {
      return null;
   }

   public final String getActionName() {
      return null;
   }

   public final BaseScreen currentScreen() {
      return this.screen;
   }

   public void refreshAll() {
   }

   public void onClose() {
   }

   public void handleCommand(int type, int event, Object arg) {
      Object[] args;
      String text;
      DialogItem item;
      // Type 2 maps events 0, 1 and 3 to onAccept, onCancel and onRefresh and ignores other
      // events. Type 16 events are the share and forward steps. Any other type goes to the default
      // branch below.
      switch(type) {
      case 2:
         switch(event) {
         case 0:
            this.onAccept();
            return;
         case 1:
            this.onCancel();
            return;
         case 3:
            this.onRefresh();
            return;
         default:
            return;
         }
      case 16:
         switch(event) {
         case 0:
            if(this.enabled) {
               // Event 0 receives {message text, item}, and the text is written into the item
               // before it is sent.
               args = (Object[])arg;
               text = (String)args[0];
               (item = (DialogItem)args[1]).text = text;
               sendItem(item);
               return;
            }

            return;
         case 1:
            item = (DialogItem)arg;
            // Event 1 opens a text box prefilled with the item's text and keeps the item as its
            // data, so a message can be typed before the item is sent.
            if(this.enabled && item.attachment != null) {
               NativeTextBoxScreen textBox = new NativeTextBoxScreen("share_item_text_menu", "Enter Message:", item.text);
               textBox.data = item;
               UiEvents.postScreen("MainGadget", new Object[]{"NewNativeTextBoxScreen", textBox});
               return;
            }

            return;
         case 2:
            if(this.enabled && (item = (DialogItem)arg).attachment.startsWith("file://")) {
               FileService files = (FileService)App.getInstance().getPlatform().getService(FileService.class);

               try {
                  FileResource file;
                  if((file = files.openFile(item.attachment)).exists()) {
                     long size = file.getSize();
                     file.close();
                     if(size > 256000L) {
                        UiEvents.showPrompt("As this is a large photo upload it may take a few minutes.", "Cancel", "Ok", 5, 8, 16, 6, item);
                        return;
                     }
                  }
               } catch (IOException e) {
                  return;
               }
            }

            // anything not needing a size warning goes straight to the contact picker
            break;
         case 3:
            if(this.enabled) {
               // Event 3 receives {text, {item, Vector of ForwardItem}}. After canSend accepts the
               // item, one new DialogItem per target is sent, each with the shared text and
               // attachment.
               args = (Object[])arg;
               text = (String)args[0];
               Object[] payload;
               (item = (DialogItem)(payload = (Object[])args[1])[0]).text = text;
               if(!this.canSend(item)) {
                  UiEvents.showText("Error sending message. The image may be too large.");
                  return;
               }

               Enumeration targets = ((Vector)payload[1]).elements();

               while(targets.hasMoreElements()) {
                  ForwardItem target;
                  String groupType = (target = (ForwardItem)targets.nextElement()).getGroupType();
                  ContactBook book = ((MainApp)App.getInstance()).getContactBook();
                  CommunityManager communities = (CommunityManager)App.getInstance().lookup("communities");
                  String targetId;
                  String alias;
                  // "wall" and "groups" both resolve to community 8 and contact type 8 and keep
                  // their group type. Any other value is a community name and is sent as "chats".
                  if(groupType.equals("wall")) {
                     targetId = communities.findById(8).getName();
                     alias = book.findIdentity(8).getAlias();
                  } else if(groupType.equals("groups")) {
                     targetId = communities.findById(8).getName();
                     alias = book.findIdentity(8).getAlias();
                  } else {
                     targetId = groupType;
                     alias = book.findIdentity(groupType).getAlias();
                     groupType = "chats";
                  }

                  // Each target gets its own item, built from the resolved name, the identity
                  // alias, the group type, the target value, the original text and the original
                  // attachment.
                  sendItem(new DialogItem(targetId, alias, groupType, target.getValue(), item.text, item.attachment));
               }

               return;
            }

            return;
         case 4:
            if(this.enabled) {
               String attachment;
               // Event 4 dispatches gift attachments as type 13, event 0. Attachments starting
               // with photos, http or videos open the PhotoGadget with identities filtered by {0,
               // 1}. Any other prefix does nothing.
               if((attachment = (item = (DialogItem)arg).attachment).startsWith("gift")) {
                  App.getInstance().getConnection().dispatch(13, 0, item);
                  return;
               }

               if(attachment.startsWith("photos") || attachment.startsWith("http") || attachment.startsWith("videos")) {
                  Contact[] contacts = ((MainApp)App.getInstance()).getContactBook().getIdentities();
                  contacts = ((CommunityManager)App.getInstance().lookup("communities")).filterContacts(contacts, new int[]{0, 1});
                  args = UiEvents.packArgs("PhotoGadget", new Object[]{new Integer(1), contacts, new Integer(2), new Integer(16), new Integer(1), item});
                  App.getInstance().getConnection().dispatch(6, 6, args);
               }

               return;
            }

            return;
         case 5:
            // Event 5 receives an array whose first element is the item. The whole array becomes
            // the text box data, whereas event 1 stores only the item.
            if(this.enabled && (item = (DialogItem)(args = (Object[])arg)[0]).attachment != null) {
               NativeTextBoxScreen textBox = new NativeTextBoxScreen("forward_item_text_menu", "Enter Message:", item.text);
               textBox.data = args;
               UiEvents.postScreen("MainGadget", new Object[]{"NewNativeTextBoxScreen", textBox});
            }

            return;
         case 6:
            // Event 6, and event 2 when no prompt was shown, continue to the shared code after the
            // switch.
            break;
         default:
            return;
         }

         if(this.enabled) {
            // Builds the tabbed target picker from ItemProvider's lists and names. getKind lets
            // subclasses pass their own kind and returns 0 by default.
            ComponentList[] lists = ItemProvider.getItems(item = (DialogItem)arg);
            String[] names = ItemProvider.getNames();
            UiEvents.postDialog(new TabbedSelectScreen("Forward Attachment", lists, names, this.getKind(), item, "select_forward_contacts_menu"));
         }

         return;
      default:
         // Other command types go to the screen set by setScreen, or are dropped when no screen is
         // set.
         if(this.screen != null) {
            this.screen.handleCommand(type, event, arg);
         }

      }
   }

   private static void sendItem(DialogItem item) {
      String contextType;
      int requestId;
      int channel;
      // The item's context type picks the upload request and channel: "wall" uses 10011 on channel
      // 8, "groups" uses 10006 on channel 9, and anything else uses 10003 on channel 2. After
      // posting, the handler registered under that context type, if there is one, gets onItem.
      if((contextType = item.contextType).equals("wall")) {
         requestId = 10011;
         channel = 8;
      } else if(contextType.equals("groups")) {
         requestId = 10006;
         channel = 9;
      } else {
         requestId = 10003;
         channel = 2;
      }

      App.getInstance().getUploadController().postEvent(requestId, channel, item, 0, 60000L);
      ChatHandler handler;
      if((handler = (ChatHandler)handlersByName.get(contextType)) != null) {
         handler.onItem(item);
      }

   }

   public abstract void handleArgs(Object[] args);

   protected int getKind() {
      return 0;
   }

   protected void onItem(DialogItem item) {
   }

   /**
    * Gates every type 16 step; while false, each of them returns without effect.
    */
   public final void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   public final void setScreen(BaseScreen screen) {
      this.screen = screen;
   }

   protected abstract void onAccept();

   protected abstract void onCancel();

   protected abstract void onRefresh();

   public abstract String getTitle();

   /**
    * Hook checked once per event 3 before any target is sent. Returning false shows an error text
    * and sends nothing.
    */
   protected boolean canSend(DialogItem item) {
      return true;
   }
}
