import javax.microedition.lcdui.Graphics;

/**
 * A dining table (kind 0, id 4..9) with its chairs and group, or a station: 1 order wheel, 2
 * pick-up label, 3 dish tray, 4 drink station, 5 mop, 6 babychair, 7 podium.
 */
public final class Table {
   /** A table's hotspot value and sprite variant, by slot. */
   public static final int[] tableColors = {14696512, 4235328, 4219104, 14729280, 10764480, 4243648};

   /** Chair offsets from the table's centre, dx, dy pairs. */
   public int[] chairs;
   private final int kind;
   private final int id;
   private int x;
   /** A dining table's top, a station's centre. */
   private int y;
   private SeatedGuest guest;
   private boolean dishes;
   private boolean mess;
   /** Its group has been served, so it leaves dishes. */
   private boolean served;
   /** The size of the group picked in line; 0 when none. */
   private int orderSize;
   private Animation tableAnim;
   private Animation chairAnim;

   /**
    * A dining table with chairs for the given number of seats, left and right of it.
    */
   public Table(int kind, int seats, int id) {
      this.kind = kind;
      this.id = id;
      tableAnim = new Animation();
      // Ids 4..9 use sprite variants 0..5.
      tableAnim.load(GameState.spriteBase + 20, id - 4);
      chairAnim = new Animation();
      chairAnim.load(GameState.spriteBase + 19, 0);
      chairs = new int[seats * 2];
      for (int i = 0; i < seats; i++) {
         // Seats alternate left and right at 26 px, all at dy 0: four seats give -26, 26, -26, 26.
         chairs[i * 2] = i % 2 == 0 ? -26 : 26;
      }
   }

   /**
    * A station at x, y.
    */
   public Table(int kind, int id, int x, int y) {
      // A station has no sprites, so its height() is 0.
      this.kind = kind;
      this.id = id;
      this.x = x;
      this.y = y;
   }

   /**
    * The width of a table's column: the table sprite's frame width.
    */
   public static final int slotWidth() {
      // Every slot is as wide as variant 0's frame.
      Animation table = new Animation();
      table.load(GameState.spriteBase + 20, 0);
      return GameState.widthOf(table);
   }

   public final void setLayout(int[] chairs) {
      this.chairs = chairs;
   }

   public final void setPosition(int centerX, int top) {
      x = centerX;
      y = top;
   }

   public final int centerX() {
      return x;
   }

   public final int centerY() {
      // A dining table keeps its top, so its centre is half its height lower; a station keeps its
      // centre.
      return kind == 0 ? y + (height() >> 1) : y;
   }

   public final int top() {
      return y;
   }

   /**
    * The table and a row of chairs above and below it.
    */
   public final int height() {
      // For example, a 30 px table with 12 px chairs is 54 px high.
      return tableAnim == null ? 0 : GameState.heightOf(tableAnim) + (GameState.heightOf(chairAnim) << 1);
   }

   public final int id() {
      return id;
   }

   public final SeatedGuest guest() {
      return guest;
   }

   public final void update(int delta) {
      tableAnim.update(delta);
   }

   /**
    * Chairs, table, dishes, mess, and while a group is picked a mark where it fits.
    */
   public final void draw(Graphics g) {
      // An odd last value, as in the {-1} empty layout, draws no chair.
      for (int i = 0; i + 1 < chairs.length; i += 2) {
         chairAnim.draw(g, x + chairs[i], centerY() + chairs[i + 1]);
      }

      tableAnim.draw(g, x, centerY());
      if (dishes) {
         g.setColor(16777215);
         g.fillRect(x - 8, centerY() - 4, 16, 8);
      }

      if (mess) {
         g.setColor(8413248);
         g.fillArc(x + 6, y + height() - 10, 18, 8, 0, 360);
      }

      if (GameState.guestPicked && isFree()) {
         g.setColor(16777215);
         // The outline covers the chair rows too.
         g.drawRect(x - (GameState.widthOf(tableAnim) >> 1), y, GameState.widthOf(tableAnim), height());
      }
   }

   /**
    * The seated group.
    */
   public final void drawForeground(Graphics g) {
      if (guest != null) {
         guest.draw(g);
      }
   }

   /**
    * Forgets the picked group.
    */
   public final void refresh() {
      orderSize = 0;
   }

   public final void showOrder(int size, int type) {
      // A group larger than the seat count makes the table not free.
      orderSize = size;
   }

   public final boolean isFree() {
      // chairs.length >> 1 is the seat count. With orderSize 0, any clean empty dining table is
      // free; a station never is.
      return kind == 0 && guest == null && !dishes && !mess && chairs.length >> 1 >= orderSize;
   }

   public final void assignGuest(SeatedGuest g) {
      guest = g;
      // served starts false, so a group that leaves unserved leaves no dishes.
      served = false;
   }

   public final void markDirty() {
      mess = true;
   }

   public final boolean isAlerting() {
      // True for a mess on the table or for a group that made one.
      return mess || guest != null && guest.state() == 10;
   }

   public final boolean isReady() {
      return !dishes && !mess;
   }

   /**
    * What the waitress does at the table: cleans with the mop, gives a babychair, or takes the
    * next step of the group's service; with no group she takes the dishes.
    */
   public final void advance() {
      // One action per visit, in priority order: mop, then babychair, then the service step.
      if (InputHandler.isHeld(7) && isAlerting()) {
         mess = false;
         if (guest != null && guest.state() == 10) {
            guest.changeState(6);
         }
         InputHandler.drop(7);
      } else if (InputHandler.isHeld(8) && guest != null && guest.type == 6 && !guest.isSatisfied()) {
         guest.satisfied = true;
         guest.refresh();
         InputHandler.drop(8);
      } else if (guest == null) {
         if (dishes) {
            dishes = false;
            InputHandler.hold(3, id);
         }
      } else if (guest.state() == 2) {
         InputHandler.hold(0, id);
         guest.changeState(3);
      } else if (guest.state() == 3 && RestaurantScreen.cookStates[id] == 1) {
         RestaurantScreen.clearReadyFlag(id);
         guest.changeState(6);
         served = true;
      } else if (guest.state() == 7) {
         guest.changeState(17);
         // In endless mode, each paying group speeds up arrivals.
         if (GameState.mode == 1) {
            RestaurantScreen.speedUpArrivals();
         }
      } else if (guest.state() == 17) {
         guest = null;
         // The table is left with dishes only if its group was served.
         dishes = served;
      }
   }
}
