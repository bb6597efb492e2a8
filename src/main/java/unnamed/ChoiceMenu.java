/*
 * Shows one shared implicit list in which each row carries four integers. On OK or BACK it passes
 * the selected row's matching screen/data pair to the handler's navigate method. Callers use open
 * to retitle and empty the shared instance, addItem to append rows, then setHandler and activate.
 * setHandler and activate both assume open has already created the instance, and activate attaches
 * the listener only once per process. Any command that arrives within 600 ms of the last clear or
 * append is dropped, so a key press carried over from the previous screen is not taken as a
 * choice.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class ChoiceMenu extends List implements CommandListener {
    /**
     * The single shared menu, created by the first call to open and reused by every later one.
     */
    public static ChoiceMenu instance = null;
    /**
     * ItemData entries kept parallel to the visible rows, so row n's targets are at element n.
     */
    public Vector items = new Vector();
    public Command okCommand = null;
    public Command backCommand = null;
    public CanvasListener handler = null;
    public Hashtable imageCache = new Hashtable();
    /**
     * Static and never reset, so after the first activate later open/activate cycles reuse the
     * same listener without attaching it again.
     */
    public static boolean listenerAttached = false;
    public boolean showIcons = true;

    /**
     * Time of the latest clear or append; commandAction ignores commands until 600 ms have passed
     * since then.
     */
    public long lastActionTime = 0;
    /**
     * When true, setSelectedIndex does nothing, including the call activate makes.
     */
    public boolean selectionLocked = false;

    private ChoiceMenu(boolean pLockSelection) {
        super("", List.IMPLICIT);
        selectionLocked = pLockSelection;

        if (okCommand == null) {
            okCommand = new Command(Util.translate("OK"), Command.SCREEN, 1);
            backCommand = new Command(Util.translate("BACK"), Command.BACK, 2);
            addCommand(okCommand);
            addCommand(backCommand);
        }
    }

    private static final class ItemData {
        private int okScreen = 0;
        private int okData = 0;
        private int backScreen = 0;
        private int backData = 0;

        ItemData(int pOkScreen, int pOkData, int pBackScreen, int pBackData) {
            okScreen = pOkScreen;
            okData = pOkData;
            backScreen = pBackScreen;
            backData = pBackData;
        }
    }

    public final static ChoiceMenu open(String title, boolean useIcons, boolean pLockSelection) {
        if (instance == null) {
            instance = new ChoiceMenu(pLockSelection);
        }

        instance.setTitle(title);
        instance.showIcons = useIcons;
        instance.clearItems();
        return instance;
    }

    public static final void setHandler(CanvasListener pHandler) {
        instance.handler = pHandler;
    }

    public static final void activate() {
        if (listenerAttached == false) {
            listenerAttached = true;
            instance.setCommandListener(instance);
            instance.setSelectedIndex(0, true);
        }
    }

    public final void commandAction(Command c, Displayable s) {
        if (items == null) {
            return;
        }

        // still locked from previous scroll, so ignore it
        if ((System.currentTimeMillis() - lastActionTime) < 600) {
            return;
        }

        ItemData entry = null;
        // getSelectedIndex returns -1 on an empty list, so this check also covers a menu with no
        // rows.
        if ((getSelectedIndex() >= 0) && (getSelectedIndex() < instance.size())) {
            entry = (ItemData) items.elementAt(getSelectedIndex());
            if (entry != null) {
                if (c == backCommand) {
                    handler.navigate(entry.backScreen, entry.backData);
                } else {
                    handler.navigate(entry.okScreen, entry.okData);
                }
            }
        }
    }

    public final void clearItems() {
        lastActionTime = System.currentTimeMillis();
        // Both the data vector and the visible rows are emptied, so indices stay aligned for the
        // next addItem calls.
        instance.items.removeAllElements();
        while (instance.size() > 0) {
            instance.delete(instance.size() - 1);
        }

    }

    public final void addItem(int pIcon, String pText, int okScreen, int okData, int backScreen, int backData) {
        ItemData data = new ItemData(okScreen, okData, backScreen, backData);
        items.addElement(data);

        Image icon = null;
        if (showIcons == true) {
            // Icons are cached under the decimal text of the number: icon 3 uses key "3" and is
            // loaded once from /icons/i3.png.
            icon = (Image) imageCache.get("" + pIcon);
            if (icon == null) {
                try {
                    icon = Image.createImage("/icons/i" + pIcon + ".png");
                    imageCache.put("" + pIcon, icon);
                } catch (IOException ignored) {
                }

            }
        }

        instance.append(pText, icon);

        // now, more scroll locking
        lastActionTime = System.currentTimeMillis();
    }

    public final void setSelectedIndex(int n, boolean b) {
        if (!selectionLocked) {
            super.setSelectedIndex(n, b);
        }
    }

}
