package com.quanozo.pxlz;

import static com.quanozo.pxlz.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit asks first, and OK ends the MIDlet (in a phone of its own, since it ends the game).
 */
public class ExitTest {
    @Test
    public void exitAsksThenEndsTheMidlet() throws Exception {
        PixZoo game = start();
        game.navigate(3, 0);
        choose(game, "Exit");
        Form ask = waitFor(game, Form.class);
        // Back on the question returns to the main menu and keeps the MIDlet running.
        game.commandAction(game.backCommand, ask);
        assertTrue(labels(game).startsWith("PixZoo|New game"));

        choose(game, "Exit");
        game.commandAction(game.okCommand, waitFor(game, Form.class));
        // After OK, the emulator no longer runs this MIDlet.
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }
}
