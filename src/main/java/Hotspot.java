/**
 * A tap rectangle with a state: kind -1 inactive, 0 an action (a button code or a table colour),
 * 1 the index of a guest in line.
 */
public final class Hotspot {
   public int x;
   public int y;
   public int width;
   public int height;
   /**
    * A new hotspot is inactive until setState gives it a kind.
    */
   public int kind = -1;
   public int value = -1;

   public static final Hotspot create(int x, int y, int width, int height) {
      Hotspot h = new Hotspot();
      h.x = x;
      h.y = y;
      h.width = width;
      h.height = height;
      return h;
   }

   public static final void setState(Hotspot h, int kind, int value) {
      h.kind = kind;
      h.value = value;
   }

   public final boolean contains(int px, int py) {
      // Right and bottom edges are exclusive: with x 10 and width 20, px 30 misses.
      return kind != -1 && px >= x && py >= y && px < x + width && py < y + height;
   }
}
