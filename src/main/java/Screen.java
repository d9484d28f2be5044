import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game canvas: runs the frames of RestaurantScreen, hands keys and taps to InputHandler and
 * moves on from level to level.
 */
public final class Screen extends Canvas implements Runnable {
   public static int width = 240;
   public static int height = 320;

   private final RestaurantMidlet midlet;
   private volatile boolean running;

   public Screen(RestaurantMidlet midlet) {
      this.midlet = midlet;
      setFullScreenMode(true);
      RestaurantScreen.font = new Font();
      // Buttons are laid out once, before any level loads.
      RestaurantScreen.layoutButtons();
   }

   /**
    * Synchronized with frames, painting and input, so a level never loads in the middle of one of
    * them.
    */
   public final synchronized void start() {
      running = true;
      startLevel();
      new Thread(this).start();
   }

   public final void stop() {
      running = false;
   }

   /**
    * Scripted levels load their own file, endless mode level 1's.
    */
   void startLevel() {
      InputHandler.reset();
      RestaurantScreen.loadLevel(GameState.world, GameState.mode == 0 ? GameState.level : 1);
   }

   public final void run() {
      long last = System.currentTimeMillis();
      while (running) {
         long now = System.currentTimeMillis();
         synchronized (this) {
            // delta is the real time passed, sleep included; the first frame after start gets
            // about 0.
            step((int) (now - last));
         }
         last = now;
         repaint();
         try {
            // At most about 25 frames per second.
            Thread.sleep(40);
         } catch (InterruptedException e) {
         }
      }
   }

   /**
    * One frame; a finished scripted level blanks the screen, then the next one loads, and after
    * the world's fifth level the mode list comes back.
    */
   void step(int delta) {
      if (RestaurantScreen.blankShown) {
         if (GameState.level == 5) {
            running = false;
            midlet.showMenu();
         } else {
            // The next level stays in the same world; startLevel also resets the waitress.
            GameState.level++;
            startLevel();
         }
         return;
      }

      // Guests arrive and update before the waitress moves, and events are handed on last.
      RestaurantScreen.spawnGuests(delta);
      RestaurantScreen.updateFrame(delta);
      InputHandler.update(delta);
      EventQueue.dispatch();
      if (GameState.mode == 0 && RestaurantScreen.isLevelComplete()) {
         RestaurantScreen.blankScreen = true;
      }
   }

   protected final synchronized void paint(Graphics g) {
      RestaurantScreen.paint(g);
   }

   protected final synchronized void keyPressed(int keyCode) {
      // A key with no game action keeps 0, which is neither LEFT nor RIGHT.
      int action = 0;
      try {
         action = getGameAction(keyCode);
      } catch (IllegalArgumentException e) {
      }
      InputHandler.keyPressed(keyCode, action);
   }

   protected final synchronized void pointerPressed(int x, int y) {
      InputHandler.pointerPressed(x, y);
   }
}
