/*
 * Static helpers used across the program: resource loading, UTF-8 decoding, key/value table
 * parsing, colour parsing, error alerts and translation lookup. init must run first. It stores the
 * MIDlet that readResource and showAlert depend on, then loads /settings.props with ":" separators
 * and the translation table with "=" separators. It picks the Chinese translation file for a "zh"
 * target on zh locales other than zh-cn, and falls back to the default file when the chosen one
 * yields no entries. Errors are reported through one reused Alert that stays up until dismissed,
 * rather than being thrown to callers.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Util {
    public static Runtime runtime = Runtime.getRuntime();
    public static MIDlet midlet = null;
    /**
     * Created by the first alert and reused for every later one; only its text, title and type
     * change.
     */
    public static Alert alert = null;
    public static Display display = null;

    public static Hashtable translations = null;
    public static Hashtable settings = null;

    public static String defaultTranslationFile = "translate.utf8.txt";
    public static String translationFile = defaultTranslationFile;

    public static final Canvas createCanvas(String classname) {
        Canvas canvas = null;
        // The given name is appended to a fixed package prefix; any failure to find, instantiate
        // or cast the class is reported and null is returned.
        String fullClass = new StringBuffer()
                .append("com.quanozo.oem.")
                .append(classname)
                .toString();
        try {
            canvas = (Canvas) Class.forName(fullClass).newInstance();
        } catch (Exception e) {
            Util.logException("nocanvas", e);
        }

        return canvas;
    }

    public final static Hashtable loadProperties(String path, int h, String assign) {
        Hashtable props = new Hashtable();
        props = loadPropertiesInto(path, props, h, assign);

        return props;
    }


    // reads a UTF-8 resource made of "key<assign>value" lines into the given table
    public final static Hashtable loadPropertiesInto(String path, Hashtable props, int h, String assign) {

        int p = 0;
        String full = null;
        boolean err = false;

        String key = null;
        String value = null;
        byte[] bytes = null;

        try {
            bytes = readResource(path);
            full = Util.decodeUtf8(bytes, false);
        } catch (Exception e) {
            showAlert("oops", "NRPROP:" + path + " : " + e.getMessage());
            return props;
        }

        // Each pass takes the text from p up to the next separator as the key and the rest of that
        // line as the value. For example, "a=1\nb=2" with "=" gives a -> 1, then b -> 2. p moves
        // onto the newline, which the key's trim then drops.
        while (err == false) {
            try {
                int equal = full.indexOf(assign, p);
                if (equal < 0) {
                    // This is the normal exit: once no separator follows p, any remaining text is
                    // ignored.
                    return props;
                }

                key = full.substring(p, equal).trim();

                int end = full.indexOf("\n", equal);
                if (end < 0) {
                    end = full.length();
                }
                p = end;

                // The value starts one character past the separator's position, which matches the
                // one-character ":" and "=" separators that init uses.
                value = full.substring(equal + 1, end).trim();

                if (value != null) {
                    // A repeated key overwrites its earlier value.
                    props.put(key.trim(), value.trim());
                }
            } catch (Exception e) {
                // Any exception ends parsing, and the entries read so far are kept.
                showAlert("ERROR", "EPROP:" + e.getMessage() + " full:" + full);
                err = true;
            }
        }
        return props;
    }

    public final static int parseColor(String pColor) {
        int color = 0;
        try {
            int first = pColor.indexOf(",", 0);
            int second = pColor.indexOf(",", first + 1);
            String red = pColor.substring(0, first).trim();
            String green = pColor.substring(first + 1, second).trim();
            String blue = pColor.substring(second + 1, pColor.length()).trim();

            // Turns a decimal "r, g, b" string into opaque ARGB, e.g. "255, 128, 0" gives
            // 0xFFFF8000, with each part masked to 8 bits. Any parse failure is reported and 0 is
            // returned.
            color = 0xFF000000
                    | (Integer.parseInt(red) & 0xff) << 16
                    | (Integer.parseInt(green) & 0xff) << 8
                    | Integer.parseInt(blue) & 0xff;

        } catch (Exception e) {
            Util.logException("errparse:" + pColor, e);
        }
        return color;
    }

    public final static String decodeUtf8(byte[] pData, boolean pIncludeLength) {
        if (pData == null) {
            return null;
        }

        try {
            String result = null;
            ByteArrayInputStream bais = null;

            // In this case the data must already begin with the two-byte big-endian length that
            // DataInputStream.readUTF expects.
            if (pIncludeLength == true) {
                bais = new ByteArrayInputStream(pData);
            } else {
                // if doesn't include the length, prepend it before reading it as utf8
                int length = pData.length;
                // Prefixes the length big-endian; 300 bytes, for example, gives the prefix bytes
                // 0x01 and 0x2C.
                byte[] newdata = new byte[pData.length + 2];
                newdata[0] = (byte) (length >>> 8);
                newdata[1] = (byte) (length >>> 0);
                System.arraycopy(pData, 0, newdata, 2, pData.length);
                bais = new ByteArrayInputStream(newdata);
            }

            // at this point, the data is prefixed with its length
            bais.close();
            DataInputStream di = new DataInputStream(bais);

            // readUTF decodes Java's modified UTF-8 and reads exactly the prefixed number of
            // bytes.
            result = di.readUTF();

            return result;
        } catch (Exception e) {
            Util.logException("badutf8", e);
            return null;
        }
    }

    public final static byte[] readResource(String pPath) {
        return readResourceRange(pPath, 0, -1);
    }

    public final static byte[] readResourceRange(String pPath, int pRemove, int pLen) {
        // Depends on init having set midlet.
        InputStream rscr = midlet.getClass().getResourceAsStream(pPath);
        return readStream(rscr, pRemove, pLen,pPath);
    }

    public final static byte[] readStream(InputStream rscr, int pRemove, int pLen,String pPath) {
        try {
            if (rscr != null) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // Skips pRemove bytes first. With pLen of 0 or less, everything is read. With pLen
                // 1500 and 1024-byte chunks, the first chunk is written whole, and the second
                // writes 476 bytes and stops.
                if (pRemove > 0) {
                    rscr.skip(pRemove);
                }

                byte[] data = new byte[1024];
                int totalRead = 0;
                for (int nread = 0;
                     ((nread = rscr.read(data, 0, data.length)) >= 1);
                     ) {

                    if ((pLen > 0) &&
                            ((totalRead + nread) > pLen)) {
                        os.write(data, 0, pLen - totalRead);
                        break;
                    } else {
                        os.write(data, 0, nread);
                        totalRead += nread;
                    }
                }

                os.close();

                try {
                    if (rscr != null) {
                        rscr.close();
                        rscr = null;
                    }
                } catch (IOException e) {
                    Util.logException("lris", e);
                }

                // An empty resource gives null rather than an empty array, and decodeUtf8 passes
                // that null through.
                if (os.size() > 0) {
                    return os.toByteArray();
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            Util.logException("ldrsc:" + pPath, e);
            return null;
        }
    }


    public static final void logException(String pSource, Throwable t) {
        // Collects garbage before reading free memory, so the figure shown, in KB, leaves out
        // memory that can be reclaimed.
        System.gc();
        showAlert("ERR:" + pSource,
                t.getMessage() + " Fr:" + (runtime.freeMemory() / 1024));
    }

    public static final void showAlert(String pTitle, String pMsg) {
        // Does nothing at all until init has set the MIDlet.
        if (midlet == null) {
            return;
        }

        display = Display.getDisplay(midlet);

        if (display == null) {
            return;
        }

        try {
            if (alert == null) {
                alert = new Alert(pTitle);
            }

            if (pMsg == null) {
                alert.setString("null");
            } else {
                alert.setString(pMsg);
            }

            alert.setTitle(pTitle);
            // Every alert, whatever caused it, stays on screen until the user dismisses it.
            alert.setTimeout(Alert.FOREVER);
            alert.setType(AlertType.ERROR);
            display.setCurrent(alert);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public static final void init(MIDlet pMidlet) {
        try {
            midlet = pMidlet;

            settings = Util.loadProperties("/settings.props", 100, ":");

            // Look for special chinese translations
            try {
                String locale = System.getProperty("microedition.locale");
                if (locale != null) {
                    locale = locale.toLowerCase();
                }
                // The whole check sits in a try, so a null locale raises an exception that is
                // swallowed, leaving the default file in place.
                if ("zh".equals(settings.get("Target-Language"))
                        && locale.startsWith("zh")
                        && !locale.equals("zh-cn")) {
                    translationFile = "zh.translate.utf8.txt";

                }
            } catch (Exception ex) {
            }

            translations = Util.loadProperties("/" + translationFile, 100, "=");
            // Falls back when the chosen file is missing or has no entries, since loadProperties
            // then returns an empty table.
            if ((translations.size() == 0)) {
                translations = Util.loadProperties("/" + defaultTranslationFile, 100, "=");
            }
        } catch (Exception e) {
            Util.logException("initutils", e);
        }
    }


    public final static String translate(String pKey) {
        String value = "*tr*";
        try {
            if (translations == null) {
                // Until init has loaded the translations, every lookup returns the key with a
                // marker prefix.
                return "NOTR-" + pKey;
            }

            value = (String) translations.get(pKey);
            if (value == null) {
                // A key with no translation comes back unchanged.
                value = pKey;
            }

        } catch (Exception e) {
            Util.logException("trk:" + pKey, e);
        }

        return value;
    }
}
