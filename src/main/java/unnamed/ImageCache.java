/*
 * Keeps two in-memory caches backed by a ByteStore. One maps image URLs to CachedImage entries,
 * and the other maps partition names to tables of key/value pairs. Partitions are read lazily from
 * the store on first access, and image entries are read back in init and resume. pause and close
 * write every persistent image, every partition and an index of partition names, then empty both
 * maps. getImage returns a size match when one is cached; otherwise it loads local and jar images
 * itself or through the task queue, or posts a request event for any other URL. The reply comes
 * back through handleCommand, which stores the bytes and dispatches a loaded or failed event.
 */
package unnamed;

import com.valrivel.client.system.cache.CacheableItem;
import com.valrivel.client.system.cache.CachedImage;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ImageCache implements CacheStore {
   /**
    * Maps URL to CachedImage, and also holds alias entries made by linkAliases.
    */
   private final Hashtable images;
   /**
    * Maps partition name to a Hashtable of that partition's entries. Prefixed and unprefixed names
    * live side by side here.
    */
   private final Hashtable partitions;
   private final ByteStore store;
   private final EventBus eventSink;
   private UserSettings userSettings;
   private String partitionPrefix;
   /**
    * Static and shared by every instance, so the most recently constructed cache decides it. The
    * no-argument constructor sets it to null.
    */
   private static Platform timeSource;
   public static long cacheTimeoutMs = 30000L;
   private final UploadController requestQueue;
   private final ResourceProvider settings;
   private final TimerScheduler taskQueue;

   public ImageCache() {
      this.images = new Hashtable();
      this.partitions = new Hashtable();
      this.store = null;
      this.eventSink = null;
      timeSource = null;
      this.requestQueue = null;
      this.settings = null;
      this.taskQueue = null;
   }

   public ImageCache(ByteStore store, EventBus eventSink, UploadController requestQueue, Platform timeSource, ResourceProvider settings, TimerScheduler taskQueue) {
      this.images = new Hashtable();
      this.partitions = new Hashtable();
      this.store = store;
      this.eventSink = eventSink;
      ImageCache.timeSource = timeSource;
      this.requestQueue = requestQueue;
      this.settings = settings;
      this.taskQueue = taskQueue;
   }

   public final void setPartitionPrefix(String prefix) {
      this.partitionPrefix = prefix;
   }

   /**
    * With prefixed set, the partition name becomes partitionPrefix + "_" + partition, for example
    * "u1" and "avatars" give "u1_avatars". A partition missing from memory is read from the store
    * once; loadPartition always leaves a table behind, so later misses do not hit the store again.
    * A null partition or key gives null.
    */
   public final Object load(String partition, String key, boolean prefixed) {
      Object value = null;
      if(partition != null && key != null) {
         if(prefixed) {
            partition = this.prefixKey(partition);
         }

         Hashtable entries;
         if((entries = (Hashtable)this.partitions.get(partition)) == null) {
            this.loadPartition(partition);
            entries = (Hashtable)this.partitions.get(partition);
         }

         if(entries != null) {
            value = entries.get(key);
         }
      }

      return value;
   }

   /**
    * Writes only to memory, and the value reaches the store at the next pause or close. Hashtable
    * throws NullPointerException for a null key or value.
    */
   public final void store(String partition, String key, Object value, boolean prefixed) {
      if(prefixed) {
         partition = this.prefixKey(partition);
      }

      Hashtable entries;
      if((entries = (Hashtable)this.partitions.get(partition)) == null) {
         entries = new Hashtable();
         this.partitions.put(partition, entries);
      }

      entries.put(key, value);
   }

   /**
    * Tries the name as given, then the prefixed name, and loads the prefixed one from the store if
    * neither is in memory. The enumeration yields the partition's values, and it is empty when no
    * partition exists.
    */
   public final Enumeration keys(String partition) {
      Hashtable entries;
      if((entries = (Hashtable)this.partitions.get(partition)) == null) {
         String prefixed = this.prefixKey(partition);
         if((entries = (Hashtable)this.partitions.get(prefixed)) == null) {
            this.loadPartition(prefixed);
            entries = (Hashtable)this.partitions.get(prefixed);
         }
      }

      if(entries != null) {
         return entries.elements();
      }

      return new Hashtable().elements();
   }

   // Links the two images to each other as aliases
   public final void linkAliases(String url, String aliasUrl, int unused) {
      CachedImage image;
      if((image = this.findImage(url)) == null) {
         image = this.createImage(url, 1);
         this.putImage(url, image);
      }

      image.setAlias(aliasUrl);
      CachedImage alias;
      if((alias = this.findImage(aliasUrl)) == null) {
         alias = this.createImage(aliasUrl, 1);
         this.putImage(aliasUrl, alias);
      }

      alias.setAlias(url);
   }

   public final NativeImage getImage(String url, int width, int height, String extra, int type) {
      return this.getImage(url, width, height, true, extra, type, false);
   }

   /**
    * The first lookup asks for an exact size. A load starts only when nothing matches and the
    * entry is not fresh. With fallback set, a final lookup may return a near-size image, even
    * while a load is still pending.
    */
   public final NativeImage getImage(String url, int width, int height, boolean fallback, String extra, int type, boolean synchronous) {
      if(url == null) {
         return null;
      } else {
         CachedImage image;
         if((image = this.findImage(url)) == null) {
            image = this.createImage(url, type);
            this.putImage(url, image);
         }

         NativeImage result = image.findExactImage(width, height, fallback);
         if(result == null && !image.isFresh()) {
            // local files and jar resources load directly or on the task queue, anything else is requested
            if(url.startsWith("file:///")) {
               if(synchronous) {
                  result = image.loadImage(width, height, fallback);
               } else {
                  ImageLoadTask task = new ImageLoadTask(this, image, width, height, fallback, this.eventSink);
                  this.taskQueue.schedule(task);
               }
            } else if(url.startsWith("jar:///")) {
               // A jar resource also loads inline for the -1 by -1 size or for width 1.
               if(width == -1 && height == -1 || width == 1 || synchronous) {
                  result = image.loadImage(width, height, fallback);
               } else {
                  ImageLoadTask task = new ImageLoadTask(this, image, width, height, fallback, this.eventSink);
                  this.taskQueue.schedule(task);
               }
            } else {
               // The entry is touched before the request goes out. The request event is 10004 with
               // action 1, carrying URL, width, height and extra, and its answer arrives in
               // handleCommand.
               image.touch(true);
               Object[] request = new Object[]{url, new Integer(width), new Integer(height), extra};
               this.requestQueue.postEvent(10004, 1, request, 0, 10000L);
            }
         }

         if(result == null && fallback) {
            result = image.findImage(width, height, true, true);
         }

         return result;
      }
   }

   public final void setUserSettings(UserSettings userSettings) {
      this.userSettings = userSettings;
      // Gives the settings a back-reference, so they read and write through this cache.
      userSettings.store = this;
   }

   /**
    * Both the plain and the prefixed name are dropped from each target chosen.
    */
   public final void removePartition(String partition, boolean fromMemory, boolean fromStore) {
      String prefixed = this.prefixKey(partition);
      if(fromMemory) {
         this.partitions.remove(partition);
         this.partitions.remove(prefixed);
      }

      if(fromStore) {
         this.store.remove(partition);
         this.store.remove(prefixed);
      }

   }

   /**
    * Deletes every partition listed in the stored index from the store and from memory. It returns
    * at once when no index has been stored.
    */
   public final void clearAllPartitions() {
      byte[] data;
      if((data = this.store.load("partitions")) == null) {
         return;
      }

      Enumeration names = ((RapObject)new RapCodec(data, false).readObject(null)).getVector().elements();

      while(names.hasMoreElements()) {
         String name = (String)names.nextElement();
         this.store.remove(name);
         this.partitions.remove(name);
      }

   }

   public final UserSettings getUserSettings() {
      return this.userSettings;
   }

   public final void handleCommand(int command, int action, Object data) {
      switch(command) {
      case 2:
         switch(action) {
         // Keeps each entry but lets it release its image data.
         case 0: {
            Enumeration items = this.images.elements();

            while(items.hasMoreElements()) {
               ((CacheableItem)items.nextElement()).releaseImages();
            }

            System.gc();
            return;
         }
         // Clears every entry's images and then forgets all entries, so later requests start from
         // new entries.
         case 1: {
            Enumeration items = this.images.elements();

            while(items.hasMoreElements()) {
               ((CacheableItem)items.nextElement()).clearImages();
            }

            this.images.clear();
            System.gc();
            return;
         }
         case 2:
            return;
         case 3:
            this.store.remove("X1r9q4");
            break;
         default:
            break;
         }

         return;
      case 7:
         // Only a queued message with code 10004 and action 0 is handled. It dispatches event 1
         // with action 1, the same event a failed load sends.
         if(action == 0 && ((QueuedMessage)data).code == 10004) {
            this.eventSink.dispatch(1, 1, ((QueuedMessage)data).payload);
            return;
         }
         break;
      case 10004: {
         Object[] args = (Object[])data;
         switch(action) {
         // args holds URL, requested width and height, Base64 image data, and original width and
         // height. Any exception, including a URL with no cached entry, falls through to the
         // failure dispatch below.
         case 2:
            try {
               String url = (String)args[0];
               Integer width = (Integer)args[1];
               Integer height = (Integer)args[2];
               String encoded = (String)args[3];
               Integer originalWidth = (Integer)args[4];
               Integer originalHeight = (Integer)args[5];
               byte[] bytes = Base64.decode(encoded.getBytes());
               CachedImage image = this.findImage(url);
               NativeImage decoded = MediaFactory.getInstance().decodeImage(bytes, bytes.length);
               image.putImage(width.intValue(), height.intValue(), bytes, originalWidth.intValue(), originalHeight.intValue());
               Object[] loaded = new Object[2];
               loaded[0] = url;
               loaded[1] = decoded;
               // Event 1 with action 0 carries the URL and the decoded image, and event 5 follows
               // it.
               this.eventSink.dispatch(1, 0, loaded);
               this.eventSink.dispatch(5, 5, null);
               return;
            } catch (Exception e) {
               break;
            }
         case 3:
            break;
         default:
            return;
         }

         // Reached on action 3 or after an exception in action 2, and it sends the URL with event
         // 1, action 1.
         this.eventSink.dispatch(1, 1, args[0]);
         break;
      }
      default:
         break;
      }

   }

   private void putImage(String url, CachedImage entry) {
      this.images.put(url, entry);
   }

   public final CachedImage findImage(String url) {
      return (CachedImage)this.images.get(url);
   }

   public final void close() {
      this.saveStore();
   }

   public final void pause() {
      this.saveStore();
   }

   public final void resume() {
      this.loadStored();
   }

   /**
    * Registration is skipped when there is no event sink, as with the no-argument constructor.
    * Stored data is loaded either way.
    */
   public final void init() {
      if(this.eventSink != null) {
         this.eventSink.register(this, 2);
         this.eventSink.register(this, 10004, 2);
         this.eventSink.register(this, 10004, 3);
         this.eventSink.register(this, 7);
      }

      this.loadStored();
   }

   private void loadStored() {
      byte[] data;
      // Without a partition index, the stored images are not read either.
      if((data = this.store.load("partitions")) == null) {
         return;
      }

      Enumeration names = ((RapObject)new RapCodec(data, false).readObject(null)).getVector().elements();

      while(names.hasMoreElements()) {
         this.loadPartition((String)names.nextElement());
      }

      byte[] imageData = this.store.load("X1r9q4");

      try {
         RapCodec codec = new RapCodec(imageData, false);
         // The images record holds a count followed by that many image dictionaries, as written by
         // saveStore.
         int count = codec.readInt();

         for(int i = 0; i < count; ++i) {
            CachedImage image = new CachedImage((RapObject)codec.readObject(null), this.settings, timeSource);
            String url = image.getUrl();
            this.images.put(url, image);
         }
      } catch (Exception e) {
         // A damaged record is deleted. Images read before the error stay in memory.
         this.store.remove("X1r9q4");
      }

   }

   private void loadPartition(String name) {
      // The empty table goes in before reading, so a missing or damaged record still leaves the
      // partition present and empty.
      Hashtable entries = new Hashtable();
      this.partitions.put(name, entries);

      try {
         byte[] data;
         if((data = this.store.load(name)) != null) {
            RapCodec codec = new RapCodec(data, false);
            // The layout is a count followed by that many key strings, each with its object.
            int count = codec.readInt();

            for(int i = 0; i < count; ++i) {
               entries.put(codec.readString(), codec.readObject(null));
            }
         }
      } catch (Exception e) {
         this.store.remove(name);
      }

   }

   // Images, then every partition, then the partition index are written through one codec
   private void saveStore() {
      RapCodec codec = new RapCodec(null, true);
      int count = 0;
      Enumeration items = this.images.elements();

      while(items.hasMoreElements()) {
         if(((CacheableItem)items.nextElement()).isPersistent()) {
            ++count;
         }
      }

      codec.writeInt(count);
      Enumeration persisted = this.images.elements();

      while(persisted.hasMoreElements()) {
         CacheableItem item = (CacheableItem)persisted.nextElement();
         if(item.isPersistent()) {
            codec.writeObject(item.toDictionary(), null);
         }
      }

      this.store.remove("X1r9q4");
      this.store.save("X1r9q4", codec.toBytes());
      // Memory is emptied after saving, so only persistent images come back on resume.
      this.images.clear();
      Vector names = new Vector();
      Enumeration keys = this.partitions.keys();

      while(keys.hasMoreElements()) {
         String name = (String)keys.nextElement();
         names.addElement(name);
         this.savePartition(codec, name);
         this.partitions.remove(name);
      }

      // The index lists every partition that was in memory, including those with nothing
      // serializable.
      this.partitions.clear();
      RapObject index;
      (index = new RapObject(0, (byte)0)).payload = names;
      codec.writeObject(index, null);
      this.store.remove("partitions");
      this.store.save("partitions", codec.toBytes());
   }

   private void savePartition(RapCodec codec, String name) {
      Hashtable entries;
      if((entries = (Hashtable)this.partitions.get(name)) == null) {
         return;
      }

      // Values that RapCodec cannot serialize are skipped, and the count written covers only the
      // written pairs.
      int count = 0;
      Enumeration values = entries.elements();

      while(values.hasMoreElements()) {
         if(RapCodec.isSerializable(values.nextElement())) {
            ++count;
         }
      }

      codec.writeInt(count);
      Enumeration keys = entries.keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         Object value;
         if(RapCodec.isSerializable(value = entries.get(key))) {
            codec.writeString(key);
            codec.writeObject(value, null);
         }
      }

      this.store.remove(name);
      this.store.save(name, codec.toBytes());
   }

   private CachedImage createImage(String url, int type) {
      return new CachedImage(url, type, this.settings, timeSource);
   }

   public final String toString() {
      StringBuffer buffer;
      (buffer = new StringBuffer()).append("Cached Image count = ");
      buffer.append(this.images.size());
      buffer.append("; cache partition count = ");
      buffer.append(this.partitions.size());
      Enumeration items = this.images.elements();

      while(items.hasMoreElements()) {
         buffer.append("\n");
         buffer.append(items.nextElement());
      }

      Enumeration entries = this.partitions.elements();

      while(entries.hasMoreElements()) {
         buffer.append("\n");
         buffer.append(entries.nextElement());
      }

      return buffer.toString();
   }

   public static int getSchemeType(String url) {
      if(url.startsWith("jar:///")) {
         return 1;
      } else {
         return url.startsWith("file:///")?2:0;
      }
   }

   /**
    * True for an item whose type is 0 and priority is not 2. Otherwise it is true only when free
    * memory exceeds style value (0, 35).
    */
   public static boolean needsRefresh(CacheableItem item) {
      boolean refresh = false;
      ResourceProvider styles = App.getInstance().getStyles();
      if(item.getPriority() != 2 && item.getType() == 0) {
         refresh = true;
      } else if(timeSource.getFreeMemory() > styles.getInt(0, 35)) {
         refresh = true;
      }

      return refresh;
   }

   private String prefixKey(String key) {
      return this.partitionPrefix + "_" + key;
   }

   /**
    * Looks at memory only, under the plain name first and then the prefixed name. It returns true
    * only when the key was present.
    */
   public final boolean remove(String partition, String key) {
      Hashtable entries;
      if((entries = (Hashtable)this.partitions.get(partition)) == null) {
         entries = (Hashtable)this.partitions.get(this.prefixKey(partition));
      }

      return entries != null && entries.remove(key) != null;
   }
}
