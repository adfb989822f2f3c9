/*
 * Periodic memory check that forces garbage collection every gcInterval runs, and again when free
 * memory reaches the warning level. It then dispatches (2,1) on the connection at the critical
 * level, or (2,0) at the warning level.
 */
package unnamed;

public final class MemoryWatch extends TimedAction
{
    private final int usedThreshold;
    private final int highUsed;
    private final long period;
    private final int gcInterval;
    private final int criticalLevel;
    private final int warnLevel;
    private int counter;
    
    public MemoryWatch(ResourceProvider p)
    {
        super(-1, null, (short) 2);
        usedThreshold = p.getInt(0, 29);
        highUsed = p.getInt(0, 30);
        period = p.getInt(0, 31);
        gcInterval = p.getInt(0, 32);
        criticalLevel = p.getInt(0, 33);
        warnLevel = p.getInt(0, 34);
        p.getInt(0, 35);
    }
    
    public final long getPeriod()
    {
        return period;
    }
    
    public final void runAction()
    {
        counter++;
        Platform platform = App.getInstance().getPlatform();
        if (counter >= gcInterval)
        {
            // The counter restarts after each forced collection, so with gcInterval 3 every third
            // run collects.
            counter = 0;
            System.gc();
        }
        long free = platform.getFreeMemory();
        long used;
        // Nothing is checked or dispatched while used memory stays at or below usedThreshold.
        if ((used = platform.getUsedMemory()) > usedThreshold)
        {
            // Use beyond highUsed is charged against free memory: with highUsed 800, used 900 and
            // free 300, free counts as 200.
            if (used > highUsed)free -= used - highUsed;
            if (used > usedThreshold)
            {
                if (free <= warnLevel)
                {
                    System.gc();
                    free = platform.getFreeMemory();
                    if (used > highUsed)free -= used - highUsed;
                }
            }
            if (free <= criticalLevel)
            {
                App.getInstance().getConnection().dispatch(2, 1, null);
                return;
            }
            if (free <= warnLevel)App.getInstance().getConnection().dispatch(2, 0, null);
        }
    }
}
