import javax.microedition.lcdui.Graphics;

/**
 * A live group: in line, then at a table. States: 0 in line, 1 reading the menu, 2 wants to
 * order, 3 waits for food, 6 eating, 7 wants to pay, 10 made a mess while eating, 17 gone from
 * the table.
 */
public final class SeatedGuest extends Guest {
   /** The state timer of states 0..10 in ms. */
   private static final int[] stateTimes = {2500, 3000, 1500, 1500, 0, 0, 6000, 1500, 0, 0, 1500};

   /** Out of patience in line, walking off to the left. */
   public boolean leaving;
   /** Has had its babychair. */
   public boolean satisfied;
   private boolean done;
   private int state;
   private int timer;
   /**
    * Loses one point each time a timed state other than 1 or 6 runs out; it is also the bar's
    * width in px.
    */
   private int patience = 20;
   private int tableIndex = -1;
   private final Animation sprite = new Animation();

   public SeatedGuest(int type, int count, int[] group, int id) {
      super(type, count, group, id);
      // Every group uses the same sheet; members differ only by frame.
      sprite.load(GameState.spriteBase + 18, 0);
      changeState(0);
   }

   public SeatedGuest(Guest guest) {
      // Takes over the line group's fields and position; the looks array is shared.
      this(guest.type, guest.count, guest.looks, guest.groupId);
      moveTo(guest.x, guest.y);
   }

   public final int state() {
      return state;
   }

   /**
    * Sets the state and restarts its timer.
    */
   public final void changeState(int s) {
      state = s;
      timer = s < stateTimes.length ? stateTimes[s] : 0;
   }

   /**
    * Sets the state timer, holding off the next step.
    */
   public final void setStateTimer(int ms) {
      timer = ms;
   }

   public final int getPatience() {
      return patience;
   }

   public final void refresh() {
      patience = 20;
   }

   public final boolean isSatisfied() {
      return satisfied;
   }

   public final boolean isDone() {
      return done;
   }

   /**
    * The group size.
    */
   public final int groupSize() {
      return count;
   }

   /**
    * Seats the group on the chairs of the table at this index.
    */
   public final void assignTable(int index) {
      tableIndex = index;
      changeState(1);
   }

   public final void update(int delta) {
      if (leaving) {
         // 3/50 px per ms with integer division: a 40 ms frame moves 2 px.
         moveTo(x - delta * 3 / 50, y);
         // done keeps the group from being removed twice; it keeps walking afterwards.
         if (x < -10 && !done) {
            done = true;
            RestaurantScreen.removeGuest(this);
            // The pick may now be another group: the tables show where that one fits.
            RestaurantScreen.refreshTableOrders();
         }
      } else if (state != 17 && (timer -= delta) <= 0) {
         // Reading and eating move on without costing patience.
         if (state == 1) {
            changeState(2);
         } else if (state == 6) {
            changeState(7);
         } else {
            // Other states repeat their timer, costing a point each time: 20 points at 2500 ms
            // last 50 s in line.
            timer = stateTimes[state];
            if (--patience <= 0) {
               // In line, the group walks off; at a table, its cooking is cancelled and it leaves.
               if (tableIndex == -1) {
                  leaving = true;
               } else {
                  RestaurantScreen.cancelCooking(RestaurantScreen.tables[tableIndex].id());
                  changeState(17);
               }
            }
         }
      }
   }

   /**
    * Draws the members, the patience and, at a table, a bubble for what the group waits for.
    */
   public final void draw(Graphics g) {
      int px = x;
      int py = y - 44;
      if (tableIndex == -1) {
         sprite.setFrame(look(0));
         sprite.draw(g, x, y);
         RestaurantScreen.font.drawString(g, String.valueOf(count), x + 8, y - 12, 0);
      } else {
         Table table = RestaurantScreen.tables[tableIndex];
         for (int i = 0; i < count; i++) {
            sprite.setFrame(look(i));
            // Members sit on the chair offsets, 7 px lower. The group size must not exceed the
            // table's seat pairs.
            sprite.draw(g, table.centerX() + table.chairs[i * 2], table.centerY() + table.chairs[i * 2 + 1] + 7);
         }

         px = table.centerX();
         py = table.top() - 26;
         // While waiting for food, the bubble is one of three cooking animations, chosen by type %
         // 3.
         if (state == 3) {
            (type % 3 == 0 ? RestaurantScreen.stoveAnim : type % 3 == 1 ? RestaurantScreen.grillAnim : RestaurantScreen.fryerAnim).draw(g, px, py - 2);
         } else if (state == 2 || state == 7 || state == 10) {
            g.setColor(16777215);
            g.fillRect(px - 6, py - 14, 12, 12);
            RestaurantScreen.font.drawString(g, state == 2 ? "?" : state == 7 ? "$" : "!", px, py - 14, 3);
         }
      }

      // The bar is patience px wide and turns red at 6 or below.
      g.setColor(patience > 6 ? 49152 : 14680064);
      g.fillRect(px - 10, py, patience, 3);
   }

   private int look(int member) {
      // Members past the end of looks use the type's frame.
      return looks != null && member < looks.length ? looks[member] : type;
   }
}
