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
    public static ChoiceMenu instance = null;
    public Vector items = new Vector();
    public Command okCommand = null;
    public Command backCommand = null;
    public CanvasListener handler = null;
    public Hashtable imageCache = new Hashtable();
    public static boolean listenerAttached = false;
    public boolean showIcons = true;

    public long lastActionTime = 0;
    public boolean selectionLocked = false;

    private ChoiceMenu(boolean pAllowReselect) {
        super("", List.IMPLICIT);
        selectionLocked = pAllowReselect;

        if (okCommand == null) {
            okCommand = new Command(Util.translate("OK"), Command.SCREEN, 1);
            backCommand = new Command(Util.translate("BACK"), Command.BACK, 2);
            addCommand(okCommand);
            addCommand(backCommand);
        }
    }

    private static final class ItemData {
        private int okA = 0;
        private int okB = 0;
        private int backA = 0;
        private int backB = 0;

        ItemData(int pOkA, int pOkB, int pBackA, int pBackB) {
            okA = pOkA;
            okB = pOkB;
            backA = pBackA;
            backB = pBackB;
        }
    }

    public final static ChoiceMenu open(String title, boolean useIcons, boolean pAllowReselect) {
        if (instance == null) {
            instance = new ChoiceMenu(pAllowReselect);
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
        if ((getSelectedIndex() >= 0) && (getSelectedIndex() < instance.size())) {
            entry = (ItemData) items.elementAt(getSelectedIndex());
            if (entry != null) {
                if (c == backCommand) {
                    handler.navigate(entry.backA, entry.backB);
                } else {
                    handler.navigate(entry.okA, entry.okB);
                }
            }
        }
    }

    public final void clearItems() {
        lastActionTime = System.currentTimeMillis();
        instance.items.removeAllElements();
        while (instance.size() > 0) {
            instance.delete(instance.size() - 1);
        }

    }

    public final void addItem(int pIcon, String pText, int okA, int okB, int backA, int backB) {
        ItemData data = new ItemData(okA, okB, backA, backB);
        items.addElement(data);

        Image icon = null;
        if (showIcons == true) {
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
