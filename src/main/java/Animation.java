import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite's animations: one row of frames per animation in /<id>_<variant>.png, 100 ms a frame.
 * Frame size, reference point and frame counts come from /sprites.txt.
 */
public final class Animation {
   /**
    * Shared by every Animation; /sprites.txt is read on the first load only.
    */
   private static Hashtable sprites;

   int frameWidth;
   int frameHeight;
   private int refX;
   private int refY;
   private int[] frameCounts;
   private Image image;
   private int animation;
   private int frame;
   private int time;
   private boolean loop;
   private boolean running;

   public final void load(int id, int variant) {
      if (sprites == null) {
         sprites = new Hashtable();
         ResourceLoader.load(sprites, "/sprites.txt");
      }

      int[] spec = LevelParser.parseList((String) sprites.get(String.valueOf(id)));
      frameWidth = spec[0];
      frameHeight = spec[1];
      refX = spec[2];
      refY = spec[3];
      // The first four values are frame size and reference point; the rest are one frame count per
      // row. For example, "16,32,8,31,4,2" gives rows of 4 and 2 frames.
      frameCounts = new int[spec.length - 4];
      System.arraycopy(spec, 4, frameCounts, 0, frameCounts.length);
      image = Decor.image(id, variant);
      setAnimation(0);
   }

   /**
    * Starts an animation from frame 0; a non-looping one stops on its last frame.
    */
   public final void play(int anim, boolean loop) {
      setAnimation(anim);
      this.loop = loop;
      // A non-looping animation of one frame is already on its last frame, so it does not run.
      running = loop || getFrameCount() > 1;
   }

   /**
    * Selects an animation at frame 0, not running.
    */
   public final void setAnimation(int anim) {
      animation = anim;
      reset();
   }

   public final void update(int delta) {
      if (!running) {
         return;
      }

      // Leftover time carries over between calls: a 250 ms delta advances two frames and keeps 50
      // ms.
      for (time += delta; time >= 100; time -= 100) {
         frame = (frame + 1) % getFrameCount();
         // Stops on reaching the last frame, so that frame stays shown.
         if (!loop && frame == getFrameCount() - 1) {
            running = false;
            return;
         }
      }
   }

   /**
    * Draws the current frame with its reference point at x, y.
    */
   public final void draw(Graphics g, int x, int y) {
      // The sheet has one column per frame and one row per animation.
      g.drawRegion(image, frame * frameWidth, animation * frameHeight, frameWidth, frameHeight, Sprite.TRANS_NONE, x - refX, y - refY, Graphics.TOP | Graphics.LEFT);
   }

   public final void setFrame(int frame) {
      this.frame = frame;
   }

   public final int getFrame() {
      return frame;
   }

   public final int getFrameCount() {
      return frameCounts[animation];
   }

   public final boolean isFinished() {
      return !running;
   }

   /**
    * Back to frame 0, stopped.
    */
   public final void reset() {
      frame = 0;
      time = 0;
      running = false;
   }
}
