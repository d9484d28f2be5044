/**
 * Balance figures, one row per world.
 */
public final class GameBalance {
   /**
    * Columns 0..2: the endless mode's gap between arrivals in ms for GameState.level 0..2; 3..7
    * unused; 8..16: the weights of guest types 0..8.
    */
   public static final int[][] worlds = {
      {14000, 12000, 10000, 0, 0, 0, 0, 0, 20, 20, 15, 15, 10, 10, 6, 4, 4}
   };
}
