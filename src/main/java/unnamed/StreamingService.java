package unnamed;

/**
 * Platform service that tells whether media streaming is available; PhotoGadget gets it from
 * Platform.getService.
 */
public interface StreamingService {
   boolean isAvailable();
}
