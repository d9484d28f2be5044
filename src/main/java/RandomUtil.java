import java.util.Random;

public final class RandomUtil {
   private static final Random random = new Random();

   /**
    * Uniform integer in [min, max).
    */
   public static final int range(int min, int max) {
      // max must exceed min; nextInt throws on a zero or negative span.
      return min + random.nextInt(max - min);
   }
}
