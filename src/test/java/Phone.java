import java.io.InputStream;


import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: a headless MicroEmulator device (emulator/device.xml, 240 x 320), so that Image and
 * Font work outside the emulator, and a Screen whose frames the tests step.
 */
final class Phone {
   static Screen screen;

   static synchronized void start() throws Exception {
      // Only one device and one Screen exist for the whole test run. State carries over between
      // tests, so play sets every GameState field a level reads.
      if (screen != null) {
         return;
      }
      EmulatorContext context = new EmulatorContext() {
         private final DisplayComponent displayComponent = new NoUiDisplayComponent();
         private final InputMethod inputMethod = new J2SEInputMethod();
         private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
         private final FontManager fontManager = new J2SEFontManager();

         public DisplayComponent getDisplayComponent() {
            return displayComponent;
         }

         public InputMethod getDeviceInputMethod() {
            return inputMethod;
         }

         public DeviceDisplay getDeviceDisplay() {
            return deviceDisplay;
         }

         public FontManager getDeviceFontManager() {
            return fontManager;
         }

         // Resources, device.xml among them, are served from the test class path.
         public InputStream getResourceAsStream(String name) {
            return Phone.class.getResourceAsStream(name);
         }

         // Returns false, so platform requests are never carried out.
         public boolean platformRequest(String url) {
            return false;
         }
      };
      DeviceFactory.setDevice(DeviceImpl.create(context, Phone.class.getClassLoader(), "emulator/device.xml", J2SEDevice.class));
      screen = new Screen(null);
   }

   /**
    * Starts a level as the MIDlet's list does, with the given upgrade levels.
    */
   static void play(int mode, int level, int[] upgrades) throws Exception {
      start();
      GameState.mode = mode;
      GameState.world = 1;
      GameState.level = level;
      // The array is stored as passed. A test that reuses the same array sees the upgrades one
      // level earns in the next.
      GameState.upgradeLevels = upgrades;
      GameState.guestPicked = false;
      screen.startLevel();
   }

   /**
    * Runs frames of 40 ms for about ms.
    */
   static void run(int ms) {
      // Rounds up to whole frames: run(4500) runs 113 frames, 4520 ms.
      for (int t = 0; t < ms; t += 40) {
         screen.step(40);
      }
   }

   /**
    * Runs frames until the waitress stands with nothing to do.
    */
   static void walk() {
      // Gives up after 20000 ms (500 frames), so a waitress that never stops fails the assertion
      // that follows instead of hanging the test.
      for (int t = 0; t < 20000 && !InputHandler.isIdle(); t += 40) {
         screen.step(40);
      }
   }
}
