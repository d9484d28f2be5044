/*
 * Reads a whole resource into text, splits it at newlines and stores each line's trimmed key and
 * value in the given table.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads class-path text resources of key=value lines.
 */
public final class ResourceLoader {
   public static final void load(Hashtable data, String path) {
      StringBuffer text = new StringBuffer();
      try {
         InputStream in = ResourceLoader.class.getResourceAsStream(path);
         int c;
         while ((c = in.read()) != -1) {
            text.append((char) c);
         }
         // A read error is swallowed, and whatever text was read so far is still parsed.
         in.close();
      } catch (IOException e) {
      }

      String lines = text.toString();
      int start = 0;
      while (start < lines.length()) {
         int end = lines.indexOf('\n', start);
         if (end == -1) {
            end = lines.length();
         }

         String line = lines.substring(start, end);
         int eq = line.indexOf('=');
         // eq > 0 skips lines without '=' and lines with an empty key; a repeated key overwrites
         // the earlier value.
         if (eq > 0) {
            data.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
         }
         start = end + 1;
      }
   }
}
