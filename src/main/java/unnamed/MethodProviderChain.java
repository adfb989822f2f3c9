/*
 * Resolves a named action by trying each handler in the order it was added and returning the first
 * result; a handler signals that it does not know the name by throwing IllegalArgumentException,
 * and an empty chain throws at once.
 */
package unnamed;

import java.util.Vector;

public final class MethodProviderChain implements ActionHandler
{
    private Vector providers;

    public MethodProviderChain()
    {
        providers = new Vector();
    }
    
    public final void addProvider(ActionHandler provider)
    {
        // Equal handlers are stored once, so none is asked twice per call.
        if (providers.indexOf(provider) == -1)
        {
            providers.addElement(provider);
        }
    }
    
    public final void removeProvider(ActionHandler provider)
    {
        providers.removeElement(provider);
    }
    
    public final Object invokeAction(String methodName, Object[] args)
    {
        for (int i = 0; i < providers.size(); i++)
        {
            ActionHandler mp = (ActionHandler)providers.elementAt(i);
            
            try
            {
                // A null result still ends the search; only IllegalArgumentException moves on,
                // other exceptions propagate.
                return mp.invokeAction(methodName, args);
            }
            catch (IllegalArgumentException afe)
            {
                // method not found, so try next in list
            }
        }
        
        throw new IllegalArgumentException("runObjMethod: couldn't find provider for method - " + methodName);
    }
}
