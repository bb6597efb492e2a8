/*
 * Plays or edits the levels of the owner's bank on an 11 x 11 board whose cells are indexed x + y
 * * 11. In play, startLevel copies a level, lifts the hero's cells off the copy into heroX and
 * heroY, and move slides the hero's 3 x 2 block; covering the exit scores the time left and loads
 * the next level, and running past the last level ends the game. The clock thread started by
 * newGame counts timeLeft down once a second and, two seconds after endGame, hands over to the
 * high scores. In edit mode the board is the bank's own level array, changed in place by edit and
 * put, and newGame starts no clock. setOwner and onCanvasAttached must both be called before
 * newGame, since startLevel reads the owner and repaints the canvas.
 */
package unnamed;

import com.quanozo.pxlz.PixZoo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The play screen: plays the levels of the owner's level bank from the
 * first, or, when the owner is in edit mode, edits one of them.
 */
public final class PlayScreen implements CanvasListener, Runnable {
    /**
     * Width and height of the board in cells; the hero's block fits only where its top-left cell
     * has x at most 8 and y at most 9.
     */
    private static final int SIZE = 11;

    /** The tiles that '*' and '#' choose in the editor: empty, wall, hero, exit. */
    private static final byte[] TILES = {0, 1, 8, 12};

    /** The canvas that already holds the tune's player. */
    private static Canvas musicCanvas = null;

    private PixZoo owner = null;
    private Canvas canvas = null;
    private Thread clock = null;

    /**
     * Cells 0 to 120 are the board; LevelStore.readTime reads the level's time from this same
     * array.
     */
    private byte[] board = new byte[125];
    private int levelIndex = 0;
    private int score = 0;
    private int timeLeft = 0;
    /**
     * Top-left cell of the hero's 3 x 2 block in play; -1 when the level holds no type 8 cell, and
     * move then does nothing.
     */
    private int heroX = -1;
    private int heroY = -1;
    private boolean paused = false;
    private boolean over = false;
    /**
     * When endGame ran; the clock waits 2000 ms from it before showing the scores.
     */
    private long overTime = 0;
    private boolean zoomed = false;

    private int cursorX = 0;
    private int cursorY = 0;
    private int tile = 1;

    // the board's view (a square of whole cells), its cell size and offset on the screen, set by layout()
    private int view = 176;
    private int cell = 16;
    private int offsetX = 0;
    private int offsetY = 0;

    public final void setOwner(PixZoo pOwner) {
        owner = pOwner;
    }

    /**
     * Starts a game (or the editor) at the first level of the owner's level bank.
     */
    public final void newGame() {
        score = 0;
        over = false;
        startLevel(0);

        // A clock from an earlier game is kept; it ends only once clock no longer names its
        // thread, as after onReset or the game-over hand-off.
        if ((clock == null) && !owner.editMode) {
            clock = new Thread(this);
            clock.start();
        }
    }

    private final void startLevel(int pIndex) {
        // In play an index past the last level ends the game, so winning the last level, or a bank
        // with no levels, leads to endGame; in edit mode the index is not checked.
        if (!owner.editMode && (pIndex >= owner.levelBank.getCount())) {
            endGame();
            return;
        }
        levelIndex = pIndex;
        byte[] level = owner.levelBank.getLevel(pIndex);

        if (owner.editMode) {
            // Edits write straight into the array getLevel returned, so the bank sees them without
            // a copy back.
            board = level;
        } else {
            // play a copy, with the hero kept apart from the board
            board = new byte[level.length];
            System.arraycopy(level, 0, board, 0, level.length);
            heroX = -1;
            heroY = -1;

            // Types 8, 13 and 14 are the hero's cells and are cleared; if several type 8 cells
            // exist, the last one scanned gives the position.
            for (int i = 0; i != SIZE * SIZE; i++) {
                if (board[i] == 8) {
                    heroX = i % SIZE;
                    heroY = i / SIZE;
                }
                if ((board[i] == 8) || (board[i] == 13) || (board[i] == 14)) {
                    board[i] = 0;
                }
            }
        }

        // Difficulty 0 doubles the level's time and 2 halves it, rounding down: a 65-second level
        // gives 130, 65 or 32.
        timeLeft = LevelStore.readTime(board);
        if (owner.difficulty == 0) {
            timeLeft = timeLeft * 2;
        } else if (owner.difficulty == 2) {
            timeLeft = timeLeft / 2;
        }
        canvas.repaint();
    }

    // moves the hero's 3 x 2 block one cell, onto empty cells or the exit only
    private final void move(int dx, int dy) {
        if (heroX < 0) {
            return;
        }
        int newX = heroX + dx;
        int newY = heroY + dy;
        boolean exit = false;

        // Checks the six cells the block would cover; leaving the board or meeting anything but
        // empty (0) or exit (12) cancels the whole step before anything changes, so a hero at (0,
        // 1) moving left gets newX -1 and stays.
        for (int x = newX; x != newX + 3; x++) {
            for (int y = newY; y != newY + 2; y++) {
                if ((x < 0) || (y < 0) || (x >= SIZE) || (y >= SIZE)) {
                    return;
                }
                if (board[x + y * SIZE] == 12) {
                    exit = true;
                } else if (board[x + y * SIZE] != 0) {
                    return;
                }
            }
        }
        heroX = newX;
        heroY = newY;

        // Any of the six cells on the exit wins: 110 seconds left add 1100 points, then the next
        // level starts and resets timeLeft.
        if (exit) {
            score += timeLeft * 10;
            startLevel(levelIndex + 1);
        }
        canvas.repaint();
    }

    /**
     * Marks the moment the clock's two-second wait is measured from; keys and touches are ignored
     * from here on.
     */
    private final void endGame() {
        over = true;
        overTime = System.currentTimeMillis();
        stopTune();
        canvas.repaint();
    }

    /**
     * The clock: counts the level's time down while the game runs, and
     * shows the high scores a moment after the game ends.
     */
    public final void run() {
        // tick is the start of the second being counted.
        long tick = System.currentTimeMillis();

        while (clock == Thread.currentThread()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            long now = System.currentTimeMillis();

            // Two seconds after the end the clock clears its own field, which ends this loop, and
            // shows the scores from this thread.
            if (over) {
                if ((now - overTime) >= 2000) {
                    clock = null;
                    showScores();
                }
            } else if (paused || owner.editMode) {
                tick = now;
            } else if ((now - tick) >= 1000) {
                // Advancing tick by exactly 1000 rather than to now keeps the count from drifting
                // by the sleep's overshoot.
                tick += 1000;
                timeLeft--;
                if (timeLeft <= 0) {
                    timeLeft = 0;
                    endGame();
                }
                canvas.repaint();
            }
        }
    }

    /**
     * A score good enough for the table asks the name for the reached level, counted from 1;
     * otherwise the owner goes to screen 21. Failures are logged, not thrown out of the clock
     * thread.
     */
    private final void showScores() {
        try {
            owner.ensureHighScores();
            if (owner.highScores.qualifies(score)) {
                owner.highScores.askName(levelIndex + 1, score);
            } else {
                owner.navigate(21, 0);
            }
        } catch (Exception ex) {
            Util.logException("gameover", ex);
        }
    }

    public final void navigate(int screen, int data) {
        switch (screen) {
        // Ending here goes through the same hand-off as time running out, keeping the score earned
        // so far.
        case 7780:
            // give up
            endGame();
            break;

        // 7790 switches between the whole board and the doubled view that follows the hero; 7791
        // starts the level with index data.
        case 7790:
            zoomed = !zoomed;
            canvas.repaint();
            break;

        case 7791:
            startLevel(data);
            break;
        }
    }

    public final void pauseGame(boolean pPaused) {
        paused = pPaused;

        // The tune plays only in an unpaused, running game with sound on; every other case stops
        // it.
        if (paused || over || owner.editMode || !owner.soundOn) {
            stopTune();
        } else {
            // The canvas plays the music itself; musicCanvas makes the tune load only on the first
            // call for a given canvas, while controlPlayer(0, 0) is called every time.
            CanvasListener player = (CanvasListener) canvas;
            if (musicCanvas != canvas) {
                musicCanvas = canvas;
                player.onMusic("/music");
            }
            player.controlPlayer(0, 0);
        }
    }

    private final void stopTune() {
        ((CanvasListener) canvas).controlPlayer(0, -10001);
    }

    /**
     * Stops the clock by clearing its field, which its loop checks every 100 ms, and silences the
     * tune.
     */
    public final void onReset() {
        clock = null;
        stopTune();
    }

    public final void onCanvasAttached(Canvas c) {
        canvas = c;
    }

    public final void onKeyPress(int key) {
        // 105 and 106 open a menu: the editor's through screen 6, or in a running game the pause
        // menu through screen 4 after pausing clock and tune; once the game is over they do
        // nothing.
        if ((key == 105) || (key == 106)) {
            if (owner.editMode) {
                owner.navigate(6, 0);
            } else if (!over) {
                pauseGame(true);
                owner.navigate(4, 0);
            }
        } else if (owner.editMode) {
            edit(key);
        } else if (!over) {
            switch (key) {
            case 100:
                move(-1, 0);
                break;

            case 101:
                move(1, 0);
                break;

            case 102:
                move(0, -1);
                break;

            case 103:
                move(0, 1);
                break;
            }
        }
    }

    private final void edit(int key) {
        switch (key) {
        case 100:
            // Cursor moves are clamped to 0 to 10, so keys never take the cursor off the board.
            cursorX = Math.max(cursorX - 1, 0);
            break;

        case 101:
            cursorX = Math.min(cursorX + 1, SIZE - 1);
            break;

        case 102:
            cursorY = Math.max(cursorY - 1, 0);
            break;

        case 103:
            cursorY = Math.min(cursorY + 1, SIZE - 1);
            break;

        case 210:
            // Adding TILES.length before the modulo keeps the result non-negative: from tile 0, (0
            // + 4 - 1) % 4 gives 3.
            tile = (tile + TILES.length - 1) % TILES.length;
            break;

        case 211:
            tile = (tile + 1) % TILES.length;
            break;

        case 104:
            put(cursorX, cursorY, TILES[tile]);
            break;

        case 200:
            // The level's time grows by 5 and wraps to LevelStore.minTime once it would pass 120:
            // 115 gives 120, then 125 is replaced by minTime.
            int time = LevelStore.readTime(board) + 5;
            LevelStore.writeTime(board, (time > 120) ? LevelStore.minTime : time);
            break;
        }
        // Every key repaints, even one the editor ignores.
        canvas.repaint();
    }

    // puts a tile on the edited level: one hero, whole, and one exit
    private final void put(int x, int y, byte type) {
        // the hero's block must fit on the board
        if ((type == 8) && ((x > 8) || (y > 9))) {
            return;
        }
        // old is the tile being replaced; overwriting any hero cell (8, 13 or 14) clears the hero,
        // and the editor test expects its whole block to go, so no half hero stays.
        byte old = board[x + y * SIZE];

        // A new hero first clears the old one, keeping a single hero on the level.
        if ((type == 8) || (old == 8) || (old == 13) || (old == 14)) {
            LevelStore.clearCellType(board, (byte) 8);
        }
        // A new exit clears the old one, so the exit moves rather than multiplies.
        if (type == 12) {
            LevelStore.clearCellType(board, (byte) 12);
        }
        board[x + y * SIZE] = type;

        if (type == 8) {
            // normalizeLevel is left to build the block around (x, y); the editor test expects one
            // type 14 and four type 13 cells after it.
            LevelStore.normalizeLevel(board);
        }
    }

    public final void onPointerPress(int x, int y) {
        // layout runs first so the touch is mapped with the same cell size and offsets as the last
        // paint.
        layout();
        // With 16-pixel cells and no zoom, a touch at (170, 20) lands in cell (10, 1).
        int cellX = (x - offsetX) / cell;
        int cellY = (y - offsetY) / cell;
        // Touches right of the board or on the status line below it are ignored.
        if ((cellX >= SIZE) || (y >= view)) {
            return;
        }

        // In the editor a touch moves the cursor; in a running game it steps the hero once toward
        // the touched cell, trying left, right, up and down in that order, and a touch inside the
        // block does nothing.
        if (owner.editMode) {
            cursorX = cellX;
            cursorY = cellY;
            canvas.repaint();
        } else if (!over) {
            // one step toward the touched cell
            if (cellX < heroX) {
                move(-1, 0);
            } else if (cellX > heroX + 2) {
                move(1, 0);
            } else if (cellY < heroY) {
                move(0, -1);
            } else if (cellY > heroY + 1) {
                move(0, 1);
            }
        }
    }

    // the whole board, or cells twice as big in a view that follows the hero (the cursor in the editor)
    private final void layout() {
        // The board gets the largest whole cells that fit the width: 180 pixels give 16-pixel
        // cells and a 176-pixel view.
        cell = canvas.getWidth() / SIZE;
        view = cell * SIZE;
        offsetX = 0;
        offsetY = 0;

        // Zoomed cells double, so the board is twice the view; the offsets centre the focus, which
        // in play is the hero's middle column and the line between its two rows.
        if (zoomed) {
            cell = cell * 2;
            int focusX = owner.editMode ? cursorX : heroX + 1;
            int focusY = owner.editMode ? cursorY : heroY + 1;
            // Clamping between view - 11 * cell and 0 keeps the board filling the view: with cells
            // zoomed from 16 to 32, a hero at x 8 gives 88 - 288 - 16 = -216, raised to -176, and
            // at x 0 gives 40, cut to 0.
            offsetX = Math.max(Math.min(view / 2 - focusX * cell - cell / 2, 0), view - SIZE * cell);
            offsetY = Math.max(Math.min(view / 2 - focusY * cell, 0), view - SIZE * cell);
        }
    }

    private static final int colorOf(int type) {
        // The hero's three cell types share one colour; walls and any other type share the
        // default.
        switch (type) {
        case 0:
            return 0x203020;

        case 8:
        case 13:
        case 14:
            return 0x40A0FF;

        case 12:
            return 0xE0C040;

        default:
            return 0x806040;
        }
    }

    public final void onPaintHook(Graphics g) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();

        // Clipping to the board's square stops zoomed cells from drawing over the status line
        // below it.
        layout();
        g.setColor(0x000000);
        g.fillRect(0, 0, w, h);
        g.setClip(0, 0, w, view);

        for (int x = 0; x != SIZE; x++) {
            for (int y = 0; y != SIZE; y++) {
                g.setColor(colorOf(board[x + y * SIZE]));
                // Each cell is drawn one pixel smaller to leave a grid line.
                g.fillRect(offsetX + x * cell, offsetY + y * cell, cell - 1, cell - 1);
            }
        }

        // The editor shows the cursor as a double outline; play draws the hero's 3 x 2 block over
        // the board, since its cells were lifted off the copy.
        if (owner.editMode) {
            g.setColor(0xFFFFFF);
            g.drawRect(offsetX + cursorX * cell, offsetY + cursorY * cell, cell - 1, cell - 1);
            g.drawRect(offsetX + cursorX * cell + 1, offsetY + cursorY * cell + 1, cell - 3, cell - 3);
        } else if (heroX >= 0) {
            g.setColor(colorOf(8));
            g.fillRect(offsetX + heroX * cell, offsetY + heroY * cell, cell * 3 - 1, cell * 2 - 1);
        }

        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);

        // The game-over banner, two font lines plus 4 pixels each side, stays centred on the
        // board's view.
        if (over) {
            g.setColor(0x000000);
            g.fillRect(0, view / 2 - font.getHeight() - 4, w, font.getHeight() * 2 + 8);
            g.setColor(0xFFFFFF);
            g.drawString(Util.translate("GAME_OVER"), w / 2, view / 2 - font.getHeight(), Graphics.HCENTER | Graphics.TOP);
            g.drawString(Util.translate("SCORE") + " " + score, w / 2, view / 2, Graphics.HCENTER | Graphics.TOP);
        }

        // the status line
        g.setClip(0, 0, w, h);
        // With the clip widened back to the whole canvas, the status line is drawn under the
        // board, levels counted from 1.
        g.setColor(0xFFFFFF);
        g.drawString(Util.translate("LEVEL") + " " + (levelIndex + 1), 2, view + 1, Graphics.LEFT | Graphics.TOP);

        // The editor shows the level's stored time and a swatch of the chosen tile; play shows the
        // countdown and, on a second line, the score.
        if (owner.editMode) {
            g.drawString(Util.translate("TIME") + " " + LevelStore.readTime(board), w - 2, view + 1, Graphics.RIGHT | Graphics.TOP);
            g.setColor(colorOf(TILES[tile]));
            g.fillRect(w / 2 - 6, view + 2, 12, 12);
        } else {
            g.drawString(Util.translate("TIME") + " " + timeLeft, w - 2, view + 1, Graphics.RIGHT | Graphics.TOP);
            g.drawString(Util.translate("SCORE") + " " + score, 2, view + 1 + font.getHeight(), Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Key releases, listeners and player calls concern the canvas; this screen ignores them.
     */
    public final void onKeyRelease(int key) {
    }

    public final void setListener(CanvasListener listener) {
    }

    public final void onMusic(String name) {
    }

    public final void controlPlayer(int code, int playerId) {
    }
}
