import java.util.Vector;

/**
 * Turns the level file's comma- and semicolon-separated values into arrays.
 */
public final class LevelParser {
   public static int tablesPerRow;
   /** Chair offsets (dx, dy pairs) of the six table slots; {-1} for an empty slot. */
   public static int[][] tableLayouts;

   /**
    * Same format as parseList.
    */
   public static final int[] parseTable(String value) {
      return parseList(value);
   }

   /**
    * Every part must be an integer. An empty part, as in "1,,2" or an empty string, makes parseInt
    * throw NumberFormatException.
    */
   public static final int[] parseList(String value) {
      Vector parts = split(value, ',');
      int[] list = new int[parts.size()];
      for (int i = 0; i < list.length; i++) {
         list[i] = Integer.parseInt((String) parts.elementAt(i));
      }
      return list;
   }

   /**
    * One list per group, groups separated by ';'.
    */
   public static final int[][] parseGroups(String value) {
      Vector parts = split(value, ';');
      int[][] groups = new int[parts.size()][];
      for (int i = 0; i < groups.length; i++) {
         groups[i] = parseList((String) parts.elementAt(i));
      }
      return groups;
   }

   private static Vector split(String value, char separator) {
      Vector parts = new Vector();
      int start = 0;
      int end;
      // A separator at the end gives an empty last part: "1;2;" splits into three. Parts are
      // trimmed, so spaces around values are allowed.
      while ((end = value.indexOf(separator, start)) != -1) {
         parts.addElement(value.substring(start, end).trim());
         start = end + 1;
      }
      parts.addElement(value.substring(start).trim());
      return parts;
   }
}
