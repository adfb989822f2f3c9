package unnamed;

/**
 * Hooks for a full refresh, showing, hiding and cache clearing.
 */
public interface Refreshable {
   void refreshAll();

   void onShow();

   void onHide();

   void clearCache();
}
