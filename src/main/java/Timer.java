import javax.microedition.lcdui.Graphics;

/**
 * The stage clock: level time and the stage's upgrade events.
 */
public final class Timer {
   /** Upgrade events still to come; RestaurantScreen.handleEvent counts it down. */
   public static int eventCount;
   /** Upgrade events per stage: drinks, add table, podium, reach and cook. */
   private static final int[][] stageEvents = {{}, {570360129}, {570360126}, {570360127}, {570360128, 570360130}};
   private static int[] events = {};
   private static int duration;
   private static int elapsed;
   private static int sinceEvent;

   /**
    * Clears the event list as well, so tick posts nothing until setStage is called again.
    */
   public static final void reset() {
      elapsed = 0;
      sinceEvent = 0;
      events = new int[0];
      eventCount = 0;
   }

   /**
    * A stage past the table has no upgrade events.
    */
   public static final void setStage(int stage) {
      // The stage must not be negative; only the upper end of the table is checked.
      events = stage < stageEvents.length ? stageEvents[stage] : new int[0];
      eventCount = events.length;
   }

   /**
    * Time between two upgrade deliveries in ms.
    */
   public static final void setDuration(int ms) {
      duration = ms;
   }

   public static final void tick(int delta) {
      elapsed += delta;
      sinceEvent += delta;
      if (eventCount > 0 && sinceEvent >= duration && !EventQueue.busy) {
         // Takes events in order as eventCount is counted down: with two events it posts index 0,
         // then index 1. Until the count drops, the same event is posted again every duration.
         EventQueue.post(events[events.length - eventCount]);
         // Resets only after a post, so a busy queue delays delivery to its first free frame.
         sinceEvent = 0;
      }
   }

   /**
    * Draws the level time as m:ss.
    */
   public static final void draw(Graphics g) {
      int seconds = elapsed / 1000;
      // Pads seconds to two digits: 65000 ms gives "1:05".
      RestaurantScreen.font.drawString(g, new StringBuffer().append(seconds / 60).append(seconds % 60 < 10 ? ":0" : ":").append(seconds % 60).toString(), Screen.width - 30, 2, 0);
   }
}
