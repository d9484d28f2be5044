/*
 * Builds the mode list and the game canvas on the first startApp only, then shows the list on
 * every start. Selecting an entry writes the mode and fresh progress into GameState before
 * Screen.start loads the level; pausing or destroying stops the screen's loop.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The start: a list of the two modes, scripted levels and endless.
 */
public final class RestaurantMidlet extends MIDlet implements CommandListener {
   private List menu;
   private Screen screen;

   protected final void startApp() {
      if (menu == null) {
         menu = new List("Restaurant", List.IMPLICIT);
         menu.append("Levels", null);
         menu.append("Endless", null);
         menu.setCommandListener(this);
         screen = new Screen(this);
      }
      showMenu();
   }

   public final void showMenu() {
      Display.getDisplay(this).setCurrent(menu);
   }

   /**
    * Choosing a mode resets the game: world 1, level 1 (endless 0), no upgrades.
    */
   public final void commandAction(Command c, Displayable d) {
      if (c == List.SELECT_COMMAND) {
         GameState.mode = menu.getSelectedIndex();
         GameState.world = 1;
         // Endless starts at level 0, which picks the 14000 ms arrival gap from GameBalance.
         GameState.level = GameState.mode == 0 ? 1 : 0;
         // A new array, so upgrades from an earlier game are gone.
         GameState.upgradeLevels = new int[4];
         GameState.guestPicked = false;
         screen.start();
         Display.getDisplay(this).setCurrent(screen);
      }
   }

   protected final void pauseApp() {
      screen.stop();
   }

   protected final void destroyApp(boolean unconditional) {
      screen.stop();
   }
}
