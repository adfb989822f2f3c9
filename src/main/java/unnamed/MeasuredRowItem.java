/*
 * A layout whose height, on each resize, is the ContactListItem's row height for that width.
 */
package unnamed;

final class MeasuredRowItem extends ItemLayout {
 private final ContactListItem source;
 
 public MeasuredRowItem(ContactListItem _source) {
  super(-100, 0);
  source = _source;
 }
 
 public final void onResize(int width) {
  height = source.getRowHeight(width);
 }
}
