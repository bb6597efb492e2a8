/*
 * Runs the game as a MIDlet. It reads its settings through Util, then routes every screen change
 * and menu action through navigate, using integer codes. The title screen and play screen are
 * created only when first needed and are released again through cleanupScreen. A single game
 * canvas is built once and handed from one screen to the next by swapping its listener. A single
 * ChoiceMenu is rebuilt for each menu. The menus, the Back command and the sound and difficulty
 * toggles all share currentState, menu, soundOn and difficulty. Util.init has to run before
 * loadSettings, and levelBank has to exist before any menu is built.
 */
package com.quanozo.pxlz;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.CanvasListener;
import unnamed.PlayScreen;
import unnamed.ChoiceMenu;
import unnamed.LevelStore;
import unnamed.TitleScreen;
import unnamed.Util;
import unnamed.HighScores;

/**
 * PIXZOO MIDlet.
 */
public class PixZoo extends MIDlet implements CanvasListener, CommandListener {
    /**
     * Being static, it keeps its value across navigate calls for as long as the class stays
     * loaded, so the seasonal intro is shown only once.
     */
    public static byte introPlayed = 0;

    public Canvas gameCanvas;
    public String canvasClassName;
    public boolean editMode;

    /**
     * Stays 1 unless a "speedup" setting is present.
     */
    public static int speedFactor = 1;
    /**
     * The loadIcons flag.
     */
    public static int loadIcons = 0;
    
    /**
     * The screenSize flag.
     */
    public static int screenSize = 0;

    /**
     * The color mode flag.
     */
    public static int colorMode = 0;
    /**
     * The soundEnabled flag (when 1 the sound option is shown in the menus).
     */
    public static int soundEnabled = 0;
    /**
     * The transparency flag.
     */
    public static int transparency = 0;
    /**
     * The DEMO flag.
     */
    public static int demoMode = 0;
    /**
     * The clipBugFix mode.
     */
    public static int clipBugFix = 0;
    /**
     * Set for "zh" builds and xmas graphics; shows the intro on the first start.
     */
    public static int seasonalGfx = 0;
    /**
     * A flag to enable or disable the game's internal editor.
     */
    public static int editorEnabled = 1;
    /**
     * The menuBugFix flag.
     */
    public static int menuBugFix = 0;
    /**
     * The doubleBuffer flag.
     */
    public static int doubleBuffer = 0;
    /**
     * The noRepaintInMenu flag.
     */
    public static int noRepaintInMenu = 0;
    /**
     * The slowDevice flag.
     */
    public static int slowDevice = 0;
    public static int unusedFlagW = 0;
    public static int unusedFlagP = 0;
    /**
     * loadSettings overwrites it with the "Publisher" setting, which may be null.
     */
    public static String publisher = "sample-pub";
    /**
     * Null until initScreens, yet menus 3 to 7 and codes 200 to 205 all use it.
     */
    public LevelStore levelBank;
    public HighScores highScores; 
    private TitleScreen titleScreen;
    private PlayScreen playScreen;
    public boolean soundOn;
    public int difficulty;
    private ChoiceMenu menu;
    /**
     * Holds the code of the last menu built, starting at -1000. The Back command on a form
     * navigates to it.
     */
    public int currentState;
    public Command backCommand;
    /** Command object for the OK menu option. */
    public Command okCommand;

    public PixZoo() {
        initFields();
    }

    /**
     * @see    javax.microedition.midlet.MIDlet#startApp
     */
    public void startApp() {
        // MIDP calls startApp again when the app resumes from pause, so a resume reloads the
        // settings, makes a new LevelStore and returns to the title screen.
        initApp();
    }

    /**
     * Loads the application settings and shows the first screen.
     */
    public void initApp() {
        // Must come first, because loadSettings reads everything from Util.settings.
        Util.init(this);

        // When loading fails, the error alert is the only screen shown, and no LevelStore or
        // screens are created.
        if (!loadSettings()) {
            Alert a = new Alert("Settings Error!");
            a.setTimeout(Alert.FOREVER);
            a.setType(AlertType.ERROR);
            Display.getDisplay(this).setCurrent(a);
        } else {
            initScreens();
        }
    }

    // true when the platform property is missing or equals "j2me"
    public final boolean isJ2mePlatform() {
        String platform = System.getProperty("microedition.platform");

        return ((platform == null) || (platform.compareTo("j2me") == 0));
    }

    /**
     * Loads the program settings.
     *
     * @return <code>true</code> if the settings are read OK
     */
    public final boolean loadSettings() {
        try {
            // Integer.parseInt throws on a missing key, so SCREENSIZE, sound, transp, COLOR_MODE,
            // LOAD_ICONS, DEMO and CLIP_BUG are all required. Any flag assigned before the failing
            // key keeps its new value.
            screenSize = Integer.parseInt((String) Util.settings.get("SCREENSIZE"));
            soundEnabled = Integer.parseInt((String) Util.settings.get("sound"));
            transparency = Integer.parseInt((String) Util.settings.get("transp"));
            colorMode = Integer.parseInt((String) Util.settings.get("COLOR_MODE"));
            loadIcons = Integer.parseInt((String) Util.settings.get("LOAD_ICONS"));

            // Only the exact string "1" turns these flags on, and nothing here ever turns them
            // back off.
            if ("1".equals(Util.settings.get("MENU_BUG"))) {
                menuBugFix = 1;
            }
            if ("1".equals(Util.settings.get("slowdevice"))) {
                slowDevice = 1;
            }
            if ("1".equals(Util.settings.get("dbuffer"))) {
                doubleBuffer = 1;
            }
            if ("1".equals(Util.settings.get("norepaintinmenu"))) {
                noRepaintInMenu = 1;
            }

            canvasClassName = (String) Util.settings.get("canvas");
            demoMode = Integer.parseInt((String) Util.settings.get("DEMO"));

            if ("NOEDITOR".equals(Util.settings.get("OPTION_1"))) {
                editorEnabled = 0;
            }
            clipBugFix = Integer.parseInt((String) Util.settings.get("CLIP_BUG"));

            // A value of 1 survives only on a "j2me" platform or one with no platform property;
            // other values stay as parsed. For example, CLIP_BUG=1 on another platform becomes 0,
            // while CLIP_BUG=2 stays 2.
            if (clipBugFix == 1) {
                if (isJ2mePlatform()) {
                    clipBugFix = 1;
                } else {
                    clipBugFix = 0;
                }
            }

            if ("zh".equals(Util.settings.get("Target-Language"))) {
                seasonalGfx = 1;
            }

            
            // This key is required too, because indexOf on a null string throws and fails the
            // whole load.
            String graphics = (String) Util.settings.get("resgfx");

            if (graphics.indexOf("xmas") != -1) {
                seasonalGfx = 1;
            }
            
            publisher = (String) Util.settings.get("Publisher");

            String speedString;
            // The setting is optional, but if it is present and not numeric, the whole load fails.
            if ((speedString = (String) Util.settings.get("speedup")) != null) {
                speedFactor = Integer.parseInt(speedString);
            }

            return true;
        } catch (Exception ex) {
          Util.logException("prefs", ex);
          ex.printStackTrace();

          return false;
        }
    }

    /**
     * Fires when the application state should be changed into PAUSED.
     *
     * @see     PixZoo#pauseGame
     */
    public void pauseApp() {
        pauseGame(true);
    }

    /**
     * @see    javax.microedition.midlet.MIDlet#destroyApp
     */
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    /**
     * Called when the user confirms the exit.
     */
    public final void shutdown() {
        notifyDestroyed();
    }

    /**
     * Creates the high-score table lazily, at most once while the field stays set.
     */
    public final void ensureHighScores() {
        if (highScores == null) {
          highScores = new HighScores(this);
        }
    }

    /**
     * Initializes required Screen instances
     * and shows the initial Screen to the user.
     *
     * @see   #navigate
     */
    public final void initScreens() {
        // Created before the first navigate call, since the menus read levelSet, custom,
        // currentIndex and getCount from it.
        levelBank = new LevelStore(this);

        // Initial navigation.
        navigate(20, 0);
    }

    /**
     * Attempts to load the specified Canvas, build it, and in case
     * of success show the loaded Canvas to the user.
     * <p>
     * Showing a Canvas also involves attaching the listener (CanvasListener)
     * to the Canvas so whatever the Canvas produces (for example keypresses)
     * goes to the listener.
     * </p>
     *
     * @param screen the listener to attach to the Canvas
     */
    public final void showCanvas(CanvasListener screen) {
        try {
            // The canvas is built once from the "canvas" setting and reused for every screen.
            // Later calls only change its listener.
            if (gameCanvas == null) {
                gameCanvas = Util.createCanvas(canvasClassName);

                if (gameCanvas == null) {
                    Alert e = new Alert("Error", "Incompatible/missing canvas: " + canvasClassName, null, null);
                    e.setTimeout(Alert.FOREVER);
                    e.setType(AlertType.ERROR);
                    Display.getDisplay(this).setCurrent(e);

                    return;
                }
            }

            // The screen receives the canvas before it becomes the listener, so it is ready before
            // any event arrives. The cast requires the canvas class to implement CanvasListener;
            // if it does not, the exception is caught and reported in an alert.
            screen.onCanvasAttached(gameCanvas);
            ((CanvasListener) gameCanvas).setListener(screen);
            Display.getDisplay(this).setCurrent(gameCanvas);
        } catch (Exception ex) {
            Util.showAlert("ERROR", "error loading/casting canvas class:"+ex.getMessage());
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Builds a specified menu.
     *
     * @param screen the menu to build
     */
    public final void buildMenu(int screen) {
        try {
            try {
                // Both commands are created only once. A translation failure leaves them null, and
                // the forms later add them as they are.
                if (backCommand == null) {
                    backCommand = new Command(Util.translate("BACK"),
                            Command.BACK, 1);
                }
                if (okCommand == null) {
                    okCommand = new Command(Util.translate("OK"),
                            Command.OK, 1);
                }
            } catch (RuntimeException ex) {
                // Ignored exception.
            }

            // Going back into the pause menu reuses it untouched, keeping its items and selection.
            // Code 933 sets menu to null, which forces a rebuild.
            if ((menu != null) && (screen == currentState)
                    && (screen == 4)) {
                showMenu(menu);

                return;
            }

            // Update the current menu.
            currentState = screen;

            // The one ChoiceMenu is reused; each call clears it and fills it again.
            if (menu == null) {
                menu = ChoiceMenu.open(Util.translate("pioo"), loadIcons != 0,
                        menuBugFix == 1);
            }

            // Clearing menu contents.
            menu.clearItems();

            // The third argument of every item is a code that navigate handles, such as 2, 21, 44,
            // 933 or 935.
            switch (screen) {
            case 3:

                menu.setTitle(Util.translate("pioo"));

                // New Game option.
                menu.addItem(0,
                        Util.translate("NEW_GAME"),
                        2, 0, 0, 0);

                // Open Level option.
                menu.addItem(1,
                        Util.translate("GOTO_LEVEL"),
                        5, 0, 0, 0);

                // Show the highest score.
                menu.addItem(2,
                        Util.translate("HIGHSCORES"),
                        21, 0, 0, 0);

                // If Sound is enabled then show the corresponding icon.
                if (soundEnabled == 1) {
                    if (soundOn) {
                        menu.addItem(9,
                                Util.translate("SOUND_ON"),
                                933, 0, 0, 0);
                    } else {
                        menu.addItem(9,
                                Util.translate("SOUND_OFF"),
                                933, 0, 0, 0);
                    }
                }

                // A difficulty outside 0 to 2 adds no difficulty item.
                switch (difficulty) {
                case 0:
                    menu.addItem(10,
                            Util.translate("DIFF_EASY"),
                            934, 0, 0, 0);

                    break;

                case 1:
                    menu.addItem(10,
                            Util.translate("DIFF_NORMAL"),
                            934, 0, 0, 0);

                    break;

                case 2:
                    menu.addItem(10,
                            Util.translate("DIFF_HARD"),
                            934, 0, 0, 0);

                    break;
                }

                // The level options.
                if (editorEnabled == 1) {
                    // Only the set names "all" and "custom" are translated; any other name is
                    // shown raw.
                    String setName = levelBank.levelSet;

                    if (setName.equals("all")) {
                        setName = Util.translate("playable");
                    } else if (setName.equals("custom")) {
                        setName = Util.translate("editable");
                    }
                    menu.addItem(3, (Util.translate("LEVEL_SHORT") + ": ") + setName,
                            7, 0, 0, 0);

                    if (levelBank.custom) {
                        menu.addItem(7, "Edit Level...", 6, 0, 0, 0);
                    }
                }
                menu.addItem(8, Util.translate("INSTRUCTIONS"),
                        44, 0, 0, 0);
                menu.addItem(1, Util.translate("ABOUT"),
                        45, 0, 0, 0);
                menu.addItem(6, Util.translate("EXIT"),
                        935, 0, 0, 0);

                break;

            case 4:
                menu.setTitle(Util.translate("GAME_PAUSED"));
                menu.addItem(0, Util.translate("CONTINUE"),
                        11, 0, 11, 0);
                menu.addItem(4, Util.translate("GIVE_UP"),
                        10, 0, 11, 0);
                menu.addItem(5, Util.translate("ZOOM"),
                        12, 0, 11, 0);


                if (soundEnabled == 1) {
                    if (soundOn) {
                        // These sound items carry 1 as their fourth argument, while the main-menu
                        // ones carry 0, which matches the data test in navigate's case 933.
                        menu.addItem(9,
                                Util.translate("SOUND_ON"),
                                933, 1, 11,
                                0);
                    } else {
                        menu.addItem(9,
                                Util.translate("SOUND_OFF"),
                                933, 1, 11,
                                0);
                    }
                }

                menu.addItem(8,
                        Util.translate("INSTRUCTIONS"),
                        44, 0, 11, 0);
                menu.addItem(6,
                        Util.translate("END_GAME"),
                        0, 0, 11, 0);

                if (levelBank.custom) {
                    menu.addItem(7, "Edit Level", 333, levelBank.currentIndex,
                            11, 0);
                }
                break;
                
            case 5:
                menu.setTitle(Util.translate("SELECT_LEVEL"));

                int levelCount = 0;

                // levelCount ends equal to getCount, so the placeholder item appears only when the
                // bank is empty.
                for (int level = 0; level != levelBank.getCount(); level++) {
                    menu.addItem(1,
                            Util.translate("LEVEL") + " " + (level + 1),
                            2, level, 3, 0);
                    levelCount++;
                }
                if (levelCount == 0) {
                    menu.addItem(1, "[ NO LEVELS ]", 3, 0,
                            3, 0);
                }
                break;
            case 6:
                int menuOpts = 3;

                if (playScreen != null) {
                    // Switches the fifth argument from 3 to 11 whenever a play screen exists.
                    menuOpts = 11;
                }

                menu.setTitle("Edit Level");

                // Add existing levels.
                for (int level = 0; level != levelBank.getCount(); level++) {
                    menu.addItem(0, "Ed.Level " + (level + 1), 333, level, menuOpts, 0);
                }

                menu.addItem(7, "Add Level", 202, 0, menuOpts, 0);
                // Test, delete and save all act on currentIndex, so they are offered only when at
                // least one level exists.
                if (levelBank.getCount() > 0) {
                    // we have loaded levels, so we can at least use some option:
                    menu.addItem(0, "Test Level " + (levelBank.currentIndex + 1),
                            2, levelBank.currentIndex, menuOpts, 0);
                    menu.addItem(4, "Del. Lev " + (levelBank.currentIndex + 1),
                            203, levelBank.currentIndex, menuOpts, 0);
                    menu.addItem(1, "SAVE Levels", 205, 0, menuOpts, 0);
                }
                menu.addItem(8, Util.translate("INSTRUCTIONS"),
                        46, 0, menuOpts, 0);
                menu.addItem(6, Util.translate("EXIT"),
                        3, 0, menuOpts, 0);
                break;
     
            case 7:
                menu.setTitle(Util.translate("LEVEL_BANK"));

                if (demoMode == 1) {
                    // The fourth arguments 0 and 1 match the data switch in navigate's case 200,
                    // where 1 selects "custom" and anything else selects "all".
                    menu.addItem(0, "Demo", 200, 0, 3, 0);
                } else {
                    menu.addItem(0, Util.translate("playable"),
                            200, 0, 3, 0);
                }

                menu.addItem(7, Util.translate("editable"),
                        200, 1, 3, 0);

                break;
            }

            showMenu(menu);

            return;
        } catch (Exception ex) {
            Util.logException("buildmenu", ex);

            return;
        }
    }

    public final void showMenu(ChoiceMenu menuToShow) {
        try {
            // Registers this MIDlet as the handler each time a menu is shown.
            ChoiceMenu.setHandler(this);
            ChoiceMenu.activate();
            Display.getDisplay(this).setCurrent(menuToShow);
        } catch (Exception ex) {
            Util.logException("showmenu", ex);
        }
    }

    public final void cleanupGame(CanvasListener screen) {
        try {
            if (screen == null) {
                return;
            }

            // Resets the screen, then clears the field that holds it by equals, so the next
            // navigate call creates a fresh instance.
            screen.onReset();

            if (screen.equals(titleScreen)) {
                titleScreen = null;
            } else if (screen.equals(playScreen)) {
                playScreen = null;
            }
        } catch (Exception ex) {
            Util.logException("dgame", ex);
        }
    }

    public final void cleanupScreen(int screen) {
        try {
            // 6001 and 6003 release the play screen, 6002 and 6004 release the title screen, and
            // other codes do nothing.
            switch (screen) {
            case 6001:
            case 6003:
                cleanupGame(playScreen);

                break;

            case 6002:
            case 6004:
                cleanupGame(titleScreen);

                break;
            }
        } catch (Exception ex) {
            Util.logException("clean", ex);
        }
    }

    public final String aboutText() {
        // The version comes from the MIDlet-Version application property and the build code from
        // the "Build" setting.
        return (Util.translate("pioo") + " \n" + Util.translate("VERSION") +
        ":" + getAppProperty("MIDlet-Version") + " \n" + Util.translate("DEVELOPED")+" \n" +Util.translate("PUBLISHED") + " \n" +
        "Code:\nAlex Sample\nGfx: Pixel Works" + " \n" +
        Util.translate("MUSIC") + ": Pixel Works" + "\n" +
        "(c) Example Soft 2004" + " \n" +
        "V.Code:" + Util.settings.get("Build"));
    }

    /**
     * The navigation method.
     *
     * @param screen the screen or action to change the application into.
     * @param data   extra data for the screen or action.
     */
    public final synchronized void navigate(int screen, int data) {
        try {
            int skipShowTitleScreen = 0;

            switch (screen) {
            case 0:
                if (titleScreen == null) {
                    titleScreen = new TitleScreen();
                    titleScreen.setMidlet(this);
                }

                showCanvas(titleScreen);

                // The first time the title is shown with seasonal graphics, it gets mode 0 with
                // its cache cleared and the play screen is kept. Every other visit uses mode 1 and
                // releases the play screen.
                if (seasonalGfx == 1) {
                    if (introPlayed == 0) {
                        introPlayed++;
                        titleScreen.cache = null;
                        titleScreen.setMode(0);
                        skipShowTitleScreen = 1;
                    }
                }

                if (skipShowTitleScreen == 0) {
                    titleScreen.setMode(1);
                    cleanupScreen(6001);
                }

                titleScreen.start();

                break;

            // The startup code: the title screen always uses mode 0 and the play screen is
            // released.
            case 20:
                if (titleScreen == null) {
                    titleScreen = new TitleScreen();
                    titleScreen.setMidlet(this);
                }

                showCanvas(titleScreen);
                titleScreen.setMode(0);
                cleanupScreen(6001);
                titleScreen.start();

                break;

            case 21:
                if (titleScreen == null) {
                    titleScreen = new TitleScreen();
                    titleScreen.setMidlet(this);
                }

                showCanvas(titleScreen);
                // Mode 2 is reached from the main menu's high-score item.
                titleScreen.setMode(2);
                cleanupScreen(6001);
                titleScreen.start();

                break;
            case 2:
            case 10:
            case 11:
            case 12:
            case 333:
                // Codes 10 and 12 forward 7780 and 7790 to the play screen, and 11 only resumes
                // it. Codes 2 and 333 start a new game and differ only in editMode.
                if (playScreen == null) {
                    playScreen = new PlayScreen();
                    playScreen.setOwner(this);
                }

                showCanvas(playScreen);
                cleanupScreen(6002);

                switch (screen) {
                case 10:
                    playScreen.navigate(7780, 0);

                    break;

                case 12:
                    playScreen.navigate(7790, 0);

                    break;

                case 2:
                    editMode = false;
                    playScreen.newGame();

                    // A data value of 0 sends nothing extra, so the level is never passed as 0.
                    if (data != 0) {
                        playScreen.navigate(7791, data);
                    }

                    break;

                case 333:
                    editMode = true;
                    playScreen.newGame();

                    if (data != 0) {
                        playScreen.navigate(7791, data);
                    }

                    break;
                }
                // Every case in this group ends by unpausing the play screen.
                playScreen.pauseGame(false);

                break;

            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // The selection is read before buildMenu clears the items.
                int lastSelectedIndex = 0;

                if (menu != null) {
                    lastSelectedIndex = menu.getSelectedIndex();
                }

                // release the title screen before the menu is built
                cleanupScreen(6004);
                buildMenu(screen);

                // restore the previous selection when the menu is rebuilt
                if ((data == 50000) && (menu != null)) {
                    menu.setSelectedIndex(lastSelectedIndex, true);
                }

                break;

            case 44:

                    Form help;

                    try {
                        help = new Form(Util.translate("INSTRUCTIONS"));
                        help.append(Util.translate("INSTRUCTIONS_FULL"));
                        // The Back command returns to the menu stored in currentState.
                        help.addCommand(backCommand);
                        help.setCommandListener(this);
                        showDisplayable(help);
                    } catch (RuntimeException ex) {
                        Util.logException("showhelp", ex);

                        return;
                    }

                break;

            case 45:

                Form about;
                about = new Form(Util.translate("ABOUT"));
                about.append(aboutText());
                about.addCommand(backCommand);
                about.setCommandListener(this);
                showDisplayable(about);

                break;

            case 46:
                Form editHelp;
                editHelp = new Form(Util.translate("INSTRUCTIONS"));
                editHelp.append(Util.translate("INSTRUCTIONS_EDIT"));
                editHelp.addCommand(backCommand);
                editHelp.setCommandListener(this);
                showDisplayable(editHelp);

                break;

            case 200:

                // A data value of 1 selects the editable set; any other value selects the playable
                // one. Both then show the main menu.
                switch (data) {
                case 1:
                    levelBank.setLevelSet("custom");

                    break;

                default:
                    levelBank.setLevelSet("all");

                    break;
                }

                navigate(3, 0);

                break;

            case 201:

                // Codes count up from the level count. With 3 levels, index is 2, so data 3 adds a
                // level, 4 tests, 5 deletes, 6 saves, 7 does nothing, and 0 to 2 edit that level.
                int index = (levelBank.getCount() - 1);

                if (data == (index + 1)) {
                    editMode = true;
                    levelBank.addNewLevel();
                    navigate(6, 0);
                } else if (data == (index + 2)) {
                    // test the current level:
                    editMode = false;
                    navigate(2, levelBank.currentIndex);
                } else if (data == (index + 3)) {
                    // del current level;
                    levelBank.removeLevel(levelBank.currentIndex);
                    navigate(6, 0);
                } else if (data == (index + 4)) {
                    // save levels;
                    levelBank.saveLevels();
                } else if (data == (index + 5)) {
                    // quit;
                } else {
                    navigate(333, data);
                }

                break;

            case 202:
                editMode = true;
                levelBank.addNewLevel();
                navigate(6, 0);
                break;

            case 203:
                levelBank.removeLevel(levelBank.currentIndex);
                navigate(6, 0);
                break;

            case 205:
                levelBank.saveLevels();
                break;
            case 933:
                soundOn = !soundOn;

                // Nulling the menu forces a full rebuild, bypassing the pause-menu shortcut in
                // buildMenu. A data value of 0 returns to the main menu; anything else returns to
                // the pause menu.
                menu = null;

                if (data == 0) {
                    navigate(3, 50000);
                } else {
                    navigate(4, 50000);
                }

                break;

            case 934:

                // Cycles the difficulty 0 to 1 to 2 and back to 0; any other value is left as it
                // is.
                switch (difficulty) {
                case 0:
                    difficulty = 1;

                    break;

                case 1:
                    difficulty = 2;

                    break;

                case 2:
                    difficulty = 0;

                    break;
                }

                navigate(3, 50000);

                break;

            case 935:

                Form confirm = new Form(Util.translate("EXIT"));
                confirm.append(Util.translate("EXIT_SURE"));
                // OK reaches case 936 through commandAction, while Back returns to currentState.
                confirm.addCommand(okCommand);
                confirm.addCommand(backCommand);
                confirm.setCommandListener(this);
                showDisplayable(confirm);

                break;
            case 936:
                // exit confirmed with "OK"
                shutdown();
                break;
            }
        } catch (Exception ex) {
            Util.logException("acalled", ex);
        }
    }
    public final void commandAction(Command c, Displayable d) {
        // Pressing Back before any menu has been built navigates to -1000, which matches no case.
        if (c == backCommand) {
            navigate(currentState, 0);
        } else if (c == okCommand) {
            navigate(936, 0);
        } else {
          Util.showAlert("ERR","Unhandled command!");
        }
    }
    public final void pauseGame(boolean paused) {
        // Always passes true, so this only ever pauses, and only when a play screen exists.
        if (playScreen != null) {
            playScreen.pauseGame(true);
        }
    }
    public final void showDisplayable(Displayable d) {
        Display.getDisplay(this).setCurrent(d);
    }
    /**
     * These CanvasListener callbacks have empty bodies; the canvas's events go to the title or
     * play screen attached to it.
     */
    public final void onPaintHook(Graphics g) {
    }
    public final void onKeyPress(int key) {
    }
    public final void onKeyRelease(int key) {
    }
    public final void onPointerPress(int x,int y){
    }
    public final void onReset(){
    }
    public final void setListener(CanvasListener listener){
    }
    public final void onCanvasAttached(Canvas canvas){
    }
    public final void onMusic(String name){
    }
    public final void controlPlayer(int code,int playerId){
    }
    public void initFields(){
        gameCanvas = null;
        canvasClassName = null;
        editMode = false;
        levelBank = null;
        highScores = null;
        titleScreen = null;
        playScreen = null;
        // Sound starts on and difficulty at 0. The value -1000 matches no navigate case.
        soundOn = true;
        difficulty = 0;
        menu = null;
        currentState = -1000;
        backCommand = null;
        okCommand = null;
    }
}
