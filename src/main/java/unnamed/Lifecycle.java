package unnamed;

/**
 * Hooks to start, close, pause and resume a service or module.
 */
public interface Lifecycle {
   void init();

   void close();

   void pause();

   void resume();
}
