package unnamed;

/**
 * ChatHandler reads getGroupType as "wall", "groups" or a contact name.
 */
public interface ForwardItem {
   String getName2();

   String getValue();

   String getGroupType();
}
