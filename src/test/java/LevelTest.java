/*
 * Integration tests that start the game, either through the MIDlet's menu or through Phone.play,
 * and then advance it by stepping the shared Phone.screen. Frames are usually 40 ms, so
 * Phone.run(ms) and Screen.step move time forward deterministically, while keys and taps go
 * straight to the screen's handlers. Results are read from static state on GameState,
 * RestaurantScreen, LevelParser and the guests in the order queue. All tests share that static
 * state, so each one starts its own level before checking anything. Drawing checks paint into a
 * 240 x 320 Image and compare single pixels read through pixel().
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;

/**
 * The start, level loading, arrivals, picking a guest and drawing.
 */
public class LevelTest {
   /**
    * Polls every 20 ms, up to 100 times (about 2 s), until the display shows something other than
    * shown. If nothing changes in time it returns shown itself. Passing null waits for the first
    * screen to appear.
    */
   private static Displayable next(Display display, Displayable shown) throws InterruptedException {
      for (int i = 0; i < 100 && display.getCurrent() == shown; i++) {
         Thread.sleep(20);
      }
      return display.getCurrent();
   }

   /**
    * Reads one pixel with a scan length of 1, then masks off the alpha byte so the result can be
    * compared with plain RGB values.
    */
   private static int pixel(Image image, int x, int y) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0] & 16777215;
   }

   @Test
   public void theMidletOffersTwoModesStartsLevelOneAndComesBackAfterLevelFive() throws Exception {
      Phone.start();
      RestaurantMidlet midlet = new RestaurantMidlet();
      midlet.startApp();
      Display display = Display.getDisplay(midlet);
      // The first screen must be a two-entry List. Selecting entry 0 and firing SELECT_COMMAND on
      // it is what starts a game in mode 0.
      List menu = (List) next(display, null);
      assertEquals(2, menu.size());
      menu.setSelectedIndex(0, true);
      midlet.commandAction(List.SELECT_COMMAND, menu);
      Screen screen = (Screen) next(display, menu);
      midlet.pauseApp();
      Thread.sleep(200);
      assertEquals(240, screen.getWidth());
      assertEquals(320, screen.getHeight());
      assertEquals(0, GameState.mode);
      assertEquals(1, GameState.level);
      assertEquals(6, RestaurantScreen.tables.length);

      // With level 5 forced and blankShown set, one 40 ms step must leave the game and show the
      // very same menu instance again.
      GameState.level = 5;
      RestaurantScreen.blankShown = true;
      screen.step(40);
      assertSame(menu, next(display, screen));
   }

   @Test
   public void aLevelFileSetsTablesAndSettingsAndAMissingKeyLeavesTheRestAtDefaults() throws Exception {
      // Level 3 in mode 0 has three tables per row, an empty sixth slot, an alerting first table,
      // the mop and a drink table, but no babychair or podium. Level 6 then has to change each of
      // these on its own.
      Phone.play(0, 3, new int[4]);
      assertEquals(3, LevelParser.tablesPerRow);
      assertNull(RestaurantScreen.tables[5]);
      assertTrue(RestaurantScreen.tables[0].isAlerting());
      assertTrue(RestaurantScreen.mopAvailable);
      assertFalse(RestaurantScreen.babychairAvailable);
      assertNotNull(RestaurantScreen.drinkTable);
      assertNull(RestaurantScreen.podiumTable);

      Phone.play(0, 6, new int[4]);
      assertEquals(2, LevelParser.tablesPerRow);
      assertFalse(RestaurantScreen.dessertsAvailable);
      assertFalse(RestaurantScreen.tables[0].isAlerting());
      assertTrue(RestaurantScreen.babychairAvailable);
      assertNotNull(RestaurantScreen.podiumTable);
   }

   @Test
   public void scriptedGroupsArriveInOrderAtTheirDelaysAndSizesAndLineUp() throws Exception {
      Phone.play(0, 1, new int[4]);
      // Phone.run(41960) runs exactly 1049 frames. The sixth scripted group must therefore arrive
      // in the single frame that follows.
      Phone.run(41960);
      assertEquals(5, RestaurantScreen.orderQueue.size());
      Phone.run(40);
      int[] types = {0, 1, 2, 7, 3, 4};
      int[] sizes = {2, 1, 3, 2, 2, 4};
      for (int i = 0; i < 6; i++) {
         SeatedGuest guest = (SeatedGuest) RestaurantScreen.orderQueue.elementAt(i);
         assertEquals(types[i], guest.type);
         assertEquals(sizes[i], guest.groupSize());
         // Line slots are 24 px apart from x 15, so the sixth guest (i = 5) stands at 135. The
         // hotspot under each guest's spot must be the one with the same index.
         assertEquals(15 + 24 * i, guest.x());
         assertSame(GameState.guestHotspots[i], SpriteGroup.hotspotAt(guest.spotX() + 1, guest.spotY() + 1));
      }
   }

   @Test
   public void endlessGroupsArriveAtTheGapByWeightAndNotWhileTwelveWait() throws Exception {
      Phone.play(1, 0, new int[4]);
      // In endless mode the first group arrives in the first frame. The next one comes 14000 ms
      // later, at 14040 ms.
      Phone.run(40);
      assertEquals(1, RestaurantScreen.orderQueue.size());
      Phone.run(13960);
      assertEquals(1, RestaurantScreen.orderQueue.size());
      Phone.run(40);
      assertEquals(2, RestaurantScreen.orderQueue.size());

      boolean[] seen = new boolean[9];
      // Each round empties the line and steps 14000 ms so that exactly one new group lands at
      // index 0. Over 400 draws every one of the nine types must appear, and the sizes must fit
      // the type: type 6 always has four guests, types 7 and 8 have two, and the rest have one to
      // four.
      for (int i = 0; i < 400; i++) {
         RestaurantScreen.orderQueue.removeAllElements();
         Phone.screen.step(14000);
         Guest guest = (Guest) RestaurantScreen.orderQueue.elementAt(0);
         seen[guest.type] = true;
         int size = ((SeatedGuest) guest).groupSize();
         assertTrue(guest.type == 6 ? size == 4 : guest.type >= 7 ? size == 2 : size >= 1 && size <= 4);
      }
      for (int type = 0; type < 9; type++) {
         assertTrue(seen[type]);
      }

      // Filling the line to twelve with dummy guests must stop arrivals, even across a full 14000
      // ms gap.
      while (RestaurantScreen.orderQueue.size() < 12) {
         RestaurantScreen.orderQueue.addElement(new SeatedGuest(0, 1, null, 99));
      }
      Phone.screen.step(14000);
      assertEquals(12, RestaurantScreen.orderQueue.size());
   }

   @Test
   public void leftRightAndATapPickAGuestThatTheTablesAndCursorShow() throws Exception {
      Phone.play(0, 1, new int[4]);
      Phone.run(16000);
      SeatedGuest first = (SeatedGuest) RestaurantScreen.orderQueue.elementAt(0);
      ((SeatedGuest) RestaurantScreen.orderQueue.elementAt(1)).leaving = true;
      Phone.screen.keyPressed(Phone.screen.getKeyCode(Canvas.RIGHT));
      assertEquals(2, RestaurantScreen.selectedIndex);
      assertTrue(GameState.guestPicked);
      assertFalse(RestaurantScreen.tables[0].isFree());
      assertTrue(RestaurantScreen.tables[1].isFree());
      Phone.screen.keyPressed(Phone.screen.getKeyCode(Canvas.LEFT));
      assertEquals(0, RestaurantScreen.selectedIndex);

      Phone.screen.keyPressed(Phone.screen.getKeyCode(Canvas.RIGHT));
      // A tap on a guest's spot overrides the pick made by keys.
      Phone.screen.pointerPressed(first.spotX() + 5, first.spotY() + 5);
      assertEquals(0, RestaurantScreen.selectedIndex);
      assertTrue(RestaurantScreen.tables[0].isFree());
      Image image = Image.createImage(240, 320);
      Phone.screen.paint(image.getGraphics());
      // The cursor drawn under the picked guest, at y 294 in its column, must show the expected
      // colour.
      assertEquals(15790144, pixel(image, first.x(), 294));
   }

   @Test
   public void everyPartDrawsFrameAfterFrame() throws Exception {
      // The six keys are pressed ten frames apart, and every 400 ms frame is painted. Drawing
      // therefore runs through each state those keys start on level 5 with the middle two upgrades
      // owned.
      Phone.play(0, 5, new int[]{0, 1, 1, 0});
      Image image = Image.createImage(240, 320);
      int[] keys = {Canvas.KEY_POUND, Canvas.KEY_NUM4, Canvas.KEY_NUM2, Canvas.KEY_STAR, Canvas.KEY_NUM0, Canvas.KEY_NUM3};
      for (int i = 0; i < 60; i++) {
         if (i % 10 == 0) {
            Phone.screen.keyPressed(keys[i / 10]);
         }
         Phone.run(400);
         Phone.screen.paint(image.getGraphics());
      }
      Table table = RestaurantScreen.tables[2];
      assertEquals(Table.tableColors[2], pixel(image, table.centerX() - 15, table.centerY() - 8));
      assertEquals(11546672, pixel(image, RestaurantScreen.podiumTable.centerX() + 9, RestaurantScreen.podiumTable.centerY() + 9));
   }
}
