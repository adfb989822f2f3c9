/*
 * Bridges the platform canvas to the application's event bus. Key presses become type-4 events
 * carrying a mapped key code and a repeat flag. Size changes become priority (5,7) events with
 * width and height, and a paint outside a flush reports the size and dispatches (5,5). The
 * flushing flag tells the two reasons for a paint call apart.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Full-screen canvas that forwards key, paint and size events to the event bus.
 */
public final class MidletCanvas extends GameCanvas
{
    /**
     * Must be set before any key arrives, because sendKey maps each code through it.
     */
    private IntMapper keyListener;
    private int lastKey;
    private long lastKeyTime;
    private boolean shown = false;
    private boolean flushing;
    
    public MidletCanvas()
    {
        super(false);
        App.getInstance();
        (this).setFullScreenMode(true);
        lastKeyTime = (App.getInstance()).getPlatform().currentTimeMillis();
    }
    
    public final void setKeyListener(IntMapper mapper)
    {
        keyListener = mapper;
    }
    
    public final Graphics getGraphics()
    {
        return super.getGraphics();
    }
    
    /**
     * Where the platform flushes by calling paint, as MicroEmulator does, paint then shows the
     * buffer instead of asking for a new frame.
     */
    public final void flushGraphics()
    {
        flushing = true;
        try
        {
            super.flushGraphics();
        }
        finally
        {
            flushing = false;
        }
    }

    public final void paint(Graphics g)
    {
        if (flushing)
        {
            super.paint(g);
            return;
        }
        // Nothing is drawn on this path; the size is resent and (5,5) goes out on the bus.
        sizeChanged((this).getWidth(), (this).getHeight());
        (App.getInstance()).getConnection().dispatch(5, 5, null);
    }
    
    protected final void keyPressed(int keyCode)
    {
        long currentTime;
        // a second press of the same key within 500 ms counts as a repeat
        boolean isKeyRepeat = ((currentTime = System.currentTimeMillis()) - lastKeyTime < 500) && keyCode == lastKey;
        // With key 50 pressed at 1000 ms and again at 1300 ms, the second press is a repeat; a
        // different key at 1400 ms is not.
        lastKey = keyCode;
        sendKey(keyCode, isKeyRepeat);
        lastKeyTime = currentTime;
    }
    
    protected final void keyRepeated(int keyCode)
    {
        sendKey(keyCode, true);
    }
    
    private void sendKey(int keyCode, boolean repeated)
    {
        (App.getInstance()).getConnection().dispatch(4, keyListener.map(keyCode), repeated ? Boolean.TRUE : Boolean.FALSE);
    }
    
    protected final void sizeChanged(int w, int h)
    {
        (App.getInstance()).getConnection().dispatchWithPriority(5, 7, new int[]
        {
            w, h
        }, 10);
        super.sizeChanged(w, h);
    }
    
    protected final void hideNotify()
    {
        shown = false;
        super.hideNotify();
    }
    
    protected final void showNotify()
    {
        shown = true;
        super.showNotify();
    }
    
    public final boolean isShown()
    {
        // Style flag (0,20) makes visibility follow the flag kept by showNotify and hideNotify,
        // instead of the platform's own answer.
        if (!App.getInstance().getStyles().getBoolean(0, 20))
        {
            return super.isShown();
        }
        return shown;
    }
}
