/*
 * Adapts a full-screen MIDP 2 GameCanvas so that one CanvasListener receives its key, pointer,
 * paint and pause events. Key codes are translated into the game's own codes before they are
 * passed on. The canvas also keeps a list of MIDI players that controlPlayer starts, stops or
 * closes by index. The listener must be set with setListener before anything is forwarded. Until
 * then, every event is dropped. The canvas's own CanvasListener callbacks have empty bodies.
 */
package com.quanozo.oem.midp2;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.CanvasListener;

public class CanvasMIDP2 extends GameCanvas implements CanvasListener {
    /**
     * Stays null until setListener is called, and each forwarding method checks it first.
     */
    private CanvasListener listener = null;
    /**
     * Holds one Player for each onMusic call that succeeds, in call order, and controlPlayer's
     * code indexes into it. A load that fails adds nothing, so every player loaded after it gets
     * an index one lower.
     */
    public java.util.Vector players=new java.util.Vector();
    

    public final void onKeyRelease(int key) {
    }

    public final void onKeyPress(int code) {
    }

    public final void onPaintHook(Graphics g) {
    }

    public final void onCanvasAttached(Canvas c) {
    }

    public final void onReset() {
    }

    public final void onPointerPress(int x, int y) {
    }

    public CanvasMIDP2() {
        // Passing false keeps the game keys flowing to keyPressed and keyReleased instead of
        // suppressing them.
        super(false);
        setFullScreenMode(true);
    }

    // Maps a device key code to the game's own key codes.
    private final int mapKeyCode(int code) {
        // getGameAction throws for key codes the device does not know; the empty catch leaves
        // action at 0 so the raw-code table below is used.
        int action = 0;

        try {
            action = getGameAction(code);
        } catch (Exception ex) {
        }

        // The raw-code table is consulted only when the device reports no game action. For
        // example, -7 with no game action becomes 105. All its results are 100 or more, above
        // every MIDP game-action constant, so the second switch leaves them unchanged.
        if (action == 0) {
            switch (code) {
            case -22:
            case -7:
            case -4:
            case 22:
                action = 105;

                break;

            case -21:
            case -6:
            case -1:
            case 21:
            case 23:
                action = 106;

                break;

            case Canvas.KEY_POUND:
                action = 211;
                break;

            case Canvas.KEY_STAR:
                action = 210;
                break;

            case Canvas.KEY_NUM0:
                action = 200;

                break;

            case Canvas.KEY_NUM1:
                action = 200;

                break;

            case Canvas.KEY_NUM2:
                action = 102;
                break;

            case Canvas.KEY_NUM3:
                action = 203;

                break;

            case Canvas.KEY_NUM4:
                action = 100;

                break;

            case Canvas.KEY_NUM5:
                action = 104;

                break;

            case Canvas.KEY_NUM6:
                action = 101;

                break;

            case Canvas.KEY_NUM7:
                action = 207;
                break;

            case Canvas.KEY_NUM8:
                action = 103;
                break;

            case Canvas.KEY_NUM9:
                action = 209;
                break;
            }
        }

        // Turns MIDP game actions into the game's codes. A key matched by neither table arrives
        // here as 0 and becomes 104, the same code as FIRE. For example, a device reporting UP
        // yields 102, the same code the fallback table gives KEY_NUM2.
        switch (action) {
        case 0:
        case Canvas.FIRE:
            action = 104;

            break;

        case Canvas.UP:
            action = 102;

            break;

        case Canvas.DOWN:
            action = 103;

            break;

        case Canvas.LEFT:
            action = 100;

            break;

        case Canvas.RIGHT:
            action = 101;

            break;

        case Canvas.GAME_A:
        case Canvas.GAME_B:
        case Canvas.GAME_C:
        case Canvas.GAME_D:
            action = 106;
        }

        return action;
    }

    /**
     * Pointer coordinates are forwarded as they are, with no mapping.
     */
    public final void pointerPressed(int x, int y) {
        if (listener != null) {
            listener.onPointerPress(x, y);
        }
    }

    public final void keyPressed(int code) {
        if (listener != null) {
            listener.onKeyPress(mapKeyCode(code));
        }
    }

    public final void keyReleased(int code) {
        if (listener != null) {
            listener.onKeyRelease(mapKeyCode(code));
        }
    }

    public final void keyRepeated(int code) {
        if (listener != null) {
            mapKeyCode(code);
        }
    }
    
    public final void navigate(int action,int data){
        if(listener!=null)
            listener.navigate(action,data);
    }

    public final void setListener(CanvasListener canvasListener) {
        listener = canvasListener;
    }

    public final void pauseGame(boolean paused) {
        if (listener != null) {
            listener.pauseGame(paused);
        }
    }

    /**
     * Hiding the canvas always asks the listener to pause.
     */
    public final void hideNotify() {
        if (listener != null) {
            listener.pauseGame(true);
        }
    }

    public final void paint(Graphics g) {
        if (listener != null) {
            listener.onPaintHook(g);
        }
    }

    public final void onMusic(String name) {
        try {
            // The resource is looked up as the given name plus ".mid", relative to this class. Any
            // failure, such as a missing file or unsupported MIDI, is swallowed and no player is
            // added.
            java.io.InputStream is = getClass().getResourceAsStream(name + ".mid");
            javax.microedition.media.Player player = javax.microedition.media.Manager.createPlayer(is, "audio/midi");
            player.realize();
            player.deallocate();
            players.addElement(player);
        } catch (Throwable t) {
            return;
        }
    }

    /**
     * code selects a player by index. playerId chooses the action: -10000 closes all players,
     * -10001 stops one, a positive value sets the loop count, and anything else loops 1000000
     * times. For example, controlPlayer(1, 3) releases every player except 1, then plays player 1
     * three times.
     */
    public final void controlPlayer(int code, int playerId) {
        // release every player except the requested one
        for (int x = 0; x != players.size(); x++) {
            if (x != code) {
                try {
                    ((javax.microedition.media.Player) players.elementAt(x)).deallocate();
                } catch (Exception ex1) {
                }
            }
        }
        javax.microedition.media.Player player = null;
        try {
            // Closing empties the list, so the next onMusic call gets index 0 again.
            if (playerId == -10000) {
                for (int x = 0; x != players.size(); x++) {
                    try {
                        ((javax.microedition.media.Player) players.elementAt(x)).close();
                    } catch (Exception ex1) {
                    }
                }
                players.removeAllElements();

                return;
            }
            // An out-of-range index leaves player null, so only the deallocation loop above has
            // any effect.
            if (code >= 0 && code < players.size()) {
                player = (javax.microedition.media.Player) players.elementAt(code);
            }
            if (player != null) {
                if (player.getState() != javax.microedition.media.Player.PREFETCHED) {
                    player.prefetch();
                }

                if (playerId == -10001) {
                    if (player.getState() == javax.microedition.media.Player.STARTED) {
                        player.stop();
                        player.deallocate();
                    }
                } else {
                    if (player.getState() == javax.microedition.media.Player.STARTED) {
                        player.stop();
                    }
                    // A restart always stops the player first, so playing begins anew with the new
                    // loop count.
                    if (playerId > 0) {
                        player.setLoopCount(playerId);
                    } else {
                        player.setLoopCount(1000000);
                    }
                    player.start();
                }
            }
        } catch (Throwable t) {
        }
    }

    public final int getHeight() {
        // Reports a fixed height of 204 instead of the canvas's real height.
        return 204;
    }
}
