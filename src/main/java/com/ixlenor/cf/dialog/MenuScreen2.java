/*
 * Runs the game's front-end menu as a state machine keyed by the byte state: a timed logo, the
 * main menu, help, an intro slideshow, high scores, an about page, and then character and map
 * selection before play starts. setState drops the previous page's buttons and per-page bitmaps,
 * then builds the new page's decorations and Billboard buttons, most of them cut from the shared
 * pageBackground atlas. draw renders whatever the current state needs. onTouchDown shows enabled
 * buttons under the pointer, and onTouchUp hides them and acts on the released button's name for
 * the current state.
 */
package com.ixlenor.cf.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import com.ixlenor.cf.Activity.CFActivity;
import com.ixlenor.cf.Activity.GameView;
import com.ixlenor.cf.Activity.R;
import com.ixlenor.cf.core.GameStorage;
import com.ixlenor.cf.core.GameUtils;
import com.ixlenor.cf.core.SpriteRenderer;
import com.ixlenor.cf.entity.Billboard;
import com.ixlenor.cf.sound.SoundManager;

import java.util.Vector;

//ModeDescription:main menu

public final class MenuScreen2 implements Screen {
	/**
	 * Set only by the first constructor call and cleared by release, so later constructions do not
	 * replace it.
	 */
	private static MenuScreen2 instance;

//	 images
	private Bitmap logoBitmap;
	/**
	 * Shared sprite atlas for most pages, loaded by whichever state needs it first and kept across
	 * state changes until release recycles it. addButton hands it to every Billboard, so it must
	 * exist before buttons are added. States -5 and 7 do not load it themselves and rely on being
	 * entered from help or the main menu.
	 */
	public static Bitmap pageBackground;
	private Bitmap continueBitmap;
	private Bitmap intro1Bitmap;
	private Bitmap intro2Bitmap;
	private Bitmap menuButtonBitmap;
	private Bitmap aboutBitmap;
	private Bitmap cursorBitmap;
	/**
	 * Set by onTouchDown over the help area of the main menu, and cleared either by draw after
	 * drawing the highlight once or by onTouchUp when it opens the about page.
	 */
	private boolean helpHighlighted;

//	 state, etc
	public byte state;
	private byte lastState = -1;
	/**
	 * Intro slide index from 0 to 12. Slide 3 is never shown because both arrows step over it.
	 */
	private byte introPage;
	private String pressedButton;

//	 last updated states
	private int logoDelay;
	/**
	 * Together with logoDelay of 2000 ms, lets update move to the main menu once two seconds have
	 * passed.
	 */
	private long logoStartTime;

//	 some cached data
	private short[][] buttonRects;
	/**
	 * Buttons of the current page, created lazily by addButton and dropped by clearButtons on
	 * every state change. While it is null, all input methods do nothing.
	 */
	private Vector buttons;

	/**
	 * Sets the menu music and click sound before setState, so the first page starts with its
	 * background music resource already in place.
	 */
	public MenuScreen2(byte state) {
		this.buttonRects = null;
		this.buttons = null;
		if (instance == null) {
			instance = this;
		}
		loadMenuResources();
		setState(state);
	}

	/**
	 * Linear search by name that returns null when no page is built or no button matches. The
	 * intro arrows in onTouchUp rely on setState(-5) having added "left" and "right".
	 */
	private Billboard findButton(String name) {
		if (this.buttons != null) {
			for (byte i = 0; i < this.buttons.size(); ++i) {
				final Billboard button = (Billboard) this.buttons.elementAt(i);
				if (button.name.equals(name)) {
					return button;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Each buttonRects row holds six values: negated screen x and y, width and height, then the x
	 * and y of the cut within pageBackground. For example, {-160, -3, 164, 44, 165, 775} copies a
	 * 164 by 44 cut taken at (165, 775) to (160, 3).
	 */
	private static void drawButton(Canvas canvas, Paint paint,
			short[][] practiceBar, int rectIndex) {
		SpriteRenderer.drawBitmapAligned(
				paint,
				canvas,
				MenuScreen2.pageBackground,
				-practiceBar[rectIndex][0],
				-practiceBar[rectIndex][1],
				practiceBar[rectIndex][4],
				practiceBar[rectIndex][5],
				practiceBar[rectIndex][2],
				practiceBar[rectIndex][3],
				20);
	}

	private void addButton(final String name, final short[] rect,
			final boolean enabled) {
		if (this.buttons == null) {
			this.buttons = new Vector(1, 1);
		}
		final Billboard button = new Billboard(name, MenuScreen2.pageBackground,
				rect);
		button.setEnabled(enabled);
		this.buttons.add(button);
	}

	/**
	 * Draws only buttons that onTouchDown made visible, so a button's image appears only while it
	 * is held.
	 */
	private void drawButtons(final Canvas canvas, final Paint paint) {
		if (this.buttons != null) {
			for (byte i = 0; i < this.buttons.size(); ++i) {
				final Billboard button = (Billboard) this.buttons.elementAt(i);
				if (button.isVisible()) {
					button.draw(canvas, paint, 0);
				}
			}
			return;
		}
	}

	public static MenuScreen2 getInstance() {
		return instance;
	}

	/**
	 * Creates the SoundManager singleton on first use and points its music at the menu track.
	 * loadBeat prepares the click sound that playBeat later uses.
	 */
	public static void loadMenuResources() {
		if (SoundManager.getInstance() == null) {
			new SoundManager();
		}
		SoundManager.getInstance().setBgmResource(R.drawable.menu, true);
		SoundManager.getInstance().loadBeat();
	}

	/**
	 * Stops the menu music, queues the game start with GameManager and records the start time.
	 * Callers set loadSavedGame or tutorialMode around this call.
	 */
	public static void startGame() {
		SoundManager.getInstance().stopBgm();
		GameManager.getInstance().add((byte) 80, (byte) 0);
		GameUtils.gameStartTime = System.currentTimeMillis();
	}

	private void clearButtons() {
		if (this.buttons != null) {
			this.buttons.removeAllElements();
			this.buttons = null;
		}
	}

	/**
	 * Frees what the whole menu shares: buttons, the atlas, the music and the singleton. The next
	 * MenuScreen2 built therefore becomes the instance and reloads the atlas.
	 */
	@Override
	public final void release() {
		this.clearButtons();
		this.buttonRects = null;
		if (MenuScreen2.pageBackground != null) {
			MenuScreen2.pageBackground.recycle();
			MenuScreen2.pageBackground = null;
		}
		this.continueBitmap = null;
		SoundManager.getInstance().stopBgm();
		instance = null;
	}

	/**
	 * Each call drops the old buttons and decorations and recycles the main menu's button and
	 * cursor bitmaps, then loads only what the new state needs. Bitmaps load only while their
	 * field is null, so any caller that recycles one must also null it. An unknown state builds
	 * nothing but is still stored.
	 */
	public final void setState(final byte state) {
		this.clearButtons();
		if (this.buttonRects != null) {
			this.buttonRects = null;
		}
		if (this.menuButtonBitmap != null) {
			this.menuButtonBitmap.recycle();
			this.menuButtonBitmap = null;
		}
		if (this.cursorBitmap != null) {
			this.cursorBitmap.recycle();
			this.cursorBitmap = null;
		}
		switch (state) {

		case -5:
//			 map intro
			if (this.intro1Bitmap == null) {
				this.intro1Bitmap = GameUtils
						.loadRawBitmap(R.drawable.intro1);
			}
			if (this.intro2Bitmap == null) {
				this.intro2Bitmap = GameUtils
						.loadRawBitmap(R.drawable.intro2);
			}
			// draw paints rows 0 to 3 on every slide, row 4 on the first slide at the left arrow's
			// position, and row 5 on the last slide at the right arrow's position.
			this.buttonRects = new short[][] {

			new short[] { -160, -3, 164, 44, 165, 775 },
					new short[] { -178, -280, 65, 35, 938, 902 },
					new short[] { -256, -280, 65, 35, 132, 938 },
					new short[] { -380, -278, 84, 36, 544, 864 },
					new short[] { -178, -280, 65, 35, 0, 938 },
					new short[] { -257, -280, 65, 35, 66, 938 } };
			this.introPage = 0;
			// The left arrow starts disabled because the slideshow opens on slide 0.
			this.addButton("left", new short[] { -178, -280, 66, 35,
					738, 902 }, false);
			this.addButton("right", new short[] { -256, -280, 66, 35,
					805, 902 }, true);
			this.addButton("back", new short[] { -380, -278, 84, 36,
					629, 864 }, true);
			break;

		case -4:
//			 select character
			if (MenuScreen2.pageBackground == null) {
				MenuScreen2.pageBackground = GameUtils
						.loadRawBitmap(R.drawable.page);
			}
			this.buttonRects = new short[][] {

					new short[] { -136, -4, 207, 104, 732, 321 },
					new short[] { -343, -12, 129, 86, 97, 488 },
					new short[] { -13, -15, 123, 86, 227, 488 },
					new short[] { -178, -99, 125, 43, 383, 820 },
					new short[] { -40, -116, 182, 166, 0, 321 },
					new short[] { -264, -115, 182, 165, 366, 321 } };
			// Both buttons sit exactly over decoration rows 4 and 5, with cuts 183 pixels further
			// right in the atlas.
			this.addButton("man", new short[] { -40, -116, 182, 166,
					183, 321 }, true);
			this.addButton("woman", new short[] { -264, -115, 182,
					165, 549, 321 }, true);
			break;

		case -40:
//			 select map
			if (MenuScreen2.pageBackground == null) {
				MenuScreen2.pageBackground = GameUtils
						.loadRawBitmap(R.drawable.page);
			}
			// draw paints only the first 14 of these rows, on a black fill.
			this.buttonRects = new short[][] {

			new short[] { -10, -16, 126, 43, 256, 820 },
					new short[] { -60, -69, 82, 27, 842, 938 },
					new short[] { -60, -255, 82, 27, 925, 938 },
					new short[] { -323, -164, 79, 27, 0, 974 },
					new short[] { -106, -298, 345, 14, 80, 974 },
					new short[] { -171, -18, 285, 30, 534, 938 },
					new short[] { -15, -104, 440, 38, 509, 820 },
					new short[] { -13, -188, 441, 36, 102, 864 },
					new short[] { -142, -51, 289, 65, 289, 585 },
					new short[] { -35, -141, 288, 65, 579, 585 },
					new short[] { -142, -230, 288, 65, 289, 653 },
					new short[] { -436, -30, 28, 100, 961, 321 },
					new short[] { -437, -213, 20, 101, 940, 321 },
					new short[] { -15, -142, 19, 86, 351, 488 },
					new short[] { -142, -230, 288, 65, 578, 653 },
					new short[] { -35, -141, 288, 65, 0, 653 },
					new short[] { -86, -225, 21, 29, 820, 938 },
					new short[] { -356, -134, 21, 29, 820, 938 } };
			this.addButton("map1", new short[] { -142, -51, 289, 67,
					371, 488 }, true);
			this.addButton("map2", new short[] { -34, -140, 289, 67,
					661, 488 }, true);
			this.addButton("map3", new short[] { -142, -228, 288, 67,
					0, 585 }, true);
			break;

		case 1:
//			 game logo
			this.logoBitmap = GameUtils.loadRawBitmap(R.drawable.logo);
			GameStorage.loadSettings();
			// Display time for the logo in milliseconds, checked in update.
			this.logoDelay = 2000;
			this.logoStartTime = System.currentTimeMillis();
			break;

		case 4:
//			 main menu
			GameStorage.checkSaveExists();
			GameUtils.loadSavedGame = false;
			GameUtils.tutorialMode = false;
			if (MenuScreen2.pageBackground == null) {
				MenuScreen2.pageBackground = GameUtils
						.loadRawBitmap(R.drawable.page);
			}
			if (this.menuButtonBitmap == null) {
				this.menuButtonBitmap = GameUtils
						.loadRawBitmap(R.drawable.mbut);
			}
			if (GameStorage.saveExists && this.continueBitmap == null) {
				this.continueBitmap = GameUtils
						.loadRawBitmap(R.drawable.btnjixu);
			}
			if (this.cursorBitmap == null) {
				this.cursorBitmap = GameUtils.loadRawBitmap(R.drawable.cbiao);
			}
			// The continue button is added even when no save exists, but it stays disabled, so it
			// never shows or reacts.
			this.addButton("new",
					new short[] { -312, -54, 127, 55, 129, 719 }, true);
			this.addButton("continue", new short[] { -310, -115, 128,
					56, 867, 653 }, GameStorage.saveExists);
			this.addButton("help",
					new short[] { -311, -176, 128, 55, 0, 719 }, true);
			this.addButton("high",
					new short[] { -312, -237, 127, 55, 257, 719 }, true);
			break;

		case 5:
//			 help menu
			if (MenuScreen2.pageBackground == null) {
				MenuScreen2.pageBackground = GameUtils
						.loadRawBitmap(R.drawable.page);
			}
			this.buttonRects = new short[][] {

			new short[] { -160, -3, 164, 44, 0, 775 },
					new short[] { -167, -85, 148, 52, 385, 719 },
					new short[] { -166, -178, 145, 52, 681, 719 },
					new short[] { -380, -278, 84, 36, 544, 864 } };
			this.addButton("level", new short[] { -166, -86, 146, 52,
					534, 719 }, true);
			this.addButton("intro", new short[] { -166, -178, 145, 52,
					827, 719 }, true);
			this.addButton("back", new short[] { -380, -278, 84, 36,
					629, 864 }, true);
			break;

		case 7:
//			 about info
			this.aboutBitmap = GameUtils.loadRawBitmap(R.drawable.about);
			this.buttonRects = new short[][] { { -380, -278, 84, 36, 544, 864 } };
			this.addButton("back", new short[] { -380, -278, 84, 36,
					629, 864 }, true);
			break;

		case 10:
//			 high scores
			if (MenuScreen2.pageBackground == null) {
				MenuScreen2.pageBackground = GameUtils
						.loadRawBitmap(R.drawable.page);
			}
			this.buttonRects = new short[][] {

					new short[] { -160, -3, 164, 44, 330, 775 },
					new short[] { -380, -278, 84, 36, 544, 864 },
					new short[] { -70, -54, 335, 34, 198, 938 } };
			this.addButton("back", new short[] { -380, -278, 84, 36,
					629, 864 }, true);
			// Fills GameStorage.highScores, which draw reads each frame.
			GameStorage.loadHighScores();
			break;
		default:
			break;
		}
		// Stored last, after the new page's resources are in place.
		this.state = state;
	}

	@Override
	public final void draw(final Canvas canvas, final Paint paint) {
		GameView.instance.drawBackground();
		switch (this.state) {

		case -40: {

			// Map select clears to black instead of drawing the atlas background.
			canvas.drawColor(0xff000000);
			for (int i = 0; i < 14; ++i) {
				drawButton(canvas, paint, buttonRects, i);
			}
			this.drawButtons(canvas, paint);
			break;
		}
		case -5: {

			SpriteRenderer.drawBitmapAligned(paint, canvas, pageBackground,
					240, 160, 0, 0, 480, 320, 3);
			for (int i = 0; i < 4; ++i) {
				drawButton(canvas, paint, buttonRects, i);
			}
			// Slides 0 to 9 come from intro1 and slides 10 to 12 from intro2, two 430 by 200 cuts
			// per row. Slide 5 is therefore cut at (430, 400) and slide 12 at (0, 200).
			if (this.introPage <= 9) {
				SpriteRenderer.drawBitmapAligned(paint, canvas,
						this.intro1Bitmap, 240, 160, this.introPage % 2 * 430,
						this.introPage / 2 * 200, 430, 200, 3);
			} else {
				SpriteRenderer.drawBitmapAligned(paint, canvas,
						this.intro2Bitmap, 240, 160, (this.introPage - 10) % 2
								* 430, (this.introPage - 10) / 2 * 200, 430,
						200, 3);
			}
			if (this.introPage == 0) {
				drawButton(canvas, paint, buttonRects, 4);
			} else if (this.introPage == 12) {
				drawButton(canvas, paint, buttonRects, 5);
			}
			this.drawButtons(canvas, paint);
			break;
		}
		case -4: {

			SpriteRenderer.drawBitmapAligned(paint, canvas, pageBackground,
					240, 160, 0, 0, 480, 320, 3);
			for (int i = 0; i < 6; ++i) {
				drawButton(canvas, paint, buttonRects, i);
			}
			this.drawButtons(canvas, paint);
			SpriteRenderer.setPaintColor(paint, 0x9c9461);
			SpriteRenderer.drawTextAligned(paint, canvas,
					GameUtils.chooseCharacterText, 240, 300, 33);
			break;
		}
		case 1: {
//			 loading
			SpriteRenderer.setPaintColor(paint, Color.WHITE);
			// The white fill starts at the negated scroll offset and spans screenWidth, so it
			// follows the view's scroll position rather than starting at 0.
			SpriteRenderer.fillRect(paint, canvas, -GameView.instance.scrollOffset, 0, GameUtils.screenWidth, 320);
			SpriteRenderer.drawBitmapAt(paint, canvas, logoBitmap, 240, 160, 3);
			break;
		}
		case 4: {

			// The main menu uses the atlas cut starting at x 481, beside the region at x 0 that
			// the other pages draw.
			SpriteRenderer.drawBitmapAligned(paint, canvas, pageBackground,
					240, 160, 481, 0, 480, 320, 3);
			SpriteRenderer.drawBitmapAt(paint, canvas, this.cursorBitmap, 109,
					299, 20);
			if (continueBitmap != null) {
				SpriteRenderer.drawBitmapAt(paint, canvas, this.continueBitmap,
						310, 115, 20);
			}
			// The highlight lasts one frame. It is drawn and cleared here, and set again only by
			// the next onTouchDown in the help area.
			if (this.helpHighlighted) {
				SpriteRenderer.drawBitmapAt(paint, canvas,
						this.menuButtonBitmap, 59, 205, 20);
				this.helpHighlighted = false;
			}
			this.drawButtons(canvas, paint);
			break;
		}
		case 5: {

			SpriteRenderer.drawBitmapAligned(paint, canvas, pageBackground,
					240, 160, 0, 0, 480, 320, 3);
			for (int i = 0; i < this.buttonRects.length; ++i) {
				drawButton(canvas, paint, buttonRects, i);
			}
			this.drawButtons(canvas, paint);
			break;
		}
		case 7: {

			SpriteRenderer.drawBitmapAt(paint, canvas, this.aboutBitmap, 240,
					160, 3);
			for (int i = 0; i < this.buttonRects.length; ++i) {
				drawButton(canvas, paint, buttonRects, i);
			}
			this.drawButtons(canvas, paint);
			break;
		}
		case 10:
//			 high scores
			SpriteRenderer.drawBitmapAligned(paint, canvas, pageBackground,
					240, 160, 0, 0, 480, 320, 3);
			for (int i = 0; i < this.buttonRects.length; ++i) {
				drawButton(canvas, paint, buttonRects, i);
			}
			if (GameStorage.highScores != null) {
				SpriteRenderer.setPaintColor(paint, 0x9c9461);
				paint.setTextSize(14.0f);
				// Scores are read as rows of three ints, and a trailing partial row is dropped by
				// integer division. For j = 2, entry 7 prints as a number at x 87, entry 6 goes
				// through getRankName at x 206, and entry 8 prints with minuteText at x 330, all
				// at y 131.
				for (byte j = 0; j < GameStorage.highScores.length / 3; ++j) {
					SpriteRenderer.drawTextAligned(paint, canvas,
							"" + GameStorage.highScores[j * ((byte) 3) + 1], 87,
							j * 18 + 95, 20);
					SpriteRenderer.drawTextAligned(paint, canvas, GameUtils
							.getRankName((byte) GameStorage.highScores[j
									* ((byte) 3)]), 206, j * 18 + 95,
							20);
					SpriteRenderer.drawTextAligned(paint, canvas,
							GameStorage.highScores[j * ((byte) 3) + 2]
									+ GameUtils.minuteText, 330, j * 18 + 95,
							20);
				}
			}
			this.drawButtons(canvas, paint);
			break;
		default:
			break;
		}
	}

	@Override
	public final void update() {
		// Moves on only when frameCounter equals tickTarget, the state is still the logo and the
		// delay has passed. setState runs before the logo is recycled, so draw, now in state 4, no
		// longer touches it.
		if (GameUtils.frameCounter == GameUtils.tickTarget && this.state == 1
				&& System.currentTimeMillis() - this.logoStartTime >= this.logoDelay) {
			this.setState((byte) 4);
			SoundManager.getInstance().playBgm();
			this.logoBitmap.recycle();
			this.logoBitmap = null;
		}
	}

	@Override
	public final void onResume() {
		SoundManager.getInstance().playBgm();
	}

	@Override
	public final void onPause() {
		SoundManager.getInstance().stopBgm();
	}

	@Override
	public final void onBack() {
		// Back on the main menu, character select or map select goes to GameManager with (100,
		// 20). Help and high scores return to the main menu, the intro returns to help, and the
		// logo and about pages ignore back.
		if (this.state != 4 && this.state != -4 && this.state != -40) {
			if (this.state == 5) {
				setState((byte) 4);
				SoundManager.getInstance().playBeat();
			} else if (this.state == -5) {
				// The intro bitmaps are nulled after recycling so that the next setState(-5)
				// reloads them instead of reusing recycled ones.
				this.intro1Bitmap.recycle();
				this.intro1Bitmap = null;
				this.intro2Bitmap.recycle();
				this.intro2Bitmap = null;
				setState((byte) 5);
				SoundManager.getInstance().playBeat();
			} else if (this.state == 10) {
				setState((byte) 4);
				SoundManager.getInstance().playBeat();
			}
		} else {
			GameManager.getInstance().add((byte) 100, (byte) 20);
			SoundManager.getInstance().playBeat();
		}
	}

	@Override
	public final void onTouchDown() {
		// Only enabled buttons change visibility, so a disabled button never shows its pressed
		// image.
		if (this.buttons != null) {
			for (byte i = 0; i < this.buttons.size(); ++i) {
				final Billboard button = (Billboard) this.buttons
						.elementAt(i);
				if (button.isEnabled()) {
					button.setVisible(button.contains(
							GameUtils.pointerX, GameUtils.pointerY));
				}
			}
			// This is the region where menuButtonBitmap is drawn as the help highlight.
			if (this.state == 4 && GameUtils.pointerInside(59, 205, 160, 83)) {
				this.helpHighlighted = true;
			}
		}
	}

	@Override
	public final void onTouchUp() {
		if (this.buttons != null) {
			// Every button is hidden on release. If several enabled buttons contain the point,
			// each one plays a click and the last in list order wins.
			this.pressedButton = null;
			for (byte i = 0; i < this.buttons.size(); ++i) {
				final Billboard button = (Billboard) this.buttons
						.elementAt(i);
				button.setVisible(false);
				if (button.isEnabled()
						&& button.contains(GameUtils.touchX,
								GameUtils.touchY)) {
					SoundManager.getInstance().playBeat();
					this.pressedButton = button.name;
				}
			}
			if (this.pressedButton != null) {
				if (this.state == 4) {
					if (this.pressedButton.equals("new")) {
						// With a saved game present, "new" is handed to GameManager; without one
						// it goes to character select, then map select.
						if (GameStorage.saveExists) {
							GameManager.getInstance().add((byte) 40,
									(byte) 1);
						} else {
							// Nulled rather than recycled; entering state 4 again reloads it only
							// if a save exists.
							this.continueBitmap = null;
							this.setState((byte) (-4));
						}
					} else if (this.pressedButton.equals("continue")) {
						startGame();
						// Set after startGame has already queued the game with GameManager.
						GameUtils.loadSavedGame = true;
						this.continueBitmap = null;
					} else if (this.pressedButton.equals("help")) {
						setState((byte) 5);
						this.continueBitmap = null;
					} else if (this.pressedButton.equals("high")) {
						setState((byte) 10);
						this.continueBitmap = null;
					} else if (this.pressedButton.equals("buy")) {
					}
				} else if (this.state == 5) {
					if (this.pressedButton.equals("level")) {
						GameUtils.tutorialMode = true;
						startGame();
					} else if (this.pressedButton.equals("intro")) {
						this.setState((byte) (-5));
					} else if (this.pressedButton.equals("back")) {
						setState((byte) 4);
					}
				} else if (this.state == -5) {
					if (this.pressedButton.equals("left")) {
						// Going left from slide 4 lands on 2. Reaching 0 disables left, and
						// leaving 12 for 11 re-enables right.
						if (this.introPage > 0) {
							--this.introPage;
							if (this.introPage == 3) {
								--this.introPage;
							}
							if (this.introPage == 0) {
								findButton("left").setEnabled(false);
							} else if (this.introPage == 11) {
								findButton("right").setEnabled(true);
							}
						}
					} else if (this.pressedButton.equals("right")) {
						// Going right from slide 2 lands on 4. Reaching 12 disables right, and
						// leaving 0 for 1 re-enables left.
						if (this.introPage < 12) {
							++this.introPage;
							if (this.introPage == 3) {
								++this.introPage;
							}
							if (this.introPage == 12) {
								findButton("right").setEnabled(false);
							} else if (this.introPage == 1) {
								findButton("left").setEnabled(true);
							}
						}
					} else if (this.pressedButton.equals("back")) {
						this.intro1Bitmap.recycle();
						this.intro1Bitmap = null;
						this.intro2Bitmap.recycle();
						this.intro2Bitmap = null;
						setState((byte) 5);
					}
				} else if (this.state == -4) {
					if (this.pressedButton.equals("man")) {
						GameStorage.manChosen = true;
					} else if (this.pressedButton.equals("woman")) {
						GameStorage.manChosen = false;
					}
					// Any button in this state moves on to map select; "man" and "woman" differ
					// only in the manChosen value they set.
					this.setState((byte) (-40));
				} else if (this.state == -40) {
					// Maps the three buttons to stage 0, 1 or 2, then hands off to GameManager
					// with (40, 4).
					if (this.pressedButton.equals("map1")) {
						GameStorage.stage = 0;
					} else if (this.pressedButton.equals("map2")) {
						GameStorage.stage = 1;
					} else if (this.pressedButton.equals("map3")) {
						GameStorage.stage = 2;
					}
					GameManager.getInstance().add((byte) 40, (byte) 4);
				} else if (this.state == 10) {
					if (this.pressedButton.equals("back")) {
						setState((byte) 4);
					}
				} else if (this.state == 7) {
					if (this.pressedButton.equals("back")) {
						// setState runs first, so draw in state 4 no longer reads aboutBitmap when
						// it is recycled.
						setState((byte) 4);
						this.aboutBitmap.recycle();
						this.aboutBitmap = null;
					}
				}
				this.pressedButton = null;
				return;
			}
			// When no button matched, a main menu tap in the help area opens the about page. On
			// the about page, a tap inside the 328 by 176 area opens the studio page in a browser
			// through ACTION_VIEW.
			if (this.state == 4
					&& GameUtils.touchInside(59, 205, 160, 83)) {
				this.helpHighlighted = false;
				SoundManager.getInstance().playBeat();
				this.setState((byte) (7));
			} else {
				if (this.state == 7
						&& GameUtils.touchInside(80, 90, 328, 176)) {
					final CFActivity instance = CFActivity.instance;
					final Uri parse = Uri.parse("http://www.studio.example");
					final Intent intent = new Intent(
							Intent.ACTION_VIEW, parse);
					instance.startActivity(intent);
					SoundManager.getInstance().playBeat();
				}
			}
		}
	}

	@Override
	public final void clearInput() {
		// Hides every pressed image without acting on any button.
		if (this.buttons != null) {
			for (byte i = 0; i < this.buttons.size(); ++i) {
				((Billboard) this.buttons.elementAt(i)).setVisible(false);
			}
		}
	}

}
