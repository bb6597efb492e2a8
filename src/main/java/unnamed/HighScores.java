/*
 * Keeps a ten-entry high score table in three parallel arrays (level, score, name) and persists it
 * as a single pipe-delimited text record in the "hiscos" record store. The constructor loads the
 * table, or seeds defaults and saves them when the store has never held a record. A caller checks
 * qualifies, then askName shows a name text box with this object as its listener. When the box's
 * command fires, the pending level and score and the typed name overwrite the last slot. The table
 * is then re-sorted by score, highest first, rewritten, and the owner navigates to screen 21. Each
 * load and save opens and closes the store itself, so store is null between calls.
 */
package unnamed;

import com.quanozo.pxlz.PixZoo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class HighScores implements CommandListener {
    public short[] levels = null;
    public short[] scores = null;
    public String[] names = null;

    /**
     * Owning game object, used to show the name box and to navigate once the name is entered.
     */
    private final PixZoo owner;
    private RecordStore store = null;
    /**
     * Held between askName and commandAction because the text box callback only receives the
     * command and the displayable.
     */
    public int pendingLevel = 0;
    public int pendingScore = 0;
    public String enteredName= null;
    private TextBox nameBox;
    
    public HighScores(PixZoo pPixZoo) {
        this.owner = pPixZoo;

        levels = new short[10];
        scores = new short[10];
        names = new String[10];
        loadScores();
    }

    private final void loadScores() {


        try {
            if (store == null) {
                store = RecordStore.openRecordStore("hiscos", true);
            }
            // A next record id of 1 means no record was ever added, which is the case that
            // triggers the defaults.
            int id = store.getNextRecordID();

            if (id != 1) {
                byte[] rec = new byte[store.getRecordSize(1)];
                store.getRecord(1, rec, 0);

                // Decoded with the device's default encoding, the same property saveScores uses to
                // encode.
                String buffer = new String(rec, System.getProperty("microedition.encoding"));

                // Each entry is three fields, each followed by "|", e.g. "1|900|SSG|". One loop
                // pass reads a level, a score and a name, and the loop stops when no separator is
                // left.
                int index = buffer.indexOf("|");

                int level=0;
                
                // The test is index > 0, so a record whose next level field is empty (text
                // starting with "|") also ends parsing.
                while (index > 0) {

                    String field = buffer.substring(0, index);

                    levels[level] = (short) Integer.parseInt(field);
                    buffer = buffer.substring(index + 1);
                    index = buffer.indexOf("|");

                    field = buffer.substring(0, index);
                    scores[level] = (short) Integer.parseInt(field);

                    buffer = buffer.substring(index + 1);
                    index = buffer.indexOf("|");

                    field = buffer.substring(0, index);
                    names[level] = field;


                    buffer = buffer.substring(index + 1);
                    index = buffer.indexOf("|");

                    // saveScores always writes exactly ten entries, one per array slot, so a
                    // record it wrote fills slots 0 to 9.
                    level++;
                }
            } else {
                resetScores();
            }
        } catch (Exception e) {
            Util.logException("loadscores", e);
        } finally {
            // Runs after both success and failure; resetting store to null makes the next load or
            // save reopen it.
            try {
                store.closeRecordStore();
                store = null;
            } catch (Exception ignored) { }
        }
    }

    private final void resetScores() {
        try {
            for (int i = 0; i < levels.length; i++) {
                levels[i] = 1;
                // Defaults ascend, slot 0 getting 100 and slot 9 getting 1000; the sort inside
                // saveScores then puts 1000 first.
                scores[i] = (short) (100 + i * 100);
                names[i] = "SSG";
            }

            saveScores();
        } catch (Exception e) {
            Util.logException("defscores", e);
        }
    }

    private final void sortScores() {
        try {
            if (levels == null) {
                loadScores();
            }

            boolean swapped = true;
            // Each pass swaps only the first adjacent pair where a lower score precedes a higher
            // one, then restarts from the top. The loop ends after a pass finds no such pair.
            // Equal scores are never swapped, so their relative order is kept.
            while (swapped == true) {
                swapped = false;
                for (int i = 0; i < levels.length - 1; i++) {
                    if (scores[i] < scores[i + 1]) {
                        short temp = levels[i];
                        short temscor = scores[i];
                        String temname = names[i];

                        levels[i] = levels[i + 1];
                        scores[i] = scores[i + 1];
                        names[i] = names[i + 1];

                        levels[i + 1] = temp;
                        scores[i + 1] = temscor;
                        names[i + 1] = temname;
                        swapped = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Util.logException("sortScores", e);
        }
    }

    public final boolean qualifies(int pScore) {
        for (int i = 0; i != scores.length; i++) {
            // Needs to be strictly greater than some slot. With a sorted table that means beating
            // the lowest score, so 100 does not qualify when the lowest is 100.
            if (pScore > scores[i]) {
                return true;

            }
        }
        return false;
    }

    public final void askName(int pLevel, int pScore) {
        try {

            Command ok = new Command("OK", Command.SCREEN, 1);

            pendingLevel = pLevel;
            pendingScore = pScore;
            // The name box accepts at most 12 characters of any kind.
            nameBox = new TextBox(Util.translate("GREAT_SCORE") + " " + Util.translate("YOUR_NAME"), "", 12, TextField.ANY);
            
            nameBox.addCommand(ok);
            nameBox.setCommandListener(this);
            nameBox.setString("");            
            owner.showDisplayable(nameBox);
        } catch (Exception e) {
            Util.logException("askscores", e);
        }
    }

    private final void insertScore(int pLevel, int pScore, String pName) {
        try {
            // The new entry replaces the last slot, which holds the lowest score after sorting;
            // saveScores then sorts it into its place.
            levels[levels.length - 1] = (short) pLevel;
            scores[scores.length - 1] = (short) pScore;
            names[names.length - 1] = pName;

            saveScores();
        } catch (Exception e) {
            Util.logException("atscores", e);
        }
    }

    private final void saveScores() {
        sortScores();
        try {
            StringBuffer record = new StringBuffer();

            for (int i = 0; i != levels.length; i++) {
                record.append(levels[i]).append("|");
                record.append(scores[i]).append("|");
                record.append(names[i]).append("|");
            }

            try {
                // Any store left open is closed first, because deleteRecordStore fails on a store
                // that is still open.
                if (store != null) {
                    store.closeRecordStore();
                    store = null;
                }
            } catch (Exception ignored) { }

            // Recreating the store restarts record ids, so the single record lands at id 1, where
            // loadScores reads it.
            RecordStore.deleteRecordStore("hiscos");
            store = RecordStore.openRecordStore("hiscos", true);

            byte[] bytes = record.toString().getBytes(System.getProperty("microedition.encoding"));
            store.addRecord(bytes, 0, bytes.length);


        } catch (Exception e) {

            Util.logException("savescores", e);
        } finally {
            try {
                store.closeRecordStore();
                store = null;
                
            } catch (Exception ignored) { }
            
        }

    }

    public final void commandAction(Command c, Displayable d) {
        if (levels == null) {
            loadScores();
        }
        
        // nameBox is set only by askName, so nothing is inserted until a name has been asked for.
        if (nameBox != null)    {
            enteredName = nameBox.getString();
            insertScore(pendingLevel, pendingScore, enteredName );
            owner.navigate(21, 0);
        }

    }
}
