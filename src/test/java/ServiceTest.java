/*
 * Tests of the full service cycle, driven through Phone: seating a picked group, the waitress
 * walking, taking orders, the kitchen, serving, payment and dishes, patience running out, and the
 * end of a level. Each test starts its own level with Phone.play. It advances time with Phone.run,
 * or with Phone.walk until the waitress is idle, and sends keys and taps to Phone.screen. The
 * tests show the index mappings these checks rely on: key 4 stands for table 0 and key 6 for table
 * 2. Cook slot 4 + i belongs to table i, and held slot 0 is an order, slot 3 dishes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The service cycle: seating, the waitress, order and kitchen, serving, patience and level end.
 */
public class ServiceTest {
   private static SeatedGuest guest(int index) {
      return (SeatedGuest) RestaurantScreen.orderQueue.elementAt(index);
   }

   /**
    * Taps one pixel inside the guest's spot, the same point SpriteGroup.hotspotAt resolves to that
    * guest's hotspot.
    */
   private static void tap(SeatedGuest guest) {
      Phone.screen.pointerPressed(guest.spotX() + 1, guest.spotY() + 1);
   }

   /**
    * The first group of level 1 (two guests) seated at table 4, wanting to order.
    */
   private static SeatedGuest seatFirstGroup() throws Exception {
      // Level 1's first group is in line after 2000 ms. The tap picks it and key 4 seats it at
      // table 0. Another 3000 ms brings it to state 2, ready to order.
      Phone.play(0, 1, new int[4]);
      Phone.run(2000);
      SeatedGuest guest = guest(0);
      tap(guest);
      Phone.screen.keyPressed(Canvas.KEY_NUM4);
      Phone.run(3000);
      return guest;
   }

   /**
    * Takes the order at table 4 and hands it to the kitchen.
    */
   private static void orderAndCook() {
      // Both keys are pressed before any frame runs, and a single walk then runs until the
      // waitress has nothing left to do. By then the order is with the kitchen.
      Phone.screen.keyPressed(Canvas.KEY_NUM4);
      Phone.screen.keyPressed(Canvas.KEY_NUM1);
      Phone.walk();
   }

   @Test
   public void aPickedGroupIsSeatedAtAFreeTableAndRefusedAtATakenOrSmallOne() throws Exception {
      Phone.play(0, 1, new int[4]);
      Phone.run(16000);
      SeatedGuest first = guest(0);
      SeatedGuest second = guest(1);
      SeatedGuest third = guest(2);
      tap(first);
      Phone.screen.keyPressed(Canvas.KEY_NUM4);
      // A successful seat puts the group in state 1 at the table. The line then closes up: the
      // second group moves to x 15 and takes hotspot 0, and the now-empty third slot's hotspot
      // shrinks to width 0. Seating also clears the pick without sending the waitress anywhere.
      assertSame(first, RestaurantScreen.tables[0].guest());
      assertEquals(1, first.state());
      assertEquals(2, RestaurantScreen.orderQueue.size());
      assertEquals(15, second.x());
      assertSame(GameState.guestHotspots[0], SpriteGroup.hotspotAt(second.spotX() + 1, second.spotY() + 1));
      assertSame(GameState.guestHotspots[1], SpriteGroup.hotspotAt(third.spotX() + 1, third.spotY() + 1));
      assertEquals(0, GameState.guestHotspots[2].width);
      assertFalse(GameState.guestPicked);
      assertTrue(InputHandler.isIdle());

      // The second group is refused at table 0, which is already taken. The three-guest group is
      // refused at table 2, so both stay in line.
      tap(second);
      Phone.screen.keyPressed(Canvas.KEY_NUM4);
      tap(third);
      Phone.screen.keyPressed(Canvas.KEY_NUM6);
      assertSame(first, RestaurantScreen.tables[0].guest());
      assertNull(RestaurantScreen.tables[2].guest());
      assertEquals(2, RestaurantScreen.orderQueue.size());
      assertFalse(InputHandler.isIdle());
   }

   @Test
   public void theWaitressWalksAtHerSpeedAndStandsInTheRightRow() throws Exception {
      Phone.play(0, 1, new int[4]);
      // The waitress starts in row 1 at speed 80. Key 7 brings her to row 3 in more than 1800 ms
      // but no more than 2000 ms.
      assertEquals(80, InputHandler.walkSpeed);
      assertEquals(1, InputHandler.currentRow());
      Phone.screen.keyPressed(Canvas.KEY_NUM7);
      Phone.run(1800);
      assertFalse(InputHandler.isIdle());
      Phone.run(200);
      assertTrue(InputHandler.isIdle());
      assertEquals(3, InputHandler.currentRow());
      Phone.screen.keyPressed(Canvas.KEY_NUM4);
      Phone.walk();
      assertEquals(2, InputHandler.currentRow());
   }

   @Test
   public void anOrderTakenToTheWheelIsCookedAndShownReady() throws Exception {
      SeatedGuest guest = seatFirstGroup();
      assertEquals(2, guest.state());
      Phone.screen.keyPressed(Canvas.KEY_NUM4);
      Phone.walk();
      assertTrue(InputHandler.isHeld(0));
      assertEquals(3, guest.state());
      Phone.screen.keyPressed(Canvas.KEY_NUM1);
      Phone.walk();
      assertFalse(InputHandler.isHeld(0));
      int cooked = 0;
      // Polls in 40 ms frames until table 0's cook slot turns ready. The cooking time must land
      // between 4000 and 4080 ms.
      while (RestaurantScreen.cookStates[4] != 1 && cooked < 5000) {
         Phone.run(40);
         cooked += 40;
      }
      assertTrue(cooked >= 4000 && cooked <= 4080);
      assertEquals(570360161, EventQueue.peekCode());
      Phone.screen.paint(Image.createImage(240, 320).getGraphics());
      // Ready hotspots are filled while painting, so a paint is needed before slot 4 carries table
      // 0's colour.
      assertEquals(Table.tableColors[0], GameState.readyHotspots[4].value);
   }

   @Test
   public void readyIconsPackLeftAndLeaveNoTapAreaWhereNoIconIs() throws Exception {
      Phone.play(0, 1, new int[4]);
      Image image = Image.createImage(240, 320);
      // Cook slots 4, 6 and 7 belong to tables 0, 2 and 3. Once only slot 6 stays ready, its icon
      // must move to the first place with table 2's colour. The places after it must have kind -1,
      // so they take no taps.
      RestaurantScreen.cookStates[4] = 1;
      RestaurantScreen.cookStates[6] = 1;
      RestaurantScreen.cookStates[7] = 1;
      Phone.screen.paint(image.getGraphics());
      RestaurantScreen.cookStates[4] = -1;
      RestaurantScreen.cookStates[7] = -1;
      Phone.screen.paint(image.getGraphics());
      assertEquals(Table.tableColors[2], GameState.readyHotspots[4].value);
      assertEquals(-1, GameState.readyHotspots[5].kind);
      assertEquals(-1, GameState.readyHotspots[6].kind);
   }

   @Test
   public void servedFoodIsEatenPaidForAndTheDishesCleared() throws Exception {
      SeatedGuest guest = seatFirstGroup();
      orderAndCook();
      // After 4080 ms the food is ready. The paint puts its icon into ready hotspot 4, which is
      // then tapped so the waitress serves it.
      Phone.run(4080);
      Phone.screen.paint(Image.createImage(240, 320).getGraphics());
      Hotspot ready = GameState.readyHotspots[4];
      Phone.screen.pointerPressed(ready.x + 1, ready.y + 1);
      Phone.walk();
      // Serving moves the group to state 6 (eating) and frees the cook slot. 6000 ms later it
      // reaches state 7, and key 4 collects the bill.
      assertEquals(6, guest.state());
      assertEquals(-1, RestaurantScreen.cookStates[4]);
      Phone.run(6000);
      assertEquals(7, guest.state());
      Phone.screen.keyPressed(Canvas.KEY_NUM4);
      Phone.walk();
      Phone.run(40);
      // One extra frame after paying is needed before the table reads empty and not ready. Key 4
      // then picks up the dishes (held slot 3), and key 3 takes them away, which makes the table
      // ready again.
      assertNull(RestaurantScreen.tables[0].guest());
      assertFalse(RestaurantScreen.tables[0].isReady());
      Phone.screen.keyPressed(Canvas.KEY_NUM4);
      Phone.walk();
      assertTrue(InputHandler.isHeld(3));
      Phone.screen.keyPressed(Canvas.KEY_NUM3);
      Phone.walk();
      assertFalse(InputHandler.isHeld(3));
      assertTrue(RestaurantScreen.tables[0].isReady());
   }

   @Test
   public void aGroupOutOfPatienceInLineWalksOffAndThePickStaysInTheLine() throws Exception {
      Phone.play(0, 1, new int[4]);
      Phone.run(8000);
      SeatedGuest first = guest(0);
      SeatedGuest second = guest(1);
      tap(second);
      // After 51000 ms in total the first group is still waiting. By 53000 ms it is leaving, and
      // by 54000 ms it has left the line. The pick must keep pointing at the second group even
      // though its index shifted.
      Phone.run(43000);
      assertFalse(first.leaving);
      Phone.run(2000);
      assertTrue(first.leaving);
      Phone.run(1000);
      assertEquals(-1, RestaurantScreen.orderQueue.indexOf(first));
      assertSame(second, guest(RestaurantScreen.selectedIndex));

      SeatedGuest last = guest(RestaurantScreen.orderQueue.size() - 1);
      // The last group (four guests) is picked and then leaves. The selection must fall back to
      // the second group, for which table 0 reads free.
      tap(last);
      assertEquals(4, last.groupSize());
      last.leaving = true;
      Phone.run(3000);
      assertSame(second, guest(RestaurantScreen.selectedIndex));
      assertTrue(RestaurantScreen.tables[0].isFree());
   }

   @Test
   public void aGroupOutOfPatienceAtATableLeavesAngryAndItsOrderIsDropped() throws Exception {
      SeatedGuest first = seatFirstGroup();
      orderAndCook();
      Phone.run(3000);
      SeatedGuest second = guest(0);
      tap(second);
      // The second group is seated at table 2, and 3000 ms later its order is taken, so the
      // waitress holds an order while table 0's food sits ready.
      Phone.screen.keyPressed(Canvas.KEY_NUM6);
      Phone.run(3000);
      Phone.screen.keyPressed(Canvas.KEY_NUM6);
      Phone.walk();
      assertTrue(InputHandler.isHeld(0));
      assertEquals(1, RestaurantScreen.cookStates[4]);
      // Within 30000 ms both groups run out of patience. The first ends in state 17, its ready
      // food is dropped, the held order is gone, and table 0 is ready for new guests.
      Phone.run(30000);
      assertNull(RestaurantScreen.tables[0].guest());
      assertNull(RestaurantScreen.tables[2].guest());
      assertEquals(17, first.state());
      assertEquals(-1, RestaurantScreen.cookStates[4]);
      assertFalse(InputHandler.isHeld(0));
      assertTrue(RestaurantScreen.tables[0].isReady());
   }

   @Test
   public void aFinishedLevelBlanksTheScreenThenTheNextOneLoads() throws Exception {
      Phone.play(0, 1, new int[4]);
      // Steps for up to 120 s of game time until the blank screen appears. The level must report
      // complete at that point.
      for (int t = 0; t < 120000 && !RestaurantScreen.blankScreen; t += 40) {
         Phone.screen.step(40);
      }
      assertTrue(RestaurantScreen.isLevelComplete());
      // One paint and one step after the blank must load level 2 with an empty line.
      Phone.screen.paint(Image.createImage(240, 320).getGraphics());
      Phone.screen.step(40);
      assertEquals(2, GameState.level);
      assertFalse(RestaurantScreen.blankScreen);
      assertEquals(0, RestaurantScreen.orderQueue.size());
   }

   @Test
   public void eachPaidBillInEndlessModeShortensTheGapBetweenArrivals() throws Exception {
      Phone.play(1, 0, new int[4]);
      Phone.run(40);
      SeatedGuest guest = guest(0);
      tap(guest);
      // Key 5 seats the endless group at the second table. Forcing state 7 skips the meal, so the
      // second key 5 collects the bill.
      Phone.screen.keyPressed(Canvas.KEY_NUM5);
      guest.changeState(7);
      Phone.screen.keyPressed(Canvas.KEY_NUM5);
      Phone.walk();
      assertEquals(17, guest.state());
      while (RestaurantScreen.orderQueue.size() == 0) {
         Phone.run(40);
      }
      int gap = 0;
      while (RestaurantScreen.orderQueue.size() == 1) {
         Phone.run(40);
         gap += 40;
      }
      // One paid bill scales the 14000 ms gap by 1003/1024: 14000 * 1003 = 14042000, and dividing
      // by 1024 gives 13712 ms. The measured gap must be within one frame of that.
      assertEquals(14000 * 1003 / 1024, gap, 40);
   }
}
