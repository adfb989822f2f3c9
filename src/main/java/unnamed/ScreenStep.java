package unnamed;

/**
 * Solid block of one color placed at y. When hidden, paint draws nothing.
 */
public final class ScreenStep extends Component
{
    private int color;
    private boolean hidden;
    public int x;
    public int y;
    
    public ScreenStep(int color, int y, boolean hidden)
    {
        this.color = color;
        x = -100;
        this.y = y;
        this.hidden = hidden;
        setPosition(new SizedLayout(-100, y));
    }
    
    public final void paint(GraphicsContext g, int width, int height)
    {
        if (!hidden)
        {
            g.setColor(color);
            g.fillRect(0, 0, width, height);
        }
    }
    
    /**
     * All commands are ignored.
     */
    public final void handleCommand(int commandType, int commandId, Object data)
    {
    }
}
