package unnamed;

/**
 * ChatHandler reads getGroupType as "wall", "groups" or a contact name.
 */
public interface ForwardItem {
   String getDisplayName();

   String getValue();

   String getGroupType();
}
