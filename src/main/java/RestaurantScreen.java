/*
 * Runs one level of a restaurant game: loadLevel reads a per-level text resource into feature
 * flags, a scripted guest queue and six table layouts, then builds tables, tap hotspots and
 * animations. spawnGuests appends arrivals to orderQueue, either from the script (mode 0) or by
 * weighted random choice on a timer (mode 1). updateFrame then advances timers, seated and queued
 * guests, cooking countdowns, turbulence and button hints, and paint draws the result back to
 * front. All state is static and shared by these methods, so loadLevel must run before any update,
 * input or paint call, because it allocates tables, orderQueue, cookCountdowns and scrollOffsets.
 * The picked queued guest is tracked by selectedIndex, which nextGuestIndex, previousGuestIndex,
 * selectFirstAvailable and removeGuest keep inside the first six queue places.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Main gameplay screen: level loading, per-frame updates and rendering.
 */
public final class RestaurantScreen {
   /**
    * Six slots in layout order; each Table gets id slot+4, and a slot is null when its layout
    * starts with -1 or until handleEvent fills it.
    */
   public static Table[] tables;
   /**
    * One entry per table slot, all placed at the same point under the word bubble and given the
    * ids 4 to 9.
    */
   public static Table[] tableLabels;
   /**
    * Guest types in scripted (mode 0) arrival order; queueIndex points at the next one to spawn.
    */
   private static int[] queueSequence;
   /**
    * Entry k is the wait in ms before guest k of queueSequence arrives; entry 0 is loaded by
    * resetState.
    */
   private static int[] queueDelays;
   /**
    * One row per scripted guest; in mode 0 the row length becomes the group size, and the row is
    * handed to the guest.
    */
   private static int[][] groupStructure;
   /**
    * Count of scripted guests already spawned; it equals queueSequence.length once the script is
    * used up.
    */
   private static int queueIndex;
   /**
    * Index into turbulenceIntervals for the wait before the next shake, picked again at random
    * after each shake.
    */
   private static int turbulenceIndex;
   /**
    * Milliseconds since the last shake; it only grows while turbulence is enabled and EventQueue
    * is not busy.
    */
   private static int turbulenceTimer;
   /**
    * Counts guests spawned in mode 1.
    */
   private static int spawnCount;
   /**
    * Created in loadLevel with id 7 at the ticket position.
    */
   public static Table ticketDisplay;
   public static Table dishTray;
   public static Table drinkTable;
   public static Table mopTable;
   public static Table babychairTable;
   public static Table podiumTable;
   /**
    * Layout coordinates derived in loadLevel from the screen size and sprite sizes.
    */
   private static int ticketY;
   private static int ticketX;
   private static int serveY;
   private static int menuX;
   private static int menuY;
   private static int queueSpriteHalfW;
   private static int sideSpriteHalfW;
   private static int dishStartX;
   private static int dishStartY;
   private static int counterCenterX;
   /**
    * Counter height plus 10; word bubble, ticket row and several tables hang off this y.
    */
   public static int ticketBaseY;
   /**
    * Bottom button row, 40 px above the screen bottom; mop, babychair and podium stations sit on
    * it.
    */
   private static final int BUTTON_ROW_Y;
   /**
    * Indexed by worldIndex - 1, so five worlds are covered; negative values scroll the background
    * layers leftward.
    */
   public static final int[] scrollSpeeds;
   /**
    * One divisor per background layer; a larger divisor makes that layer scroll slower.
    */
   public static final int[] scrollDivisors;
   /** Time between turbulence shakes; one is picked at random. */
   private static int[] turbulenceIntervals;
   /**
    * Row 0 holds the patience time limit in ms, indexed by the patience upgrade level; column 0 is
    * zero.
    */
   public static final int[][] patienceLimits;
   /**
    * Columns follow the service upgrade level: row 0 is the podium fill time, row 1 the wait
    * before chairs become ready, row 2 the hold-off given to queued guests.
    */
   public static int[][] serviceTimes;
   public static final int[][] waitPenalties;
   public static final int[][] tipAmounts;
   /**
    * Milliseconds an order cooks, indexed by the cook upgrade level 0 to 3.
    */
   private static int[] cookTimes;

   public static Animation fryerAnim = new Animation();
   public static Animation grillAnim = new Animation();

   /** Counter overlay animation (the top bar). */
   private static Animation counterAnim = new Animation();

   // Icons drawn in the cook status row
   private static Animation kitchenIconAnim = new Animation();
   private static Animation waiterIconAnim = new Animation();

   public static Animation stoveAnim = new Animation();
   /**
    * Four background layers, re-created in loadLevel before initAnimations loads them; layer i
    * plays animation i in a loop and is tiled by paint at its own scroll offset.
    */
   private static Animation[] ovenAnim = new Animation[4];
   private static Animation podiumHeaderAnim = new Animation();
   /** Progress animation drawn over the podium. */
   private static Animation chairBellTimeAnim = new Animation();
   /** Icon drawn at the drink table. */
   private static Animation alertIconAnim = new Animation();
   private static Animation mopButtonAnim = new Animation();

   public static Animation wordBubbleAnim = new Animation();
   private static Animation helpButtonAnim = new Animation();
   private static Animation serveButtonAnim = new Animation();
   private static Animation babychairButtonAnim = new Animation();
   private static Animation tileAnimation = new Animation();
   /** Cursor drawn under the selected queued guest. */
   public static Animation cursorAnim = new Animation();
   private static Animation exclamationAnim = new Animation();

   /** Guests waiting in line. */
   public static Vector orderQueue;

   /** Number of guests that have arrived so far this round. */
   private static int guestCount;

   /**
    * Remaining cook time in ms per table id, -1 when idle; table ids run from 4, so 20 slots cover
    * them.
    */
   private static int[] cookCountdowns;
   /** Cook status per table id (-1 when nothing is pending). */
   public static int[] cookStates;

   /** Font used for labels. */
   public static Font font;

   /**
    * Index in orderQueue of the picked guest, -1 until the first guest arrives; the navigation
    * methods keep it below 6.
    */
   public static int selectedIndex;

   /**
    * Recomputed each frame: true when any table reports isAlerting; drives the mop hint.
    */
   private static boolean anyTableWaiting;
   /**
    * Recomputed each frame: true when any seated guest is not yet satisfied; gates the babychair
    * hint.
    */
   private static boolean anyGuestActive;

   /**
    * Set by pauseInput and cleared by resumeInput; while set and chairsReady, the podium service
    * timer fills.
    */
   private static boolean inputLocked;

   /**
    * Set once dessertTimer reaches serviceTimes[1] and cleared by finishPodiumService; while set,
    * dessertTimer stops.
    */
   private static boolean chairsReady;

   /**
    * Station flags read from the level file in mode 0; mode 1 builds the mop and babychair
    * stations whatever these say.
    */
   public static boolean mopAvailable;
   public static boolean babychairAvailable;
   public static boolean podiumAvailable;
   public static boolean drinksAvailable;

   /**
    * Lets the alert icon switch to its warning animation just once per patience cycle;
    * resetPatience re-arms it.
    */
   private static boolean timeWarningPending;

   /**
    * Level options parsed in loadLevel; a nonzero value in the file turns each one on.
    */
   public static boolean dessertsAvailable;
   public static boolean colorBonuses;
   public static boolean forceColorsMatch;

   /**
    * While set, paint draws only a plain filled screen and sets blankShown so the caller can tell
    * that frame was shown.
    */
   public static boolean blankScreen;
   public static boolean blankShown;

   /**
    * Recomputed each frame: stays true only when every table is ready, none is alerting and none
    * holds a guest.
    */
   private static boolean roundComplete;

   /**
    * When true, applyDirtyTables marks every existing table dirty at level load.
    */
   private static boolean startDirty;

   /**
    * True for a frame in which at least one cook countdown ran; shows and animates the exclamation
    * icon.
    */
   private static boolean cooking;

   /**
    * Set when the last scripted guest has spawned.
    */
   private static boolean queueExhausted;

   /**
    * x positions of the gaps between table columns, tablesPerRow - 1 of them.
    */
   public static int[] dishXPositions;
   /** Y position between the first and second row of tables. */
   public static int firstRowY;
   /**
    * y of the last table laid out by layoutDishes.
    */
   public static int lastRowY;
   /**
    * Width of the queue cursor sprite, measured in loadLevel.
    */
   public static int cursorWidth;

   private static int levelIndex;
   private static int worldIndex;

   /** Time remaining until the next guest arrives (in a level). */
   private static long nextGuestTime;
   /**
    * Milliseconds counted toward chairsReady; it only grows while chairs are not ready and no bell
    * countdown is running.
    */
   private static int dessertTimer;
   /**
    * Podium fill progress in ms, clamped to serviceTimes[0] at the current service upgrade.
    */
   private static int dessertServiceTimer;
   /**
    * Milliseconds left on the bell animation after a full service; -1 or below 1 means no bell is
    * running.
    */
   private static int bellTimer;
   /**
    * Milliseconds since the last resetPatience, compared with patienceLimits by
    * isPatienceExhausted.
    */
   private static int patienceTimer;
   /**
    * Counts 7 down to -1 once per frame while shaking; paint derives the screen offset from it.
    */
   private static int shakeFrame;
   /**
    * True from a turbulence hit until shakeFrame runs out.
    */
   private static boolean shaking;
   private static boolean turbulenceEnabled;
   /** Scrolling offsets for background layers. */
   private static int[] scrollOffsets;
   /**
    * Width of one background layer sprite, used as the tiling step in paint.
    */
   private static int tileSize;

   /** Arrival time scale factors (x/1024) indexed by level. */
   private static int[] levelRatioTable = {1003, 972, 921};
   /**
    * Mode 1 arrival interval in ms scaled by 1024, so that repeated speedUpArrivals scaling keeps
    * fractional precision.
    */
   private static long arrivalBaseTime;

   /**
    * Reset per-level state including timers and collections.
    */
   private static final void resetState() {
      // Called by loadLevel after parsing, since it reads queueDelays and GameState.mode.
      inputLocked = false;
      chairsReady = false;
      blankScreen = false;
      blankShown = false;
      dessertTimer = 0;
      dessertServiceTimer = 0;
      // -1 marks that no bell countdown is running.
      bellTimer = -1;
      patienceTimer = 0;
      selectedIndex = -1;
      spawnCount = 0;
      turbulenceTimer = 0;
      // 7 is the shake start value that updateFrame and paint count down from.
      shakeFrame = 7;
      // Picks the first turbulence wait at random.
      turbulenceIndex = RandomUtil.range(0, turbulenceIntervals.length);
      queueIndex = 0;
      guestCount = 0;
      // Mode 1 times arrivals from the world balance table; nextGuestTime 0 makes the first
      // spawnGuests call produce a guest at once.
      if (GameState.mode == 1) {
         arrivalBaseTime = GameBalance.worlds[GameState.world - 1][GameState.level] << 10;
         nextGuestTime = 0L;
      } else if (GameState.mode == 0) {
         // Mode 0 waits the scripted first delay before its first guest.
         nextGuestTime = queueDelays[0];
      }
      // Fresh queue and cook arrays each level, so nothing carries over from the previous one.
      orderQueue = new Vector();
      cookCountdowns = new int[20];
      cookStates = new int[20];
      podiumTable = null;
      drinkTable = null;
      mopTable = null;
      babychairTable = null;
      // -1 is the idle sentinel tested by startCooking, cancelCooking, updateFrame and paint.
      for (int i = 0; i < cookCountdowns.length; i++) {
         cookCountdowns[i] = -1;
         cookStates[i] = -1;
      }
   }

   private static void initAnimations() {
      // World-specific sprites are offsets from spriteBase; the fixed ids are shared by all
      // worlds.
      int imgsetid = GameState.spriteBase;
      tileAnimation.load(imgsetid + 27, 0);
      tileAnimation.play(0, false);
      podiumHeaderAnim.load(imgsetid + 28, 0);
      podiumHeaderAnim.play(0, false);
      alertIconAnim.load(imgsetid + 23, 0);
      alertIconAnim.play(0, false);
      mopButtonAnim.load(imgsetid + 24, 0);
      mopButtonAnim.play(0, false);
      wordBubbleAnim.load(imgsetid + 26, 0);
      wordBubbleAnim.play(0, true);
      helpButtonAnim.load(imgsetid + 25, 0);
      helpButtonAnim.play(0, false);
      counterAnim.load(imgsetid + 21, 0);
      counterAnim.play(0, true);
      // Selected but not played; updateFrame and finishPodiumService later choose its frames and
      // animation.
      chairBellTimeAnim.load(1, 0);
      chairBellTimeAnim.setAnimation(6);
      cursorAnim.load(1, 0);
      cursorAnim.play(9, false);
      serveButtonAnim.load(107, 0);
      serveButtonAnim.play(0, false);
      babychairButtonAnim.load(106, 0);
      babychairButtonAnim.play(0, false);
      kitchenIconAnim.load(109, 0);
      kitchenIconAnim.play(0, false);
      waiterIconAnim.load(110, 0);
      waiterIconAnim.play(0, false);
      stoveAnim.load(111, 0);
      stoveAnim.play(0, false);
      fryerAnim.load(113, 0);
      fryerAnim.play(0, false);
      grillAnim.load(112, 0);
      grillAnim.play(0, false);
      exclamationAnim.load(115, 0);
      exclamationAnim.play(RandomUtil.range(0, 3), false);
      // Needs the Animation objects loadLevel creates just before; each layer plays its own
      // animation index in a loop.
      for (int i = 0; i < ovenAnim.length; i++) {
         ovenAnim[i].load(imgsetid + 22, 0);
         ovenAnim[i].play(i, true);
      }
   }

   /**
    * Calls Decor.configure for the world-specific sprite ids, including the ones initAnimations
    * loads and ids 17 to 20, with sprite 20 set up for six different second arguments.
    */
   public static final void layoutButtons() {
      int imgsetid = GameState.spriteBase;
      Decor.configure(imgsetid + 27, 0);
      Decor.configure(imgsetid + 28, 0);
      Decor.configure(imgsetid + 23, 0);
      Decor.configure(imgsetid + 24, 0);
      Decor.configure(imgsetid + 26, 0);
      Decor.configure(imgsetid + 25, 0);
      Decor.configure(imgsetid + 21, 0);
      Decor.configure(imgsetid + 17, 0);
      Decor.configure(imgsetid + 18, 0);
      Decor.configure(imgsetid + 19, 0);
      Decor.configure(imgsetid + 20, 5);
      Decor.configure(imgsetid + 20, 4);
      Decor.configure(imgsetid + 20, 2);
      Decor.configure(imgsetid + 20, 0);
      Decor.configure(imgsetid + 20, 1);
      Decor.configure(imgsetid + 20, 3);
   }

   /**
    * Load a level file, initialise tables and create all animations
    */
   public static final void loadLevel(int world, int level) {
      // The timer stage counts five levels per world: world 2, level 3 gives stage 5 + 2 = 7.
      Timer.reset();
      Timer.setStage((world - 1) * 5 + (level - 1));
      levelIndex = level;
      worldIndex = world;
      // New objects every load, since initAnimations reloads them and tileSize is measured from
      // layer 0.
      for (int i = 0; i < ovenAnim.length; i++) {
         ovenAnim[i] = new Animation();
      }

      // Defaults first: the parse block below stops at the first missing or non-numeric key, and
      // every later key then keeps these values.
      groupStructure = null;
      turbulenceEnabled = false;
      mopAvailable = true;
      babychairAvailable = true;
      podiumAvailable = true;
      roundComplete = true;
      drinksAvailable = true;
      dessertsAvailable = true;
      colorBonuses = true;
      startDirty = false;
      forceColorsMatch = false;
      timeWarningPending = true;
      cooking = false;
      queueExhausted = false;
      // The level file is read into this table of string keys and values; world 2, level 3 reads
      // "/loc2_3.txt".
      Hashtable data = new Hashtable();
      LevelParser.tableLayouts = new int[6][];
      // Used as the Timer duration unless the leavePenalty key overrides it.
      Timer.setDuration(500);
      ResourceLoader.load(data, new StringBuffer().append("/loc").append(worldIndex).append("_").append(levelIndex).append(".txt").toString());
      // Outside the try block, so a missing tablesperrow key makes parseInt throw out of
      // loadLevel.
      LevelParser.tablesPerRow = Integer.parseInt((String) data.get("tablesperrow"));

      for (int i = 0; i < 6; i++) {
         // Keys table1 to table6 give the layouts of the six table slots.
         LevelParser.tableLayouts[i] = LevelParser.parseTable((String) data.get(new StringBuffer().append("table").append(i + 1).toString()));
      }

      try {
         // Each switch key works the same way: zero turns the feature off and any other number
         // turns it on.
         int turbulence = Integer.parseInt((String) data.get("turbulence"));
         if (turbulence == 0) {
            turbulenceEnabled = false;
         } else {
            turbulenceEnabled = true;
         }
         int desserts = Integer.parseInt((String) data.get("dessertsAvailable"));
         if (desserts == 0) {
            dessertsAvailable = false;
         } else {
            dessertsAvailable = true;
         }
         Timer.setDuration(Integer.parseInt((String) data.get("leavePenalty")));
         int dirty = Integer.parseInt((String) data.get("startDirty"));
         if (dirty == 0) {
            startDirty = false;
         } else {
            startDirty = true;
         }
         int bonuses = Integer.parseInt((String) data.get("colorBonuses"));
         if (bonuses == 0) {
            colorBonuses = false;
         } else {
            colorBonuses = true;
         }
         int colorsMatch = Integer.parseInt((String) data.get("forceColorsMatch"));
         if (colorsMatch == 0) {
            forceColorsMatch = false;
         } else {
            forceColorsMatch = true;
         }
         int mop = Integer.parseInt((String) data.get("mopAvailable"));
         if (mop == 0) {
            mopAvailable = false;
         } else {
            mopAvailable = true;
         }

         // Turbulence makes messes, so the mop is always offered with it
         if (turbulenceEnabled) {
            mopAvailable = true;
         }
         int babychair = Integer.parseInt((String) data.get("babychairAvailable"));
         if (babychair == 0) {
            babychairAvailable = false;
         } else {
            babychairAvailable = true;
         }
         int podium = Integer.parseInt((String) data.get("podiumAvailable"));
         if (podium == 0) {
            podiumAvailable = false;
         } else {
            podiumAvailable = true;
         }
         int drinks = Integer.parseInt((String) data.get("drinksAvailable"));
         if (drinks == 0) {
            drinksAvailable = false;
         } else {
            drinksAvailable = true;
         }
         // Parsed last, so an earlier bad key leaves these three fields as they were before this
         // load.
         queueSequence = LevelParser.parseList((String) data.get("queueSequence"));
         queueDelays = LevelParser.parseList((String) data.get("queueDelays"));
         groupStructure = LevelParser.parseGroups((String) data.get("groupStructure"));
      } catch (Exception e) {
      }

      // Must follow parsing because resetState reads queueDelays[0].
      resetState();
      // The layout math below measures sprites, so the animations must be loaded first.
      initAnimations();
      // In these formulas >> binds looser than + and -, so (Screen.width - bubbleWidth >> 1)
      // halves the difference: width 240 and bubble 100 give ticketX = 70 + 10 = 80.
      counterCenterX = Screen.width >> 1;
      ticketBaseY = GameState.heightOf(counterAnim) + 10;
      ticketY = ticketBaseY - (GameState.heightOf(wordBubbleAnim) >> 1) - 5;
      ticketX = (Screen.width - GameState.widthOf(wordBubbleAnim) >> 1) + 10;
      serveY = ticketBaseY - (GameState.heightOf(wordBubbleAnim) >> 1) - 1;
      menuX = Screen.width - 23;
      menuY = GameState.heightOf(counterAnim) + 12;
      queueSpriteHalfW = GameState.widthOf(kitchenIconAnim) >> 1;
      sideSpriteHalfW = GameState.widthOf(waiterIconAnim) >> 1;
      // The cook status row starts 25 px right of the word bubble's left edge, at the serve
      // button's y.
      dishStartX = (Screen.width >> 1) - (GameState.widthOf(wordBubbleAnim) >> 1) + 10 + 15;
      dishStartY = serveY;
      tables = new Table[6];
      tableLabels = new Table[6];
      cursorWidth = GameState.widthOf(cursorAnim);
      // One background tile width, used as the tiling step in paint.
      tileSize = GameState.widthOf(ovenAnim[0]);

      for (int i = 0; i < 6; i++) {
         // Each table gets half its layout array length and id i+4; position comes later from
         // layoutDishes.
         tables[i] = new Table(0, LevelParser.tableLayouts[i].length >> 1, i + 4);
         tableLabels[i] = new Table(2, i + 4, (Screen.width >> 1) - (GameState.widthOf(wordBubbleAnim) >> 1) + 10, ticketBaseY + 15);
         tables[i].setLayout(LevelParser.tableLayouts[i]);
         // A layout starting with -1 means no table in this slot; the Table built above is
         // dropped.
         if (LevelParser.tableLayouts[i][0] == -1) {
            tables[i] = null;
         }
      }

      // Slots 0-5 are tables, 6 serve, 7 help, 8 drink, 9 mop, 10 babychair and 11 podium; slots
      // never filled stay zero-sized.
      GameState.hotspots = new Hotspot[13];
      // Each group is opened here and closed only after its hotspots are added below.
      SpriteGroup.begin(GameState.buttonGroup);
      SpriteGroup.begin(GameState.readyGroup);
      SpriteGroup.begin(GameState.guestGroup);

      // Placeholders, so that layoutDishes and the station code can overwrite single slots.
      for (int i = 0; i < GameState.hotspots.length; i++) {
         GameState.hotspots[i] = Hotspot.create(0, 0, 0, 0);
      }

      // Fills hotspots 0-5 and positions tables, so it must come after the placeholders are made.
      layoutDishes();
      ticketDisplay = new Table(1, 7, ticketX, ticketBaseY + 15);
      dishTray = new Table(3, 9, menuX, menuY + 10);
      // Gaps between columns: with width 240, tablesPerRow 3 and slotWidth 40, step is 60, firstX
      // = (240 - 180) / 4 = 15 and spacing = 225 / 3 = 75, giving 82 and 157.
      dishXPositions = new int[LevelParser.tablesPerRow - 1];
      int tableStep = Table.slotWidth() + 20;
      int firstX = (Screen.width - LevelParser.tablesPerRow * tableStep) / (LevelParser.tablesPerRow + 1);
      int spacing = (Screen.width - firstX) / LevelParser.tablesPerRow;

      for (int i = 1; i <= LevelParser.tablesPerRow - 1; i++) {
         dishXPositions[i - 1] = spacing * i + firstX / 2;
      }

      scrollOffsets = new int[4];

      // Drink and podium stations are only built up front in mode 0; handleEvent can add them
      // later.
      if (drinksAvailable && GameState.mode == 0) {
         drinkTable = new Table(4, 10, (Screen.width + GameState.widthOf(wordBubbleAnim) >> 1) - 15, ticketBaseY + 15);
      }

      if (podiumAvailable && GameState.mode == 0) {
         podiumTable = new Table(7, 12, 170, BUTTON_ROW_Y);
      }

      // Endless mode always gets both the mop and the babychair station.
      if (GameState.mode == 1) {
         // Mop and babychair share the bottom row at x 215 and 200; their hotspots below use the
         // same x values.
         mopTable = new Table(5, 11, 215, BUTTON_ROW_Y);
         babychairTable = new Table(6, 12, 200, BUTTON_ROW_Y);
      } else if (GameState.mode == 0) {
         if (mopAvailable) {
            mopTable = new Table(5, 11, 215, BUTTON_ROW_Y);
         }

         if (babychairAvailable) {
            babychairTable = new Table(6, 12, 200, BUTTON_ROW_Y);
         }
      }

      // Serve hotspot is centred on ticketX with its bottom edge at serveY and a fixed height of
      // 40.
      GameState.hotspots[6] = Hotspot.create(ticketX - (GameState.widthOf(serveButtonAnim) >> 1), serveY - GameState.heightOf(serveButtonAnim), GameState.widthOf(serveButtonAnim), 40);
      Hotspot.setState(GameState.hotspots[6], 0, 524288);
      GameState.hotspots[7] = Hotspot.create(menuX - (GameState.widthOf(helpButtonAnim) >> 1), menuY - GameState.heightOf(helpButtonAnim), GameState.widthOf(helpButtonAnim), 40);
      Hotspot.setState(GameState.hotspots[7], 0, 131072);
      if (drinkTable != null) {
         // This hotspot is twice the alert icon's height, unlike the fixed 40 used by the
         // handleEvent version.
         GameState.hotspots[8] = Hotspot.create(drinkTable.centerX() - (GameState.widthOf(alertIconAnim) >> 1), ticketY - GameState.heightOf(alertIconAnim), GameState.widthOf(alertIconAnim), GameState.heightOf(alertIconAnim) << 1);
         Hotspot.setState(GameState.hotspots[8], 0, 262144);
      }

      if (mopTable != null) {
         GameState.hotspots[9] = Hotspot.create(215 - (GameState.widthOf(mopButtonAnim) >> 1), BUTTON_ROW_Y - GameState.heightOf(mopButtonAnim), GameState.widthOf(mopButtonAnim), 40);
         Hotspot.setState(GameState.hotspots[9], 0, 1024);
      }

      if (babychairTable != null) {
         GameState.hotspots[10] = Hotspot.create(200 - (GameState.widthOf(babychairButtonAnim) >> 1), BUTTON_ROW_Y - GameState.heightOf(babychairButtonAnim), GameState.widthOf(babychairButtonAnim), 40);
         Hotspot.setState(GameState.hotspots[10], 0, 512);
      }

      if (podiumTable != null) {
         GameState.hotspots[11] = Hotspot.create(podiumTable.centerX() - (GameState.widthOf(podiumHeaderAnim) >> 1), podiumTable.centerY() - (GameState.heightOf(podiumHeaderAnim) >> 1), GameState.widthOf(podiumHeaderAnim), 40);
         Hotspot.setState(GameState.hotspots[11], 0, 1048576);
      }

      // Button hotspots are registered only after all optional stations are decided.
      SpriteGroup.addHotspots(GameState.buttonGroup, GameState.hotspots);
      SpriteGroup.end(GameState.buttonGroup);
      // One tap area per visible queue place, each tagged with its place index; spawnGuests and
      // removeGuest later resize them.
      GameState.guestHotspots = new Hotspot[6];

      for (int i = 0; i < GameState.guestHotspots.length; i++) {
         GameState.guestHotspots[i] = Hotspot.create(0, 0, 0, 0);
         Hotspot.setState(GameState.guestHotspots[i], 1, i);
      }

      // Only slots 4 to 9 get positions from layoutQueueSlots; paint fills their states while
      // drawing the cook status row.
      GameState.readyHotspots = new Hotspot[20];

      for (int i = 0; i < GameState.readyHotspots.length; i++) {
         GameState.readyHotspots[i] = Hotspot.create(0, 0, 0, 0);
      }

      layoutQueueSlots();
      SpriteGroup.addHotspots(GameState.readyGroup, GameState.readyHotspots);
      SpriteGroup.end(GameState.readyGroup);
      SpriteGroup.addHotspots(GameState.guestGroup, GameState.guestHotspots);
      SpriteGroup.end(GameState.guestGroup);
      // Needs the tables built above.
      applyDirtyTables();
      // Asks the VM to reclaim the previous level's objects after the large allocations.
      System.gc();
   }

   /**
    * Places existing tables in rows of tablesPerRow starting at y 115 and sets hotspots 0-5;
    * handleEvent calls it again after adding a table.
    */
   private static void layoutDishes() {
      int x = 0;
      int y = 115;
      int rowHeight = 0;
      int tableStep = Table.slotWidth() + 20;
      // Zero means no row break seen yet; the first break sets it to halfway up the previous row.
      firstRowY = 0;

      // A null slot still takes up its column, because x advances whether or not a table exists.
      for (int i = 0; i < 6; i++) {
         // A new row starts every tablesPerRow slots; rowHeight is the tallest table seen so far
         // and is not reset per row.
         if (i % LevelParser.tablesPerRow == 0 && i != 0) {
            y += rowHeight + 2;
            if (firstRowY == 0) {
               firstRowY = y - (rowHeight >> 1);
            }

            x = 0;
         }

         // Centre x is the running x plus the side margin plus half a step: width 240, step 60, 3
         // per row gives a margin of 15 and centres 45, 120 and 195.
         int cx = x + ((Screen.width - LevelParser.tablesPerRow * tableStep) / (LevelParser.tablesPerRow + 1) + (tableStep >> 1));
         if (tables[i] != null) {
            if (rowHeight < tables[i].height()) {
               rowHeight = tables[i].height();
            }

            tables[i].setPosition(cx, y);
            GameState.hotspots[i] = Hotspot.create(tables[i].centerX() - (Table.slotWidth() >> 1), tables[i].top(), Table.slotWidth(), tables[i].height());
            Hotspot.setState(GameState.hotspots[i], 0, Table.tableColors[i]);
         }

         lastRowY = y;
         // Moves x to the right edge of this table's step, so the next centre adds a margin and a
         // half step.
         x = cx + (tableStep >> 1);
      }
   }

   /**
    * A running countdown is never restarted; a second call while cooking is ignored.
    */
   public static final void startCooking(int tableIndex) {
      if (cookCountdowns[tableIndex] == -1) {
         // Cook upgrade level 2 gives 3000 ms.
         cookCountdowns[tableIndex] = cookTimes[GameState.upgradeLevels[GameState.cookUpgrade]];
      }
   }

   /**
    * Clears the countdown if one is running, otherwise the ready or status mark; id 0 skips both,
    * and the input release runs in every case.
    */
   public static final void cancelCooking(int tableIndex) {
      if (0 != tableIndex) {
         if (cookCountdowns[tableIndex] != -1) {
            cookCountdowns[tableIndex] = -1;
         } else if (cookStates[tableIndex] != -1) {
            cookStates[tableIndex] = -1;
         }
      }

      InputHandler.releaseAt(tableIndex);
   }

   public static final boolean hasWaitingGuest() {
      return anyTableWaiting;
   }

   public static final boolean hasActiveGuest() {
      return anyGuestActive;
   }

   public static final boolean isQueueExhausted() {
      return queueExhausted;
   }

   public static final void updateTableGuests() {
      // Runs refresh on every seated guest.
      for (int k = 0; k < tables.length; k++) {
         SeatedGuest g;
         if (tables[k] != null && (g = tables[k].guest()) != null) {
            g.refresh();
         }
      }
   }

   /**
    * Counts down by ticks ms and spawns at most one group per call.
    */
   public static final void spawnGuests(int ticks) {
      nextGuestTime -= ticks;
      int nextGuestType = -1;
      int count = 0;
      // Mode 1: when the timer runs out it restarts from the scaled interval before the queue cap
      // is checked, so a full queue skips that arrival.
      if (GameState.mode == 1) {
         if (nextGuestTime <= 0L) {
            nextGuestTime = arrivalBaseTime >> 10;
            // At 12 queued guests no new arrival is added.
            if (orderQueue.size() >= 12) {
               return;
            }

            // Sum of arrival weights for types 0 to 8, taken from columns 8 to 16 of the world's
            // balance row.
            int sum = 0;
            boolean skippedBaby = false;

            for (int i = 0; i < 9; i++) {
               // In worlds 2 and 4, type 7 is left out of the draw when exactly two type-7 guests
               // are already queued or seated.
               if (GameState.world == 2 || GameState.world == 4) {
                  if (i == 7) {
                     int tally = 0;

                     int j;
                     for (j = 0; j < orderQueue.size(); j++) {
                        if (((Guest)orderQueue.elementAt(j)).type == 7) {
                           tally++;
                        }
                     }

                     for (j = 0; j < tables.length; j++) {
                        if (tables[j] != null && tables[j].guest() != null && tables[j].guest().type == 7) {
                           tally++;
                        }
                     }

                     if (tally == 2) {
                        skippedBaby = true;
                        continue;
                     }
                  }
               }

               sum += GameBalance.worlds[GameState.world - 1][i + 8];
            }

            // Weighted pick: weights 5, 3, 2 give sum 10; a roll of 6 leaves 1 after type 0 and -2
            // after type 1, so type 1 arrives.
            int randNum = RandomUtil.range(0, sum);

            for (int i = 0; i < 9; i++) {
               // Skips type 7 only in the round where the first loop left it out, then clears the
               // flag.
               if ((GameState.world != 2 && GameState.world != 4) || i != 7 || !skippedBaby) {
                  randNum -= GameBalance.worlds[GameState.world - 1][i + 8];
                  if (randNum < 0) {
                     nextGuestType = i;
                     break;
                  }
               } else {
                  skippedBaby = false;
               }
            }
         }
      } else if (GameState.mode == 0 && nextGuestTime <= 0L && queueIndex != queueSequence.length) {
         nextGuestType = queueSequence[queueIndex];
         ++queueIndex;
         // The delay for the following scripted guest is loaded right after this one spawns.
         if (queueIndex != queueSequence.length) {
            nextGuestTime = queueDelays[queueIndex];
         } else {
            queueExhausted = true;
         }
      }

      if (nextGuestType != -1) {
         // Group size: random in mode 1, the group row length in mode 0; types 7 and 8 always come
         // in twos and type 6 in fours.
         count = RandomUtil.range(1, 5);
         if (GameState.mode == 0) {
            count = groupStructure[queueIndex - 1].length;
         }

         if (nextGuestType == 7 || nextGuestType == 8) {
            count = 2;
         }

         if (nextGuestType == 6) {
            count = 4;
         }

         Guest guest = null;
         boolean overflow = false;
         // While fewer than seven guests are queued the newcomer is a SeatedGuest, later ones are
         // plain Guests; removeGuest promotes place 5 when the line shortens.
         if (GameState.mode == 0) {
            if (orderQueue.size() > 6) {
               overflow = true;
            }

            if (!overflow) {
               guest = new SeatedGuest(nextGuestType, count, groupStructure[queueIndex - 1], guestCount);
            } else {
               guest = new Guest(nextGuestType, count, groupStructure[queueIndex - 1], guestCount);
            }
         } else if (GameState.mode == 1) {
            if (orderQueue.size() > 6) {
               overflow = true;
            }

            if (!overflow) {
               guest = new SeatedGuest(nextGuestType, count, null, guestCount);
            } else {
               guest = new Guest(nextGuestType, count, null, guestCount);
            }

            spawnCount++;
         }

         // Guests stand 24 px apart, 31 px above the bottom: the first at x 15, then 39, then 63.
         if (orderQueue.size() != 0) {
            guest.moveTo(((Guest)orderQueue.elementAt(orderQueue.size() - 1)).x() + 16 + 8, Screen.height - 31);
         } else {
            guest.moveTo(15, Screen.height - 31);
         }

         orderQueue.addElement(guest);
         ++guestCount;
         // Only the first six queue positions get tap hotspots, matching the six guestHotspots
         // created in loadLevel.
         if (orderQueue.size() <= 6) {
            GameState.guestHotspots[orderQueue.size() - 1] = Hotspot.create(guest.spotX(), guest.spotY(), 20, 40);
            Hotspot.setState(GameState.guestHotspots[orderQueue.size() - 1], 1, orderQueue.size() - 1);
         }

         // The first arrival is picked automatically when nothing was picked yet.
         if (selectedIndex == -1) {
            selectedIndex = 0;
         }
      }
   }

   public static final void clearReadyFlag(int i) {
      cookStates[i] = -1;
   }

   /**
    * Removes a guest from the line, shifts the ones behind it left and keeps the pick on the same
    * group.
    */
   public static final void removeGuest(SeatedGuest guest) {
      int idx;
      if ((idx = orderQueue.indexOf(guest)) != -1) {
         // The picked guest's group id is read before removal, so the pick can follow its group
         // after indices shift.
         SeatedGuest sg = (SeatedGuest)orderQueue.elementAt(selectedIndex);
         int gid = sg.groupId();
         if (orderQueue.removeElement(guest)) {
            // Keeps place 5, the last visible one, a SeatedGuest once a hidden Guest moves into
            // it.
            if (orderQueue.size() >= 6 && !(orderQueue.elementAt(5) instanceof SeatedGuest)) {
               orderQueue.setElementAt(new SeatedGuest((Guest)orderQueue.elementAt(5)), 5);
            }

            // The line is one shorter, so the slot of its old last place is cleared.
            int i = orderQueue.size();
            if (i < 6) {
               GameState.guestHotspots[i] = Hotspot.create(0, 0, 0, 0);
               Hotspot.setState(GameState.guestHotspots[i], 1, i);
            }

            // When another guest left, the pick is found again by group id: picked at 3 and
            // removing 1 moves the pick to 2.
            if (selectedIndex != idx) {
               for (i = 0; i < orderQueue.size(); i++) {
                  if (((Guest)orderQueue.elementAt(i)).groupId() == gid) {
                     selectedIndex = i;
                     break;
                  }
               }
            } else if (selectedIndex == orderQueue.size()) {
               // The picked guest was the last in line: the pick moves to a group still in it.
               selectFirstAvailable();
            }

            // Each guest behind the removed one steps 24 px left, and visible places get their tap
            // hotspots rebuilt at the new spot.
            for (i = idx; i < orderQueue.size(); i++) {
               Guest moved = (Guest)orderQueue.elementAt(i);
               moved.moveTo(moved.x() - 16 - 8, Screen.height - 31);
               if (i < 6) {
                  GameState.guestHotspots[i] = Hotspot.create(moved.spotX(), moved.spotY(), 20, 40);
                  Hotspot.setState(GameState.guestHotspots[i], 1, i);
               }
            }
         }
      }
   }

   /**
    * Casts to SeatedGuest, so the index must be a visible place.
    */
   public static final boolean isGuestServable(int idx) {
      SeatedGuest sg = (SeatedGuest)orderQueue.elementAt(idx);
      if (!sg.leaving && !sg.isDone()) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Moves the pick forward over guests that are leaving or done: with four queued, the pick at 1
    * and guest 2 leaving, the result is 3.
    */
   public static final int nextGuestIndex() {
      while (true) {
         int next = ++selectedIndex;
         int max;
         // Only the first six guests can be picked.
         if ((max = orderQueue.size()) > 6) {
            max = 6;
         }

         // Running past the end wraps to the first servable guest; selectFirstAvailable falls back
         // to 0 and clears guestPicked when none is found.
         if (next >= max) {
            selectFirstAvailable();
         } else if (!isGuestServable(selectedIndex)) {
            continue;
         }

         return selectedIndex;
      }
   }

   public static final int previousGuestIndex() {
      while (true) {
         // Moving back before 0 wraps to the last servable guest among the first six.
         if (--selectedIndex < 0) {
            int max = orderQueue.size() < 6 ? orderQueue.size() : 6;
            SeatedGuest sg = null;
            boolean found = false;

            // Scans backward so the nearest servable guest from the end of the visible line is
            // chosen.
            for (int i = max - 1; i >= 0; i--) {
               sg = (SeatedGuest)orderQueue.elementAt(i);
               if (sg != null && !sg.leaving && !sg.isDone()) {
                  found = true;
                  selectedIndex = i;
                  break;
               }
            }

            // With nobody servable, the pick drops to 0 and guestPicked is cleared, the same as
            // selectFirstAvailable.
            if (!found) {
               GameState.guestPicked = false;
               selectedIndex = 0;
            }
         } else if (!isGuestServable(selectedIndex)) {
            continue;
         }

         return selectedIndex;
      }
   }

   /**
    * Scales the mode 1 interval by the level ratio over 1024; level index 0 takes a 20000 ms
    * interval to about 19589 ms.
    */
   public static final void speedUpArrivals() {
      // Only three ratios exist, so GameState.level must be 0 to 2.
      arrivalBaseTime = arrivalBaseTime * levelRatioTable[GameState.level] >> 10;
   }

   private static void applyDirtyTables() {
      // Only when the level file set startDirty.
      if (startDirty) {
         for (int i = 0; i < tables.length; i++) {
            if (tables[i] != null) {
               tables[i].markDirty();
            }
         }
      }
   }

   /**
    * Picks the first visible guest that is neither leaving nor done.
    */
   public static final void selectFirstAvailable() {
      for (int i = 0; i < orderQueue.size() && i < 6; i++) {
         SeatedGuest sg = (SeatedGuest)orderQueue.elementAt(i);
         if (sg != null && !sg.leaving && !sg.isDone()) {
            selectedIndex = i;
            return;
         }
      }

      // Nobody servable: guestPicked is cleared and the pick rests on 0.
      GameState.guestPicked = false;
      selectedIndex = 0;
   }

   /**
    * Counts seated type-6 guests whose patience is under 14 and who are not yet satisfied;
    * updateFrame and paint compare it with held babychair inputs.
    */
   public static final int countEligibleBabyGuests(int threshold, boolean forBell) {
      int count = 0;

      for (int i = 0; i < tables.length; i++) {
         if (tables[i] != null) {
            SeatedGuest g = tables[i].guest();
            // Only these three conditions decide the count.
            if (g != null && g.type == 6 && g.getPatience() < 14 && !g.isSatisfied()) {
               ++count;
            }
         }
      }

      return count;
   }

   /**
    * Looks up by table id (slot + 4), not by array index.
    */
   public static final SeatedGuest guestAtTable(int tableId) {
      Table table;
      if ((table = tableByIdentifier(tableId)) != null) {
         return table.guest();
      } else {
         return null;
      }
   }

   /**
    * Linear search by id over the table slots; returns null for a missing or empty slot.
    */
   private static Table tableByIdentifier(int i) {
      for (int k = 0; k < tables.length; k++) {
         if (tables[k] != null && tables[k].id() == i) {
            return tables[k];
         }
      }

      return null;
   }

   /**
    * While a guest is picked, every table is refreshed and shown that guest's group size and type.
    */
   public static final void refreshTableOrders() {
      if (!GameState.guestPicked) {
         return;
      }

      // The queue and pick conditions are checked once per table, though they do not change inside
      // the loop.
      for (int i = 0; i < tables.length; i++) {
         if (tables[i] != null && orderQueue.size() != 0 && selectedIndex != -1) {
            SeatedGuest g;
            if ((g = (SeatedGuest)orderQueue.elementAt(selectedIndex)) != null) {
               tables[i].refresh();
               tables[i].showOrder(g.groupSize(), g.type);
            }
         }
      }
   }

   /**
    * While locked and chairsReady, updateFrame fills the podium service timer.
    */
   public static final void pauseInput() {
      inputLocked = true;
   }

   public static final void resumeInput() {
      inputLocked = false;
   }

   /**
    * True when some layout slot still has no table, which is where handleEvent adds one.
    */
   public static final boolean hasEmptyTable() {
      for (int i = 0; i < tables.length; i++) {
         if (tables[i] == null) {
            return true;
         }
      }

      return false;
   }

   public static final boolean isInputLocked() {
      return inputLocked;
   }

   /**
    * Upgrade level 1 allows 10000 ms; at level 0 the limit is 0, so it is exhausted at once.
    */
   public static final boolean isPatienceExhausted() {
      if (patienceTimer >= patienceLimits[0][GameState.upgradeLevels[GameState.patienceUpgrade]]) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Restarts the patience cycle and puts the alert icon back on its normal animation.
    */
   public static final void resetPatience() {
      patienceTimer = 0;
      timeWarningPending = true;
      alertIconAnim.play(0, true);
   }

   public static final void finishPodiumService() {
      // Finishing early replays animation 11 and sets no bell delay; finishing at full time starts
      // the bell countdown for as long as the bell animation plays (100 ms a frame) and restarts
      // the dessert timer.
      if (chairsReady && dessertServiceTimer < serviceTimes[0][GameState.upgradeLevels[GameState.serviceUpgrade]]) {
         chairBellTimeAnim.play(11, false);
         bellTimer = -1;
      } else if (chairsReady && dessertServiceTimer >= serviceTimes[0][GameState.upgradeLevels[GameState.serviceUpgrade]]) {
         chairBellTimeAnim.play(6, false);
         bellTimer = chairBellTimeAnim.getFrameCount() * 100;
         dessertTimer = 0;
      }

      // When chairsReady is false, only these two resets take effect.
      dessertServiceTimer = 0;
      chairsReady = false;
   }

   /**
    * Seats the picked queued guest at slot tableIndex if that table exists and is free; the guest
    * stays in orderQueue here.
    */
   public static final SeatedGuest seatGuestAt(int tableIndex) {
      if (tables[tableIndex] != null && tables[tableIndex].isFree()) {
         SeatedGuest guest = (SeatedGuest)orderQueue.elementAt(selectedIndex);
         tables[tableIndex].assignGuest(guest);
         guest.assignTable(tableIndex);
         return guest;
      } else {
         return null;
      }
   }

   /**
    * Does nothing for an empty slot or a table without a guest.
    */
   public static final void advanceTable(int i) {
      if (tables[i] != null && tables[i].guest() != null) {
         tables[i].advance();
      }
   }

   /**
    * Applies one queued upgrade event; eventCount drops for every event, known code or not.
    */
   public static final void handleEvent(int evt) {
      Timer.eventCount--;
      // Adds a table in the first empty slot with id slot + 4, then re-lays out the tables and
      // refreshes their order display.
      if (evt == 570360126) {
         for (int i = 0; i < 6; i++) {
            if (tables[i] == null) {
               tables[i] = new Table(0, 2, i + 4);
               break;
            }
         }

         layoutDishes();
         refreshTableOrders();
      } else if (evt == 570360127) {
         // Builds the podium station and its hotspot and raises the service upgrade level by one.
         podiumTable = new Table(7, 12, 170, BUTTON_ROW_Y);
         GameState.hotspots[11] = Hotspot.create(podiumTable.centerX() - (GameState.widthOf(podiumHeaderAnim) >> 1), podiumTable.centerY() - (GameState.heightOf(podiumHeaderAnim) >> 1), GameState.widthOf(podiumHeaderAnim), 40);
         Hotspot.setState(GameState.hotspots[11], 0, 1048576);
         GameState.upgradeLevels[GameState.serviceUpgrade]++;
      } else if (evt == 570360129) {
         // Builds the drink station at a different spot from the one loadLevel uses, with a 40 px
         // high hotspot, and raises the patience upgrade level.
         drinkTable = new Table(4, 10, (Screen.width >> 1) + (GameState.widthOf(wordBubbleAnim) >> 1) - 30, GameState.heightOf(counterAnim) + 20);
         GameState.hotspots[8] = Hotspot.create(drinkTable.centerX() - (GameState.widthOf(alertIconAnim) >> 1), ticketY - GameState.heightOf(alertIconAnim), GameState.widthOf(alertIconAnim), 40);
         Hotspot.setState(GameState.hotspots[8], 0, 262144);
         GameState.upgradeLevels[GameState.patienceUpgrade]++;
      } else if (evt == 570360128) {
         // Raises walk speed by 40 and the reach upgrade level.
         InputHandler.walkSpeed += 40;
         GameState.upgradeLevels[GameState.reachUpgrade]++;
      } else if (evt == 570360130) {
         GameState.upgradeLevels[GameState.cookUpgrade]++;
      }
   }

   /**
    * Done when the line is empty, the script is used up, input is idle and the last frame found
    * every table ready and empty.
    */
   public static final boolean isLevelComplete() {
      if (orderQueue.size() == 0 && queueIndex == queueSequence.length && InputHandler.isIdle() && roundComplete) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Lays out ready slots 4 to 9 as one row of tap areas, each two half icon widths wide, 25 high
    * and 20 px above the row's y.
    */
   private static void layoutQueueSlots() {
      int x = dishStartX;
      int y = dishStartY;

      for (int i = 4; i < 10; i++) {
         // Each slot is one kitchen icon width plus 2 px right of the last, matching the spacing
         // paint uses for that icon.
         GameState.readyHotspots[i] = Hotspot.create(x, y - 20, queueSpriteHalfW << 1, 25);
         x += GameState.widthOf(kitchenIconAnim) + 2;
      }
   }

   /**
    * Advances the whole screen by delta ms: tables and guests first, then service, cooking,
    * timers, turbulence and button hints.
    */
   public static final void updateFrame(int delta) {
      counterAnim.update(delta);
      wordBubbleAnim.update(delta);
      // The patience warning fires once when the limit is reached; resetPatience re-arms it.
      patienceTimer += delta;
      alertIconAnim.update(delta);
      if (isPatienceExhausted() && timeWarningPending) {
         alertIconAnim.play(1, true);
         timeWarningPending = false;
      }

      helpButtonAnim.update(delta);
      // These flags are rebuilt from the tables every frame, starting from the values meaning none
      // found.
      anyTableWaiting = false;
      anyGuestActive = false;
      roundComplete = true;

      int i;
      for (i = 0; i < tables.length; i++) {
         if (tables[i] != null) {
            tables[i].update(delta);
            if (tables[i].isAlerting()) {
               anyTableWaiting = true;
               roundComplete = false;
            }

            if (!tables[i].isReady()) {
               roundComplete = false;
            }

            SeatedGuest guest;
            if ((guest = tables[i].guest()) != null) {
               roundComplete = false;
               // A seated guest in state 17 makes its table advance before the guest itself
               // updates.
               if (guest.state() == 17) {
                  tables[i].advance();
               }

               if (!guest.isSatisfied()) {
                  anyGuestActive = true;
               }

               guest.update(delta);
            }
         }
      }

      // The podium fills only while input is locked and chairs are ready, clamped at the full
      // service time.
      if (inputLocked && chairsReady) {
         dessertServiceTimer += delta;
         if (dessertServiceTimer >= serviceTimes[0][GameState.upgradeLevels[GameState.serviceUpgrade]]) {
            dessertServiceTimer = serviceTimes[0][GameState.upgradeLevels[GameState.serviceUpgrade]];
         }

         // The frame tracks the fill share: 1500 of 3000 ms with 10 frames shows frame 5.
         chairBellTimeAnim.setFrame(dessertServiceTimer * chairBellTimeAnim.getFrameCount() / serviceTimes[0][GameState.upgradeLevels[GameState.serviceUpgrade]]);
      }

      SeatedGuest gx;
      // Walks the visible queue back to front: with fewer than six guests it starts at the last,
      // and an empty queue skips the loop.
      for (i = 6 > orderQueue.size() ? orderQueue.size() - 1 : 5; i >= 0; i--) {
         if ((gx = (SeatedGuest)orderQueue.elementAt(i)) != null) {
            // When service time is full, every visible queued guest gets the service's hold-off,
            // one sound per guest.
            if (podiumTable != null && dessertServiceTimer >= serviceTimes[0][GameState.upgradeLevels[GameState.serviceUpgrade]]) {
               GameState.playSound(0);
               gx.setStateTimer(serviceTimes[2][GameState.upgradeLevels[GameState.serviceUpgrade]]);
            }

            gx.update(delta);
         }
      }

      // A full fill ends the service this same frame, after the queued guests were given their
      // hold-off.
      if (dessertServiceTimer >= serviceTimes[0][GameState.upgradeLevels[GameState.serviceUpgrade]] && chairsReady) {
         finishPodiumService();
      }

      // Reset each frame; the loop sets it again if any countdown is running.
      cooking = false;

      // Breaking out of this block also skips the exclamation handling below, so the icon freezes
      // with the countdown.
      cookLoop: {
         for (i = 0; i < cookCountdowns.length; i++) {
            if (cookCountdowns[i] >= 0) {
               // While one of these events is pending, a single running countdown is frozen
               if (EventQueue.peekCode() >= 570360173 && EventQueue.peekCode() <= 570360175) {
                  int active = 0;

                  for (int j = 0; j < cookCountdowns.length; j++) {
                     if (cookCountdowns[j] >= 0) {
                        ++active;
                     }
                  }

                  // With two or more running, the countdowns continue.
                  if (active < 2) {
                     break cookLoop;
                  }
               }

               cooking = true;
               // At 50 ms a frame a 3000 ms countdown reaches 0 after 60 frames and goes ready on
               // the 61st.
               cookCountdowns[i] -= delta;
               if (cookCountdowns[i] < 0) {
                  Table table = tableByIdentifier(i);
                  cookCountdowns[i] = -1;
                  if (table != null && table.guest() != null) {
                     // Ready is only marked if the table still has a guest; otherwise the
                     // countdown just goes idle.
                     cookStates[i] = 1;
                     EventQueue.post(570360176);
                     EventQueue.post(570360161);
                     GameState.playSound(0);
                  }
               }
            }
         }

         // The exclamation picks a new random animation each time one ends, and resets when
         // nothing cooks.
         if (cooking) {
            exclamationAnim.update(delta);
            if (exclamationAnim.isFinished()) {
               exclamationAnim.play(RandomUtil.range(0, 3), false);
            }
         } else {
            exclamationAnim.reset();
         }
      }

      Timer.tick(delta);
      cursorAnim.update(delta);
      // shakeFrame drops once per frame while shaking; on passing 0 it returns to 7 and the shake
      // ends.
      if (shaking && --shakeFrame < 0) {
         shakeFrame = 7;
         shaking = false;
      }

      for (i = 0; i < ovenAnim.length; i++) {
         // Offsets are in 1/1024 px: world 1 (speed -20), layer 3 (divisor 1) and delta 50 move
         // -1000 units, about one pixel.
         scrollOffsets[i] += delta * scrollSpeeds[worldIndex - 1] / scrollDivisors[i];
         ovenAnim[i].update(delta);
      }

      if (babychairAvailable) {
         babychairButtonAnim.update(delta);
      }

      if (mopAvailable) {
         mopButtonAnim.update(delta);
      }

      serveButtonAnim.update(delta);
      // The timer only counts while EventQueue is idle and turbulence is on, because of
      // short-circuit evaluation.
      if (!EventQueue.busy && turbulenceEnabled && (turbulenceTimer += delta) >= turbulenceIntervals[turbulenceIndex]) {
         GameState.playSound(0);
         shaking = true;
         turbulenceTimer = 0;
         turbulenceIndex = RandomUtil.range(0, turbulenceIntervals.length);

         for (i = 0; i < tables.length; i++) {
            SeatedGuest guest;
            // Each seated guest in state 6 at a table that is not alerting gets a random chance to
            // switch to state 10.
            if (tables[i] != null && (guest = tables[i].guest()) != null && guest.state() == 6 && !tables[i].isAlerting() && RandomUtil.range(0, 2) == 0) {
               guest.changeState(10);
            }
         }
      }

      // A held input loops the button's animation 1, restarting it whenever it ends; release
      // returns it to animation 0.
      if (InputHandler.isHeld(3)) {
         if (helpButtonAnim.isFinished()) {
            helpButtonAnim.play(1, true);
         }
      } else {
         helpButtonAnim.play(0, false);
      }

      if (InputHandler.isHeld(0)) {
         if (serveButtonAnim.isFinished()) {
            serveButtonAnim.play(1, true);
         }
      } else {
         serveButtonAnim.play(0, false);
      }

      // Upgrade level 1 waits 15000 ms of dessertTimer before the chairs are ready.
      if (dessertTimer >= serviceTimes[1][GameState.upgradeLevels[GameState.serviceUpgrade]] && !chairsReady) {
         chairsReady = true;
         chairBellTimeAnim.play(11, false);
      }

      // After a full service the bell runs out first; only then is dessertTimer counting again.
      if (!chairsReady) {
         if (bellTimer <= 0) {
            chairBellTimeAnim.reset();
            dessertTimer += delta;
         } else {
            bellTimer -= delta;
            chairBellTimeAnim.update(delta);
         }
      }

      // The babychair hint runs while fewer babychair inputs are held than there are eligible
      // guests.
      if (anyGuestActive && InputHandler.countHeld(8) < countEligibleBabyGuests(6, true)) {
         if (babychairButtonAnim.isFinished()) {
            babychairButtonAnim.play(1, true);
         }
      } else {
         babychairButtonAnim.play(0, false);
      }

      // The mop hint runs while a table is alerting and the mop input is not held.
      if (anyTableWaiting && !InputHandler.isHeld(7)) {
         if (mopButtonAnim.isFinished()) {
            mopButtonAnim.play(1, true);
         }
      } else {
         mopButtonAnim.play(0, false);
      }
   }

   /**
    * Draws a small outlined box with a one-character label.
    */
   private static void drawLabeledBox(Graphics g, int centerX, int y, String text, int color) {
      // The outline is drawn first and the fill then covers the same 11 by 11 box.
      g.setColor(0);
      g.drawRect(centerX - 5, y, 11, 11);
      g.setColor(color);
      g.fillRect(centerX - 5, y, 11, 11);
      font.drawString(g, text, centerX - 3, y + 1, 0);
   }

   private static void drawTableRange(Graphics g, int part) {
      int start = 0;
      int end = tables.length;
      if (part == 1) {
         // Part 1 draws the first three tables, part 2 the last three and part 0 all of them, so a
         // the waitress can be drawn between the rows.
         end = tables.length - 3;
      } else if (part == 2) {
         start = 3;
      }

      // Empty slots are skipped.
      for (int c = start; c < end; c++) {
         if (tables[c] != null) {
            tables[c].drawForeground(g);
         }
      }
   }

   /**
    * Draws the first six guests, placing the cursor under the picked one.
    */
   private static void drawOrderQueue(Graphics g) {
      for (int j = 0; j < orderQueue.size() && j < 6; j++) {
         SeatedGuest g_el = (SeatedGuest)orderQueue.elementAt(j);
         // The cursor only appears when the picked guest is still servable.
         if (j == selectedIndex && g_el != null && !g_el.leaving && !g_el.isDone()) {
            cursorAnim.draw(g, g_el.x(), Screen.height - 31 + 1);
            // Animation 9 is replayed on each paint while no guest is picked.
            if (!GameState.guestPicked) {
               cursorAnim.play(9, false);
            }
         }

         g_el.draw(g);
      }
   }

   /**
    * Draws the whole screen.
    */
   public static final void paint(Graphics g) {
      // Draws everything back to front: backgrounds, floor, counter, cook row, buttons, tables,
      // waitress, stations and queue.
      if (blankScreen) {
         g.setColor(16777215);
         g.fillRect(0, 0, Screen.width, Screen.height);
         // Tells the caller that the blank frame has been drawn.
         blankShown = true;
      } else {
         int tilesY;
         // translate adds to the current origin, so the current offset is subtracted to set an
         // absolute one: frame 6 gives (1, 1), frame 5 gives (-2, -2).
         if (shaking) {
            if (shakeFrame % 2 == 0) {
               g.translate(7 - shakeFrame - g.getTranslateX(), 7 - shakeFrame - g.getTranslateY());
            } else {
               g.translate(-(7 - shakeFrame) - g.getTranslateX(), -(7 - shakeFrame) - g.getTranslateY());
            }

            // At frame 0 the origin is reset right away, so the last shake frame is drawn
            // unshifted.
            if (shakeFrame == 0) {
               g.translate(-g.getTranslateX(), -g.getTranslateY());
            }
         }

         // Each layer starts one tile left of its wrapped offset: tile 64 and offset -100 px give
         // -100 % 64 = -36, so tiles start at -100, -36, 28.
         for (int i = 0; i < 4; i++) {
            // Java's % keeps the sign of the offset, which the subtraction of one tile allows for.
            for (int x = (scrollOffsets[i] >> 10) % tileSize - tileSize; x < Screen.width; x += tileSize) {
               ovenAnim[i].draw(g, x, 0);
            }
         }

         int counterH = GameState.heightOf(counterAnim);

         // Floor tiles fill from under the counter down; the first row uses frame 0 and all later
         // rows frame 1.
         for (tilesY = counterH; tilesY < Screen.height; tilesY += GameState.heightOf(tileAnimation)) {
            for (int tx = 0; tx < Screen.width; tx += GameState.widthOf(tileAnimation)) {
               if (tilesY == counterH) {
                  tileAnimation.setFrame(0);
                  tileAnimation.draw(g, tx, tilesY);
               } else {
                  tileAnimation.setFrame(1);
                  tileAnimation.draw(g, tx, tilesY);
               }
            }
         }

         // The counter bar repeats across the top of the screen.
         for (int x = 0; x < Screen.width; x += GameState.widthOf(counterAnim)) {
            counterAnim.draw(g, x, 0);
         }

         // The exclamation sits at the word bubble's upper edge and only shows while cooking.
         wordBubbleAnim.draw(g, counterCenterX, ticketBaseY);
         if (cooking) {
            exclamationAnim.draw(g, counterCenterX, ticketBaseY - (GameState.heightOf(wordBubbleAnim) >> 1));
         }

         g.setColor(16711680);
         int sx = dishStartX;
         int sy = dishStartY;
         // Index into readyHotspots; it starts at 4 to match the slots layoutQueueSlots places.
         int cursorX = 4;

         // Ready (1) and status 5 entries are packed left to right into ready hotspot slots
         // starting at 4; the colour index j - 4 assumes table ids start at 4, as loadLevel
         // assigns them.
         for (int j = 0; j < cookStates.length; j++) {
            if (cookStates[j] != -1) {
               if (cookStates[j] == 1) {
                  kitchenIconAnim.draw(g, sx + queueSpriteHalfW, sy);
                  // The label shows the table id of the cook entry.
                  font.drawString(g, String.valueOf(j), sx + queueSpriteHalfW + 1, sy - 15, 3);
                  Hotspot.setState(GameState.readyHotspots[cursorX], 0, Table.tableColors[j - 4]);
                  ++cursorX;
                  sx += GameState.widthOf(kitchenIconAnim) + 2;
               } else if (cookStates[j] == 5) {
                  waiterIconAnim.draw(g, sx + sideSpriteHalfW, sy);
                  font.drawString(g, String.valueOf(j), sx + sideSpriteHalfW, sy - 16, 3);
                  Hotspot.setState(GameState.readyHotspots[cursorX], 0, Table.tableColors[j - 4]);
                  ++cursorX;
                  sx += GameState.widthOf(waiterIconAnim) + 2;
               }
            }
         }

         // Clears the slots past the packed icons, so no tap area is left where no icon is drawn.
         for (int j = cursorX; j < GameState.readyHotspots.length; j++) {
            Hotspot.setState(GameState.readyHotspots[j], -1, -1);
         }

         // Each station draws a small labelled box above its button while it is held or needs
         // attention.
         serveButtonAnim.draw(g, ticketX, serveY);
         if (InputHandler.isHeld(0)) {
            drawLabeledBox(g, ticketX, serveY - 22, "1", 16777215);
         }

         // The drink station's box appears once patience is exhausted.
         if (drinkTable != null) {
            alertIconAnim.draw(g, drinkTable.centerX(), ticketY);
            if (isPatienceExhausted()) {
               drawLabeledBox(g, drinkTable.centerX(), ticketY - 10 - 5, "2", 16777215);
            }
         }

         helpButtonAnim.draw(g, menuX, menuY);
         if (InputHandler.isHeld(3)) {
            drawLabeledBox(g, menuX, menuY - 22, "3", 16777215);
         }

         // Table bodies first; foregrounds then go before or after the waitress so she overlaps by
         // her row.
         for (int i = 0; i < tables.length; i++) {
            if (tables[i] != null) {
               tables[i].draw(g);
            }
         }

         // Row 1 puts the waitress behind every table foreground, row 2 between the two halves,
         // row 3 in front of all.
         if (InputHandler.currentRow() == 1) {
            InputHandler.drawWaitress(g);
            drawTableRange(g, 0);
         } else if (InputHandler.currentRow() == 2) {
            drawTableRange(g, 1);
            InputHandler.drawWaitress(g);
            drawTableRange(g, 2);
         } else if (InputHandler.currentRow() == 3) {
            drawTableRange(g, 0);
            InputHandler.drawWaitress(g);
         }

         if (mopAvailable) {
            mopButtonAnim.draw(g, 215, BUTTON_ROW_Y);
            if (anyTableWaiting && !InputHandler.isHeld(7)) {
               drawLabeledBox(g, 215, BUTTON_ROW_Y, "#", 16777215);
            }
         }

         if (babychairAvailable) {
            babychairButtonAnim.draw(g, 200, BUTTON_ROW_Y);
            if (anyGuestActive && InputHandler.countHeld(8) < countEligibleBabyGuests(6, true)) {
               drawLabeledBox(g, 200, BUTTON_ROW_Y, "*", 16777215);
            }
         }

         if (podiumTable != null) {
            podiumHeaderAnim.draw(g, podiumTable.centerX(), podiumTable.centerY());
            // The podium progress shows while chairs are ready or the bell is counting down.
            if (chairsReady || bellTimer > 0) {
               chairBellTimeAnim.draw(g, podiumTable.centerX(), podiumTable.centerY());
            }
         }

         // The queue and the Timer overlay are drawn last, on top of everything.
         drawOrderQueue(g);
         Timer.draw(g);
      }
   }

   static {
      // Fixed y for the bottom station row, 40 px above the screen bottom.
      BUTTON_ROW_Y = Screen.height - 40;
      // Scroll speeds, one per world.
      scrollSpeeds = new int[]{-20, -92, -15, -25, -25};
      scrollDivisors = new int[]{256, 32, 4, 1};
      turbulenceIntervals = new int[]{30000, 60000, 90000, 120000, 150000};
      // Column 0 of these tables is zero; columns 1 to 3 follow the upgrade levels.
      patienceLimits = new int[][]{{0, 10000, 5000, 5000}, {0, 3, 3, 5}};
      // For example service upgrade 1 fills in 3000 ms, waits 15000 ms for chairs and holds queued
      // guests 6000 ms.
      serviceTimes = new int[][]{{0, 3000, 2500, 2000}, {0, 15000, 12000, 9000}, {0, 6000, 8000, 10000}};
      waitPenalties = new int[][]{{0, 4000, 3000, 2000}, {0, 20000, 20000, 20000}, {0, 1, 2, 2}};
      tipAmounts = new int[][]{{0, 3500, 2500, 1500}, {0, 7500, 7000, 6000}, {0, 1, 2, 3}};
      // Unlike the tables above, column 0 here is a real time, so cook upgrade level 0 cooks in
      // 4000 ms.
      cookTimes = new int[]{4000, 3500, 3000, 2000};
   }
}
