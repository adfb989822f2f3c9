package unnamed;

import com.valrivel.client.system.updates.Update;
import com.valrivel.shared.communities.CommunityDescriptor;
import com.valrivel.shared.feed.FeedEntry;

import java.util.Vector;

/**
 * Keeps the list of feed entries and turns feed data into updates.
 */
public final class FeedUpdateHandler implements UpdateSource, Lifecycle, CommandHandler
{
    /** 
     * vector of feed News Items
     */
    private final Vector entries;

    /** connection used for MsgUi commands */
    private final EventBus eventDispatcher;
    
    public FeedUpdateHandler()
    {
        // create vector of News Items
        entries = new Vector();
        
        // Registration happens at construction, so feed data reaches every instance from that
        // point on.
        eventDispatcher = App.getInstance().getConnection();
        
        // register handler to receive Feed updates
        eventDispatcher.register(this, 10000);
    }
    
    /**
     * Returns the live vector, not a copy, so callers see every later change.
     */
    public final Vector getEntries()
    {
        return entries;
    }
    
    public final void handleCommand(int cmd, int ord, Object data)
    {
        switch (cmd)
        {
            case 2:
                switch (ord)
                {
                    case 0:
                        // keep only the first five entries
                        synchronized (this)
                        {
                            // Walking from the end keeps the indices valid while removing. For
                            // example, 8 entries lose indices 7, 6 and 5, leaving 0 to 4. Five or
                            // fewer entries are left unchanged.
                            for (int i = entries.size() - 1; i > 4; i--)
                            {
                                entries.removeElementAt(i);
                            }
                        }
                        break;
                        
                    case 1:
                        entries.removeAllElements();
                        break;
                }
            break;
            
            case 10000:
                // Feed data must be a RapObject, or the cast throws.
                RapObject feed = (RapObject)data;
                
                // get list of news items
                Vector news = feed.getVector();            
                
                // iterate through existng feed entries
                int i = 0;
                // Any existing entry whose group matches an incoming entry is dropped. After a
                // removal, i stays put because the next entry has shifted into its slot.
                while (i < entries.size())
                {
                    FeedEntry fe = (FeedEntry)entries.elementAt(i);
                    boolean found = false;
                    
                    // iterate through new dump of feed entries, removing any matches
                    for (int j = 0; j < news.size(); j++)
                    {
                        FeedEntry update = (FeedEntry)news.elementAt(j);
                        
                        if (TextUtils.equalsSafe(update.group, fe.group))
                        {
                            entries.removeElementAt(i);
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                    {
                        i++;
                    }
                }
                
                // add new dump of feed entries in to list
                entries.ensureCapacity(entries.size() + news.size());
                
                for (int k = 0; k <  news.size(); k++)
                {
                    FeedEntry entry = (FeedEntry)news.elementAt(k);
                    
                    // Only entries without a key are stored. The list stays newest first: a new
                    // entry goes before the first entry with an older time, and after existing
                    // entries with the same time. For example, times [50, 30] plus 40 become [50,
                    // 40, 30].
                    if (entry.key == null)
                    {
                        // insert entry in correct place
                        long time = entry.lastModified.longValue();
                        boolean inserted = false;
                        
                        for (int j = 0; j < entries.size(); j++)
                        {
                            if (time > ((FeedEntry)entries.elementAt(j)).lastModified.longValue())
                            {
                                entries.insertElementAt(entry, j);
                                inserted = true;
                                break;
                            }
                        }
                        if (!inserted)
                        {
                            entries.addElement(entry);
                        }
                    }
                }
                
                // announce the number of received feed entries
                App.getInstance().getConnection().dispatchWithPriority(9, 
                        3, new Integer(news.size()), 10);
            break;
        }
    }

    public final void close()
    {
        // ignore
    }

    public final void pause()
    {
        // ignore
    }

    public final void resume()
    {
        // ignore
    }

    public final void init()
    {
        // notify feed updates
        ((UpdateRegistry)App.getInstance().lookup("updates")).registerHandler(10000, this);
    }

    /**
     * Builds one update per news item. The filter must be a RapObject.
     */
    public final Update[] fetchUpdates(int type, int groupKey, Object filter)
    {
        // pick out news items
        Vector news = ((RapObject)filter).getVector();
        
        // iterate through feed news items, building an update for each
        Update[] result = new Update[news.size()];
        
        for (int i = 0; i < news.size(); i++)
        {
            // get community manager to discover groups membership
            CommunityManager cm = (CommunityManager)App.getInstance().lookup("communities");     
            
            // default community for feed items
            int grp = cm.findById(8).getId();        
            
            // get announcement entry
            FeedEntry entry = (FeedEntry)news.elementAt(i);
            
            // get key and, if present, find related community
            String key = entry.key;
            
            if (null != key)
            {
                // A key of the form "name:rest" selects the community named before the first
                // colon. With no colon, or a colon at index 0, the default is kept.
                int cln = key.indexOf(':');
                
                if (cln > 0)
                {
                    CommunityDescriptor group = cm.findByName(key.substring(0, cln));
                    
                    if (null != group)
                    {
                        // change group because has been specified in feed post
                        grp = group.getId();
                    }
                }
            }
            // The id comes from the title hash, so items with equal titles get equal ids. The
            // title must be non-null.
            result[i] = new Update(type, entry.title.hashCode(),
                              entry.source,
                              entry.icon, 
                              grp, 
                              entry,
                              entry.title,
                              entry.lastModified.longValue());
        }

        return result;
    }
}
