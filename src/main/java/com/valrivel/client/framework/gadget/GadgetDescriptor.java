package com.valrivel.client.framework.gadget;

/**
 * Describes one gadget: its id (also its name), whether it is built at startup, whether it is
 * dropped after use, its version (an int, 0x100000 for 1.0) and its help title and text. A gadget
 * is available once the clock is past startTime, which no descriptor sets, so at once.
 */
public final class GadgetDescriptor {
    public final String id;
    public final String name;
    public final boolean enabledByDefault;
    public final boolean disposable;
    public final int version;
    public long startTime;
    public final String title;
    public final String description;

    public GadgetDescriptor(String id, boolean enabledByDefault, boolean disposable, String versionName, int version,
            String title, String description) {
        this.id = id;
        this.name = id;
        this.enabledByDefault = enabledByDefault;
        this.disposable = disposable;
        this.version = version;
        this.title = title;
        this.description = description;
    }
}
