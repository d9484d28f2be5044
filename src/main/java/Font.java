import javax.microedition.lcdui.Graphics;

/**
 * The phone's small font, drawn in black.
 */
public final class Font {
   /**
    * Built once per instance. Colour and font are set on every draw because the Graphics keeps
    * whatever was set before.
    */
   private final javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL);

   /**
    * Draws text with its top at y; align 0 starts at x, 3 centres on x.
    */
   public final void drawString(Graphics g, String text, int x, int y, int align) {
      g.setColor(0);
      g.setFont(font);
      // Any align other than 3 draws left-aligned.
      g.drawString(text, x, y, Graphics.TOP | (align == 3 ? Graphics.HCENTER : Graphics.LEFT));
   }
}
