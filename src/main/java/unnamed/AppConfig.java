/*
 * Loads the application's bundled configuration when constructed and serves it by numeric index.
 * The constructor decodes the "/rsrc" resource with RapCodec. When its leading flag is true it
 * fills a constant table and an image path table, and then, whether or not the flag was set, it
 * picks one row of variant values for the platform worked out from the user agent. The getters
 * read strings from the constants (type 2), the chosen variant row (type 0) or its companion row
 * (type 3), and derive ints, booleans, fonts and images from them. A second resource, "/app.ser",
 * is parsed on demand into one cached table that getResource looks names up in.
 */
package unnamed;

import com.valrivel.client.framework.gadget.GadgetDescriptor;

import java.io.IOException;

/**
 * The lifecycle callbacks of ResourceProvider have empty bodies here, so loaded state is kept
 * across pause, resume and close.
 */
public final class AppConfig implements ResourceProvider
{
    /**
     * Returned as is by getGadgetDescriptors, so every instance and caller shares this one array.
     */
    private static final GadgetDescriptor[] gadgets = {
        new GadgetDescriptor("MainGadget", true, false, "", 0,
            "How to Chat",
            "With Palaver you can chat with friends from your different IM services as well as " +
                "those on Palaver.\n" +
                "\n" +
                "To start a chat with a friend, click \"Friend Chat\" on home screen > click the " +
                "friend you want to chat with > select \"chat\" > start typing > press \"Apply\".\n" +
                "\n" +
                "To chat as part of a private or public group, click \"Group Chat\" on home screen > " +
                "click the group you want to chat with > start typing > press \"Apply\". Scroll left " +
                "or right from Groups screen to switch between groups you created (\"My Own\") and " +
                "groups others created which you are a member of (\"Others\").\n" +
                "\n" +
                "The \"Public\" tab allows you to see and search through all Palaver public groups. " +
                "You don't need to be a member of a public group to view its chat history but you " +
                "will need to join the group to be able to post. To join a public group press " +
                "\"Options\" from within the public group you want to join > select \"Join Group\" " +
                "> press \"Yes\" when asked to confirm the action.\n" +
                "\n" +
                "Palaver supports multiple chat sessions at the same time. After starting the first " +
                "chat simply press \"Back\" on chat screen and start another chat with somebody " +
                "else. The name of the friend you are chatting with will appear at the top of the " +
                "chat screen.\n" +
                "\n" +
                "Note: The exclamation symbol (!) at the top of the screen means you have new " +
                "messages. To read these press \"Options\" > select \"Read new Message\".\n" +
                "\n" +
                "You can also share photos, videos and give gifts as part of a chat by pressing " +
                "\"Options\" on the chat screen."
        ),
        new GadgetDescriptor("GroupsGadget", false, false, "", 0,
            "Creating a private group",
            "Palaver allows you to create a group with other Palaver friends and chat privately " +
                "whether they're online or offline. Members of a group can also share photos, " +
                "videos and give each other gifts.\n" +
                "\n" +
                "To create a new private group click \"Group Chat\" on home screen > press " +
                "\"Options\" > select \"Create Group\" > type the name of your new group > press " +
                "\"Apply\" > click those friends you want to add as a member of your group > " +
                "press \"OK\". Your new private group will then appear in the list of groups " +
                "displayed in the \"My Own\" tab on Groups screen.\n" +
                "\n" +
                "When your friends create a new private group and include you in their group, " +
                "you will see that group name in the \"Others\" tab on Groups screen."
        ),
        new GadgetDescriptor("RiverGadget", false, false, "", 0,
            "Check updates",
            "To see the latest messages, wall postings, and status updates from all your social " +
                "network and IM friends in a single list click \"Check Updates\" on home screen. " +
                "Scroll left or right to view separately just \"updates\", \"messages\" or " +
                "\"news\" feeds."
        ),
        new GadgetDescriptor("FeedGadget", true, false, "", 1048576, null, null),
        new GadgetDescriptor("GiftGadget", false, false, "", 0,
            "Giving gifts",
            "You can give gifts to that special someone on Palaver, whether you're chatting or " +
                "browsing their wall. To give a gift during a chat conversation press " +
                "\"Options\" on chat screen > select \"Send gift\" > click a gift from gift " +
                "menu > select \"send gift\"."
        ),
        new GadgetDescriptor("WallModule", false, false, "", 0,
            "Sharing your mobile wall",
            "Your Mobile Wall is a cool place where you and your friends can post messages, " +
                "photos, videos and gifts. If you add the Palaver Mobile Wall application in " +
                "Facebook, your Facebook friends can see your mobile wall in your Facebook " +
                "profile and post messages, photos and gifts that you can see on your phone.\n" +
                "\n" +
                "To check out your Palaver mobile wall click \"View Wall\" on home screen and " +
                "simply scroll up and down your wall to read messages or view media. To write or " +
                "post on your wall press \"Options\" > select \"Post text\", \"Post media\" or " +
                "\"Post gift\"."
        ),
        new GadgetDescriptor("PhotoGadget", false, false, "", 1048576,
            "Sharing photos",
            "To view and share photos from your mobile phone click \"Share Media\" on home " +
                "screen > scroll left or right to choose photos from the phone or a social " +
                "network such as facebook or flickr > click a photo albumn > click a photo > " +
                "press \"Options\" > select \"Share\" > click those friends you want to share a " +
                "photo with > press \"OK\" > press \"Apply\".\n" +
                "\n" +
                "To share photos as part of a chat conversation press \"Options\" > select " +
                "\"Send media\" > scroll left or right to choose photos from the phone or a " +
                "social network such as facebook or flickr > click a photo albumn > click a " +
                "photo > press \"Apply\"."
        ),
        new GadgetDescriptor("VideoModule", true, false, "1.0", 0,
            "Watching and sharing YouTube videos",
            "To check out the hottest videos from your phone click \"Share Media\" on home " +
                "screen > scroll left or right until you arrive on \"youtube\" tab > click on a " +
                "category such as \"Most Viewed\" or \"Top Rated\" > click on a video > select " +
                "\"play video\".\n" +
                "\n" +
                "To share a video, click on the video > select \"share video\" > click those " +
                "friends you want to share the video with > press \"OK\" > press \"Apply\"."
        ),
        new GadgetDescriptor("help", false, true, "1.0", 0, null, null)
    };

    /**
     * A one-slot cache filled by getResource. It is an array so that the final field can still be
     * filled after construction.
     */
    private final RapObject[] objectTables = new RapObject[1];

    /**
     * Supplies the descriptor and system properties, and ends the application when the config read
     * fails.
     */
    private final Platform environment;
    private final String userAgent;
    /**
     * Holds 105 strings read from the resource and served as type 2. It stays null when the
     * leading flag is false, so any type 2 lookup then throws NullPointerException.
     */
    private String[] constants;
    private String[] imageUrls;

    // Config row selected for the detected platform, and its companion row
    private Object[] variants;
    private Object[] secondaryVariants;
    /**
     * Set by setStore. loadImage dereferences it for any non-negative index, so setStore must be
     * called before the first image request.
     */
    private CacheStore imageLoader;
    /**
     * Set from detectPlatform even when no row of that name exists and the "default" row is used
     * instead.
     */
    private String platformName;

    public AppConfig(String userAgent, Platform environment)
    {
        this.environment = environment;
        this.userAgent = userAgent;
        try
        {
            byte[] bytes = RapCodec.readByteArray(getClass().getResourceAsStream("/rsrc"), -1);
            RapCodec codec = new RapCodec(bytes, false);
            // Blocks are read in the fixed order they are stored in: the flag, 105 constants, 7
            // skipped records, 43 image paths, a counted string list and then the variant rows.
            // Reading any block out of order would misalign every value after it.
            if (codec.readBoolean())
            {
                readConstants(codec);
                skipEntries(codec);
                readImageUrls(codec);
                skipList(codec);
            }
            // Runs even when the flag is false, because the variant rows follow the flag directly
            // in that case.
            readVariants(codec, this.userAgent);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // A failed read ends the application as well as leaving this object partly
            // filled.
            this.environment.exit();
        }
        // Loads the object table eagerly
        getResource("communities");
    }

    public final String findString(String key)
    {
        // Reads the application descriptor (JAD) properties, not the loaded config tables.
        return environment.getJadProperty(key);
    }

    public final String getStringById(int index)
    {
        // The system property name comes from entry 5 of the selected variant row. A null entry
        // there gives null without querying the platform.
        String globalKey;
        if ((globalKey = getValue(0, 5)) == null)
        {
            return null;
        }
        return environment.getSystemProperty(globalKey);
    }

    public final String getStringAt(int index)
    {
        // Type 2 is the constant table.
        return getValue(2, index);
    }

    public final String getValue(int type, int index)
    {
        // Indexes are not range-checked, so an index past the table throws
        // ArrayIndexOutOfBoundsException. A variant row entry that is not a String throws
        // ClassCastException, and any type other than 0, 2 or 3 gives null.
        switch (type)
        {
            case 0:
                return (String)variants[index];
            case 2:
                return constants[index];
            case 3:
                return (String)secondaryVariants[index];
            default:
                return null;
        }
    }

    public final int getInt(int type, int index)
    {
        int result = 0;
        String value;
        if ((value = getValue(type, index)) != null)
        {
            // A "0x" prefix means hex, so "0x1F" gives 31 and a bare "0x" leaves the result at 0.
            // Any other text is parsed as decimal, so "42" gives 42, and malformed text throws
            // NumberFormatException.
            if (value.startsWith("0x"))
            {
                String hex;
                if ((hex = value.substring(2)).length() > 0)
                {
                    result = Integer.parseInt(hex, 16);
                }
            }
            else
            {
                result = Integer.parseInt(value);
            }
            return result;
        }
        else
        {
            // A null entry raises an exception instead of falling back to a default, unlike
            // getBoolean.
            throw new NullPointerException("trying to retrieve an int from config with a null key");
        }
    }

    public final boolean getBoolean(int type, int index)
    {
        // Only the exact lowercase text "true" counts. Null, "TRUE" and "1" all give false.
        if ("true".equals(getValue(type, index)))
        {
            return true;
        }
        return false;
    }

    public final Object getGadgetDescriptors()
    {
        // Typed as Object, so callers must cast the result back to GadgetDescriptor[].
        return gadgets;
    }

    public final NativeImage getImageById(int index)
    {
        // Passes -1 as the tile, which getImage forwards as the height. Because the width is also
        // -1, loadImage picks mode 2.
        return getImage(index, -1, true);
    }

    public final NativeImage getImage(int index, int tile, boolean bold)
    {
        // Width is fixed at -1, tile is passed on as the height, bold as useDims, and no cache
        // group is requested.
        return loadImage(index, -1, tile, bold, false);
    }

    public final NativeImage loadImage(int index, int width, int height, boolean useDims, boolean cacheGroup)
    {
        // A negative index returns null without touching the store or the path table.
        if (index > -1)
        {
            // Mode 2 is used only when both width and height are -1. Any other dimension, such as
            // a width of 32 with a height of -1, selects mode 0.
            int mode = width == -1 && height == -1 ? 2 : 0;
            // The path comes from the table built by readImageUrls, and the image is always
            // requested as PNG.
            return imageLoader.getImage(imageUrls[index], width, height, useDims, "PNG", mode, cacheGroup);
        }
        return null;
    }

    private void readImageUrls(RapCodec codec)
    {
        // The count is fixed rather than read from the stream, so the resource must hold exactly
        // 43 entries here.
        imageUrls = new String[43];
        for (int i = 0; i < 43; i++)
        {
            // A byte block comes before each path and is read only to move past it.
            codec.readBytes();
            imageUrls[i] = new StringBuffer().append("jar:///").append(codec.readString()).toString();
        }
    }

    private void readConstants(RapCodec codec)
    {
        // The count is fixed, so a type 2 index passed to getValue must be between 0 and 104.
        constants = new String[105];
        for (int i = 0; i < 105; i++)
        {
            constants[i] = codec.readString();
        }
    }

    private static void skipEntries(RapCodec codec)
    {
        // Seven records of two ints and a string are read and discarded, only to keep the stream
        // aligned.
        for (int i = 0; i < 7; i++)
        {
            codec.readInt();
            codec.readInt();
            codec.readString();
        }
    }

    private static void skipList(RapCodec codec)
    {
        // Unlike the fixed blocks, this list stores its own count. A count of 0 or less reads
        // nothing.
        int count = codec.readInt();
        for (int i = 0; i < count; i++)
        {
            codec.readString();
        }
    }

    private void readVariants(RapCodec codec, String agent)
    {
        // The platform is set before any row is read, so getPlatformName reports it even when no
        // row matches.
        String platform = detectPlatform(agent);
        platformName = platform;
        int count = codec.readInt();
        Object[] defaultEntry = null;
        Object[] defaultSecondary = null;
        // Each row is a pair: a variant array whose element 0 is its name, followed by its
        // companion array.
        for (int i = 0; i < count; i++)
        {
            Object[] variantEntry = (Object[])codec.readObject(null);
            Object[] secondaryEntry = (Object[])codec.readObject(null);
            String name;
            // Not an else chain, so when the detected platform is itself "default" the same row is
            // both the fallback and the selection.
            if ((name = (String)variantEntry[0]).equals("default"))
            {
                defaultEntry = variantEntry;
                defaultSecondary = secondaryEntry;
            }
            // If several rows share the platform name, the last one read is kept.
            if (name.equals(platform))
            {
                variants = variantEntry;
                secondaryVariants = secondaryEntry;
            }
        }
        // With no row of the platform's name the "default" row and its companion are used; both
        // stay null if the file has no "default" row.
        if (variants == null)
        {
            variants = defaultEntry;
            secondaryVariants = defaultSecondary;
        }
    }

    public final String getPlatformName()
    {
        return platformName;
    }

    private String detectPlatform(String agent)
    {
        // A null agent skips every check and gives "default".
        String platform = "default";
        if (agent != null)
        {
            if (agent.startsWith("Nokia"))
            {
                // For this vendor prefix two system properties decide the result. With no
                // network-access property, or with the free-RAM property present, the first label
                // is chosen. Only a network-access property without the free-RAM property gives
                // the other label.
                if (environment.getSystemProperty("com.nokia.network.access") == null)
                {
                    platform = "Series60";
                }
                else if (environment.getSystemProperty("com.nokia.memoryramfree") != null)
                {
                    platform = "Series60";
                }
                else
                {
                    platform = "Series40";
                }
            }
            else if (agent.startsWith("SonyEricsson"))
            {
                platform = "SonyEricsson";
            }
            else if (agent.startsWith("RIM"))
            {
                platform = "BlackBerry";
            }
            else if (agent.startsWith("JBed"))
            {
                platform = "WinEsmertec";
            }
            else if (agent.indexOf("Motorola") >= 0 && agent.indexOf("UIQ") >= 0)
            {
                platform = "MotoUIQ";
            }
            else if (agent.equals("j2me"))
            {
                // For the bare agent "j2me", the platform is inferred from which optional classes
                // load. A class that is missing leaves the name unchanged.
                try
                {
                    Class.forName("com.motorola.extensions.ScalableJPGImage");
                    platform = "MotorolaOS";
                }
                catch (ClassNotFoundException ex)
                {
                }
                // The second probe runs only when the first found nothing, so the first class wins
                // if both are present.
                if (platform.equals("default"))
                {
                    try
                    {
                        Class.forName("com.motorola.pim.DateUtil");
                        platform = "MotorolaLinux";
                    }
                    catch (ClassNotFoundException ex)
                    {
                    }
                }
            }
            String secondary;
            // Only an agent still mapped to "default" may be replaced by the descriptor property,
            // and only when the agent was non-null.
            if (platform.equals("default") && environment != null && (secondary = environment.getJadProperty("Secondary-Platform-Id")) != null)
            {
                platform = secondary;
            }
        }
        return platform;
    }

    public final int getIntById(int index)
    {
        return getInt(2, index);
    }

    public final void setStore(CacheStore loader)
    {
        // Replaces any earlier store. Images already returned are not reloaded.
        imageLoader = loader;
    }

    /**
     * The lifecycle callbacks from here on leave the config tables, the cached object table and
     * the store untouched.
     */
    public final void close()
    {
    }

    public final void pause()
    {
    }

    public final void resume()
    {
    }

    public final void init()
    {
    }

    public final NativeImage getResourceImage(String path)
    {
        // The path is made absolute by prefixing "/", so "icons/x.png" loads "/icons/x.png". The
        // load goes through the shared MediaFactory and not the store.
        return MediaFactory.getInstance().loadImageResource(new StringBuffer().append("/").append(path).toString());
    }

    public final Transferrable getResource(String name)
    {
        RapObject table;
        // The file is parsed once and then served from the cache. After a failed load the slot
        // stays null, so the next call reads the file again and the lookup gives null.
        if ((table = objectTables[0]) == null)
        {
            try
            {
                byte[] bytes = RapCodec.readByteArray(getClass().getResourceAsStream("/app.ser"), -1);
                // The whole file decodes to one table object, and every name is looked up in that
                // table.
                table = (RapObject)new RapCodec(bytes, false).readObject(null);
                objectTables[0] = table;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // A stored value that is not Transferrable throws ClassCastException at this cast.
        return table == null ? null : (Transferrable)table.get(name);
    }

    public final TextMeasurer getFontById(int index)
    {
        // Reads three consecutive companion-row entries as face, style and size, so index 4 uses
        // entries 4, 5 and 6. Each entry may be written in hex, as getInt accepts.
        int face = getInt(3, index);
        int style = getInt(3, index + 1);
        int size = getInt(3, index + 2);
        return MediaFactory.getInstance().createFont(face, style, size);
    }
}
