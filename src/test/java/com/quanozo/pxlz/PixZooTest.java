/*
 * Plays PixZoo through the phone's keys, menus and touches in one MIDlet started once for the
 * class, reading its private fields through Phone. The tests share that game, so each begins from
 * the main menu or the title, and a test that changes a setting chooses it again until MAIN_MENU
 * reads as before. Play tests follow the playable set's levels, whose hero starts at cell 0.
 */
package com.quanozo.pxlz;

import static com.quanozo.pxlz.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import com.quanozo.oem.midp2.CanvasMIDP2;

import unnamed.HighScores;
import unnamed.PlayScreen;
import unnamed.TitleScreen;
import unnamed.Util;

/**
 * The jobs of the game, as a player works them with the phone's keys.
 */
public class PixZooTest {
    /**
     * The main menu in the default state: sound on, easy difficulty and the playable set.
     */
    static final String MAIN_MENU = "PixZoo|New game|Go to level|High scores|Sound: on|Difficulty: easy"
            + "|Level set: playable|Instructions|About|Exit";

    static PixZoo game;

    @BeforeClass
    public static void startGame() {
        game = start();
    }

    /**
     * Opens a fresh game on the first level and returns its play screen.
     */
    static PlayScreen newGame() throws Exception {
        mainMenu(game);
        choose(game, "New game");
        return (PlayScreen) screen(game, "playScreen");
    }

    @Test
    public void startShowsTheIntroThenTheTitle() throws Exception {
        game.startApp();
        TitleScreen title = (TitleScreen) screen(game, "titleScreen");
        // The intro shows first and becomes the title within await's five seconds; the intro lasts
        // two.
        assertEquals(0, number(title, "mode"));
        await(title, "mode", 1);
    }

    @Test
    public void titleKeyOpensTheMainMenuAndBackReturnsToTheTitle() throws Exception {
        mainMenu(game);
        assertEquals(MAIN_MENU, labels(game));
        // Back from the main menu returns to the title in mode 1, not the intro.
        back(game);
        assertEquals(1, number(screen(game, "titleScreen"), "mode"));
    }

    @Test
    public void playWalksTheHeroToTheExitAndOpensTheNextLevel() throws Exception {
        PlayScreen play = newGame();
        // These rounds walk the first level's path to its exit; the exit adds ten points per
        // second left, so over 1000 means more than 100 seconds were left.
        key(game, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, DOWN, DOWN, DOWN, DOWN);
        key(game, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, DOWN, DOWN, DOWN, DOWN);
        key(game, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
        assertEquals(1, number(play, "levelIndex"));
        assertTrue(number(play, "score") > 1000);
        // the bank's level is played as a copy
        assertEquals(8, game.levelBank.getLevel(0)[0]);
    }

    @Test
    public void wallsAndTheBoardsEdgeStopTheHeroAndATouchStepsIt() throws Exception {
        PlayScreen play = newGame();
        // LEFT and UP are stopped by the board's edge, the first DOWN moves, and the second is
        // stopped by a wall.
        key(game, LEFT, UP, DOWN, DOWN);
        assertEquals(0, number(play, "heroX"));
        assertEquals(1, number(play, "heroY"));
        ((CanvasMIDP2) game.gameCanvas).pointerPressed(170, 20);
        assertEquals(1, number(play, "heroX"));
    }

    @Test
    public void goToLevelStartsThereAndWinningTheLastLevelEndsTheGame() throws Exception {
        mainMenu(game);
        choose(game, "Go to level");
        assertEquals("Select level|Level 1|Level 2|Level 3", labels(game));
        choose(game, "Level 3");
        PlayScreen play = (PlayScreen) screen(game, "playScreen");
        assertEquals(2, number(play, "levelIndex"));
        // Reaching the exit of the last level asks for a level past the bank, which ends the game
        // with its score.
        key(game, DOWN, DOWN, DOWN, LEFT, LEFT, LEFT, LEFT, LEFT, DOWN, DOWN, DOWN, RIGHT, DOWN, DOWN);
        assertEquals(Boolean.TRUE, get(play, "over"));
        assertTrue(number(play, "score") > 0);
    }

    @Test
    public void timeRunningOutEndsTheGameAndShowsTheTable() throws Exception {
        PlayScreen play = newGame();
        set(play, "timeLeft", 1);
        await(play, "over", true);
        key(game, RIGHT);
        assertEquals(0, number(play, "heroX"));
        await(game, "playScreen", null);
        assertEquals(2, number(screen(game, "titleScreen"), "mode"));
    }

    @Test
    public void aQualifyingScoreAsksTheNameAndKeepsIt() throws Exception {
        mainMenu(game);
        choose(game, "High scores");
        assertEquals(2, number(screen(game, "titleScreen"), "mode"));
        // The starting table's lowest entry is 100 points, so 1500 qualifies and goes first.
        assertEquals("SSG", game.highScores.names[9]);
        assertEquals(100, game.highScores.scores[9]);

        PlayScreen play = newGame();
        set(play, "score", 1500);
        // Giving up from the pause menu ends the game and, two seconds on, asks for the name.
        key(game, SOFT);
        choose(game, "Give up");
        TextBox name = waitFor(game, TextBox.class);
        name.setString("ZOE");
        // The table's own command handler keeps the name; a new HighScores then reads it back from
        // storage.
        game.highScores.commandAction(null, name);
        assertEquals(2, number(screen(game, "titleScreen"), "mode"));
        // read again from the record store, as after a restart
        HighScores kept = new HighScores(game);
        assertEquals("ZOE", kept.names[0]);
        assertEquals(1500, kept.scores[0]);
    }

    @Test
    public void soundTogglesAndTheTunePlaysOnThePlayScreen() throws Exception {
        mainMenu(game);
        // Choosing the item toggles it, and choosing it again turns sound back on for the other
        // tests.
        choose(game, "Sound: on");
        assertTrue(labels(game).contains("Sound: off"));
        choose(game, "Sound: off");
        assertEquals(MAIN_MENU, labels(game));

        newGame();
        CanvasMIDP2 canvas = (CanvasMIDP2) game.gameCanvas;
        // The canvas holds one player for the tune; it plays during the game and stops when SOFT
        // pauses it.
        assertEquals(1, canvas.players.size());
        Player tune = (Player) canvas.players.elementAt(0);
        assertEquals(Player.STARTED, tune.getState());
        key(game, SOFT);
        assertNotEquals(Player.STARTED, tune.getState());
    }

    @Test
    public void difficultyChangesTheLevelsTime() throws Exception {
        // The first level's 60 seconds are doubled on easy; choosing the easy item sets normal
        // (60), the normal item sets hard (30), and the hard item wraps back to easy.
        assertEquals(120, number(newGame(), "timeLeft"));
        mainMenu(game);
        choose(game, "Difficulty: easy");
        choose(game, "New game");
        assertEquals(60, number(screen(game, "playScreen"), "timeLeft"));
        mainMenu(game);
        choose(game, "Difficulty: normal");
        choose(game, "New game");
        assertEquals(30, number(screen(game, "playScreen"), "timeLeft"));
        mainMenu(game);
        choose(game, "Difficulty: hard");
        assertEquals(MAIN_MENU, labels(game));
    }

    @Test
    public void thePauseMenuPausesContinuesZoomsAndEnds() throws Exception {
        PlayScreen play = newGame();
        key(game, SOFT);
        assertEquals("Game paused|Continue|Give up|Zoom|Sound: on|Instructions|End game", labels(game));
        int time = number(play, "timeLeft");
        // While paused the clock does not count, so 1.2 seconds later timeLeft is unchanged.
        Thread.sleep(1200);
        assertEquals(time, number(play, "timeLeft"));
        choose(game, "Continue");
        assertSame(play, screen(game, "playScreen"));
        assertEquals(Boolean.FALSE, get(play, "paused"));
        key(game, SOFT);
        choose(game, "Zoom");
        assertEquals(Boolean.TRUE, get(play, "zoomed"));
        key(game, SOFT);
        // End game drops the play screen and returns to the title.
        choose(game, "End game");
        screen(game, "titleScreen");
        assertNull(get(game, "playScreen"));
    }

    @Test
    public void formsGoBackToTheMenuTheyCameFrom() throws Exception {
        mainMenu(game);
        choose(game, "About");
        Form about = waitFor(game, Form.class);
        // The About form shows the version code.
        assertTrue(((StringItem) about.get(0)).getText().contains("V.Code:1"));
        game.commandAction(game.backCommand, about);
        assertEquals(MAIN_MENU, labels(game));

        newGame();
        key(game, SOFT);
        choose(game, "Instructions");
        // Back from a form opened by the pause menu returns there, not to the main menu.
        game.commandAction(game.backCommand, waitFor(game, Form.class));
        assertTrue(labels(game).startsWith("Game paused"));
    }

    @Test
    public void theLevelSetMenuChoosesTheEditableSet() throws Exception {
        mainMenu(game);
        choose(game, "Level set: playable");
        assertEquals("Level set|playable|editable", labels(game));
        choose(game, "editable");
        // The editable set adds the editor item to the main menu and uses the custom level set;
        // choosing playable again restores MAIN_MENU.
        assertTrue(labels(game).contains("|Level set: editable|Edit Level...|"));
        assertEquals("custom", game.levelBank.levelSet);
        choose(game, "Level set: editable");
        choose(game, "playable");
        assertEquals(MAIN_MENU, labels(game));
    }

    @Test
    public void leavingTheGamePausesItsClock() throws Exception {
        PlayScreen play = newGame();
        // Leaving the MIDlet or hiding the canvas pauses the game; screen 11 unpauses it.
        game.pauseApp();
        assertEquals(Boolean.TRUE, get(play, "paused"));
        game.navigate(11, 0);
        assertEquals(Boolean.FALSE, get(play, "paused"));
        ((CanvasMIDP2) game.gameCanvas).hideNotify();
        assertEquals(Boolean.TRUE, get(play, "paused"));
    }

    @Test
    public void badSettingsAndAMissingCanvasAreReported() throws Exception {
        Util.settings.put("sound", "on");
        // loadSettings rejects 'on' for sound, and the accepted '1' is put back.
        assertFalse(game.loadSettings());
        Util.settings.put("sound", "1");

        Object canvas = game.gameCanvas;
        // With no canvas and a class name that cannot be loaded, showing the title must end in the
        // canvas alert; the real canvas and name are restored afterwards for later tests.
        game.gameCanvas = null;
        game.canvasClassName = "midp2.NoSuchCanvas";
        game.navigate(0, 0);
        // Util.createCanvas's own alert comes first, then this one
        String shown = "";
        for (int i = 0; (i < 100) && !shown.startsWith("Incompatible/missing canvas"); i++) {
            Thread.sleep(50);
            shown = waitFor(game, Alert.class).getString();
        }
        assertTrue(shown.startsWith("Incompatible/missing canvas"));
        game.gameCanvas = (CanvasMIDP2) canvas;
        game.canvasClassName = "midp2.CanvasMIDP2";
    }
}
