/*
 * Receiver of MethodProviderChain objects, plus a readiness flag.
 */
package unnamed;

public interface Sink {
   void accept(MethodProviderChain chain);

   boolean isReady();
}
