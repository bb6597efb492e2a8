package com.quanozo.pxlz;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Objects;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.quanozo.oem.midp2.CanvasMIDP2;

import unnamed.ChoiceMenu;

/**
 * Runs PixZoo in MicroEmulator's headless mode and works its screens as the phone's keys do.
 */
final class Phone {
    // MicroEmulator's key codes
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -6;

    static PixZoo start() {
        // Runs without a window. The MIDlet's classes come from the same loader as the tests, so
        // the casts to PixZoo work.
        Headless.main(new String[] {"--usesystemclassloader", "com.quanozo.pxlz.PixZoo"});
        return (PixZoo) MIDletBridge.getCurrentMIDlet();
    }

    /** The main menu, opened by a key on the title. */
    static void mainMenu(PixZoo game) throws Exception {
        game.navigate(0, 0);
        screen(game, "titleScreen");
        key(game, FIRE);
        waitFor(game, ChoiceMenu.class);
    }

    static Displayable current(PixZoo game) {
        return Display.getDisplay(game).getCurrent();
    }

    /** Waits until the phone shows a screen of the given type. */
    static <T> T waitFor(PixZoo game, Class<T> type) throws InterruptedException {
        // Polls every 50 ms, for about 5 seconds in all.
        for (int i = 0; i < 100; i++) {
            if (type.isInstance(current(game))) {
                return type.cast(current(game));
            }
            Thread.sleep(50);
        }
        throw new AssertionError("shows " + current(game) + ", not a " + type.getSimpleName());
    }

    /** Waits for the canvas, with the given screen on it. */
    static Object screen(PixZoo game, String field) throws Exception {
        // The field is read once the canvas shows, so the game must have set it by then.
        waitFor(game, CanvasMIDP2.class);
        return get(game, field);
    }

    /** Picks the menu's item that reads as the label. */
    static void choose(PixZoo game, String label) throws Exception {
        ChoiceMenu menu = settledMenu(game);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getString(i).equals(label)) {
                // Selecting the item and sending SELECT_COMMAND does what the phone's select key
                // does.
                menu.setSelectedIndex(i, true);
                menu.commandAction(List.SELECT_COMMAND, menu);
                return;
            }
        }
        throw new AssertionError("no " + label + " in " + labels(game));
    }

    static void back(PixZoo game) throws Exception {
        ChoiceMenu menu = settledMenu(game);
        menu.commandAction(menu.backCommand, menu);
    }

    static String labels(PixZoo game) throws Exception {
        ChoiceMenu menu = waitFor(game, ChoiceMenu.class);
        StringBuilder all = new StringBuilder(menu.getTitle());
        for (int i = 0; i < menu.size(); i++) {
            all.append('|').append(menu.getString(i));
        }
        return all.toString();
    }

    // the menu ignores commands for 600 ms after it is built
    private static ChoiceMenu settledMenu(PixZoo game) throws Exception {
        ChoiceMenu menu = waitFor(game, ChoiceMenu.class);
        // Sleeps out the rest of 650 ms since the menu's last action, 50 ms past its guard. A menu
        // built 200 ms ago gives a 450 ms sleep.
        Thread.sleep(Math.max(0, 650 - (System.currentTimeMillis() - menu.lastActionTime)));
        return menu;
    }

    static void key(PixZoo game, int... codes) {
        for (int code : codes) {
            ((CanvasMIDP2) game.gameCanvas).keyPressed(code);
        }
    }

    static Object get(Object owner, String name) throws Exception {
        // getDeclaredField finds only the object's own class fields, not inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Waits up to five seconds for the field to hold the value. */
    static void await(Object owner, String name, Object value) throws Exception {
        for (int i = 0; (i < 100) && !Objects.equals(value, get(owner, name)); i++) {
            Thread.sleep(50);
        }
        assertEquals(value, get(owner, name));
    }

    static int number(Object owner, String name) throws Exception {
        // For int fields only, whose value comes boxed as an Integer.
        return ((Integer) get(owner, name)).intValue();
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
