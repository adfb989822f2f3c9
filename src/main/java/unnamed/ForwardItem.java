package unnamed;

/**
 * ChatHandler reads getGroupType as "wall", "groups" or a community name.
 */
public interface ForwardItem {
   String getDisplayName();

   String getValue();

   String getGroupType();
}
