/*
 * Tests of the stations and upgrades: drinks, the mop, turbulence, babychairs, the podium service
 * and the upgrades that stage events deliver. Each test starts a level with Phone.play and an
 * upgrade array, advances time with Phone.run or Phone.walk, and sends keys and taps to
 * Phone.screen. Key 5 stands for table 1, key 2 for drinks, # for the mop, * for a babychair and 0
 * for the podium. The held slots are 7 for the mop and 8 for a babychair. The last test reuses one
 * upgrade array across levels, so upgrades earned in one stage stay owned in the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Stations and upgrades: drinks, the mop, turbulence, babychairs, the podium and upgrade events.
 */
public class StationTest {
   /**
    * Level 4's first group, a family of four, seated at table 5.
    */
   private static SeatedGuest seatFamily() throws Exception {
      // Level 4 with the third upgrade owned. Its first group is in line after 2000 ms and is
      // seated at the second table with key 5.
      Phone.play(0, 4, new int[]{0, 0, 1, 0});
      Phone.run(2000);
      SeatedGuest family = (SeatedGuest) RestaurantScreen.orderQueue.elementAt(0);
      Phone.screen.pointerPressed(family.spotX() + 1, family.spotY() + 1);
      Phone.screen.keyPressed(Canvas.KEY_NUM5);
      assertSame(family, RestaurantScreen.tables[1].guest());
      return family;
   }

   @Test
   public void drinksFillEverySeatedGroupsPatienceOnlyAfterTheAlert() throws Exception {
      SeatedGuest family = seatFamily();
      Phone.run(4500);
      // Drinks served before the alert leave the family's patience at 19. Once patience is
      // exhausted, drinks clear the alert and raise patience to 20.
      Phone.screen.keyPressed(Canvas.KEY_NUM2);
      Phone.walk();
      assertEquals(19, family.getPatience());
      Phone.run(3000);
      assertTrue(RestaurantScreen.isPatienceExhausted());
      Phone.screen.keyPressed(Canvas.KEY_NUM2);
      Phone.walk();
      assertFalse(RestaurantScreen.isPatienceExhausted());
      assertEquals(20, family.getPatience());
   }

   @Test
   public void aDirtyTableTakesNoGuestsUntilTheMopCleansIt() throws Exception {
      Phone.play(0, 3, new int[]{0, 0, 1, 0});
      Phone.run(2000);
      assertTrue(RestaurantScreen.hasWaitingGuest());
      SeatedGuest guest = (SeatedGuest) RestaurantScreen.orderQueue.elementAt(0);
      Phone.screen.pointerPressed(guest.spotX() + 1, guest.spotY() + 1);
      // The dirty second table refuses the group. Key # fetches the mop (held slot 7), and key 5
      // cleans that table while table 0 stays dirty.
      Phone.screen.keyPressed(Canvas.KEY_NUM5);
      assertEquals(null, RestaurantScreen.tables[1].guest());
      Phone.screen.keyPressed(Canvas.KEY_POUND);
      Phone.walk();
      assertTrue(InputHandler.isHeld(7));
      Phone.screen.keyPressed(Canvas.KEY_NUM5);
      Phone.walk();
      assertFalse(RestaurantScreen.tables[1].isAlerting());
      assertFalse(InputHandler.isHeld(7));
      assertTrue(RestaurantScreen.tables[0].isAlerting());
   }

   @Test
   public void turbulenceMakesAnEatingGroupMessAndTheMopLetsItEatOn() throws Exception {
      SeatedGuest family = seatFamily();
      family.changeState(6);
      // Steps whole seconds for up to 3000 s, putting the family back to eating whenever it
      // finishes (state 7). This keeps it eating until turbulence turns it to state 10.
      for (int t = 0; t < 3000 && family.state() != 10; t++) {
         if (family.state() == 7) {
            family.changeState(6);
         }
         Phone.screen.step(1000);
      }
      assertEquals(10, family.state());
      assertTrue(RestaurantScreen.tables[1].isAlerting());
      // The mop cleans the mess and sends the family back to eating (state 6).
      Phone.screen.keyPressed(Canvas.KEY_POUND);
      Phone.screen.keyPressed(Canvas.KEY_NUM5);
      Phone.walk();
      assertEquals(6, family.state());
      assertFalse(RestaurantScreen.tables[1].isAlerting());
   }

   @Test
   public void aBabychairSatisfiesAnImpatientFamily() throws Exception {
      SeatedGuest family = seatFamily();
      Phone.run(15000);
      // After 15000 ms the family is the one group that counts for a babychair. Delivering the
      // chair (held slot 8) satisfies it, refills patience to 20 and leaves no group that still
      // needs one.
      assertEquals(1, RestaurantScreen.countEligibleBabyGuests(6, true));
      Phone.screen.keyPressed(Canvas.KEY_STAR);
      Phone.walk();
      assertTrue(InputHandler.isHeld(8));
      Phone.screen.keyPressed(Canvas.KEY_NUM5);
      Phone.walk();
      assertTrue(family.isSatisfied());
      assertEquals(20, family.getPatience());
      assertFalse(InputHandler.isHeld(8));
      assertEquals(0, RestaurantScreen.countEligibleBabyGuests(6, true));
   }

   @Test
   public void thePodiumServiceHoldsOffTheLineRingsTheBellAndAKeyEndsIt() throws Exception {
      // Level 5 with the podium upgrade owned. Key 0 after 15000 ms starts the podium service,
      // which locks input.
      Phone.play(0, 5, new int[]{0, 1, 1, 0});
      Phone.run(15000);
      Phone.screen.keyPressed(Canvas.KEY_NUM0);
      Phone.walk();
      assertTrue(RestaurantScreen.isInputLocked());
      Phone.run(3100);
      Image image = Image.createImage(240, 320);
      Phone.screen.paint(image.getGraphics());
      int[] bell = new int[1];
      image.getRGB(bell, 0, 1, RestaurantScreen.podiumTable.centerX(), RestaurantScreen.podiumTable.centerY(), 1, 1);
      // 3100 ms into the service the bell must show at the podium table's centre in the expected
      // colour.
      assertEquals(15790144, bell[0] & 16777215);
      SeatedGuest guest = (SeatedGuest) RestaurantScreen.orderQueue.elementAt(0);
      int patience = guest.getPatience();
      // While the service runs, the first group in line must lose no patience over 5500 ms.
      Phone.run(5500);
      assertEquals(patience, guest.getPatience());
      // Any key ends the service and leaves the waitress idle. A tap anywhere, even at (1, 1),
      // ends it too.
      Phone.screen.keyPressed(Canvas.KEY_NUM7);
      assertFalse(RestaurantScreen.isInputLocked());
      assertTrue(InputHandler.isIdle());

      Phone.screen.keyPressed(Canvas.KEY_NUM0);
      Phone.walk();
      assertTrue(RestaurantScreen.isInputLocked());
      Phone.screen.pointerPressed(1, 1);
      assertFalse(RestaurantScreen.isInputLocked());
   }

   @Test
   public void eachStageDeliversItsUpgradesWhichCarryOver() throws Exception {
      int[] upgrades = new int[4];
      // Level 2's stage event adds the drink table and raises the patience upgrade to 1. The same
      // array then goes into the later levels.
      Phone.play(0, 2, upgrades);
      Phone.run(15000);
      assertNotNull(RestaurantScreen.drinkTable);
      assertEquals(1, upgrades[GameState.patienceUpgrade]);
      Phone.play(0, 3, upgrades);
      Phone.run(2000);
      SeatedGuest three = (SeatedGuest) RestaurantScreen.orderQueue.elementAt(0);
      Phone.screen.pointerPressed(three.spotX() + 1, three.spotY() + 1);
      // A group is kept picked while level 3's event adds the sixth table. Key 9 must not seat it
      // there, and the new table's hotspot must carry its colour.
      Phone.run(13000);
      assertNotNull(RestaurantScreen.tables[5]);
      Phone.screen.keyPressed(Canvas.KEY_NUM9);
      assertEquals(null, RestaurantScreen.tables[5].guest());
      assertEquals(Table.tableColors[5], SpriteGroup.hotspotAt(RestaurantScreen.tables[5].centerX(), RestaurantScreen.tables[5].centerY()).value);
      Phone.play(0, 4, upgrades);
      Phone.run(15000);
      assertNotNull(RestaurantScreen.podiumTable);
      assertEquals(1, upgrades[GameState.serviceUpgrade]);
      Phone.play(0, 5, upgrades);
      // Timer's stage-5 list holds two events, so eventCount reaching 0 means both were posted.
      // The walk speed rises from 80 to 120.
      Phone.run(30000);
      assertEquals(120, InputHandler.walkSpeed);
      assertEquals(1, upgrades[GameState.cookUpgrade]);
      assertEquals(0, Timer.eventCount);
      // Replaying level 5 with the same array keeps the faster speed, because the cook upgrade
      // stays recorded in it.
      Phone.play(0, 5, upgrades);
      assertEquals(120, InputHandler.walkSpeed);
   }
}
