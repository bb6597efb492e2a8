/*
 * Holds an in-memory list of 125-byte level records. They come from a bundled resource
 * (/data/<set>.levels, after a 64-byte header) or, for the "custom" set, from the "custom.levels"
 * record store. The first 121 bytes of a record form an 11 by 11 grid indexed x + y*11, and byte
 * 121 plus baseOffset holds the time value. Every level passes through normalizeLevel on load,
 * save and creation; it rebuilds the cells next to the grid cell holding 8 and replaces a
 * too-small time. Editing methods change only the in-memory list, and saveLevels replaces the
 * whole record store with it.
 */
package unnamed;

import com.quanozo.pxlz.PixZoo;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class LevelStore {
    private PixZoo game = null;
    private Vector levels = null;
    /**
     * Index of the level last fetched or added, or the one chosen after a removal.
     */
    public int currentIndex = 0;

    /**
     * Static shift applied to the time byte's position; with 0 the time sits at index 121.
     */
    public static int baseOffset = 0;
    /**
     * Lower bound enforced by writeTime; normalizeLevel also replaces any time at or below it with
     * 60.
     */
    public static int minTime = 5;

    public String resourcePath = "rien";
    public String levelSet = "all";
    public boolean custom = false;

    public LevelStore(PixZoo game) {
        this.game = game;

        levels = new Vector();

        setLevelSet("all");
    }

    public final byte[] getLevel(int pIndex) {
        currentIndex = pIndex;
        byte[] result = null;
        try {
            // An out-of-range index falls into the catch, and a blank all-zero 125-byte level is
            // returned instead; currentIndex still holds the requested index.
            result = (byte[]) levels.elementAt(pIndex);
        } catch (Exception ignored) {
        } finally {
            if (result == null) {
                result = new byte[125];
            }
        }
        return result;
    }

    public final int getSize() {
        return levels.size();
    }


    public static final int readTime(byte[] pLevelData) {
        // Read as a signed byte, so stored values above 127 come back negative.
        return pLevelData[baseOffset + 11 * 11];
    }

    public static final void writeTime(byte[] pLevelData, int pValue) {
        if (pValue < minTime) {
            pValue = minTime;
        }

        pLevelData[baseOffset + 11 * 11] = (byte) pValue;
    }


    public final void saveLevels() {
        RecordStore recs = null;

        try {
            // delete everything
            RecordStore.deleteRecordStore("custom.levels");
        } catch (Exception ignored) {

        }

        try {
            recs = RecordStore.openRecordStore("custom.levels", true);

            for (int i = 0; i != levels.size(); i++) {
                byte[] record = (byte[]) levels.elementAt(i);
                // Normalizes the array in place before writing, so the in-memory level changes
                // too.
                normalizeLevel(record);
                recs.addRecord(record, 0, record.length);
            }

            Util.showAlert("OK", "Levels successfully saved");
        } catch (Exception e) {
            Util.showAlert("ERROR", "Exception saving levels:" + e);
        } finally {
            try {
                // recs is still null if opening failed; the exception this raises is ignored.
                recs.closeRecordStore();
            } catch (Exception ignored) {

            }
        }

    }

    public final static void clearCellType(byte[] pLevelData, byte pType) {
        for (int x = 0; x != 11; x++) {
            for (int y = 0; y != 11; y++) {
                // Grid offset for (x, y); for example, (2, 3) gives 2 + 33 = 35.
                int offset = (x + y * 11);
                if (pLevelData[offset] == pType) {
                    pLevelData[offset] = 0;
                }
            }
        }

        // After the 8 cells are removed, normalizeLevel clears every 13 and 14, and with no 8 left
        // it does not rebuild them.
        if (pType == 8) {
            normalizeLevel(pLevelData);
        }
    }

    public final static void normalizeLevel(byte[] pLevelData) {
        try {
            int heroX = -1;
            int heroY = -1;

            for (int x = 0; x != 11; x++) {
                for (int y = 0; y != 11; y++) {
                    // If several cells hold 8, the last one scanned wins; the scan runs through x
                    // in the outer loop, so it keeps the largest x, and within that the largest y.
                    if (pLevelData[x + y * 11] == 8) {
                        heroX = x;
                        heroY = y;
                    }

                    if ((pLevelData[x + y * 11] == 13)
                            || (pLevelData[x + y * 11] == 14)) {
                        // All 13 and 14 cells are cleared first, so afterwards only the block next
                        // to the current 8 cell holds them.
                        pLevelData[x + y * 11] = 0;
                    }

                }
            }

            // rebuild the cells that belong to the hero marker's 3x2 block
            if ((heroX != -1) && (heroY != -1)) {

                // The block sits to the right of and below the 8 cell. With 8 at (0,0), offsets 1,
                // 2, 12 and 13 become 13 and offset 11 becomes 14.
                pLevelData[heroX + 1 + heroY * 11] = 13;
                pLevelData[heroX + 2 + heroY * 11] = 13;

                pLevelData[heroX + (heroY + 1) * 11] = 14;
                pLevelData[heroX + 1 + (heroY + 1) * 11] = 13;
                pLevelData[heroX + 2 + (heroY + 1) * 11] = 13;
            }

        } catch (Exception ignored) {
        }

        // Runs even if the grid rebuild threw. A time of 5 or less, including the zero of a fresh
        // array, becomes 60.
        if (readTime(pLevelData) <= minTime) {
            writeTime(pLevelData, 60);
        }
    }

    public final void removeLevel(int pIndex) {
        // Selection moves to the previous level, clamped to 0..size-1 using the size before
        // removal.
        currentIndex = pIndex - 1;
        if (currentIndex >= levels.size()) {
            currentIndex = levels.size() - 1;
        }
        if (currentIndex < 0) {
            currentIndex = 0;
        }

        // Vector throws ArrayIndexOutOfBoundsException for an index outside the list.
        levels.removeElementAt(pIndex);

    }

    public final int getCount() {
        return levels.size();
    }

    public final void setLevelSet(String pLevelSet) {
        levelSet = pLevelSet;
        resourcePath = "/data/" + pLevelSet + ".levels";

        if (pLevelSet.equals("custom")) {
            custom = true;
        } else {
            custom = false;
        }

        loadLevels();
    }

    private final void loadLevels() {
        levels.removeAllElements();

        if (!custom) {
            try {
                InputStream stream = this.game.getClass().getResourceAsStream(this.resourcePath);

                // first skip 64bytes headers
                stream.skip(64);

                try {
                    // Reads at most 400 levels. A read returning fewer than 125 bytes ends the
                    // loop by setting i to 400.
                    for (int i = 0; i < 400; i++) {
                        byte[] levelData = new byte[125];

                        int nread = stream.read(levelData, 0, levelData.length);
                        if (nread != levelData.length) {
                            i = 400;
                        } else {
                            normalizeLevel(levelData);
                            levels.addElement(levelData);
                        }
                    }
                } catch (Exception e) {
                }
            } catch (Exception e) {
                // A missing resource gives a null stream, so skip throws and this alert is shown
                // with the list left empty.
                Util.showAlert("ERROR", "Error loading levels binary file:" + this.resourcePath + " :" + e.getMessage());
                return;
            }
        } else {
            // custom level set - load it from the record store
            RecordStore recs = null;

            try {
                // Created empty if missing, so the first use of the custom set yields zero levels.
                recs = RecordStore.openRecordStore("custom.levels", true);

                byte[] rec = new byte[125];
                int id = 1;
                // Reads ids 1 through getNumRecords in order. saveLevels recreates the store
                // before adding, so the ids it writes run from 1 without gaps.
                while (id <= recs.getNumRecords()) {

                    recs.getRecord(id, rec, 0);

                    byte[] levelData = new byte[125];

                    // A fresh array is needed for each level because rec is reused for every
                    // record.
                    System.arraycopy(rec, 0, levelData, 0, rec.length);

                    normalizeLevel(levelData);
                    levels.addElement(levelData);

                    id++;
                }

            } catch (RecordStoreException e) {
                Util.showAlert("ERROR", "Exception reading levels store: " + e.getMessage());
                return;
            } finally {
                try {
                    recs.closeRecordStore();
                } catch (Exception ignored) {
                }
            }

        }

    }

    public final void addNewLevel() {

        byte[] newLevel = new byte[125];
        // Starting grid: 8 at (0,0) and 12 at offset 16, which is (5,1). normalizeLevel then adds
        // the block next to the 8, and writeTime sets 60.
        newLevel[0] = 8;
        newLevel[16] = 12;
        normalizeLevel(newLevel);
        writeTime(newLevel, 60);

        levels.addElement(newLevel);

        // The new level becomes the current one.
        currentIndex = this.getCount() - 1;
    }
}
