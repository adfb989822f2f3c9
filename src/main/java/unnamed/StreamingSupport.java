/*
 * Asks the MIDP media Manager whether the device can stream. It keeps the content types whose name
 * contains '3', then returns true as soon as one of them lists rtsp or rtp among its protocols, in
 * any letter case.
 */
package unnamed;

import javax.microedition.media.Manager;

public final class StreamingSupport implements StreamingService {
   public final boolean isAvailable() {
      String[] types;
      if ((types = Manager.getSupportedContentTypes(null)) != null) {
         // Collect the content types whose name contains the character '3'.
         String[] candidates = new String[types.length];

         for(int i = 0; i < types.length; ++i) {
            if (types[i] != null) {
               for(int j = 0; j < types[i].length(); ++j) {
                  if ('3' == types[i].charAt(j)) {
                     candidates[i] = types[i];
                     break;
                  }
               }
            }
         }

         // Streaming is available if one of them is offered over RTSP or RTP.
         for(int i = 0; i < candidates.length; ++i) {
            String[] protocols;
            if (candidates[i] != null && (protocols = Manager.getSupportedProtocols(candidates[i])) != null) {
               for(int j = 0; j < protocols.length; ++j) {
                  protocols[j] = protocols[j].toLowerCase();
                  if ("rtsp".equals(protocols[j]) || "rtp".equals(protocols[j])) {
                     return true;
                  }
               }
            }
         }
      }

      return false;
   }
}
