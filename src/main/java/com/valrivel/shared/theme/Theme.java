package com.valrivel.shared.theme;

import unnamed.Dictionary;
import unnamed.DictionaryFactory;
import unnamed.Resource;

/**
 * A theme identified by its name and css class. Every field is written to and read back from a
 * dictionary.
 */
public class Theme implements Resource
{
    /** A name for this theme. */
    public String name;

    /** A description for this theme. */
    public String description;

    /** The css class name for this theme. */
    private String cssClass;

    /** The primary color. */
    public int primaryColor;

    /** The accent color. */
    public int accentColor;

    /** The padding for this theme. */
    private int padding;

    /** The border width. */
    public int borderWidth;

    /** The version of this theme. */
    private int version;

    /** The icon for this theme. */
    public String icon;

    /**
     * Every field stays null or zero until fromDictionary fills it.
     */
    public Theme ()
    {
        super();
    }

    /** Creates a new theme based on the parameters. */
    public Theme(String name, int primaryColor, int accentColor, int padding,
        int borderWidth, int version)
    {
        // The description is set to the name, and the css class is "theme" followed by the name.
        // For the name "dark" the class is "themedark".
        this(name, name, "theme" + name, primaryColor, accentColor, padding,
            borderWidth, version);
    }

    /** Creates a new theme based on the parameters. */
    private Theme(String name, String description, String cssClass, int primaryColor,
        int accentColor, int padding, int borderWidth, int version)
    {
        this.name = name;
        this.description = description;
        this.cssClass = cssClass;
        this.primaryColor = primaryColor;
        this.accentColor = accentColor;
        this.padding = padding;
        this.borderWidth = borderWidth;
        this.version = version;
        this.icon = null;
    }

    public Dictionary toDictionary ()
    {
        Dictionary dictionary = DictionaryFactory.createForClass
            (Theme.class.getName());
        dictionary.put(keyName, name);
        dictionary.put(keyDescription, description);
        dictionary.put(keyCssClass, cssClass);
        // Colors and sizes are boxed as Integer. fromDictionary unboxes each one, so a dictionary
        // missing any of them throws NullPointerException when read.
        dictionary.put(keyPrimary, new Integer(primaryColor));
        dictionary.put(keyAccent, new Integer(accentColor));
        dictionary.put(keyPadding, new Integer(padding));
        dictionary.put(keyBorder, new Integer(borderWidth));
        dictionary.put(keyVersion, new Integer(version));
        dictionary.put(keyIcon, icon);
        return dictionary;
    }

    public void fromDictionary (Dictionary dictionary)
    {
        name = (String) dictionary.get(keyName);
        description = (String) dictionary.get(keyDescription);
        cssClass = (String) dictionary.get(keyCssClass);
        primaryColor = ((Integer) dictionary.get(keyPrimary)).intValue();
        accentColor = ((Integer) dictionary.get(keyAccent)).intValue();
        padding = ((Integer) dictionary.get(keyPadding)).intValue();
        borderWidth = ((Integer) dictionary.get(keyBorder)).intValue();
        version = ((Integer) dictionary.get(keyVersion)).intValue();
        icon = (String) dictionary.get(keyIcon);
    }

    /**
     * Only the name and css class are used for hashing and equality. Colors, padding, border,
     * version and icon are not compared.
     */
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((cssClass == null) ? 0 : cssClass.hashCode());
        return result;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Theme other = (Theme) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (cssClass == null) {
            if (other.cssClass != null)
                return false;
        } else if (!cssClass.equals(other.cssClass))
            return false;
        return true;
    }

    /**
     * These single-letter keys are the stored names. Renaming one makes dictionaries written
     * earlier read back as null or fail to unbox.
     */
    private static final Object keyName = "a";
    private static final Object keyDescription = "d";
    private static final Object keyCssClass = "s";
    private static final Object keyPrimary = "t";
    private static final Object keyAccent = "u";
    private static final Object keyPadding = "p";
    private static final Object keyBorder = "b";
    private static final Object keyVersion = "v";
    private static final Object keyIcon = "i";
}
