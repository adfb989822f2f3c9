/*
 * Full-width text label that uses resource color 51 for the background and 50 for the text.
 */
package unnamed;

public final class HeaderLabel extends TextItem {

  public HeaderLabel(String label) {
    super(label, -100);
    normalBackground = Resources.getColor(51);
    textColor = Resources.getColor(50);
  }

  
}
