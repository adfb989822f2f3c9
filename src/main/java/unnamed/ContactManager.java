/*
 * Keeps the user's own per-community identities and their contacts in a cache store split into the
 * partitions "identities", "contacts" and "others", and reacts to the events it registers for in
 * init. Contacts and others are held as one bucket per community name, each keyed by alias.
 * Identities are held one per community name. Load replies (10014/1) fill the buckets with
 * "Loading..." placeholders and ask for details, and detail replies (10014/3) merge the real data
 * in. Both kinds of reply notify the listener list that the identity flag selects. init must run
 * before any method that touches the store, the constructor joins the action chain and close
 * leaves it, and the status and active-community state is static.
 */
package unnamed;

import com.valrivel.client.system.contacts.IdentityContact;
import com.valrivel.client.system.updates.Update;
import com.valrivel.messaging.Contact;
import com.valrivel.messaging.ContactId;
import com.valrivel.shared.communities.CommunityDescriptor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class ContactManager implements ContactBook, ActionHandler {
   /**
    * Status byte last applied by handleCommand 3/2, or taken from an arriving community 8 identity
    * of kind 1; it starts at 4.
    */
   private static byte statusCode = 4;
   /**
    * Static guard so that dispatch(21) fires only for the first community 8 identity of kind 1
    * seen while the class is loaded.
    */
   private static boolean flagShown;
   // Listeners notified about identity changes
   private final Vector identityListeners;
   // Listeners notified about contact list changes
   private final Vector contactListeners;
   /**
    * Server count for the empty filter; it stays -1 until an unfiltered load reply arrives.
    */
   private int totalCount;
   /**
    * Entries per load request, set by init from free memory; it stays -1 before init.
    */
   private int pageSize;
   /**
    * Aliases received since the last loadContacts. The value -1 means no reply yet, and isLoading
    * and requestContacts treat it as not loaded.
    */
   private int loadedCount;
   /**
    * Server count for currentFilter from the last load reply; requestContacts compares loadedCount
    * with it.
    */
   private int filteredCount;
   /**
    * Filter of the last loadContacts; requestContacts refetches only when a new filter does not
    * extend it.
    */
   private String currentFilter;
   protected boolean loadFailed;
   /**
    * Most recent task scheduled by requestContacts; isLoading reads its cancelled flag and steps.
    */
   private CancellableAction refreshTask;
   private CacheStore store;
   /**
    * Communities that addCommunity marked as being added. isCommunityActive reads the list, and an
    * arriving identity or a 10002/29 refusal takes a community off it.
    */
   private static Vector activeCommunities = null;
   // Placeholder contacts waiting for server data, keyed by "alias:groupType"
   private Hashtable pendingContacts;

   /**
    * All counts start at -1 for unknown, and store stays null until init assigns it.
    */
   public ContactManager() {
      this.pendingContacts = new Hashtable();
      this.totalCount = -1;
      this.pageSize = -1;
      this.loadedCount = -1;
      this.filteredCount = -1;
      this.identityListeners = new Vector();
      this.contactListeners = new Vector();
      this.currentFilter = "";
      App application = App.getInstance();
      MethodProviderChain methodProviderChain;
      // Registers as a method provider only when the actions chain exists; close unregisters.
      if (application != null && (methodProviderChain = application.actions) != null) {
         methodProviderChain.addProvider(this);
      }

      // Each construction replaces the shared static list, which drops communities that an earlier
      // instance marked active.
      activeCommunities = new Vector();
   }

   /**
    * The cache store enumerates stored values, here Contact objects, as the cast in getIdentities
    * shows.
    */
   public final Enumeration listIdentities() {
      return this.store.keys("identities");
   }

   /**
    * Flattens every bucket of the contacts partition into one enumeration; entries in "others" are
    * left out.
    */
   public final Enumeration listFriends() {
      Vector vector = new Vector();
      Enumeration enumeration = this.store.keys("contacts");

      while(enumeration.hasMoreElements()) {
         RapObject rapObject = (RapObject) enumeration.nextElement();
         Object[] objects = rapObject.keys();

         for(int i = 0; i < objects.length; ++i) {
            vector.addElement(rapObject.get(objects[i]));
         }
      }

      return vector.elements();
   }

   /**
    * Copies the identities into a new array, so later changes to the store do not alter the
    * returned array.
    */
   public final Contact[] getIdentities() {
      Vector vector = new Vector();
      Enumeration enumeration = this.listIdentities();

      while(enumeration.hasMoreElements()) {
         Contact c = (Contact) enumeration.nextElement();
         vector.addElement(c);
      }

      Contact[] contacts = new Contact[vector.size()];
      vector.copyInto(contacts);
      return contacts;
   }

   public final int getPageSize() {
      return this.pageSize;
   }

   public final boolean isLoading() {
      // Reports loading while nothing has been loaded (loadedCount -1), or while a refresh task is
      // pending: present, not cancelled and at step 0.
      if (this.loadedCount != -1 && (this.refreshTask == null || this.refreshTask.cancelled || this.refreshTask.steps != 0)) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * loadFailed is protected for subclasses; loadContacts clears it.
    */
   public final boolean hasLoadFailed() {
      return this.loadFailed;
   }

   /**
    * Description of the community 8 identity, or an empty string when there is no such identity or
    * it has no description.
    */
   public final String getStatusText() {
      Contact c = this.findIdentity(8);
      String s = "";
      if (c != null && c.getDescription() != null) {
         s = c.getDescription();
      }

      return s;
   }

   public static byte getStatusCode() {
      return statusCode;
   }

   public static boolean isFlagShown() {
      return flagShown;
   }

   /**
    * The name passes through mapCommunityName first, so asking for community 4 returns the
    * identity stored under community 8's name.
    */
   public final Contact findIdentity(String communityName) {
      return (Contact) this.store.load("identities", mapCommunityName(communityName), true);
   }

   public final Contact findIdentity(int communityId) {
      // The id must be known to the directory, because getName is called on the lookup result
      // without a null check.
      String communityName = getCommunityDirectory().findById(communityId).getName();
      String txt = mapCommunityName(communityName);
      return (Contact) this.store.load("identities", txt, true);
   }

   /**
    * Returns the name of community 8 when given the name of community 4, and returns any other
    * name unchanged.
    */
   private static String mapCommunityName(String communityName) {
      String s = communityName;
      CommunityDescriptor xum = getCommunityDirectory().findById(4);
      CommunityDescriptor mobile = getCommunityDirectory().findById(8);
      if (xum.getName().equals(communityName)) {
         s = mobile.getName();
      }

      return s;
   }

   /**
    * Looks in this order: the community's identity if its alias equals the number, then the
    * contacts bucket, then the others bucket. If all miss it falls back to a cached or new
    * "Loading..." placeholder, and in that case it posts a details request on every call.
    */
   public final Contact findContactByNumber(String phoneNumber, String communityName) {
      CommunityDescriptor communityDescriptor = getCommunityDirectory().findByName(communityName);
      String community = communityName;
      // Only the lookups use the substituted name; the descriptor above and the request below keep
      // the caller's communityName.
      if (communityName.equals("private")) {
         community = "xumii";
      }

      Contact contact;
      if ((contact = this.findIdentity(community)) != null && !contact.getAlias().equals(phoneNumber)) {
         contact = null;
      }

      if (contact == null) {
         contact = this.findContact(phoneNumber, community);
      }

      if (contact == null) {
         // The lookup key is number:community, while the placeholder is stored under its own
         // alias:groupType. handleContactsUpdated takes it out again with the alias:groupType of
         // the server copy.
         String key = phoneNumber + ":" + community;
         Contact cached;
         if ((cached = (Contact) this.pendingContacts.get(key)) == null) {
            contact = new Contact("Loading...", phoneNumber, communityDescriptor.getId());
            this.pendingContacts.put(contact.getAlias() + ":" + contact.getGroupType(), contact);
         } else {
            contact = cached;
         }

         // Request shaped {communityName: [number]}, the same map form handleContactsLoaded sends
         // for whole buckets.
         RapObject rapObject = new RapObject(1, (byte)0);
         rapObject.put(communityName, new String[]{phoneNumber});
         App.getInstance().getUploadController().postEvent(10014, 2, rapObject, 1, 600000L);
      }

      return contact;
   }

   /**
    * Returns the stored bucket for listName and groupType, first storing an empty one if absent,
    * so callers can put aliases straight into the result.
    */
   private RapObject getOrCreateBucket(String listName, String groupType) {
      RapObject rapObject;
      if ((rapObject = (RapObject)this.store.load(listName, groupType, true)) == null) {
         rapObject = new RapObject(1, (byte)0);
         this.store.store(listName, groupType, rapObject, true);
      }

      return rapObject;
   }

   /**
    * Same answer as isFavorite.
    */
   public final boolean isContact(Contact contact) {
      return this.isFavorite(contact);
   }

   /**
    * True only for an active contact that meets one of two tests: its community has feature 6 and
    * it is locked and a friend, or its community has feature 4 and it is hidden or the community
    * has feature 5.
    */
   public final boolean isOwner(Contact contact) {
      boolean b = false;
      int communityId = contact.getCommunityId();
      CommunityDescriptor communityDescriptor = getCommunityDirectory().findById(communityId);
      if (communityDescriptor.hasFeature(6) && contact.isLocked() && contact.isFriend()) {
         b = true;
      } else if (communityDescriptor.hasFeature(4)) {
         b = contact.isHidden() || communityDescriptor.hasFeature(5);
      }

      if (b && contact.isActive()) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * True if isOwner holds. Otherwise it needs a community with feature 10 and without feature 4,
    * where the contact is not one that is locked, a friend and in a feature 6 community.
    */
   public final boolean isFavorite(Contact contact) {
      if (!this.isOwner(contact)) {
         boolean b = false;
         int communityId = contact.getCommunityId();
         CommunityDescriptor communityDescriptor = getCommunityDirectory().findById(communityId);
         if (communityDescriptor.hasFeature(10)) {
            b = !communityDescriptor.hasFeature(4) && (!communityDescriptor.hasFeature(6) || !contact.isLocked() || !contact.isFriend());
         }

         if (!b) {
            return false;
         }
      }

      return true;
   }

   /**
    * Decided by the group type string alone, with no lookup in the store.
    */
   public final boolean isBlocked(Contact contact) {
      return "mobile".equals(contact.getGroupType()) || "xumii".equals(contact.getGroupType());
   }

   /**
    * A locked contact is never muted. Communities with feature 4 defer to isOwner, and all others
    * answer with feature 7.
    */
   public final boolean isMuted(Contact contact) {
      if (!contact.isLocked()) {
         int communityId = contact.getCommunityId();
         CommunityDescriptor communityDescriptor = getCommunityDirectory().findById(communityId);
         if (communityDescriptor.hasFeature(4)) {
            return this.isOwner(contact);
         } else {
            return communityDescriptor.hasFeature(7);
         }
      } else {
         return false;
      }
   }

   public static boolean isCommunityActive(CommunityDescriptor c) {
      return activeCommunities.contains(c);
   }

   /**
    * Routes bus events by type, matching the registrations in init: 2 list upkeep, 3 status
    * actions, 7 raw data for the subclass, 10001 number data, 10002/29 refusal, 10005 service
    * events and 10014 load replies.
    */
   public final void handleCommand(int type, int command, Object data) {
      switch (type) {
         case 2:
            switch (command) {
               case 0:
                  // Prunes non-friends from both bucket partitions.
                  this.refreshAll(false);
                  break;
               case 1:
                  // Prunes non-friends, also prunes names outside currentFilter, and resets
                  // loadedCount.
                  this.refreshAll(true);
                  break;
               // Falls through to break once the partitions are dropped from the store.
               case 3:
                  this.store.removePartition("contacts", false, true);
                  this.store.removePartition("others", false, true);
               case 2:
               default:
                  break;
            }

            return;
         // Status actions on identities. Commands 1, 2 and 6 upload through packContacts, and any
         // command outside 1 to 7 throws.
         case 3: {
            CommunityManager communities = getCommunityDirectory();
            switch (command) {
               case 1: {
                  // data is {description, contact}. The identity is found by the contact's
                  // community id.
                  String desc = (String)((Object[])data)[0];
                  Contact cont = (Contact)((Object[])data)[1];
                  cont.setDescription(desc);
                  // The stored identity takes the new values by copyFrom, so existing holders of
                  // that object see the change. The identity must exist, because it is not checked
                  // for null.
                  Contact contact = this.findIdentity(cont.getCommunityId());
                  contact.copyFrom(cont);
                  Vector contacts = new Vector();
                  contacts.addElement(contact);
                  App.getInstance().getUploadController().postEvent(10005, 1, packContacts(contacts), 1, 600000L);
                  return;
               }
               // Sets the static status and applies the byte as kind to each identity whose
               // community has feature 2 and whose kind is not 4, then uploads all of them in one
               // event.
               case 2: {
                  Byte s = (Byte)data;
                  statusCode = s;
                  Vector contacts = new Vector();
                  Enumeration enumeration = this.store.keys("identities");

                  while(enumeration.hasMoreElements()) {
                     Contact contact = (Contact)enumeration.nextElement();
                     CommunityDescriptor communityDescriptor = communities.findByName(contact.getGroupType());
                     if (communityDescriptor.hasFeature(2) && contact.getKind() != 4) {
                        contact.setKind(s);
                        contacts.addElement(contact);
                     }
                  }

                  App.getInstance().getUploadController().postEvent(10005, 1, packContacts(contacts), 1, 600000L);
                  return;
               }
               case 3:
                  this.setGlobalStatus((String)data);
                  return;
               case 4:
                  this.onReset();
                  return;
               case 5:
                  this.onContactChanged((Contact)data);
                  return;
               // Applies the kind to one contact. When it belongs to community 8, the sendable
               // identities of communities 1, 6 and 3 are uploaded in the same packed event,
               // although their kinds are not changed.
               case 6: {
                  Object[] pair = (Object[])data;
                  Contact contact = (Contact)pair[0];
                  byte statusByte = (Byte)pair[1];
                  contact.setKind(statusByte);
                  Vector contacts = new Vector();
                  contacts.addElement(contact);
                  boolean imSet = false;
                  if (8 == contact.getCommunityId()) {
                     imSet = true;
                  }

                  if (imSet) {
                     Enumeration enumeration = this.store.keys("identities");

                     while(enumeration.hasMoreElements()) {
                        Contact contact1 = (Contact)enumeration.nextElement();
                        if ((1 == contact1.getCommunityId() || 6 == contact1.getCommunityId() || 3 == contact1.getCommunityId()) && contact1.isSendable()) {
                           contacts.addElement(contact1);
                        }
                     }
                  }

                  App.getInstance().getUploadController().postEvent(10005, 1, packContacts(contacts), 1, 600000L);
                  return;
               }
               // Posts the contact's group type as event 10002/32.
               case 7: {
                  String gt = ((Contact)data).getGroupType();
                  App.getInstance().getUploadController().postEvent(10002, 32, gt, 1, 600000L);
                  return;
               }
               default:
                  throw new IllegalArgumentException("handleServiceContacts: invalid action - " + command);
            }
         }
         case 7:
            this.onDataReceived(data);
            return;
         // Both commands receive a three-element Object array, and own is community 8's
         // descriptor.
         case 10001: {
            CommunityDescriptor own = getCommunityDirectory().findById(8);
            Object[] pair = (Object[])data;
            switch (command) {
               case 3: {
                  String callerName = (String)pair[0];
                  String nativeName = (String)pair[1];
                  String brandName = (String)pair[2];
                  // pair[1] is looked up as a number within the community named by pair[0]. If it
                  // is not stored, a placeholder gets the description and a details request is
                  // posted.
                  Contact contact = this.findContactByNumber(nativeName, callerName);
                  if (contact != null) {
                     contact.setDescription(brandName);
                     this.notifyContactChanged(contact, false);
                     // The same dispatch(11, 0) that ends handleContactsLoaded and
                     // handleContactsUpdated.
                     App.getInstance().getConnection().dispatch(11, 0, null);
                     return;
                  }
                  break;
               }
               case 5: {
                  String alias = (String)pair[0];
                  String communityName = (String)pair[1];
                  String number = (String)pair[2];
                  // Files the number under the community name in the data of the community 8
                  // contact with that alias. resolveKind and getDisplayValue later follow these
                  // entries.
                  Contact contact = this.findContact(alias, own.getName());
                  if (contact != null) {
                     contact.putData(communityName, number);
                  }
                  break;
               }
               default:
                  break;
            }

            return;
         }
         case 10002:
            switch (command) {
               case 29:
                  removeCommunity((String)((Object[])data)[0]);
                  // The refused community's row is drawn without "Adding" at once.
                  Component.goBack();
                  return;
            }

            return;
         case 10005:
            this.handleServiceEvent(command, data);
            return;
         case 10014: {
            switch (command) {
               case 1:
                  this.handleContactsLoaded((RapObject)data);
                  return;
               case 3:
                  this.handleContactsUpdated((RapObject)data);
                  return;
            }

            return;
         }
         default:
            return;
      }
   }

   /**
    * Returns -1 until a load with the empty filter has been answered.
    */
   public final int getTotalCount() {
      return this.totalCount;
   }

   /**
    * Cancels any pending task and schedules a new one after 2000 ms only when more data is needed.
    * For example, with currentFilter "jo" and 40 of 40 loaded, "joh" schedules nothing, while "ja"
    * schedules a task.
    */
   public final void requestContacts(String filter) {
      if (this.refreshTask != null) {
         this.refreshTask.cancel();
      }

      if (this.loadedCount == -1 || this.loadedCount < this.filteredCount || !filter.startsWith(this.currentFilter)) {
         this.refreshTask = new CancellableAction(0, filter, (short)3);
         App.getInstance().getScheduler().schedule(this.refreshTask, 2000L, 0L);
      }

   }

   /**
    * Resets counts and loadFailed, then requests a load of pageSize entries for the filter.
    */
   public final void loadContacts(String filter) {
      this.currentFilter = filter;
      this.filteredCount = -1;
      this.loadedCount = -1;
      Integer pageSize = new Integer(this.pageSize);
      this.loadFailed = false;
      Object[] filters = new Object[]{pageSize, this.currentFilter};
      // Posted as event 10014/0 carrying {pageSize, filter}; pageSize is still -1 if init has not
      // run.
      App.getInstance().getUploadController().postEvent(10014, 0, filters, 1, 600000L);
   }

   /**
    * Must run before any store access, since it assigns store. Each registration matches a type
    * that handleCommand switches on, and some are narrowed to one subtype.
    */
   public final void init() {
      this.store = App.getInstance().getCacheStore();
      EventBus connection = App.getInstance().getConnection();
      connection.register(this, 3);
      connection.register(this, 7, 0);
      connection.register(this, 2, 0);
      connection.register(this, 10001);
      connection.register(this, 10005, 0);
      connection.register(this, 10002, 29);
      connection.register(this, 10014);
      // One entry per 2500 bytes of free memory, capped at 500. For example, 800000 bytes gives
      // 320, and 2000000 bytes gives 800, which is capped to 500.
      int pageSize = (int)App.getInstance().getPlatform().getFreeMemory() / 2500;
      this.pageSize = pageSize > 500 ? 500 : pageSize;
   }

   /**
    * Undoes the constructor's registration in the action chain, if the chain exists.
    */
   public final void close() {
      MethodProviderChain methodProviderChain = App.getInstance().actions;
      if (methodProviderChain != null) {
         methodProviderChain.removeProvider(this);
      }

   }

   public final void pause() {
   }

   public final void resume() {
   }

   /**
    * The flag picks the identity or contact list, and a listener already on that list is not added
    * twice.
    */
   public final void addListener(ContactListener listener, boolean identities) {
      Vector vector;
      if ((vector = identities ? this.identityListeners : this.contactListeners).indexOf(listener) == -1) {
         vector.addElement(listener);
      }

   }

   /**
    * Removes only from the list the flag selects, and ignores a listener that is not there.
    */
   public final void removeListener(ContactListener listener, boolean identities) {
      Vector vector;
      int index;
      if ((index = (vector = identities ? this.identityListeners : this.contactListeners).indexOf(listener)) != -1) {
         vector.removeElementAt(index);
      }

   }

   /**
    * Applies the same pruning to both bucket partitions.
    */
   private void refreshAll(boolean filterOnly) {
      this.refreshList(filterOnly, "contacts");
      this.refreshList(filterOnly, "others");
   }

   /**
    * Non-friends are always removed. With filterOnly, names not starting with the current filter
    * (ignoring case) are removed too, and loadedCount is reset so the next requestContacts fetches
    * again.
    */
   private void refreshList(boolean filterOnly, String listName) {
      Enumeration enumeration = this.store.keys(listName);

      while(enumeration.hasMoreElements()) {
         RapObject rapObject = (RapObject) enumeration.nextElement();
         Object[] keys = rapObject.keys();

         // keys() is read before the loop, so removing entries inside it does not disturb the
         // iteration.
         for(int i = 0; i < keys.length; ++i) {
            Contact contact = (Contact)rapObject.get(keys[i]);
            if (!contact.isFriend() || filterOnly && !TextUtils.startsWithIgnoreCase(contact.getDisplayName(), this.currentFilter)) {
               rapObject.removeKey(keys[i]);
            }
         }

         // This runs inside the bucket loop, so when the partition has no buckets loadedCount
         // keeps its value.
         if (filterOnly) {
            this.loadedCount = -1;
         }
      }

   }

   /**
    * Subclass hook for handleCommand 3/5.
    */
   protected abstract void onContactChanged(Contact contact);


   /**
    * Removes the identity of the contact's group, tells identity listeners,
    * and drops that group's contacts and others buckets.
    */
   public final void removeIdentity(Contact contact) {
      String groupType = contact.getGroupType();
      this.store.remove("identities", groupType);
      Enumeration listeners = this.identityListeners.elements();

      while(listeners.hasMoreElements()) {
         ContactListener listener = (ContactListener)listeners.nextElement();
         // Listeners are told before the group's buckets are dropped, so they can still read them
         // during the callback.
         listener.contactRemoved(contact);
      }

      this.store.remove("contacts", groupType);
      this.store.remove("others", groupType);
   }

   /**
    * The reply holds "t" (server count) and "f" (filter) plus one alias array per community name.
    * It adds placeholders for unseen aliases, then asks for details of every alias in every
    * contacts bucket.
    */
   private void handleContactsLoaded(RapObject obj) {
      Integer serverCount = (Integer)obj.get("t");
      String filter = (String)obj.get("f");
      // t and f are cleared before the keys are walked as community names; keys without a known
      // community are skipped.
      obj.put("t", null);
      obj.put("f", null);
      this.filteredCount = serverCount;
      // Only an unfiltered load sets the total shown by getTotalCount.
      if ("".equals(filter)) {
         this.totalCount = serverCount;
      }

      // The first reply after loadContacts starts counting from zero, and later replies add to
      // that count.
      if (this.loadedCount == -1) {
         this.loadedCount = 0;
      }

      Object[] ids = obj.keys();
      RapObject contactRequests = new RapObject(1, (byte)0);

      int i;
      for(i = 0; i < ids.length; ++i) {
         String communityName = (String)ids[i];
         CommunityDescriptor cd;
         if ((cd = getCommunityDirectory().findByName(communityName)) != null) {
            Object[] contacts = (Object[])obj.get(communityName);
            RapObject bucket = this.getOrCreateBucket("contacts", communityName);
            if (contacts != null) {
               // loadedCount is compared with filteredCount. For example, t=250 with buckets of 100
               // and 50 aliases gives 150 < 250, so requestContacts keeps fetching.
               this.loadedCount += contacts.length;

               for(int k = 0; k < contacts.length; ++k) {
                  String alias = (String)contacts[k];
                  // Only the contacts bucket is checked for an existing alias. A new placeholder's
                  // isFriend decides whether it is filed under contacts or others.
                  Contact loaded = (Contact)bucket.get(alias);
                  if (loaded == null) {
                     loaded = new Contact("Loading...", alias, cd.getId());
                     this.getOrCreateBucket(loaded.isFriend() ? "contacts" : "others", loaded.getGroupType()).put(loaded.getAlias(), loaded);
                     this.notifyContactAdded(loaded, false);
                  }
               }
            }
         }
      }

      // Builds {groupType: all aliases} from each non-empty contacts bucket, taking the group type
      // from its first contact, so details are asked for every stored contact and not only the new
      // ones.
      Enumeration mbIterator = this.store.keys("contacts");

      while(mbIterator.hasMoreElements()) {
         String mb;
         Vector aliases = new Vector();
         RapObject contactsList;
         if ((contactsList = (RapObject)mbIterator.nextElement()) != null) {
            Object[] keys = contactsList.keys();

            for(i = 0; i < keys.length; ++i) {
               aliases.addElement(keys[i]);
            }

            if (keys.length > 0) {
               Contact sample = (Contact)contactsList.get(keys[0]);
               if ((mb = sample.getGroupType()) != null) {
                  String[] arr = new String[aliases.size()];
                  aliases.copyInto(arr);
                  contactRequests.put(mb, arr);
               }
            }
         }
      }

      // With nothing to ask for, it skips the request and dispatches 11/0 straight away.
      if (contactRequests.keys().length > 0) {
         App.getInstance().getUploadController().postEvent(10014, 2, contactRequests, 1, 600000L);
      } else {
         App.getInstance().getConnection().dispatch(11, 0, null);
      }

   }

   /**
    * Each server contact first absorbs into a waiting placeholder from findContactByNumber, so
    * holders of that placeholder see the data. It is then copied into the matching bucket entry,
    * or added when absent.
    */
   private void handleContactsUpdated(RapObject ro) {
      Object[] list = ro.keys();

      for(int index = 0; index < list.length; ++index) {
         String type = (String)list[index];
         Object[] updated;
         if ((updated = (Object[])ro.get(type)) != null) {
            for(int i = 0; i < updated.length; ++i) {
               Contact fromServer = (Contact)updated[i];
               String key = fromServer.getAlias() + ":" + fromServer.getGroupType();
               Contact pending;
               if ((pending = (Contact)this.pendingContacts.get(key)) != null) {
                  pending.copyFrom(fromServer);
                  fromServer = pending;
                  this.pendingContacts.remove(key);
               }

               // The bucket is keyed by the reply's community key, while the placeholder lookup
               // used the contact's group type.
               String bucket = fromServer.isFriend() ? "contacts" : "others";
               RapObject bucketObj;
               if ((bucketObj = (RapObject)this.store.load(bucket, type, true)) == null) {
                  bucketObj = new RapObject(1, (byte)0);
                  this.store.store(bucket, type, bucketObj, true);
               }

               Contact existing;
               if ((existing = (Contact)bucketObj.get(fromServer.getAlias())) != null) {
                  existing.copyFrom(fromServer);
                  this.notifyContactChanged(existing, false);
               } else {
                  existing = fromServer;
                  bucketObj.put(existing.getAlias(), existing);
                  this.notifyContactAdded(existing, false);
               }

               // Contacts that are still pending are handed to the subclass after they are stored.
               if (existing.isPending()) {
                  this.onContactAdded(existing);
               }
            }
         }
      }

      App.getInstance().getConnection().dispatch(11, 0, null);
   }

   /**
    * Event 0 merges one identity, and event 2 replaces the whole identity set.
    */
   private void handleServiceEvent(int event, Object data) {
      switch (event) {
         case 0: {
            // The incoming contact is wrapped as an IdentityContact before it is merged or stored.
            Contact c = new IdentityContact((Contact)data);
            boolean refreshNeeded = false;
            // mergeContact returns true only when the identity is new, which triggers a full
            // reload with the empty filter.
            if (mergeContact(refreshNeeded, c)) {
               refreshNeeded = true;
            }

            if (refreshNeeded) {
               this.loadContacts("");
            }

            boolean flagTest = false;
            // A community 8 identity of kind 1 sets the shared status to 1, and the first such
            // identity also fires dispatch(21).
            if (8 == c.getCommunityId() && c.getKind() == 1) {
               flagTest = true;
               statusCode = c.getKind();
            }

            if (flagTest && !flagShown) {
               flagShown = true;
               App.getInstance().getConnection().dispatch(21, 0, null);
            }

            App.getInstance().getConnection().dispatch(11, 1, null);
            // Once the identity has arrived, isCommunityActive no longer reports its community.
            removeCommunity(c.getGroupType());
            return;
         }
         // Stored identities missing from the new list are removed together with their buckets,
         // and the rest are merged. For example, stored A and B with new B and C removes A,
         // updates B, adds C and reloads.
         case 2: {
            Contact[] newContacts = (Contact[])data;
            Enumeration enumeration = this.store.keys("identities");

            while(enumeration.hasMoreElements()) {
               Contact existing = (Contact)enumeration.nextElement();
               boolean found = false;

               for(int i = 0; i < newContacts.length; ++i) {
                  if (newContacts[i].equals(existing)) {
                     found = true;
                     break;
                  }
               }

               if (!found) {
                  this.removeIdentity(existing);
               }
            }

            boolean needRefresh = false;

            for(int j = 0; j < newContacts.length; ++j) {
               // needRefresh is passed along the loop, so once one new identity sets it, it stays
               // true.
               needRefresh = this.mergeContact(needRefresh, newContacts[j]);
            }

            if (needRefresh) {
               this.loadContacts("");
            }
            break;
         }
      }
   }

   /**
    * The lookup uses the incoming group type, while a new identity is stored under the name for
    * its community id. A found identity takes the new values and is reported as changed.
    */
   private boolean mergeContact(boolean needRefresh, Contact incoming) {
      Contact saved;
      if ((saved = (Contact)this.store.load("identities", incoming.getGroupType(), true)) == null) {
         CommunityDescriptor cd;
         if ((cd = CommunityManager.getCommunityById(incoming.getCommunityId())) != null) {
            // Stored under the name of the community given by the community id. Nothing is stored
            // when that id is unknown, yet a refresh is still requested.
            this.store.store("identities", cd.getName(), incoming, true);
            this.notifyContactAdded(incoming, true);
         }

         needRefresh = true;
      } else {
         saved.copyFrom(incoming);
         this.notifyContactChanged(saved, true);
      }

      return needRefresh;
   }

   /**
    * Posts 10001/4 in arrays of 100 with a 15000 ms timeout. For example, 250 contacts gives two
    * full arrays and one of 50, and an empty vector posts nothing.
    */
   public static void sendInBatches(Vector contacts) {
      int chunk = 100;
      int fullBatches = contacts.size() / chunk;
      int remaining = contacts.size() % chunk;

      int k;
      int m;
      for(k = 0; k < fullBatches; ++k) {
         Contact[] batch = new Contact[chunk];

         for(m = 0; m < chunk; ++m) {
            batch[m] = (Contact)contacts.elementAt(k * chunk + m);
         }

         App.getInstance().getUploadController().postEvent(10001, 4, batch, 1, 15000L);
      }

      if (remaining != 0) {
         Contact[] tail = new Contact[remaining];

         for(k = 0; k < remaining; ++k) {
            tail[k] = (Contact)contacts.elementAt(fullBatches * chunk + k);
         }

         App.getInstance().getUploadController().postEvent(10001, 4, tail, 1, 15000L);
      }

   }

   /**
    * Returns four parallel arrays aligned by index: aliases, group types, kinds and descriptions.
    * Callers post it even when it is empty.
    */
   private static Object packContacts(Vector data) {
      int size = data.size();
      String[] aliases = new String[size];
      String[] groups = new String[size];
      Byte[] kinds = new Byte[size];
      String[] descs = new String[size];

      for(int i = 0; i < size; ++i) {
         Contact cn = (Contact)data.elementAt(i);
         aliases[i] = cn.getAlias();
         groups[i] = cn.getGroupType();
         kinds[i] = new Byte(cn.getKind());
         descs[i] = cn.getDescription();
      }

      return new Object[]{aliases, groups, kinds, descs};
   }

   /**
    * Returns null when the bucket or the alias is absent.
    */
   private Contact getContactFrom(String id, String group, String bucket) {
      RapObject rapObject = (RapObject)this.store.load(bucket, group, true);
      Contact contact = null;
      if (rapObject != null) {
         contact = (Contact)rapObject.get(id);
      }

      return contact;
   }

   /**
    * Marks a known community as active without adding it twice, then posts 10002/31 with the name,
    * login and password even when the name is unknown.
    */
   public static void addCommunity(String communityName, String login, String password) {
      Object[] args = new Object[]{communityName, login, password};
      CommunityDescriptor communityDescriptor;
      if ((communityDescriptor = getCommunityDirectory().findByName(communityName)) != null && !activeCommunities.contains(communityDescriptor)) {
         activeCommunities.addElement(communityDescriptor);
      }

      App.getInstance().getUploadController().postEvent(10002, 31, args, 1, 600000L);
   }

   /**
    * Reached through the action chain joined in the constructor; "SetGlobalStatusMethod" is the
    * only name it handles, and other names throw.
    */
   public final Object invokeAction(String name, Object[] args) {
      if (name.equals("SetGlobalStatusMethod")) {
         this.setGlobalStatus((String)args[0]);
         return null;
      } else {
         throw new IllegalArgumentException(this.getClass().getName() + ".runObjMethod: no method of name " + name + " exists");
      }
   }

   /**
    * Sets the text on identities whose community has feature 3, whose kind is not 4 and that are
    * sendable, then posts them even when none matched.
    */
   private void setGlobalStatus(String textStatus) {
      Vector contacts = new Vector();
      Enumeration enumeration = this.store.keys("identities");

      while(enumeration.hasMoreElements()) {
         Contact contact = (Contact)enumeration.nextElement();
         int communityId = contact.getCommunityId();
         CommunityDescriptor cd = getCommunityDirectory().findById(communityId);
         if (cd.hasFeature(3) && contact.getKind() != 4 && contact.isSendable()) {
            contact.setDescription(textStatus);
            contacts.addElement(contact);
         }
      }

      App.getInstance().getUploadController().postEvent(10005, 1, packContacts(contacts), 1, 600000L);
   }

   protected abstract void onDataReceived(Object data);

   protected abstract void onReset();

   private void notifyContactAdded(Contact c, boolean identity) {
      Vector listeners = identity ? this.identityListeners : this.contactListeners;

      ContactListener listener;
      // The update clause runs after each assignment in the body, so every listener gets one
      // contactAdded call, in list order.
      for(Enumeration enumeration = listeners.elements(); enumeration.hasMoreElements(); listener.contactAdded(c)) {
         listener = (ContactListener)enumeration.nextElement();
      }

   }

   private void notifyContactChanged(Contact contact, boolean identity) {
      Vector vector = identity ? this.identityListeners : this.contactListeners;
      Enumeration enumeration = vector.elements();

      while(enumeration.hasMoreElements()) {
         ContactListener contactListener = (ContactListener)enumeration.nextElement();
         contactListener.contactUpdated(contact);
      }

   }

   /**
    * Unknown names leave the list unchanged.
    */
   private static void removeCommunity(String communityName) {
      CommunityDescriptor communityDescriptor;
      if ((communityDescriptor = getCommunityDirectory().findByName(communityName)) != null) {
         activeCommunities.removeElement(communityDescriptor);
      }

   }

   /**
    * Subclass hook for contacts that are still pending after handleContactsUpdated.
    */
   protected abstract void onContactAdded(Contact contact);

   /**
    * Only event 10001/3 for a known community yields an Update, and all other input returns null.
    * The id is the sum of the user and description hashes. The age is now minus the given time,
    * for example 10000 - 4000 = 6000.
    */
   public final Update[] fetchUpdates(int eventType, int subType, Object param) {
      Update[] updates = null;
      switch (eventType) {
         case 10001:
            if (subType == 3) {
               Object[] events = (Object[])param;
               String communityName = (String)events[0];
               String user = (String)events[1];
               String desc = (String)events[2];
               Long time = (Long)events[3];
               CommunityDescriptor communityDescriptor = getCommunityDirectory().findByName(communityName);
               if (communityDescriptor != null) {
                  ContactId contactId = new ContactId(communityName, user);
                  long feedTime = App.getInstance().getPlatform().currentTimeMillis() - time;
                  updates = new Update[]{new Update(eventType, user.hashCode() + desc.hashCode(), communityDescriptor.getId(), contactId, desc, feedTime)};
               }
            }
      }

      return updates;
   }

   /**
    * Looks in contacts first, then others.
    */
   private Contact findContact(String keyMailbox, String groupType) {
      Contact contact = null;
      contact = this.getContactFrom(keyMailbox, groupType, "contacts");
      if (contact == null) {
         contact = this.getContactFrom(keyMailbox, groupType, "others");
      }

      return contact;
   }

   /**
    * Lowest kind among the contact and the numbers linked by handleCommand 10001/5. For example,
    * own kind 3 with links of kind 1 and 2 gives 1. Each lookup may create a placeholder and post
    * a request.
    */
   public final byte resolveKind(Contact contact, boolean checkSubdeliveries) {
      byte s = contact.getKind();
      int nKeys = contact.dataSize();
      if (checkSubdeliveries && contact.getCommunityId() == 8 && nKeys > 0) {
         String[] sData = contact.getDataKeys();

         for(int i = 0; i < nKeys; ++i) {
            Contact contact1 = this.findContactByNumber(contact.getData(sData[i]), sData[i]);
            if (contact1.getKind() < s) {
               s = contact1.getKind();
            }
         }
      }

      return s;
   }

   /**
    * The user id of the contact whose kind resolveKind reports: with checkSubdeliveries, a
    * community 8 contact shows the linked number with the lowest kind.
    */
   public final String getDisplayValue(Contact contact, boolean checkSubdeliveries) {
      Contact shown = contact;
      if (checkSubdeliveries && contact.getCommunityId() == 8 && contact.dataSize() > 0) {
         String[] keys = contact.getDataKeys();

         for(int i = 0; i < contact.dataSize(); ++i) {
            Contact linked = this.findContactByNumber(contact.getData(keys[i]), keys[i]);
            // The strict comparison lets an earlier contact win ties, so the own contact is shown
            // when a link only equals its kind.
            if (linked.getKind() < shown.getKind()) {
               shown = linked;
            }
         }
      }

      return shown.getValue();
   }

   /**
    * Fetched from the App registry on every call, so it is not cached here.
    */
   private static CommunityManager getCommunityDirectory() {
      return (CommunityManager)App.getInstance().lookup("communities");
   }

}
