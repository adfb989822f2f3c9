/*
 * Full-width layout that asks its GroupItem for the height on every call, ignoring the stored
 * height and the width argument.
 */
package unnamed;

final class DynamicHeightLayout extends ItemLayout {
  private final GroupItem owner;

  public DynamicHeightLayout(GroupItem owner, int height) {
    super(-100, height);
    this.owner = owner;
  }

  public final int getHeight(int width) {
    return owner.computeRowHeight();
  }
}
