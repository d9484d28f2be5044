import java.util.Vector;

/**
 * Game events, handed on one a frame.
 */
public final class EventQueue {
   /** Events are waiting. */
   public static boolean busy;
   private static final Vector events = new Vector();

   public static final void post(int code) {
      events.addElement(new Integer(code));
      busy = true;
   }

   /**
    * The oldest waiting code, -1 if none.
    */
   public static final int peekCode() {
      return events.isEmpty() ? -1 : ((Integer) events.elementAt(0)).intValue();
   }

   /**
    * Hands the oldest event on: the upgrade codes go to RestaurantScreen.handleEvent, others are
    * dropped.
    */
   public static final void dispatch() {
      int code = peekCode();
      // Only one event is handed on per call, so a burst is spread over several frames.
      if (code != -1) {
         events.removeElementAt(0);
         // busy stays true until the last event is taken.
         busy = !events.isEmpty();
         if (code >= 570360126 && code <= 570360130) {
            RestaurantScreen.handleEvent(code);
         }
      }
   }
}
