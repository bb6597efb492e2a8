/*
 * Shows a two-second intro, the title with a blinking prompt, or the high-score table, chosen by
 * mode. A thread started by start repaints every 250 ms, which drives the blink, and moves the
 * intro on to the title; onReset ends it by clearing the thread field. Any key or touch skips the
 * intro, and on the title or table sends the owner to screen 3.
 */
package unnamed;

import com.quanozo.pxlz.PixZoo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The intro (mode 0), the title (mode 1) and the high-score table (mode 2).
 */
public final class TitleScreen implements CanvasListener, Runnable {
    /** The title picture, drawn once; set to null to have it drawn anew. */
    public Image cache = null;

    private PixZoo midlet = null;
    private Canvas canvas = null;
    private Thread thread = null;
    private int mode = 0;
    /**
     * When the current mode began; the intro's two seconds count from it.
     */
    private long modeStart = 0;

    public final void setMidlet(PixZoo pMidlet) {
        midlet = pMidlet;
    }

    /**
     * Resetting modeStart means the intro's two seconds start over whenever mode 0 is set again.
     */
    public final void setMode(int pMode) {
        mode = pMode;
        modeStart = System.currentTimeMillis();
        repaint();
    }

    // no canvas is attached when the canvas class is missing
    private final void repaint() {
        if (canvas != null) {
            canvas.repaint();
        }
    }

    /**
     * Starts the thread that repaints the screen and ends the intro.
     */
    public final void start() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public final void run() {
        // Ends once thread no longer names this thread, as after onReset; start can then begin a
        // new one.
        while (thread == Thread.currentThread()) {
            if ((mode == 0) && ((System.currentTimeMillis() - modeStart) >= 2000)) {
                setMode(1);
            }
            repaint();

            try {
                Thread.sleep(250);
            } catch (InterruptedException ignored) {
            }
        }
    }

    public final void onReset() {
        thread = null;
    }

    public final void onCanvasAttached(Canvas c) {
        canvas = c;
    }

    public final void onKeyPress(int key) {
        if (mode == 0) {
            setMode(1);
        } else {
            midlet.navigate(3, 0);
        }
    }

    public final void onPointerPress(int x, int y) {
        // A touch acts as key 104, which, like any key, leaves the intro or opens screen 3.
        onKeyPress(104);
    }

    public final void onPaintHook(Graphics g) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();

        g.setColor(0x000000);
        g.fillRect(0, 0, w, h);
        g.setColor(0xFFFFFF);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

        switch (mode) {
        case 0:
            g.drawString(Util.translate("pioo"), w / 2, h / 3, Graphics.HCENTER | Graphics.TOP);
            g.drawString(PixZoo.publisher, w / 2, (h * 2) / 3, Graphics.HCENTER | Graphics.TOP);
            break;

        case 1:
            // The title picture is drawn once and reused, so later paints only copy it and add the
            // prompt.
            if (cache == null) {
                cache = drawTitle(w, h);
            }
            g.drawImage(cache, 0, 0, Graphics.TOP | Graphics.LEFT);

            // the blinking line
            if (((System.currentTimeMillis() / 500) % 2) == 0) {
                g.drawString(Util.translate("PRESS_KEY"), w / 2, (h * 2) / 3, Graphics.HCENTER | Graphics.TOP);
            }
            break;

        case 2:
            midlet.ensureHighScores();
            HighScores table = midlet.highScores;
            // Eleven row slots share the height less 20 pixels; the heading takes the first, so
            // entry i goes in slot i + 1.
            int row = (h - 20) / 11;

            g.drawString(Util.translate("HIGHSCORES"), w / 2, 2, Graphics.HCENTER | Graphics.TOP);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

            for (int i = 0; i != table.names.length; i++) {
                int y = (i + 1) * row + 2;
                g.drawString((i + 1) + ". " + table.names[i], 2, y, Graphics.LEFT | Graphics.TOP);
                // Level and score are right-aligned in two columns, at three quarters of the width
                // and at the right edge.
                g.drawString("" + table.levels[i], (w * 3) / 4, y, Graphics.RIGHT | Graphics.TOP);
                g.drawString("" + table.scores[i], w - 2, y, Graphics.RIGHT | Graphics.TOP);
            }
            break;
        }
    }

    // the title picture: a frame of the board's tiles around the name
    private final Image drawTitle(int w, int h) {
        // Cells are an eleventh of the width, as on the board, in the board's colours; walls and
        // exits alternate along the top and, mirrored, along the bottom, with a 3 x 2 hero block
        // above the name.
        Image picture = Image.createImage(w, h);
        Graphics g = picture.getGraphics();
        int cell = w / 11;

        g.setColor(0x203020);
        g.fillRect(0, 0, w, h);

        for (int x = 0; x < w; x += cell) {
            g.setColor(((x / cell) % 2 == 0) ? 0x806040 : 0xE0C040);
            g.fillRect(x, 0, cell - 1, cell - 1);
            g.fillRect(w - cell - x, h - cell, cell - 1, cell - 1);
        }
        g.setColor(0x40A0FF);
        g.fillRect(w / 2 - cell * 3 / 2, h / 4, cell * 3, cell * 2);
        g.setColor(0xFFFFFF);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.drawString(Util.translate("pioo"), w / 2, h / 4 + cell * 2 + 8, Graphics.HCENTER | Graphics.TOP);

        return picture;
    }

    /**
     * Navigation, pause and music calls do not apply to this screen.
     */
    public final void onKeyRelease(int key) {
    }

    public final void navigate(int screen, int data) {
    }

    public final void setListener(CanvasListener listener) {
    }

    public final void pauseGame(boolean paused) {
    }

    public final void onMusic(String name) {
    }

    public final void controlPlayer(int code, int playerId) {
    }
}
