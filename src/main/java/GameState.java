import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * Game-wide state shared by the screens: mode, progress, upgrades and the tap areas.
 */
public final class GameState {
   /** 0 scripted levels, 1 endless. */
   public static int mode;
   public static int world = 1;
   public static int level = 1;
   public static int spriteBase;
   /** A group in line is picked and the tables show where it fits. */
   public static boolean guestPicked;

   /**
    * Indexed by the four constants below. RestaurantMidlet replaces the array with zeros for each
    * new game.
    */
   public static int[] upgradeLevels = new int[4];
   public static final int cookUpgrade = 0;
   public static final int serviceUpgrade = 1;
   public static final int patienceUpgrade = 2;
   public static final int reachUpgrade = 3;

   /** Tables 0..5 and buttons 6..11. */
   public static Hotspot[] hotspots;
   /** The first six guests in line. */
   public static Hotspot[] guestHotspots;
   /** Ready icons at the counter, slots 4..9. */
   public static Hotspot[] readyHotspots;

   public static final int buttonGroup = 0;
   public static final int readyGroup = 1;
   public static final int guestGroup = 2;

   public static final void playSound(int id) {
      try {
         // The pitch rises with the id: id 0 is note 72, played for 120 ms at volume 60. A failing
         // tone is ignored and the game goes on.
         Manager.playTone(72 + id, 120, 60);
      } catch (MediaException e) {
      }
   }

   public static final int widthOf(Animation animation) {
      return animation.frameWidth;
   }

   public static final int heightOf(Animation animation) {
      return animation.frameHeight;
   }
}
