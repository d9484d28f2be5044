/**
 * A group of guests as data: its type, size, member looks and place in line.
 */
public class Guest {
   /** Guest type 0..8: 6 comes as four with a baby, 7 and 8 as two. */
   public int type;
   protected int count;
   /** One look (a frame of the guest sprite) per member; null: the looks come from the type. */
   protected int[] looks;
   protected int groupId;
   protected int x;
   /** The feet. */
   protected int y;

   public Guest(int type, int count, int[] group, int id) {
      this.type = type;
      this.count = count;
      // The array is kept as given, not copied.
      this.looks = group;
      this.groupId = id;
   }

   public final void moveTo(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public final int x() {
      return x;
   }

   /**
    * Left of its 20 x 40 tap area.
    */
   public final int spotX() {
      // x is the group's centre, so the area spans x-10..x+10 and y-40..y above the feet.
      return x - 10;
   }

   public final int spotY() {
      return y - 40;
   }

   public final int groupId() {
      return groupId;
   }
}
