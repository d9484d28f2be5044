/*
 * Loads PNG images from the class path by id and variant and caches each under its path, so
 * repeated calls return the same Image; configure only fills the cache ahead of use.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Image cache: /<id>_<variant>.png, loaded once.
 */
public final class Decor {
   private static final Hashtable images = new Hashtable();

   /**
    * Loads an image ahead of use.
    */
   public static final void configure(int id, int variant) {
      image(id, variant);
   }

   public static final Image image(int id, int variant) {
      String path = new StringBuffer().append("/").append(id).append("_").append(variant).append(".png").toString();
      Image image = (Image) images.get(path);
      if (image == null) {
         try {
            image = Image.createImage(Decor.class.getResourceAsStream(path));
         } catch (IOException e) {
            // A read failure becomes an unchecked exception carrying the path, so callers need no
            // throws clause.
            throw new RuntimeException(path);
         }
         images.put(path, image);
      }
      return image;
   }
}
