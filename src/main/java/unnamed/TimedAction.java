/*
 * TimerTask carrying a kind, a data object and a timer index. run calls runAction: kind 0
 * dispatches the Event in data on the connection with its priority, kind 1 calls the app's timer
 * handler, and any other kind does nothing. equals and hashCode both use data, kind and
 * timerIndex, so equal tasks hash alike.
 */
package unnamed;

import java.util.TimerTask;

public class TimedAction extends TimerTask {
   public final int kind;
   private final short timerIndex;
   /**
    * Public and mutable, and part of equals and hashCode. Changing it while the task sits in a
    * hash-based collection changes its hash.
    */
   public Object data;

   public TimedAction(int kind, Object data, short timerIndex) {
      this.kind = kind;
      this.data = data;
      this.timerIndex = timerIndex;
   }

   public void runAction() {
      App app = App.getInstance();
      switch(this.kind) {
      case 0:
         // Kind 0 requires data to be an Event, or the cast throws ClassCastException.
         Event event = (Event)this.data;
         app.getConnection().dispatchWithPriority(event.type, event.subtype, event.data, event.priority);
         return;
      case 1:
         if (app != null) {
            app.handleTimer();
         }
         break;
      default:
         break;
      }

   }

   public final int getTimerIndex() {
      return this.timerIndex;
   }

   public final void run() {
      try {
         this.runAction();
      } catch (RuntimeException e) {
         throw e;
      } catch (Error e) {
         throw e;
      }
   }

   public final int hashCode() {
      // Uses the same fields as equals. For example, null data, kind 1 and timerIndex 0 give
      // (31*31+1)*31 = 29822.
      return ((31 + (this.data == null ? 0 : this.data.hashCode())) * 31 + this.kind) * 31 + this.timerIndex;
   }

   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other == null) {
         return false;
      } else if (this.getClass() != other.getClass()) {
         return false;
      } else {
         TimedAction action = (TimedAction)other;
         if (this.data == null) {
            if (action.data != null) {
               return false;
            }
         } else if (!this.data.equals(action.data)) {
            return false;
         }

         if (this.kind != action.kind) {
            return false;
         } else if (this.timerIndex != action.timerIndex) {
            return false;
         } else {
            return true;
         }
      }
   }
}
