/*
 * Fills its layout area with one colour under a full-width, fixed-height layout, and ignores all
 * commands.
 */
package unnamed;

/**
 * Solid block of one color, of the given height. When hidden, paint draws nothing.
 */
public final class Spacer extends Component
{
    private int color;
    private boolean hidden;
    public int width;
    public int height;
    
    public Spacer(int color, int height, boolean hidden)
    {
        this.color = color;
        width = -100;
        this.height = height;
        this.hidden = hidden;
        setPosition(new SizedLayout(-100, height));
    }
    
    public final void paint(GraphicsContext g, int width, int height)
    {
        // A hidden spacer still takes up its height in the layout.
        if (!hidden)
        {
            g.setColor(color);
            g.fillRect(0, 0, width, height);
        }
    }
    
    public final void handleCommand(int commandType, int commandId, Object data)
    {
    }
}
