package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * What a canvas hands on to the screen drawn on it, and what a screen hands back.
 */
public interface CanvasListener {
    void onKeyPress(int key);

    void onKeyRelease(int key);

    void onPointerPress(int x, int y);

    void onPaintHook(Graphics g);

    void onCanvasAttached(Canvas canvas);

    void onReset();

    void navigate(int screen, int data);

    void setListener(CanvasListener listener);

    void pauseGame(boolean paused);

    void onMusic(String name);

    void controlPlayer(int code, int playerId);
}
