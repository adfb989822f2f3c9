/*
 * Draws a named image resource centered in its area, loading it on each paint and falling back to
 * style image 10; when neither exists, nothing is drawn. It ignores commands and never reports a
 * focused child.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IconItem extends Component {
  
  private String iconName;
  private int iconId;

  public IconItem(String name, int id) {
    this.iconName = name;
    this.iconId = id;
    App.getInstance();
  }

  public final void paint(GraphicsContext g, int width, int height) {
    NativeImage image = MediaFactory.getInstance().loadImageResource(iconName);
    if (image == null) {
      image = App.getInstance().getStyles().getImageById(10);
    }
    if (image != null) {
      g.drawImage(image, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
  }

  public final void handleCommand(int family, int command, Object data) {
  }

  public final boolean hasFocusedChild() {
    return false;
  }
  
}
