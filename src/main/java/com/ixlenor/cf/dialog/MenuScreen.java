/*
 * Runs the in-game pause menu and its two sub-pages: a weapon shop that spends coins on upgrades
 * and consumables, and an options page that toggles sound, music and two tilt inversions.
 * setScreen rebuilds the button list, hit areas and cached prices for the page named by
 * screenType, and draw, onTouchDown and onTouchUp then switch on that same value. Purchases change
 * GameScene's playerData directly and reprice only the item just bought. The shop page scrolls
 * vertically through scrollOffset (moved by update) plus dragOffset (set by a finger drag), and
 * every hit test subtracts that sum. A single static instance is kept for getInstance until
 * release clears it.
 */
package com.ixlenor.cf.dialog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixlenor.cf.Activity.GameView;
import com.ixlenor.cf.Activity.R;
import com.ixlenor.cf.core.GameStorage;
import com.ixlenor.cf.core.GameUtils;
import com.ixlenor.cf.core.SpriteRenderer;
import com.ixlenor.cf.entity.Billboard;
import com.ixlenor.cf.sound.SoundManager;

import java.util.Vector;

/**
 * Implements Screen, so the caller drives it through draw, update, the touch callbacks and the
 * pause, resume and back hooks.
 */
public final class MenuScreen implements Screen {
	/**
	 * Set only by the first constructed object and cleared by release, so a second construction
	 * while one is live does not replace it.
	 */
	private static MenuScreen instance;
	/**
	 * 0 means idle, 1 means update slides the shop up toward -480, and 2 means update slides it
	 * back to 0.
	 */
	private byte scrollDirection;
	/**
	 * Committed vertical scroll of the shop page, kept in the range -480 to 0 by update and
	 * onTouchDown.
	 */
	private int scrollOffset;
	/**
	 * Live drag distance that is not yet committed. onTouchUp folds it into scrollOffset and
	 * resets it to 0.
	 */
	private int dragOffset;
	private Bitmap pageBitmap;
	private Bitmap weaponBitmap;
	private Bitmap menuBitmap;
	/**
	 * Flattened list of entries, six shorts each, where entry i starts at index i*6. The first two
	 * values are stored negated, as the pointerInside and touchInside calls show.
	 */
	private short[] hitBoxes = null;
	/**
	 * True while a finger is down on the options page's close button. draw uses it to pick frame
	 * 14 over frame 13.
	 */
	private boolean hovered;
	private Vector buttons = null;
	/**
	 * Holds a value only inside onTouchUp. It is reset to null at the start of each tap and again
	 * after dispatch.
	 */
	private String pressedName;
	public byte screenType; // 0:none 1:menu 2:weapon 3:page
	/**
	 * Prices are cached here when the shop opens and recomputed only after a purchase of that
	 * item, so draw never calls costOf.
	 */
	private int upgradeCost;
	private int qpowerCost;
	private int qareaCost;
	private int qspeedCost;
	private int qclipCost;
	private int pspeedCost;
	private int ppowerCost;
	private int duijjCost;
	private int yaoxCost;

	/**
	 * Starts the menu music before building the requested page, so the page's content is ready on
	 * the first draw.
	 */
	public MenuScreen(byte type) {
		if (instance == null) {
			instance = this;
		}
		loadMenuBackground();
		setScreen(type);
	}

	/**
	 * Prices a level as a power of two times 1000, or from a fixed tier table for kind 15. Any
	 * other kind prices at 0.
	 */
	private static int costOf(int kind, int level) {
		switch (kind) {
		case 0:
			// Level 0 gives 1000 either way. Level 3 gives 8000 and level 9 gives 512000. A
			// negative level makes pow return a fraction, which the int cast turns into 0.
			return level == 0 ? 1000 : 1000 * ((int) Math.pow(2, level));
		case 1:
			// Shifted up one doubling from kind 0. Level 0 gives 2000 and level 8 gives 512000.
			return 1000 * ((int) Math.pow(2, level + 1));
		case 15:
			// Three tiers only. Tier 4, reached after the last purchase, prices at 0, so draw
			// relies on the stat check to show the max label instead.
			return level == 1 ? 10000 : level == 2 ? 30000 : level == 3 ? 60000 : 0;
		default:
			return 0;
		}
	}

	/**
	 * dy is passed through to every button so they move with the shop scroll. The menu page passes
	 * 0.
	 */
	private void drawButtons(Canvas g, Paint paint, int dy) {
		if (buttons != null) {
			for (byte i = 0; i < buttons.size(); i++) {
				Billboard button = (Billboard) buttons.elementAt(i);
				button.draw(g, paint, dy);
			}
		}
	}

	/**
	 * The list is created on first use after setScreen discards it, and each new button starts
	 * enabled.
	 */
	private void addButton(String name, short[] rects, Bitmap image) {
		if (buttons == null) {
			buttons = new Vector(1, 1);
		}
		Billboard button = new Billboard(name, image, rects);
		button.setEnabled(true);
		buttons.add(button);
	}

	/**
	 * Discards the old buttons first, so the buttons of one page never answer taps on another.
	 */
	private void setScreen(byte type) {
		if (buttons != null) {
			buttons.removeAllElements();
			buttons = null;
		}
		switch (type) {
		case 1:
			// The menu sheet is loaded once and reused across page switches. Only release recycles
			// it.
			if (menuBitmap == null) {
				menuBitmap = GameUtils.loadRawBitmap(R.drawable.gamemenu);
			}
			// Four entries, which draw paints as the menu's fixed frames beneath the four buttons.
			hitBoxes = new short[] { -182, -69, 116, 43, 236, 45, -182, -122, 116, 43, 357, 43, -182, -168, 116, 43,
					119, 45, -182, -224, 116, 39, 353, 86 };
			addButton("resume", new short[] { -182, -68, 118, 45, 0, 0 }, menuBitmap);
			addButton("weapon", new short[] { -182, -120, 118, 45, 119, 0 }, menuBitmap);
			addButton("option", new short[] { -182, -168, 118, 44, 238, 0 }, menuBitmap);
			addButton("quit", new short[] { -182, -222, 118, 42, 357, 0 }, menuBitmap);
			break;
		case 2:
			if (weaponBitmap == null) {
				weaponBitmap = GameUtils.loadRawBitmap(R.drawable.weapon);
			}
			addButton("+10%", new short[] { -260 - 109, -105, 78, 36, 660 - 348, 990 }, weaponBitmap);
			if (!GameStorage.manChosen) {
				// For the woman, tier 10 costs 1000 and tier 11 costs 2000. For the man, the
				// level is armour / 10, so 0% costs 1000 and 50% costs 32000.
				upgradeCost = costOf(0, GameScene.getInstance().playerData.maxHealth - 10);
			} else {
				upgradeCost = costOf(0, GameScene.getInstance().playerData.armour / 10);
			}
			addButton("qspeed", new short[] { -615 + 412, -238, 78, 36, 660 - 348, 990 }, weaponBitmap);
			// gunSpeedLevel 0 prices at 1000. Level 10 prices at 1024000, which is above the
			// 512000 limit that draw and onTouchUp treat as maxed.
			qspeedCost = costOf(0, GameScene.getInstance().playerData.gunSpeedLevel);
			addButton("pspeed", new short[] { -615 + 412, -438, 78, 36, 660 - 348, 990 }, weaponBitmap);
			// cannonSpeedLevel 8 prices at 512000 and 9 at 1024000, so this row maxes out one
			// level earlier than the others.
			pspeedCost = costOf(1, GameScene.getInstance().playerData.cannonSpeedLevel);
			addButton("ppower", new short[] { -376, -438, 78, 36, 660 - 348, 990 }, weaponBitmap);
			ppowerCost = costOf(0, GameScene.getInstance().playerData.cannonPowerLevel);
			addButton("x6", new short[] { -376, -533, 78, 36, 660 - 348, 990 }, weaponBitmap);
			addButton("duijj", new short[] { -615 + 466, -648, 78, 36, 660 - 348, 990 }, weaponBitmap);
			// Shield price grows by 2000 per purchase and is capped at 20000, which is reached at
			// airstrikesBought 9.
			duijjCost = (GameScene.getInstance().playerData.airstrikesBought + 1) * 2000;
			if (duijjCost >= 20000) {
				duijjCost = 20000;
			}
			addButton("yaox", new short[] { -372, -650, 78, 36, 660 - 348, 990 }, weaponBitmap);
			// Heal price depends on the level number, not on how many heals were bought.
			yaoxCost = GameScene.getInstance().playerData.level * 1000;
			addButton("back", new short[] { -399, -746, 66, 38, 244, 990 }, weaponBitmap);
			// qclip, qpower and qarea get buttons only at level 5, 10 and 15. Below that,
			// draw() shows a locked overlay in their place.
			if (GameScene.getInstance().playerData.level >= 5) {
				addButton("qclip", new short[] { -374, -238, 78, 36, 660 - 348, 990 }, weaponBitmap);
				// A clip of 50 maps to level 0 (1000) and 100 to level 1 (2000). The last
				// purchase, at 500, costs 512000.
				qclipCost = costOf(0, GameScene.getInstance().playerData.clipSize / 50 - 1);
			}
			if (GameScene.getInstance().playerData.level >= 10) {
				addButton("qpower", new short[] { -615 + 412, -332, 78, 36, 660 - 348, 990 }, weaponBitmap);
				// gunPower moves in steps of 2.5 from 5. For example, 5 maps to tier 1 (10000),
				// 7.5 to tier 2 (30000) and 10 to tier 3 (60000). At 12.5 it is maxed.
				qpowerCost = costOf(15, (int) ((GameScene.getInstance().playerData.gunPower - 5) / 2.5 + 1));
			}
			if (GameScene.getInstance().playerData.level >= 15) {
				addButton("qarea", new short[] { -374, -332, 78, 36, 660 - 348, 990 }, weaponBitmap);
				// areaLevel 0 prices at tier 1 (10000) and areaLevel 2 at tier 3 (60000).
				qareaCost = costOf(15, GameScene.getInstance().playerData.areaLevel + 1);
			}
			// Each visit to the shop opens at the top with no leftover drag.
			dragOffset = 0;
			scrollOffset = 0;
			break;
		case 3:
			// Loaded again on every visit, because leaving the options page recycles it.
			pageBitmap = GameUtils.loadRawBitmap(R.drawable.page);
			// Fifteen entries. Entries 13 and 14 share the close button's rect and differ only in
			// their source frame, which gives its normal and pressed looks.
			hitBoxes = new short[] {
					-204, -10, 76, 32, 0, 87,
					-47, -77, 127, 24, 129, 151,
					-250, -73, 128, 24, 0, 144,
					-47, -136, 175, 27, 77, 116,
					-47, -184, 190, 24, 253, 126,
					-196, -65, 36, 36, 474, 43,
					-396, -66, 36, 36, 474, 43,
					-258, -120, 36, 36, 474, 43,
					-258, -176, 36, 36, 474, 43,
					-192, -62, 43, 40, 0, 46,
					-392, -63, 43, 40, 0, 46,
					-254, -117, 43, 40, 0, 46,
					-254, -173, 43, 40, 0, 46,
					-380, -278, 84, 36, 544, 864,
					-380, -278, 84, 36, 629, 864, };
			break;
		}
		// Set after the page is built, so the switch statements elsewhere start using the new page
		// together with its data.
		screenType = type;
	}

	public static MenuScreen getInstance() {
		return instance;
	}

	/**
	 * Creates the sound manager if none exists yet, then sets the menu track as the background
	 * music resource.
	 */
	private static void loadMenuBackground() {
		if (SoundManager.getInstance() == null) {
			new SoundManager();
		}
		SoundManager.getInstance().setBgmResource(R.drawable.menu, true);
	}

	@Override
	public final void release() {
		// Stops the music before the sheet is freed. Clearing instance makes getInstance return
		// null afterwards.
		SoundManager.getInstance().stopBgm();
		if (menuBitmap != null) {
			menuBitmap.recycle();
			menuBitmap = null;
		}
		hitBoxes = null;
		instance = null;
	}

	/**
	 * Only has an effect on the shop page, where update acts on it.
	 */
	public final void setScrollDirection(byte direction) {
		scrollDirection = direction;
	}

	@Override
	public final void draw(Canvas g, Paint paint) {
		try {
			switch (screenType) {
			case 1:
				// Dims the game behind the pause menu before the menu frames are drawn.
				SpriteRenderer.fillRectWithAlpha(paint, g, 50, 0, 0, (GameUtils.screenWidth));
				// hitBoxes.length / 6 is the entry count, which is 4 for this page.
				for (byte i = 0; i < hitBoxes.length / 6; i++) {
					SpriteRenderer.drawSpriteFrame(g, paint, menuBitmap, hitBoxes, i, 0, 0, 20, -1);
				}
				drawButtons(g, paint, 0);
				break;
			case 2:
				GameView.instance.drawBackground();
				// Every shop element below is placed relative to this, so the whole page moves as
				// one.
				int offsetY = scrollOffset + dragOffset;
				SpriteRenderer.drawBitmapAligned(paint, g, weaponBitmap, 0, offsetY, 0, 0, 480, 800, 20);
				if (GameStorage.manChosen) {
					SpriteRenderer.drawBitmapAligned(paint, g, weaponBitmap, 14, offsetY + 81, 0, 802, 242, 136, 20);
				}
				SpriteRenderer.setPaintColor(paint, 0x9c9461);
				if (!GameStorage.manChosen) {
					// maxHealth 20 is the cap that matches the maxHealth < 20 check in onTouchUp.
					if (GameScene.getInstance().playerData.maxHealth >= 20) {
						SpriteRenderer.drawTextAligned(paint, g, GameUtils.maxLevelText, 272, offsetY + 154, 20);
					} else {
						SpriteRenderer.drawTextAligned(paint, g, "" + upgradeCost, 407, offsetY + 123, 3);
						SpriteRenderer.drawTextAligned(paint, g, GameUtils.nowText, 272, offsetY + 154, 20);
						SpriteRenderer.drawTextAligned(paint, g, GameUtils.nextText, 272, offsetY + 179, 20);
						SpriteRenderer.drawTextAligned(paint, g, "" + (int) GameScene.getInstance().playerData.maxHealth,
								387, offsetY + 154, 20);
						SpriteRenderer.drawTextAligned(paint, g,
								"" + (GameScene.getInstance().playerData.maxHealth + 1), 387, offsetY + 179, 20);
					}
				} else {
					if (GameScene.getInstance().playerData.armour >= 100) {
						SpriteRenderer.drawTextAligned(paint, g, GameUtils.maxLevelText, 272, offsetY + 154, 20);
					} else {
						SpriteRenderer.drawTextAligned(paint, g, "" + upgradeCost, 407, offsetY + 123, 3);
						SpriteRenderer.drawTextAligned(paint, g, GameUtils.nowText, 272, offsetY + 154, 20);
						SpriteRenderer.drawTextAligned(paint, g, GameUtils.nextText, 272, offsetY + 179, 20);
						SpriteRenderer.drawTextAligned(paint, g,
								"" + (int) GameScene.getInstance().playerData.armour + "%", 382, offsetY + 154,
								20);
						SpriteRenderer.drawTextAligned(paint, g,
								"" + (GameScene.getInstance().playerData.armour + 10) + "%", 382, offsetY + 179,
								20);
					}
				}
				// Above 512000 is the point at which the buy handler refuses the purchase, so the
				// label and the handler agree.
				if (qspeedCost > 512000) {
					SpriteRenderer.drawTextAligned(paint, g, GameUtils.maxLevelText, 134, offsetY + 282, 20);
				} else {
					SpriteRenderer.drawTextAligned(paint, g, "" + qspeedCost, 241, offsetY + 256, 3);
					SpriteRenderer.drawTextAligned(paint, g, GameUtils.nowText, 134, offsetY + 282, 20);
					SpriteRenderer.drawTextAligned(paint, g, GameUtils.nextText, 134, offsetY + 298, 20);
					SpriteRenderer.drawTextAligned(paint, g, "" + GameScene.getInstance().getGunInterval((byte) 0),
							229, offsetY + 282, 20);
					SpriteRenderer.drawTextAligned(paint, g, "" + GameScene.getInstance().getGunInterval((byte) 1),
							229, offsetY + 298, 20);
				}
				if (GameScene.getInstance().playerData.level >= 5) {
					// 550 is the clip cap, matching the check in the qclip handler.
					if (GameScene.getInstance().playerData.clipSize >= 550) {
						SpriteRenderer.drawTextAligned(paint, g, GameUtils.maxLevelText, 304, offsetY + 282, 20);
					} else {
						SpriteRenderer.drawTextAligned(paint, g, "" + qclipCost, 412, offsetY + 256, 3);
						SpriteRenderer.drawTextAligned(paint, g, GameUtils.nowText, 304, offsetY + 282, 20);
						SpriteRenderer.drawTextAligned(paint, g, GameUtils.nextText, 304, offsetY + 298, 20);
						SpriteRenderer.drawTextAligned(paint, g, "" + (int) GameScene.getInstance().playerData.clipSize,
								399, offsetY + 282, 20);
						SpriteRenderer.drawTextAligned(paint, g,
								"" + (GameScene.getInstance().playerData.clipSize + 50), 399, offsetY + 298, 20);
					}
				} else {
					// The lock image covers the clip row until level 5, when setScreen adds that
					// row's button.
					SpriteRenderer.drawBitmapAligned(paint, g, weaponBitmap, 296, offsetY + 231, 243, 894, 166, 92, 20);
				}
				if (GameScene.getInstance().playerData.level >= 10) {
					if (GameScene.getInstance().playerData.gunPower >= 12.5) {
						SpriteRenderer.drawTextAligned(paint, g, GameUtils.maxLevelText, 134, offsetY + 376, 20);
					} else {
						SpriteRenderer.drawTextAligned(paint, g, "" + qpowerCost, 241, offsetY + 350, 3);
						SpriteRenderer.drawTextAligned(paint, g, GameUtils.nowText, 134, offsetY + 376, 20);
						SpriteRenderer.drawTextAligned(paint, g, GameUtils.nextText, 134, offsetY + 392, 20);
						SpriteRenderer.drawTextAligned(paint, g, "" + GameScene.getInstance().playerData.gunPower,
								229, offsetY + 376, 20);
						SpriteRenderer.drawTextAligned(paint, g,
								"" + (GameScene.getInstance().playerData.gunPower + 2.5), 229, offsetY + 392, 20);
					}
				} else {
					SpriteRenderer.drawBitmapAligned(paint, g, weaponBitmap, 126, offsetY + 326, 243, 802, 166, 92, 20);
				}
				if (GameScene.getInstance().playerData.level >= 15) {
					if (GameScene.getInstance().playerData.areaLevel >= 3) {
						SpriteRenderer.drawTextAligned(paint, g, GameUtils.maxLevelText, 304, offsetY + 376, 20);
					} else {
						SpriteRenderer.drawTextAligned(paint, g, "" + qareaCost, 412, offsetY + 350, 3);
						SpriteRenderer.drawTextAligned(paint, g, GameUtils.nowText, 304, offsetY + 376, 20);
						SpriteRenderer.drawTextAligned(paint, g, GameUtils.nextText, 304, offsetY + 392, 20);
						SpriteRenderer.drawTextAligned(paint, g, "" + (int) GameScene.getInstance().playerData.areaLevel,
								399, offsetY + 376, 20);
						SpriteRenderer.drawTextAligned(paint, g,
								"" + (GameScene.getInstance().playerData.areaLevel + 1), 399, offsetY + 392, 20);
					}
				} else {
					SpriteRenderer.drawBitmapAligned(paint, g, weaponBitmap, 296, offsetY + 326, 0, 938, 166, 90, 20);
				}
				// Maxed once cannonSpeedLevel reaches 9, because kind 1 pricing is one doubling
				// ahead.
				if (pspeedCost > 512000) {
					SpriteRenderer.drawTextAligned(paint, g, GameUtils.maxLevelText, 136, offsetY + 484, 20);
				} else {
					SpriteRenderer.drawTextAligned(paint, g, "" + pspeedCost, 241, offsetY + 456, 3);
					SpriteRenderer.drawTextAligned(paint, g, GameUtils.nowText, 136, offsetY + 484, 20);
					SpriteRenderer.drawTextAligned(paint, g, GameUtils.nextText, 136, offsetY + 500, 20);
					SpriteRenderer.drawTextAligned(paint, g, "" + GameScene.getInstance().getShellInterval((byte) 0),
							231, offsetY + 484, 20);
					SpriteRenderer.drawTextAligned(paint, g, "" + GameScene.getInstance().getShellInterval((byte) 1),
							231, offsetY + 500, 20);
				}
				if (ppowerCost > 512000) {
					SpriteRenderer.drawTextAligned(paint, g, GameUtils.maxLevelText, 304, offsetY + 483, 20);
				} else {
					SpriteRenderer.drawTextAligned(paint, g, "" + ppowerCost, 414, offsetY + 456, 3);
					SpriteRenderer.drawTextAligned(paint, g, GameUtils.nowText, 304, offsetY + 483, 20);
					SpriteRenderer.drawTextAligned(paint, g, GameUtils.nextText, 304, offsetY + 499, 20);
					// The current and next damage values come from shellDamage at the current
					// level and at the level plus one.
					SpriteRenderer.drawTextAligned(paint, g,
							"" + (int) GameScene.shellDamage(GameScene.getInstance().playerData.cannonPowerLevel),
							399, offsetY + 483, 20);
					SpriteRenderer.drawTextAligned(paint, g,
							"" + (int) GameScene
									.shellDamage((byte) (GameScene.getInstance().playerData.cannonPowerLevel + 1)),
							399, offsetY + 499, 20);
				}
				SpriteRenderer.drawTextAligned(paint, g, "$" + GameScene.getInstance().playerData.coins, 335, offsetY + 41, 6);
				// Fixed price, the same 9000 that the x6 handler charges for six shells.
				SpriteRenderer.drawTextAligned(paint, g, "9000", 414, offsetY + 551, 3);
				SpriteRenderer.drawTextAligned(paint, g, "" + duijjCost, 187, offsetY + 666, 3);
				SpriteRenderer.drawTextAligned(paint, g, GameUtils.buyBombText, 304, offsetY + 578, 20);
				SpriteRenderer.drawTextAligned(paint, g, GameUtils.buyShieldText, 76, offsetY + 694, 20);
				SpriteRenderer.drawTextAligned(paint, g, "" + (int) GameScene.getInstance().playerData.shells, 409, offsetY + 578,
						20);
				SpriteRenderer.drawTextAligned(paint, g, "" + (int) GameScene.getInstance().playerData.airstrikes, 196, offsetY + 694,
						20);
				// Heals are capped at the current tier, so buying more is offered only while
				// health is below maxHealth.
				if (GameScene.getInstance().playerData.health >= GameScene.getInstance().playerData.maxHealth) {
					SpriteRenderer.drawTextAligned(paint, g, GameUtils.fullHpText, 304, offsetY + 694, 20);
				} else {
					SpriteRenderer.drawTextAligned(paint, g, "" + yaoxCost, 410, offsetY + 668, 3);
					SpriteRenderer.drawTextAligned(paint, g, GameUtils.buyHpText, 304, offsetY + 694, 20);
					SpriteRenderer.drawTextAligned(paint, g, "" + (int) GameScene.getInstance().playerData.health, 399,
							offsetY + 694, 20);
				}
				// Buttons are drawn with the same scroll sum that onTouchDown and onTouchUp
				// subtract, so the drawn buttons and their hit areas stay in line.
				drawButtons(g, paint, scrollOffset + dragOffset);
				break;
			case 3:
				GameView.instance.drawBackground();
				SpriteRenderer.drawBitmapAligned(paint, g, pageBitmap, 0, 0, 0, 0, 480, 320, 20);
				// Options page: the fixed frames are drawn first, then a mark for each enabled
				// setting. Frame 10 shows music and frame 9 shows sound, which matches the hit
				// areas used in onTap.
				for (byte index = 0; index < 9; index++) {
					SpriteRenderer.drawSpriteFrame(g, paint, menuBitmap, hitBoxes, index, 0, 0, 20, -1);
				}
				if (GameStorage.musicEnabled) {
					SpriteRenderer.drawSpriteFrame(g, paint, menuBitmap, hitBoxes, (byte) 10, 0, 0, 20, -1);
				}
				if (GameStorage.soundEnabled) {
					SpriteRenderer.drawSpriteFrame(g, paint, menuBitmap, hitBoxes, (byte) 9, 0, 0, 20, -1);
				}
				if (GameStorage.invertTiltY) {
					SpriteRenderer.drawSpriteFrame(g, paint, menuBitmap, hitBoxes, (byte) 11, 0, 0, 20, -1);
				}
				if (GameStorage.invertTiltX) {
					SpriteRenderer.drawSpriteFrame(g, paint, menuBitmap, hitBoxes, (byte) 12, 0, 0, 20, -1);
				}
				// The close button is drawn last, so it sits on top of the page.
				SpriteRenderer.drawSpriteFrame(g, paint, pageBitmap, hitBoxes, !hovered ? (byte) 13 : (byte) 14, 0, 0, 20,
						-1);
				break;
			}
		} catch (Exception e) {
			// Any failure while drawing one frame is logged here and not passed to the caller.
			e.printStackTrace();
		}
	}

	@Override
	public final void update() {
		// Moves the page 40 pixels per call. From 0, it takes 12 calls to reach -480, and then it
		// stops by itself.
		if (screenType == 2 && scrollDirection != 0) {
			if (scrollDirection == 1) {
				// Clears any drag so it cannot add to an automatic scroll.
				dragOffset = 0;
				scrollOffset -= 40;
				if (-scrollOffset >= 480) {
					scrollOffset = -480;
					scrollDirection = 0;
				}
			} else if (scrollDirection == 2) {
				dragOffset = 0;
				scrollOffset += 40;
				if (scrollOffset >= 0) {
					scrollOffset = 0;
					scrollDirection = 0;
				}
			}
		}
	}

	@Override
	public final void onResume() {
		loadMenuBackground();
		SoundManager.getInstance().playBgm();
	}

	@Override
	public final void onPause() {
		SoundManager.getInstance().stopBgm();
	}

	@Override
	public final void onBack() {
		// Back acts like the page's own exit: close on the options page, resume on the menu and
		// back in the shop.
		if (screenType == 3) {
			GameStorage.saveSettings();
			setScreen((byte) 1);
			SoundManager.getInstance().playBeat();
			pageBitmap.recycle();
			pageBitmap = null;
		} else if (screenType == 1) {
			// Removes entry 30 from GameManager, the same action as the resume button.
			GameManager.getInstance().remove((byte) 30);
			SoundManager.getInstance().playBeat();
		} else if (screenType == 2) {
			// If 30 is the last entry of actorIds, the shop returns to this menu. Otherwise the
			// top entry is removed instead.
			if (GameManager.getInstance().actorIds[GameManager.getInstance().actorIds.length - 1] == 30) {
				setScreen((byte) 1);
			} else {
				GameManager.getInstance().removeTop();
			}
			// The shop sheet is freed on leaving and loaded again by setScreen(2) on the next
			// visit.
			weaponBitmap.recycle();
			weaponBitmap = null;
			SoundManager.getInstance().playBeat();
		}
	}

	@Override
	public final void onTouchDown() {
		// On the menu page, the visible flag is set only on the enabled button that contains the
		// pointer.
		if (screenType == 1) {
			if (buttons != null) {
				for (byte i = 0; i < buttons.size(); i++) {
					Billboard button = (Billboard) buttons.elementAt(i);
					if (button.isEnabled()) {
						button.setVisible(button.contains(GameUtils.pointerX, GameUtils.pointerY));
					}
				}
			}
		} else if (screenType == 2) {
			// A move of 10 pixels or more from the down point counts as a drag. Anything smaller
			// is handled as a press.
			int dd = GameUtils.pointerY - GameUtils.downY;
			if (Math.abs(dd) >= 10) {
				dragOffset = dd;
				// When the drag passes either end, the scroll is clamped and downY is moved to the
				// current pointer, so further motion is measured from the edge and not from the
				// first touch.
				if (dragOffset + scrollOffset >= 0) {
					dragOffset = 0;
					scrollOffset = 0;
					GameUtils.downY = GameUtils.pointerY;
				} else if (-(scrollOffset + dragOffset) >= 480) {
					scrollOffset = -480;
					dragOffset = 0;
					GameUtils.downY = GameUtils.pointerY;
				}
			} else {
				// A press also stops any automatic scroll that is running.
				dragOffset = 0;
				scrollDirection = 0;
				for (byte i = 0; i < buttons.size(); i++) {
					Billboard button = (Billboard) buttons.elementAt(i);
					if (button.isEnabled()) {
						int pointerY = GameUtils.pointerY;
						if (screenType == 2) {
							// Converts the pointer to page coordinates. With scrollOffset -200, a
							// pointer at y 300 tests against y 500.
							pointerY -= (scrollOffset + dragOffset);
						}
						button.setVisible(button.contains(GameUtils.pointerX, pointerY));
					}
				}
			}
		} else if (screenType == 3) {
			// Offset 78 is entry 13, the close button's rect.
			if (GameUtils.pointerInside(-hitBoxes[78], -hitBoxes[79], hitBoxes[80], hitBoxes[81])) {
				hovered = true;
			} else {
				hovered = false;
			}
		}
	}

	@Override
	public final void onTouchUp() {
		if (screenType != 3) {
			if (buttons != null) {
				int pickX = GameUtils.touchX;
				int pickY = GameUtils.touchY;
				if (screenType == 2) {
					// The drag is committed before the touch is converted, so the tap is tested
					// where the page now sits.
					scrollOffset += dragOffset;
					dragOffset = 0;
					pickY -= (scrollOffset + dragOffset);
				}
				pressedName = null;
				// The visible flag of every button is cleared. If several buttons contain the tap,
				// the last one in the list wins.
				for (byte i = 0; i < buttons.size(); i++) {
					Billboard button = (Billboard) buttons.elementAt(i);
					button.setVisible(false);
					if (button.isEnabled() && button.contains(pickX, pickY)) {
						SoundManager.getInstance().playBeat();
						pressedName = button.name;
					}
				}
				if (pressedName != null) {
					if (screenType == 1) {
						if (pressedName.equals("resume")) {
							GameManager.getInstance().remove((byte) 30);
						} else if (pressedName.equals("weapon")) {
							setScreen((byte) 2);
						} else if (pressedName.equals("option")) {
							setScreen((byte) 3);
						} else if (pressedName.equals("quit")) {
							// Quit hands off to GameManager by adding entry 40 with argument 2.
							// The page itself stays unchanged.
							GameManager.getInstance().add((byte) 40, (byte) 2);
						}
					} else if (screenType == 2) {
						if (pressedName.equals("back")) {
							if (GameManager.getInstance().actorIds[GameManager.getInstance().actorIds.length - 1] == 30) {
								setScreen((byte) 1);
							} else {
								GameManager.getInstance().removeTop();
							}
							weaponBitmap.recycle();
							weaponBitmap = null;
						} else if (pressedName.equals("+10%")) {
							// A shortfall does nothing. Coins are only deducted after canAfford
							// passes.
							if (GameScene.getInstance().canAfford(upgradeCost)) {
								if (!GameStorage.manChosen) {
									if (GameScene.getInstance().playerData.maxHealth < 20) {
										GameScene.getInstance().playerData.coins -= upgradeCost;
										// Raising the tier keeps the gap between max and current
										// health. For example, maxHealth 12 with health 10 becomes
										// maxHealth 13 with health 11.
										short hp_diff = (short) (GameScene.getInstance().playerData.maxHealth
												- GameScene.getInstance().playerData.health);
										GameScene.getInstance().playerData.maxHealth++;
										GameScene.getInstance().playerData.health = (short) (GameScene
												.getInstance().playerData.maxHealth - hp_diff);
										// Raising the woman's health tier also costs 250 xp along
										// with the coins.
										GameScene.getInstance().playerData.xp -= 250;
										upgradeCost = costOf(0, GameScene.getInstance().playerData.maxHealth - 10);
									}
								} else {
									if (GameScene.getInstance().playerData.armour < 100) {
										GameScene.getInstance().playerData.coins -= upgradeCost;
										GameScene.getInstance().playerData.armour += 10;
										upgradeCost = costOf(0, GameScene.getInstance().playerData.armour / 10);
									}
								}
							}
						} else if (pressedName.equals("qspeed")) {
							// Checking against 512000 blocks a purchase once the row shows its max
							// label.
							if (qspeedCost <= 512000 && GameScene.getInstance().canAfford(qspeedCost)) {
								GameScene.getInstance().playerData.gunSpeedLevel++;
								GameScene.getInstance().playerData.coins -= qspeedCost;
								qspeedCost = costOf(0, GameScene.getInstance().playerData.gunSpeedLevel);
							}
						} else if (pressedName.equals("qclip")) {
							if (GameScene.getInstance().playerData.clipSize < 550
									&& GameScene.getInstance().canAfford(qclipCost)) {
								GameScene.getInstance().playerData.clipSize += 50;
								GameScene.getInstance().playerData.coins -= qclipCost;
								// Recomputed from the new clip. At 100, clipSize / 50 - 1 gives
								// level 1, which costs 2000.
								qclipCost = costOf(0, GameScene.getInstance().playerData.clipSize / 50 - 1);
							}
						} else if (pressedName.equals("qpower")) {
							if (GameScene.getInstance().playerData.gunPower < 12.5
									&& GameScene.getInstance().canAfford(qpowerCost)) {
								GameScene.getInstance().playerData.gunPower += 2.5;
								GameScene.getInstance().playerData.coins -= qpowerCost;
								// After going from 7.5 to 10, the formula gives tier 3, so the
								// next step costs 60000.
								qpowerCost = costOf(15,
										(int) ((GameScene.getInstance().playerData.gunPower - 5) / 2.5 + 1));
							}
						} else if (pressedName.equals("qarea")) {
							if (GameScene.getInstance().playerData.areaLevel < 3
									&& GameScene.getInstance().canAfford(qareaCost)) {
								GameScene.getInstance().playerData.areaLevel++;
								GameScene.getInstance().playerData.coins -= qareaCost;
								qareaCost = costOf(15, GameScene.getInstance().playerData.areaLevel + 1);
							}
						} else if (pressedName.equals("pspeed")) {
							if (pspeedCost <= 512000 && GameScene.getInstance().canAfford(pspeedCost)) {
								GameScene.getInstance().playerData.cannonSpeedLevel++;
								GameScene.getInstance().playerData.coins -= pspeedCost;
								pspeedCost = costOf(1, GameScene.getInstance().playerData.cannonSpeedLevel);
							}
						} else if (pressedName.equals("ppower")) {
							if (ppowerCost <= 512000 && GameScene.getInstance().canAfford(ppowerCost)) {
								GameScene.getInstance().playerData.cannonPowerLevel++;
								GameScene.getInstance().playerData.coins -= ppowerCost;
								ppowerCost = costOf(0, GameScene.getInstance().playerData.cannonPowerLevel);
							}
						} else if (pressedName.equals("x6")) {
							// The shell bundle has no cap, so it can be bought as long as coins
							// allow.
							if (GameScene.getInstance().canAfford(9000)) {
								GameScene.getInstance().playerData.coins -= 9000;
								GameScene.getInstance().playerData.shells += 6;
							}
						} else if (pressedName.equals("duijj")) {
							if (GameScene.getInstance().canAfford(duijjCost)) {
								GameScene.getInstance().playerData.airstrikes++;
								GameScene.getInstance().playerData.airstrikesBought++;
								GameScene.getInstance().playerData.coins -= duijjCost;
								duijjCost = (GameScene.getInstance().playerData.airstrikesBought + 1) * 2000;
								if (duijjCost >= 20000) {
									duijjCost = 20000;
								}
							}
						} else if (pressedName.equals("yaox")) {
							// A heal is refused at full health even if the player can afford it.
							if (GameScene.getInstance().playerData.health < GameScene.getInstance().playerData.maxHealth) {
								if (GameScene.getInstance().canAfford(yaoxCost)) {
									GameScene.getInstance().playerData.health++;
									GameScene.getInstance().playerData.coins -= yaoxCost;
									// The level does not change here, so the heal price stays the
									// same after each purchase.
									yaoxCost = GameScene.getInstance().playerData.level * 1000;
								}
							}
						}
					}
					pressedName = null;
				}
			}
		} else {
			// Any release clears the pressed look of the close button before the tap is checked.
			hovered = false;
			// Options taps check the close button first. Otherwise the entries at offsets 54, 60,
			// 66 and 72 (entries 9 to 12) toggle sound, music and the two tilt inversions. Music toggling
			// also starts or stops the background music at once.
			if (GameUtils.touchInside(-hitBoxes[78], -hitBoxes[79], hitBoxes[80], hitBoxes[81])) {
				// The settings are saved before leaving, then the page's sheet is freed after the
				// switch to the menu.
				GameStorage.saveSettings();
				setScreen((byte) 1);
				SoundManager.getInstance().playBeat();
				pageBitmap.recycle();
				pageBitmap = null;
			} else {
				if (GameUtils.touchInside(-hitBoxes[54], -hitBoxes[55], hitBoxes[56], hitBoxes[57])) {
					SoundManager.getInstance().playBeat();
					GameStorage.soundEnabled = !GameStorage.soundEnabled;
				} else if (GameUtils.touchInside(-hitBoxes[60], -hitBoxes[61], hitBoxes[62], hitBoxes[63])) {
					SoundManager.getInstance().playBeat();
					GameStorage.musicEnabled = !GameStorage.musicEnabled;
					// Music starts or stops at once, not only when the settings are next loaded.
					if (!GameStorage.musicEnabled) {
						SoundManager.getInstance().stopBgm();
					} else
						SoundManager.getInstance().playBgm();
				} else if (GameUtils.touchInside(-hitBoxes[66], -hitBoxes[67], hitBoxes[68], hitBoxes[69])) {
					SoundManager.getInstance().playBeat();
					GameStorage.invertTiltY = !GameStorage.invertTiltY;
				} else if (GameUtils.touchInside(-hitBoxes[72], -hitBoxes[73], hitBoxes[74], hitBoxes[75])) {
					SoundManager.getInstance().playBeat();
					GameStorage.invertTiltX = !GameStorage.invertTiltX;
				}
			}
		}
	}

	@Override
	public final void clearInput() {
		// Clears the visible flag on every button and the hovered state, but only when a button
		// list exists.
		if (buttons != null) {
			for (byte i = 0; i < buttons.size(); i++) {
				Billboard button = (Billboard) buttons.elementAt(i);
				button.setVisible(false);
			}
			hovered = false;
		}
	}
}
