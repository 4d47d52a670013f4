/*
 * Application entry point. Its constructor loads up to 26 UI strings, reads the partner id and the
 * platform, and loads a persistent uid or creates and saves a new one. It then probes system
 * properties for an IMEI, creates the main canvas, makes it current, detects soft key codes on it
 * and starts it. Static fields hold these values for the rest of the program, with defaults from
 * initStatics(). Helpers for boxing, line splitting, optional API probes and sleeping are also
 * provided.
 */
package app.uclient.Main2;

import app.core.AppState;
import app.core.Dispatcher;
import app.uclient.Main.MainCanvas;
import app.core.Static;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class UMidlet extends MIDlet {
    /**
     * Matched against upper-cased key names in detectSoftKeys.
     */
    private static final String SOFT_KEY_LABEL = "SOFT";
    private static final int KEY_CODE_SOFT_LEFT = 21;
    private static final int KEY_CODE_SOFT_RIGHT = 22;

	public static String version;
	public static Display display;
	public static UMidlet instance;
	public static String[] texts;
	public static String uid;
	public static String partnerId;
	public static String platform;
	public static byte[] versionParts;
	public static String imei;
    public static int revision;

	public static Boolean boolTrue;
	public static Boolean boolFalse;
	private static Integer[] intCache;

	public static int softKeyLeft;
	public static int softKeyRight;

	static {
		// Registration runs before initStatics(), and initStatics() sets every default that the
		// constructor reads, such as partnerId "0" and soft keys -6/-7.
		Static.regClass(16);
		initStatics();
	}

	public UMidlet() {
		UMidlet.instance = this;
		UMidlet.display = Display.getDisplay(this);

		// texts always has 26 entries; missing lines become "", so no entry is null.
		UMidlet.texts = new String[26];
		Vector lines = splitLines(readText("/text/lang.txt"));
		for (int i = 0; i < UMidlet.texts.length; i++) {
			if (i < lines.size()) {
				UMidlet.texts[i] = (String) lines.elementAt(i);
			} else {
				UMidlet.texts[i] = "";
			}
		}

        // Without a partnerID app property, partnerId keeps its "0" default.
        if (getAppProperty("partnerID") != null) {
            UMidlet.partnerId = getAppProperty("partnerID");
        }

		if ((UMidlet.platform = System.getProperty("microedition.platform")) == null) {
			UMidlet.platform = "";
		}

		// A uid is generated only when the string stored under key -1 is null or empty. It is
		// saved back so later runs reuse it.
		if ((UMidlet.uid = Dispatcher.getInstance().loadString(-1)) == null || UMidlet.uid.length() == 0) {
			StringBuffer sb = new StringBuffer();
			Random rand = new Random();
            Calendar time = Calendar.getInstance();
			time.setTime(new Date());
			// The format is 0.YEAR_MONTH_DAY_HOUR_MINUTE_SECOND_random. MONTH is zero-based as
			// Calendar returns it, so January gives 0.
			sb.append(0);
			sb.append('.');
			sb.append(time.get(Calendar.YEAR));
			sb.append('_');
			sb.append(time.get(Calendar.MONTH));
			sb.append('_');
			sb.append(time.get(Calendar.DAY_OF_MONTH));
			sb.append('_');
			sb.append(time.get(Calendar.HOUR_OF_DAY));
			sb.append('_');
			sb.append(time.get(Calendar.MINUTE));
			sb.append('_');
			sb.append(time.get(Calendar.SECOND));
			sb.append('_');
			// Math.abs(Integer.MIN_VALUE) stays negative, so in that single case the random part
			// carries a minus sign.
			sb.append(Math.abs(rand.nextInt()));
			UMidlet.uid = sb.toString();
			Dispatcher.getInstance().saveString(-1, UMidlet.uid);
		}

		String[] imeiNames = {
				"com.imei", "com.siemens.IMEI", "com.samsung.imei",
				"com.sonyericsson.imei", "IMEI", "com.motorola.IMEI",
				"com.nokia.mid.imei", "phone.imei", "com.nokia.IMEI",
				"com.nokia.mid.imei"
		};
		// Each name is tried as given, then lowercased, and the first non-empty value wins. If
		// nothing matches, imei ends null or empty.
		for (int i = 0; i < imeiNames.length; i++) {
			if ((imei = System.getProperty(imeiNames[i])) == null
					|| imei.length() == 0) {
				imei = System.getProperty(imeiNames[i].toLowerCase());
			}
			if (imei != null && imei.length() > 0) {
				break;
			}
		}

		MainCanvas reactor = new MainCanvas("server.example:4404");

		UMidlet.display.setCurrent(reactor);
		detectSoftKeys(reactor);

		reactor.start();
	}

	public void startApp() {
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		// The stop flag is set before the display is cleared and the MIDlet reports itself
		// destroyed.
		AppState.app.stopRequested = true;
		UMidlet.display.setCurrent(null);
		notifyDestroyed();
	}

	/**
	 * Example: versionParts {0, 0, 18} and revision 5 give "0.0.18-5".
	 */
	public static String getVersion() {
        StringBuffer sb = new StringBuffer();
        sb.append(UMidlet.versionParts[0]);
        sb.append(".");
        sb.append(UMidlet.versionParts[1]);
        sb.append(".");
        sb.append(UMidlet.versionParts[2]);
        sb.append("-");
        sb.append(UMidlet.revision);
        return sb.toString();
	}

	/**
	 * Reads a single string stored in writeUTF form (a two-byte length, then modified UTF-8). A
	 * missing resource or any error yields "".
	 */
	public final String readText(String path) {
		try {
			InputStream resourceStream = getClass().getResourceAsStream(path);
			if (resourceStream == null) {
				return "";
			}
			DataInputStream dataStream = new DataInputStream(resourceStream);
			String str = dataStream.readUTF();
			resourceStream.close();
			return str;
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Every '\r' is removed first, so "\r\n" and "\n" both end a line, and a trailing newline adds
	 * no empty last element. Example: "a\r\nb\n" gives ["a","b"], while "a\n\nb" gives
	 * ["a","","b"].
	 */
	public static Vector splitLines(String str) {
		Vector lines = new Vector();
		StringBuffer sb = new StringBuffer(str.length());
		char charAt;
		for (int j = 0, l1 = str.length(); j < l1; ++j) {
			if ((charAt = str.charAt(j)) != '\r') {
				sb.append(charAt);
			}
		}
		str = sb.toString();
		int start = 0;
		for (int i = 0, l2 = str.length(); i < l2; ++i) {
			if ((charAt = str.charAt(i)) == '\n') {
				lines.addElement(str.substring(start, i));
				start = i + 1;
			}
		}
		if (start < str.length()) {
			lines.addElement(str.substring(start));
		}
		return lines;
	}

    public static Boolean pickBoolean(boolean value) {
        // Returns one of the two shared instances instead of allocating a new one.
        return value ? boolTrue : boolFalse;
    }

    // Values from -128 to 1000 come from a shared cache
    public static Integer boxInt(int value) {
        if (value >= -128 && value <= 1000) {
            // Example: -128 maps to index 0 and 1000 to index 1128, the last of the 1129 slots.
            return intCache[value - -128];
        }
        return new Integer(value);
    }

    /**
     * Returns true only when forName throws nothing. Any Throwable counts as the API being absent.
     */
    public static boolean hasFileConnection() {
        try {
            Class.forName("javax.microedition.io.file.FileSystemRegistry");
            return true;
        } catch (Throwable ex) {
            return false;
        }
    }

    public static boolean hasWireless() {
        try {
            Class.forName("javax.wireless.messaging.MessageConnection");
            return true;
        } catch (Throwable ex) {
            return false;
        }
    }

    public static boolean hasDirectGraphics() {
        try {
            Class.forName("com.nokia.mid.ui.DirectGraphics");
            return true;
        } catch (Throwable ex) {
            return false;
        }
    }

    /**
     * Interruption or any other exception ends the sleep early without notice.
     */
    public static void sleep(long mls) {
        try {
            Thread.sleep(mls);
        } catch (Exception ignored) {
        }
    }

    // Picks soft key codes by vendor class, then by the names the canvas reports
    private static void detectSoftKeys(Canvas canvas) {
        // mapLeft[i] and mapRight[i] pair with classes[i]; the first class that loads fixes both
        // codes.
        String[] classes = {"com.nokia.mid.ui.FullCanvas", "com.siemens.mp.game.Light", "com.motorola.phonebook.PhoneBookRecord"};
        int[] mapLeft = {-6, -1, -21};
        int[] mapRight = {-7, -4, -22};
        for (int i = 0; i < classes.length; i++) {
            try {
                Class.forName(classes[i]);
                softKeyLeft = mapLeft[i];
                softKeyRight = mapRight[i];
                return;
            } catch (Throwable ignored) {
            }
        }

        try {
            // Fallback: if key code 21 has a name containing SOFT, codes 21 and 22 are used.
            String name = canvas.getKeyName(KEY_CODE_SOFT_LEFT).toUpperCase();
            if (name.indexOf(SOFT_KEY_LABEL) >= 0) {
                softKeyLeft = KEY_CODE_SOFT_LEFT;
                softKeyRight = KEY_CODE_SOFT_RIGHT;
                return;
            }
        } catch (Exception ignored) {
        }

        boolean hasLeft = false;
        boolean hasRight = false;
        // As a last resort, codes -127 through 126 are scanned for SOFT names. A name containing
        // "1" becomes the left key and one containing "2" the right, with later matches
        // overwriting earlier ones. A key that is never found keeps its -6 or -7 default.
        for (int code = -127; code < 127; code++) {
            String name = null;
            try {
                name = canvas.getKeyName(code);
            } catch (Exception e) {
                name = null;
            }
            if (name == null || name.toUpperCase().indexOf(SOFT_KEY_LABEL) < 0) {
                continue;
            }
            if (name.indexOf("1") >= 0) {
                softKeyLeft = code;
                hasLeft = true;
            } else if (name.indexOf("2") >= 0) {
                softKeyRight = code;
                hasRight = true;
            }
            if (hasLeft && hasRight) {
                return;
            }
        }
    }

    public static void initStatics() {
        version = "4";
        texts = null;
        uid = null;
        partnerId = "0";
        platform = null;
        versionParts = new byte[]{0, 0, 18};
        imei = null;
        revision = 5;
        boolTrue = new Boolean(true);
        boolFalse = new Boolean(false);
        // 1129 slots cover -128 through 1000 inclusive, matching the range boxInt checks.
        intCache = new Integer[1129];
        int value = -128;
        for (int i = 0; i < intCache.length; i++) {
            intCache[i] = new Integer(value++);
        }
        softKeyLeft = -6;
        softKeyRight = -7;
    }

}
