import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The waitress: keys and taps become values (a button code or a table colour); she walks to each
 * queued value's table or station and acts there, carrying tickets, dishes, the mop and babychairs.
 */
public final class InputHandler {
   /** Walking speed in px per second. */
   public static int walkSpeed;
   /** Held items: {kind, table id}; kinds 0 ticket, 3 dishes, 7 mop, 8 babychair. */
   private static final Vector held = new Vector();
   /**
    * Values waiting to be walked to, oldest first.
    */
   private static final Vector queue = new Vector();
   /** The value she is walking to, -1 when she stands. */
   private static int target = -1;
   /** Her feet, in px * 1000. */
   private static int x;
   private static int y;
   private static final Animation sprite = new Animation();

   /**
    * At the counter, nothing held, nothing to do.
    */
   public static final void reset() {
      // 80 px/s plus 40 per reach upgrade level; level 2 walks at 160.
      walkSpeed = 80 + 40 * GameState.upgradeLevels[GameState.reachUpgrade];
      held.removeAllElements();
      queue.removeAllElements();
      target = -1;
      x = (Screen.width >> 1) * 1000;
      y = 70000;
      sprite.load(GameState.spriteBase + 17, 0);
   }

   public static final void keyPressed(int key, int gameAction) {
      if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM3) {
         // Keys 0..3 give bits 20..17: the podium, the ticket display, the drink table and the
         // dish tray, as in station().
         act(1 << (20 - (key - Canvas.KEY_NUM0)));
      } else if (key >= Canvas.KEY_NUM4 && key <= Canvas.KEY_NUM9) {
         // Keys 4..9 choose tables 0..5 by their colour value.
         act(Table.tableColors[key - Canvas.KEY_NUM4]);
      } else if (key == Canvas.KEY_STAR) {
         act(512);
      } else if (key == Canvas.KEY_POUND) {
         act(1024);
      } else if (RestaurantScreen.isInputLocked()) {
         // While the podium service runs, any other key ends it.
         act(0);
      } else if (gameAction == Canvas.LEFT) {
         pick(RestaurantScreen.previousGuestIndex());
      } else if (gameAction == Canvas.RIGHT) {
         pick(RestaurantScreen.nextGuestIndex());
      }
   }

   public static final void pointerPressed(int px, int py) {
      Hotspot h = SpriteGroup.hotspotAt(px, py);
      // During the lock, a tap on empty space acts with 0 and ends the service. Otherwise a guest
      // hotspot's value is its index in line.
      if (RestaurantScreen.isInputLocked() || h != null && h.kind == 0) {
         act(h == null ? 0 : h.value);
      } else if (h != null) {
         pick(h.value);
      }
   }

   private static void pick(int index) {
      // Indices past the line or for groups that cannot be served are ignored.
      if (index < RestaurantScreen.orderQueue.size() && RestaurantScreen.isGuestServable(index)) {
         RestaurantScreen.selectedIndex = index;
         GameState.guestPicked = true;
         RestaurantScreen.refreshTableOrders();
      }
   }

   /**
    * While the podium service runs any value ends it; a table value seats the picked group if the
    * table is free; every other value is queued.
    */
   private static void act(int value) {
      if (RestaurantScreen.isInputLocked()) {
         RestaurantScreen.finishPodiumService();
         RestaurantScreen.resumeInput();
         return;
      }

      int table = tableIndex(value);
      SeatedGuest guest;
      // Seating happens at once, without walking. If seatGuestAt returns null, the value is queued
      // instead, so she walks to the table.
      if (table != -1 && GameState.guestPicked && RestaurantScreen.isGuestServable(RestaurantScreen.selectedIndex) && (guest = RestaurantScreen.seatGuestAt(table)) != null) {
         RestaurantScreen.removeGuest(guest);
         RestaurantScreen.selectFirstAvailable();
         GameState.guestPicked = false;
      } else {
         queue.addElement(new Integer(value));
      }
   }

   private static int tableIndex(int value) {
      for (int i = 0; i < Table.tableColors.length; i++) {
         if (Table.tableColors[i] == value) {
            return i;
         }
      }
      return -1;
   }

   private static Table station(int value) {
      int table = tableIndex(value);
      if (table != -1) {
         return RestaurantScreen.tables[table];
      }
      switch (value) {
         case 1048576:
            return RestaurantScreen.podiumTable;
         case 524288:
            return RestaurantScreen.ticketDisplay;
         case 262144:
            return RestaurantScreen.drinkTable;
         case 131072:
            return RestaurantScreen.dishTray;
         case 1024:
            return RestaurantScreen.mopTable;
         case 512:
            return RestaurantScreen.babychairTable;
         default:
            return null;
      }
   }

   /**
    * Walks to the next queued table or station and acts there; she stays while the podium service
    * runs.
    */
   public static final void update(int delta) {
      sprite.update(delta);
      if (RestaurantScreen.isInputLocked()) {
         return;
      }

      // A new value is taken only when she stands.
      if (target == -1 && !queue.isEmpty()) {
         target = ((Integer) queue.elementAt(0)).intValue();
         queue.removeElementAt(0);
         sprite.play(1, true);
      }

      Table station = target == -1 ? null : station(target);
      // A value that names no table or station, such as 0, is dropped here and she stops.
      if (station == null) {
         target = -1;
         sprite.setAnimation(0);
         return;
      }

      // She stands below a table, in front of it, and on a station.
      int table = tableIndex(target);
      int toX = station.centerX() * 1000;
      // At a dining table she stops at its bottom edge; at a station, on its centre.
      int toY = (table == -1 ? station.centerY() : station.top() + station.height()) * 1000;
      // Each axis gets the full step independently, so diagonal walks are faster and finish one
      // axis first.
      x = approach(x, toX, walkSpeed * delta);
      y = approach(y, toY, walkSpeed * delta);
      // approach clamps at the target, so the exact match is always reached.
      if (x == toX && y == toY) {
         arrive(target, table);
         target = -1;
      }
   }

   private static int approach(int from, int to, int step) {
      return from < to ? Math.min(from + step, to) : Math.max(from - step, to);
   }

   private static void arrive(int value, int table) {
      if (table != -1) {
         // An occupied table goes through RestaurantScreen; an empty one is handled by the table
         // itself (dishes, mess).
         if (RestaurantScreen.tables[table].guest() != null) {
            RestaurantScreen.advanceTable(table);
         } else {
            RestaurantScreen.tables[table].advance();
         }
      } else if (value == 524288) {
         // Every held ticket is handed in on one visit, each starting its own table's cooking.
         while (isHeld(0)) {
            RestaurantScreen.startCooking(drop(0));
         }
      } else if (value == 131072) {
         while (isHeld(3)) {
            drop(3);
         }
      } else if (value == 262144) {
         if (RestaurantScreen.isPatienceExhausted()) {
            RestaurantScreen.resetPatience();
            RestaurantScreen.updateTableGuests();
         }
      } else if (value == 1024) {
         // She carries at most one mop, while babychairs stack.
         if (!isHeld(7)) {
            hold(7, -1);
         }
      } else if (value == 512) {
         hold(8, -1);
      } else {
         // The only station left here is the podium, which starts the podium service.
         RestaurantScreen.pauseInput();
      }
   }

   public static final void hold(int kind, int tableId) {
      held.addElement(new int[]{kind, tableId});
   }

   /**
    * Puts down the first held item of a kind; returns its table id.
    */
   public static final int drop(int kind) {
      // Takes the first match in pick-up order; returns -1 when none is held.
      for (int i = 0; i < held.size(); i++) {
         int[] item = (int[]) held.elementAt(i);
         if (item[0] == kind) {
            held.removeElementAt(i);
            return item[1];
         }
      }
      return -1;
   }

   public static final boolean isHeld(int kind) {
      return countHeld(kind) > 0;
   }

   public static final int countHeld(int kind) {
      int count = 0;
      for (int i = 0; i < held.size(); i++) {
         if (((int[]) held.elementAt(i))[0] == kind) {
            count++;
         }
      }
      return count;
   }

   /**
    * Drops what belongs to a table.
    */
   public static final void releaseAt(int tableId) {
      // Runs backwards so that removing an item does not skip the next one.
      for (int i = held.size() - 1; i >= 0; i--) {
         if (((int[]) held.elementAt(i))[1] == tableId) {
            held.removeElementAt(i);
         }
      }
   }

   /**
    * Nothing queued and not walking.
    */
   public static final boolean isIdle() {
      return queue.isEmpty() && target == -1;
   }

   /**
    * Her depth among the table rows: 1 above the first row's midline, 3 below the last row's top, 2
    * between.
    */
   public static final int currentRow() {
      if (y / 1000 < RestaurantScreen.firstRowY) {
         return 1;
      }
      return y / 1000 > RestaurantScreen.lastRowY ? 3 : 2;
   }

   /**
    * Draws her and, above her, what she holds.
    */
   public static final void drawWaitress(Graphics g) {
      sprite.draw(g, x / 1000, y / 1000);
      for (int i = 0; i < held.size(); i++) {
         int[] item = (int[]) held.elementAt(i);
         // Items sit in rows of three, 7 px apart, each row 9 px higher; the fourth item is at
         // x-10, y-61.
         int left = x / 1000 - 10 + i % 3 * 7;
         int top = y / 1000 - 52 - i / 3 * 9;
         g.setColor(item[0] == 0 ? 16777215 : item[0] == 3 ? 12632256 : item[0] == 7 ? 8413248 : 4219104);
         g.fillRect(left, top, 7, 8);
         // Items tied to a table show its id.
         if (item[1] != -1) {
            RestaurantScreen.font.drawString(g, String.valueOf(item[1]), left + 1, top - 2, 0);
         }
      }
   }
}
