/*
 * Drives the level editor in one game started for the class, pressing the phone's keys and
 * checking the bank's level arrays directly. Each test reaches the editable set from the main
 * menu; the tests share its bank, so the first one expects the set empty while the rest work from
 * getCount.
 */
package com.quanozo.pxlz;

import static com.quanozo.pxlz.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.LevelStore;
import unnamed.PlayScreen;

/**
 * The level editor, on the editable level set.
 */
public class LevelEditorTest {
    /**
     * Character codes of '*', '#' and '0', passed to keyPressed like the arrow codes; '*' and '#'
     * pick the tile and '0' adds time.
     */
    static final int STAR = 42, POUND = 35, ZERO = 48;

    static PixZoo game;

    @BeforeClass
    public static void startGame() {
        game = start();
    }

    // the main menu with the editable set chosen, as Level set, editable does
    static void editableSetMenu() throws Exception {
        mainMenu(game);
        // The menu item names the set in use, so whichever label shows is chosen before picking
        // editable.
        choose(game, game.levelBank.custom ? "Level set: editable" : "Level set: playable");
        choose(game, "editable");
    }

    // adds a level and opens it in the editor
    static byte[] editNewLevel() throws Exception {
        editableSetMenu();
        choose(game, "Edit Level...");
        choose(game, "Add Level");
        // After adding, the count is the new level's number, counted from 1, and its index is one
        // less.
        int last = game.levelBank.getCount();
        choose(game, "Ed.Level " + last);
        screen(game, "playScreen");
        // Returns the array the editor writes into, so the tests see each edit in it.
        return game.levelBank.getLevel(last - 1);
    }

    static int count(byte[] level, int type) {
        int n = 0;
        // Counts the 121 board cells only.
        for (int i = 0; i < 121; i++) {
            n += (level[i] == type) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aLevelIsAddedEditedTestedAndSaved() throws Exception {
        editableSetMenu();
        choose(game, "Go to level");
        assertEquals("Select level|[ NO LEVELS ]", labels(game));
        choose(game, "[ NO LEVELS ]");
        // With no levels, a new game ends at once.
        choose(game, "New game");
        assertEquals(Boolean.TRUE, get(screen(game, "playScreen"), "over"));

        editableSetMenu();
        choose(game, "Edit Level...");
        assertEquals("Edit Level|Add Level|Instructions|Exit", labels(game));
        choose(game, "Add Level");
        assertEquals("Edit Level|Ed.Level 1|Add Level|Test Level 1|Del. Lev 1|SAVE Levels|Instructions|Exit",
                labels(game));
        choose(game, "Ed.Level 1");
        screen(game, "playScreen");
        // The cursor goes down to (0, 4), index 44, FIRE puts the starting tile, a wall, and '0'
        // adds five seconds to the new level's 60.
        key(game, DOWN, DOWN, DOWN, DOWN, FIRE, ZERO);
        byte[] level = game.levelBank.getLevel(0);
        assertEquals(1, level[44]);
        assertEquals(65, LevelStore.readTime(level));

        key(game, SOFT);
        choose(game, "Test Level 1");
        PlayScreen play = (PlayScreen) screen(game, "playScreen");
        // Easy doubles 65 to 130; the hero starts at (0, 0), and the third DOWN is stopped because
        // the block would cover the wall at (0, 4).
        assertEquals(130, number(play, "timeLeft"));
        key(game, DOWN, DOWN, DOWN);
        assertEquals(2, number(play, "heroY"));

        key(game, SOFT);
        choose(game, "Edit Level");
        key(game, SOFT);
        choose(game, "Instructions");
        game.commandAction(game.backCommand, waitFor(game, Form.class));
        choose(game, "SAVE Levels");
        assertEquals("Levels successfully saved", waitFor(game, Alert.class).getString());

        // read again from the record store, as after a restart
        LevelStore kept = new LevelStore(game);
        kept.setLevelSet("custom");
        assertEquals(1, kept.getCount());
        assertEquals(1, kept.getLevel(0)[44]);
        assertEquals(65, LevelStore.readTime(kept.getLevel(0)));
    }

    @Test
    public void deleteTakesTheCurrentLevelOffTheList() throws Exception {
        editNewLevel();
        int levels = game.levelBank.getCount();
        key(game, SOFT);
        choose(game, "Del. Lev " + levels);
        waitFor(game, unnamed.ChoiceMenu.class);
        assertEquals(levels - 1, game.levelBank.getCount());
        assertFalse(labels(game).contains("Ed.Level " + levels));
        choose(game, "Exit");
        assertTrue(labels(game).startsWith("PixZoo|New game"));
    }

    @Test
    public void theEditorKeepsOneWholeHeroAndOneExit() throws Exception {
        byte[] level = editNewLevel();
        // the hero, put at (4, 4), leaves (0, 0) and gets its 3 x 2 block
        key(game, POUND, RIGHT, RIGHT, RIGHT, RIGHT, DOWN, DOWN, DOWN, DOWN, FIRE);
        assertEquals(8, level[48]);
        assertEquals(0, level[0]);
        assertEquals(1, count(level, 8));
        assertEquals(1, count(level, 14));
        assertEquals(4, count(level, 13));
        // a hero whose block would leave the board is not put
        key(game, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
        assertEquals(8, level[48]);
        // a wall on the hero's block takes the whole hero away
        key(game, STAR, LEFT, LEFT, LEFT, DOWN, FIRE);
        assertEquals(1, level[61]);
        assertEquals(0, count(level, 8) + count(level, 13) + count(level, 14));
        // a second exit moves the exit
        key(game, POUND, POUND, FIRE);
        assertEquals(12, level[61]);
        assertEquals(1, count(level, 12));
    }

    @Test
    public void theLevelsTimeGrowsByFiveUpTo120ThenStartsAgain() throws Exception {
        byte[] level = editNewLevel();
        // Twelve steps of five take the new level's 60 seconds to 120; the next would pass 120 and
        // wraps.
        for (int i = 0; i < 12; i++) {
            key(game, ZERO);
        }
        assertEquals(120, LevelStore.readTime(level));
        key(game, ZERO);
        assertEquals(LevelStore.minTime, LevelStore.readTime(level));
    }
}
