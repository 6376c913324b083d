/*
 * Holds the game's shared static state and helpers: localized strings read once from
 * GameView.resources, screen size, tilt and accelerometer readings, and touch points and flags
 * that input code sets and game code reads. The helpers load raw bitmaps stored without their PNG
 * header, map rank numbers to names, wrap text to a pixel width using SpriteRenderer.measureText,
 * and test points and rectangles for overlap. The point tests shift the object by
 * GameView.instance.scrollOffset, so they depend on the view's current scroll.
 */
package com.ixlenor.cf.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixlenor.cf.Activity.GameView;
import com.ixlenor.cf.Activity.R;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

public final class GameUtils {
  /**
   * These strings are fetched when the class is first loaded, so GameView.resources must be set
   * before any member of GameUtils is used; otherwise class initialization fails.
   */
  public static final String nowText = GameView.resources.getString(R.string.now);
  public static final String nextText = GameView.resources.getString(R.string.next);
  public static final String buyBombText = GameView.resources.getString(R.string.buy_paodan);
  public static final String buyShieldText = GameView.resources.getString(R.string.buy_baoxian);
  public static final String buyHpText = GameView.resources.getString(R.string.buy_hp);
  public static final String fullHpText = GameView.resources.getString(R.string.full_hp);
  public static final String maxLevelText = GameView.resources.getString(R.string.max_level);
  public static final String minuteText = GameView.resources.getString(R.string.minute);
  public static final String obtainMoneyText = GameView.resources.getString(R.string.obtain_money);
  public static final String killSbText = GameView.resources.getString(R.string.kill_sb);
  public static final String killJgText = GameView.resources.getString(R.string.kill_jg);
  public static final String killDltText = GameView.resources.getString(R.string.kill_dlt);
  public static final String killZjText = GameView.resources.getString(R.string.kill_zj);
  public static final String killZjcText = GameView.resources.getString(R.string.kill_zjc);
  public static final String killDirenText = GameView.resources.getString(R.string.kill_diren);
  public static final String nextOccText = GameView.resources.getString(R.string.next_occ);
  public static final String nextGuankaText = GameView.resources.getString(R.string.next_guanka);
  public static final String chooseCharacterText = GameView.resources.getString(R.string.choose_character);
  public static final String newGameText = GameView.resources.getString(R.string.new_game);
  public static final String exitAppText = GameView.resources.getString(R.string.exit_app);
  public static final String exitGameText = GameView.resources.getString(R.string.exit_game);
  public static final String resumeGameText = GameView.resources.getString(R.string.resume_game);

  public static boolean running = true;
  public static byte tickTarget = 2;

	/**
	 * Joins four bytes, most significant first, into one int: bytes 00 00 01 2C give 300. On an
	 * IOException, 0 is returned.
	 */
	private static int readBigEndianInt(InputStream is) {
		int result = 0;
		try {
			int high = ((is.read() << 24) & 0xFF000000)
					+ ((is.read() << 16) & 0x00FF0000)
					+ ((is.read() << 8) & 0x0000FF00);
			result = ((is.read() << 0) & 0x000000FF) + high;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static Bitmap loadRawBitmap(int id) {
		Bitmap b = null;
		try {
			InputStream is = GameView.resources.openRawResource(id);
			// the stored file starts with a length in place of the PNG
			// signature and IHDR chunk header, which are restored here
			byte[] pngMagic = new byte[] { (byte) 0x89, 0x50, 0x4e, 0x47, 0x0d,
					0x0a, 0x1a, 0x0a, 0x00, 0x00, 0x00, 0x0d, 0x49, 0x48, 0x44,
					0x52 };
			// The stored length counts only the bytes after the restored header, so the buffer is
			// sixteen bytes longer: a stored length of 100 gives a 116-byte array whose bytes 16
			// to 115 are read from the stream.
			int size = readBigEndianInt(is) + pngMagic.length;
			byte[] rawBytes = new byte[size];

			for (int i = 0; i < pngMagic.length; ++i) {
				rawBytes[i] = pngMagic[i];
			}

			// If the resource ends early, readFully throws EOFException, an IOException, so the
			// method returns null instead of a partial image.
			new DataInputStream(is).readFully(rawBytes, pngMagic.length, size - pngMagic.length);
			is.close();

			// decodeByteArray returns null rather than throwing when the bytes are not a decodable
			// image, so callers get null in that case too.
			b = BitmapFactory.decodeByteArray(rawBytes, 0, size,
					new BitmapFactory.Options());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Ranks 0 to 8 each have their own string; any other value, negative or above 8, falls to the
	 * default and gets the rank 8 name.
	 */
	public static String getRankName(byte rank) {
		switch (rank) {
		case 0:
			return GameView.resources.getString(R.string.rank_0);
		case 1:
			return GameView.resources.getString(R.string.rank_1);
		case 2:
			return GameView.resources.getString(R.string.rank_2);
		case 3:
			return GameView.resources.getString(R.string.rank_3);
		case 4:
			return GameView.resources.getString(R.string.rank_4);
		case 5:
			return GameView.resources.getString(R.string.rank_5);
		case 6:
			return GameView.resources.getString(R.string.rank_6);
		case 7:
			return GameView.resources.getString(R.string.rank_7);
		case 8:
			return GameView.resources.getString(R.string.rank_8);
		default:
			return GameView.resources.getString(R.string.rank_8);
		}
	}

	/**
	 * Splits text into lines that fit textWidth pixels, breaking at newlines whose line fits or
	 * just after a character from wrapCharacters. Each pass picks an end index lastPossibleWrap,
	 * adds that prefix, then drops it and one leading newline from text. Empty text gives an empty
	 * vector; any exception is printed and the lines found so far are returned.
	 */
	public static Vector wrapText(String text, int textWidth,
			String wrapCharacters) {
		Vector lines = new Vector();
		int start = 1;
		int step = 1;
		int searchLength = 0;
		int lastPossibleWrap = start;
		int indexOfNewLine = -1;
		
		try {
			while (!text.equals("")) {
				indexOfNewLine = text.indexOf("\n");
				// Because the test is > 0, a newline at index 0 leaves indexOfNewLine at 0, so
				// lastPossibleWrap becomes 0, an empty line is added and the newline is stripped
				// below; this is how blank lines appear.
				if (indexOfNewLine > 0) {
					// get the length of this line
					if (SpriteRenderer.measureText(text.substring(0,
									indexOfNewLine)) >= textWidth) {
						// if this line is too large, then do normal wrapping
						indexOfNewLine = -1;
					}
				}
				if (indexOfNewLine != -1) {
					// there's a valid newline char, and the
					// line length for this point is relatively short.
					lastPossibleWrap = indexOfNewLine;
				} else {	
					if (start > text.length()) {	
						start = text.length(); // fix position
					} else {
						// Walks forward, or backward once the prefix already overruns, until the
						// first start characters fit and start plus one do not, or until start
						// reaches the end of text.
						if (SpriteRenderer.measureText(text.substring(0, start)) > textWidth) {					
							// we're moving into overrun; start moving backwards
							step = -1;
						}
						// seek the right side
						while ((start < text.length())
						&& !((SpriteRenderer.measureText(text.substring(0, start)) <= textWidth) && (SpriteRenderer
								.measureText(text.substring(0, start + 1)) > textWidth))) {
							start = start + step;
						}
						// A character wider than the line still goes on a line of its own.
						if (start == 0) {
							start = 1;
						}
					}
					// make sure line length is reasonable
					lastPossibleWrap = start;
					searchLength = start;
					// Scans back from start and ends the line just after the last wrap character.
					// With wrapCharacters " " and a width where "ab c" fits but "ab cd" does not,
					// start is 4, the space at index 2 is found and the line is "ab ". With no
					// wrap character, the line breaks at start, mid-word. The scan is skipped when
					// the rest of the text fits.
					if (!wrapCharacters.equals("") && start < text.length()) {
						do {
							if (wrapCharacters.indexOf(text.substring(
									searchLength - 1, searchLength)) != -1) {
								// this is a valid wrap point
								lastPossibleWrap = searchLength;
								break;
							}
						} while (--searchLength != 0);
					}
				}
				lines.addElement(text.substring(0, lastPossibleWrap));
				if (lastPossibleWrap != text.length()) {
					text = text.substring(lastPossibleWrap);
				} else {
					text = "";
				}

				// Only one newline is removed here, so a second newline right after it becomes an
				// empty line on the next pass.
				if (!text.equals("") && text.substring(0, 1).equals("\n")) {
					if(text.length() > 1) {
						text = text.substring(1);
					} else {
						text = "";
					}
				}
				// the next line starts its search at this line's width
				start = lastPossibleWrap;
				step = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return lines;
	}

    /**
     * volatile makes a write from one thread visible to other threads reading the flag.
     */
    public static volatile boolean paused = false;
    public static long gameStartTime;
    public static byte frameCounter = 0;

    public static int screenWidth = 0;
    public static int screenHeight = 0;

    public static float tiltY = 0;
    public static float tiltX = 0;
    public static float accelX = 0;
    public static float accelY = 0;

    public static boolean tutorialMode = false;
    public static boolean loadSavedGame = false;

  	// the finger's point while it is down or moving
  	public static int pointerX = 0;
  	public static int pointerY = 0;

  	public static boolean dialogShown = false;
  	public static boolean backPressed = false;
  	public static boolean touchPressed = false;

  	// the point where the current touch went down
  	public static int downX = 0;
  	public static int downY = 0;
  	public static boolean touchReleased = false;

  	private static Random random = new Random();

  	// the point where the last touch was released
  	public static int touchX = 0;
  	public static int touchY = 0;

  	public static boolean touchMoved = false;

	/**
	 * Tests against the point (pointerX, pointerY).
	 */
	public static boolean pointerInside(int x, int y, int width, int height) {
		return pointInside(x, y, width, height, pointerX, pointerY);
	}

	public static boolean pointInside(int x, int y, int width,
			int height, int pointX, int pointY) {
		// The object's x is shifted by the view's scrollOffset before the test, and the point is
		// treated as a 1x1 rectangle.
		return rectsIntersect(x + GameView.instance.scrollOffset, y, width,
				height, pointX, pointY, 1, 1);
	}

	/**
	 * Uses strict comparisons, so rectangles that only touch do not count: a rectangle at x 0 of
	 * width 10 and a 1x1 point at x 10 give 10 > 10, false.
	 */
	public static boolean rectsIntersect(int rect1X, int rect1Y, int rect1Width, int rect1Height, int rect2X, int rect2Y, int rect2Width, int rect2Height) {
		return (rect1X + rect1Width) > rect2X && rect1X < rect2X + rect2Width
				&& (rect1Y + rect1Height) > rect2Y && rect1Y < rect2Y + rect2Height;
	}

	public static int randomInt(int n) {
		if (n > 0) {
			// Clearing the sign bit keeps the value non-negative before the remainder, so the
			// result lies in 0 to n-1; for n of zero or less, 0 is returned instead of throwing.
			return (random.nextInt() & Integer.MAX_VALUE) % n;
		} else {
			return 0;
		}
	}

	/**
	 * The same test, but against the point (touchX, touchY).
	 */
	public static boolean touchInside(int x, int y, int width, int height) {
		return pointInside(x, y, width, height, touchX, touchY);
	}

    public static String getStringById(int id) {
        return GameView.resources.getString(id);
    }
}
