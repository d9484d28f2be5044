import java.util.Vector;

/**
 * The hotspot arrays that taps are tried against, in three groups.
 */
public final class SpriteGroup {
   private static final Vector[] groups = {new Vector(), new Vector(), new Vector()};
   /**
    * A group is skipped from begin() until end(), so a half-built group is never tried.
    */
   private static final boolean[] open = new boolean[3];

   /**
    * Empties a group and closes it to taps.
    */
   public static final void begin(int group) {
      groups[group].removeAllElements();
      open[group] = false;
   }

   /**
    * Keeps the array itself, so elements replaced later are seen.
    */
   public static final void addHotspots(int group, Hotspot[] hotspots) {
      groups[group].addElement(hotspots);
   }

   public static final void end(int group) {
      open[group] = true;
   }

   /**
    * The active hotspot under a point, or null.
    */
   public static final Hotspot hotspotAt(int x, int y) {
      // Groups are tried 0, 1, 2 and arrays in the order they were added. The first match wins, so
      // earlier ones cover later ones where they overlap.
      for (int g = 0; g < groups.length; g++) {
         for (int a = 0; open[g] && a < groups[g].size(); a++) {
            Hotspot[] hotspots = (Hotspot[]) groups[g].elementAt(a);
            for (int i = 0; i < hotspots.length; i++) {
               // Empty array slots are skipped.
               if (hotspots[i] != null && hotspots[i].contains(x, y)) {
                  return hotspots[i];
               }
            }
         }
      }
      return null;
   }
}
