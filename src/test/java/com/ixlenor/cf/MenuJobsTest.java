/*
 * Plays each main-menu and pause-menu job as a user would: taps at fixed screen points, onBack()
 * and frame steps. After each action it checks the screen stack by its ids, the dialog mode, the
 * save files and the GameStorage statics. Private state such as the dialog mode, the help page and
 * the menu's buttons is read by reflection through field(). Several tests overwrite GameStorage
 * statics just before an action, so that a later assert can only pass if the value really came
 * from a file.
 */
package com.ixlenor.cf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import com.ixlenor.cf.Activity.GameView;
import com.ixlenor.cf.core.GameStorage;
import com.ixlenor.cf.core.GameUtils;
import com.ixlenor.cf.dialog.DialogUI;
import com.ixlenor.cf.dialog.GameScene;
import com.ixlenor.cf.dialog.MenuScreen;
import com.ixlenor.cf.dialog.MenuScreen2;
import com.ixlenor.cf.entity.Billboard;
import com.ixlenor.cf.entity.Settings;
import com.ixlenor.cf.sound.SoundManager;

import org.junit.Test;

import java.util.Vector;

/** The menu jobs end to end: taps on the real buttons, onBack() and frames(). */
public class MenuJobsTest extends GameTest {
	/**
	 * These are the names of the game and role save files in the activity's files directory, and
	 * saved() checks them only by whether they exist.
	 */
	private static final String GAME = "com.ixlenor.cf1tv.cfgame", ROLE = "com.ixlenor.cf1tv.cfrole";

	/** the DialogUI on top of the stack and its mode */
	private static int dialogMode() throws Exception {
		// The mode field holds a byte, so the boxed value is cast to Byte before it widens to int.
		return (Byte) field(current(), "mode");
	}

	private static MenuScreen2 menu() {
		return MenuScreen2.getInstance();
	}

	private static int introPage() throws Exception {
		return (Byte) field(menu(), "introPage");
	}

	private static Billboard menuButton(String name) throws Exception {
		// Scans the menu's private button list by name; a name that is not in the list fails the
		// test, with that name as the message.
		for (Object b : (Vector<?>) field(menu(), "buttons")) {
			if (((Billboard) b).name.equals(name)) {
				return (Billboard) b;
			}
		}
		throw new AssertionError(name);
	}

	private boolean saved(String file) {
		return activity.getFileStreamPath(file).exists();
	}

	/** a move event as GameView.onTouch passes it on: the down point (downX/downY) stays */
	private static void move(int x, int y) {
		GameUtils.pointerX = x;
		GameUtils.pointerY = y;
		// The move goes through onTouchDown, the same entry a real move reaches, so the screen
		// measures the drag from the earlier down point to (x, y).
		current().onTouchDown();
	}

	/** pause menu → quit → yes */
	private static void quitToMenu() {
		// onBack on the scene opens the pause menu (id 30), then the taps hit its quit button and
		// the yes of the confirm.
		current().onBack();
		tap(241, 243);
		tap(160, 186);
	}

	@Test
	public void newWithASaveAsksBeforeDroppingIt() throws Exception {
		newGame(true, 0, 0);
		quitToMenu();
		// newGame saves at once and quitting keeps both files, so the new-game confirm is shown
		// next.
		assertTrue(saved(GAME) && saved(ROLE));
		tap(375, 81); // new
		// Ids 10 and 40 are the main menu with a dialog above it, and mode 1 is the confirm asked
		// before the save is dropped.
		assertArrayEquals(new byte[] { 10, 40 }, ids());
		assertEquals(1, dialogMode());
		tap(319, 186); // no
		assertArrayEquals(new byte[] { 10 }, ids());
		assertEquals(4, menu().state);
		assertTrue(saved(GAME) && saved(ROLE));
		tap(375, 81);
		tap(160, 186); // yes
		assertArrayEquals(new byte[] { 10 }, ids());
		// After yes the menu moves on to state -4 with both files deleted, while answering no left
		// it in state 4 with the files kept.
		assertEquals(-4, menu().state);
		assertFalse(saved(GAME) || saved(ROLE));
	}

	@Test
	public void continueLoadsTheSavedGameAndRole() {
		newGame(false, 2, 1);
		Settings p = scene().playerData;
		p.level = 7;
		p.coins = 12345;
		p.gunSpeedLevel = 3;
		p.clipSize = 150;
		GameStorage.saveGame();
		GameStorage.saveRole(p);
		quitToMenu();
		// what a fresh launch starts with
		GameStorage.manChosen = true;
		GameStorage.stage = GameStorage.difficulty = 0;
		tap(374, 143); // continue
		// The thirty frames let the load finish and put the scene (id 20) on the stack in place of
		// the menu.
		frames(30);
		assertArrayEquals(new byte[] { 20 }, ids());
		assertTrue(current() instanceof GameScene);
		p = scene().playerData;
		assertEquals(7, p.level);
		assertEquals(12345, p.coins);
		assertEquals(3, p.gunSpeedLevel);
		assertEquals(150, p.clipSize);
		assertEquals(2, GameStorage.stage);
		assertEquals(1, GameStorage.difficulty);
		assertFalse(GameStorage.manChosen);
		assertFalse(GameUtils.loadSavedGame);
	}

	@Test
	public void pauseMenuResumesOrQuitsToTheMainMenu() throws Exception {
		newGame(true, 0, 0);
		current().onBack();
		// The pause MenuScreen (id 30) lies above the scene (id 20) in screen type 1; the asserts
		// below show resume removes it again.
		assertArrayEquals(new byte[] { 20, 30 }, ids());
		assertEquals(1, MenuScreen.getInstance().screenType);
		tap(241, 90); // resume
		assertArrayEquals(new byte[] { 20 }, ids());
		assertTrue(current() instanceof GameScene);
		tap(20, 20); // the HUD's pause button
		assertArrayEquals(new byte[] { 20, 30 }, ids());
		tap(241, 243); // quit
		assertArrayEquals(new byte[] { 20, 30, 40 }, ids());
		// Mode 2 is the quit confirm, set apart from mode 1, which the new-game confirm uses.
		assertEquals(2, dialogMode());
		tap(319, 186); // no
		assertArrayEquals(new byte[] { 20, 30 }, ids());
		tap(241, 243);
		tap(160, 186); // yes
		assertArrayEquals(new byte[] { 10 }, ids());
		assertEquals(4, menu().state);
		assertNull(GameScene.getInstance());
		// Quitting releases the scene and the menu singletons as well as popping their ids,
		// leaving only the main menu (id 10).
		assertNull(MenuScreen.getInstance()); // every screen was released
	}

	@Test
	public void shopPurchasesTakeTheirPriceAndBackReturnsToThePauseMenu() {
		newGame(true, 0, 0);
		current().onBack();
		tap(241, 142); // weapon
		MenuScreen shop = MenuScreen.getInstance();
		assertEquals(2, shop.screenType);
		Settings p = scene().playerData;
		// Purchases change the scene's playerData in place, so the coins set here are the ones the
		// shop charges.
		p.coins = 10000;
		tap(408, 123); // +10% armour, 1000
		assertEquals(10, p.armour);
		assertEquals(9000, p.coins);
		tap(242, 256); // gun speed, 1000
		assertEquals(1, p.gunSpeedLevel);
		assertEquals(8000, p.coins);
		// drag the content up by 300: ppower and x6 come on screen
		down(20, 310);
		move(20, 10);
		up(20, 10);
		tap(415, 156); // cannon power, 1000
		assertEquals(1, p.cannonPowerLevel);
		assertEquals(7000, p.coins);
		// Six shells cost 9000 while only 7000 coins are left, so the tap is refused and nothing
		// changes.
		tap(415, 251); // six shells, 9000: not covered
		assertEquals(3, p.shells);
		assertEquals(7000, p.coins);
		// drag on past the end: the content stops at -480, where "back" is
		down(20, 300);
		move(20, 100);
		up(20, 100);
		tap(432, 285);
		// Back turns the same MenuScreen instance into screen type 1, and the stack keeps its two
		// ids.
		assertEquals(1, shop.screenType);
		assertArrayEquals(new byte[] { 20, 30 }, ids());
	}

	@Test
	public void optionsToggleAndAreSavedOnLeaving() {
		newGame(true, 0, 0);
		current().onBack();
		tap(241, 190); // option
		assertEquals(3, MenuScreen.getInstance().screenType);
		// Each tap flips one setting, so the second tap on (275, 193) restores invertTiltX.
		tap(213, 82);
		assertFalse(GameStorage.soundEnabled);
		tap(413, 83);
		assertFalse(GameStorage.musicEnabled);
		tap(275, 137);
		assertTrue(GameStorage.invertTiltY);
		tap(275, 193);
		assertTrue(GameStorage.invertTiltX);
		tap(275, 193);
		assertFalse(GameStorage.invertTiltX);
		// Leaving the options writes them out, which is why loadSettings below sees the toggled
		// values.
		current().onBack();
		assertEquals(1, MenuScreen.getInstance().screenType);
		// The statics are set opposite to the saved values, so each assert after loadSettings
		// checks a value read from the file.
		GameStorage.soundEnabled = GameStorage.musicEnabled = GameStorage.invertTiltX = true;
		GameStorage.invertTiltY = false;
		GameStorage.loadSettings();
		assertFalse(GameStorage.soundEnabled);
		assertFalse(GameStorage.musicEnabled);
		assertTrue(GameStorage.invertTiltY);
		assertFalse(GameStorage.invertTiltX);
	}

	@Test
	public void helpPagesTheIntroAndRunsTheTutorial() throws Exception {
		toMenu();
		tap(375, 203); // help
		assertEquals(5, menu().state);
		tap(238, 204); // intro
		// State 5 is the help menu and -5 is the intro pages, which start on page 0 with left
		// disabled.
		assertEquals(-5, menu().state);
		assertFalse(menuButton("left").isEnabled());
		tap(211, 297); // left, disabled
		assertEquals(0, introPage());
		// Going right from page 2 leads to 4, so page 3 is never shown. The final 12 is repeated
		// because right is disabled on the last page and the tap does nothing.
		int[] pages = { 1, 2, 4, 5, 6, 7, 8, 9, 10, 11, 12, 12 };
		for (int page : pages) {
			tap(289, 297); // right
			assertEquals(page, introPage());
		}
		assertTrue(menuButton("left").isEnabled());
		assertFalse(menuButton("right").isEnabled());
		tap(211, 297);
		assertEquals(11, introPage());
		assertTrue(menuButton("right").isEnabled());
		// Eight taps back from 11 go through 10, 9, 8, 7, 6, 5 and 4 to 2, skipping page 3 the
		// same way as going forward.
		for (int i = 0; i < 8; i++) {
			tap(211, 297);
		}
		assertEquals(2, introPage()); // 4 → 2
		tap(422, 296); // back
		assertEquals(5, menu().state);

		tap(239, 112); // level: the tutorial
		assertTrue(GameUtils.tutorialMode);
		frames(30);
		assertTrue(current() instanceof GameScene);
		// The first group vector is kept as a reference, so its size can be watched while the
		// tutorial spawns and clears soldiers.
		Vector<?> soldiers = ((Vector<?>[]) field(scene(), "groups"))[0];
		for (int step = 0; step < 3; step++) { // panels 0, -1, -3: OK on each
			assertTrue((Boolean) field(scene(), "panel"));
			// Frames run before and after each OK, so the scene can show the panel and then move
			// on to the next step.
			frames(5);
			tap(167, 231);
			assertFalse((Boolean) field(scene(), "panel"));
			frames(1);
		}
		assertEquals(0, soldiers.size());
		frames(50);
		// Soldiers arrive on a timer, the first after 50 frames and the second after 84 more.
		assertEquals(1, soldiers.size());
		frames(84);
		assertEquals(2, soldiers.size());
		tap(390, 290); // the airstrike clears them, and the step -4 panel is drawn
		frames(60);
		assertEquals(0, soldiers.size());
		assertTrue((Boolean) field(scene(), "panel"));
		assertFalse(saved(GAME)); // the tutorial saves nothing
	}

	@Test
	public void highScoresKeepTheTopTenAndShowInTheMenu() {
		int[] scores = { 500, 1200, 50, 3000, 800, 2500, 100, 900, 4000, 700, 300, 1500 };
		for (int i = 0; i < scores.length; i++) {
			// The stage is i % 9 and the minutes are i, so 4000 (i = 8) is stored with stage 8 and
			// minutes 8. Each entry takes three ints, so the ten kept entries make 30.
			GameStorage.saveHighScore((byte) (i % 9), scores[i], i);
		}
		// Clearing the array forces loadHighScores to read the file.
		GameStorage.highScores = null;
		GameStorage.loadHighScores();
		int[] top = { 4000, 3000, 2500, 1500, 1200, 900, 800, 700, 500, 300 };
		assertEquals(30, GameStorage.highScores.length);
		for (int i = 0; i < 10; i++) {
			assertEquals(top[i], GameStorage.highScores[i * 3 + 1]);
		}
		// an entry keeps its stage and minutes: 4000 was saved as the 9th
		assertEquals(8, GameStorage.highScores[0]);
		assertEquals(8, GameStorage.highScores[2]);
		// It is cleared again, so opening the high-score screen (state 10) must load the scores
		// itself.
		GameStorage.highScores = null;
		toMenu();
		tap(375, 264); // high
		assertEquals(10, menu().state);
		assertEquals(4000, GameStorage.highScores[1]);
		assertEquals(30, GameStorage.highScores.length);
	}

	@Test
	public void aboutOpensTheLinkAndGoesBack() {
		toMenu();
		down(139, 246);
		// A press that is released outside the button does not count, so the menu stays in state
		// 4.
		up(20, 20); // released outside the area
		assertEquals(4, menu().state);
		tap(139, 246);
		assertEquals(7, menu().state);
		// No activity is started until the link itself is tapped, and going back starts none
		// either.
		assertNull(shadowOf(activity).getNextStartedActivity());
		tap(240, 170); // the link
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.studio.example", intent.getDataString());
		tap(422, 296); // back
		assertEquals(4, menu().state);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backOnTheMainMenuAsksToExit() throws Exception {
		toMenu();
		current().onBack();
		// Back on the main menu stacks the exit dialog (id 100) in mode 20, and only yes finishes
		// the activity.
		assertArrayEquals(new byte[] { 10, 100 }, ids());
		assertEquals(20, dialogMode());
		tap(319, 186); // no
		assertArrayEquals(new byte[] { 10 }, ids());
		assertFalse(activity.isFinishing());
		current().onBack();
		tap(160, 186); // yes
		assertTrue(activity.isFinishing());
	}

	@Test
	public void activityPauseShowsTheResumeMessage() throws Exception {
		// not over the logo
		controller.pause();
		assertFalse(GameUtils.dialogShown);
		controller.resume();
		// over the main menu, its music stops until the message is answered
		toMenu();
		controller.pause();
		// Pausing over the main menu releases its background player, and answering the message
		// makes a new one that plays.
		assertNull(field(SoundManager.getInstance(), "bgmPlayer"));
		controller.resume();
		GameUtils.touchX = 240;
		GameUtils.touchY = 186;
		((DialogUI) field(GameView.instance, "dialog")).onTouchUp();
		assertTrue(((MediaPlayer) field(SoundManager.getInstance(), "bgmPlayer")).isPlaying());

		newGame(true, 0, 0);
		controller.pause();
		assertTrue(GameUtils.dialogShown);
		assertTrue(GameUtils.paused);
		DialogUI message = (DialogUI) field(GameView.instance, "dialog");
		// Mode 80 is the resume message, shown while GameUtils.paused is set.
		assertEquals((byte) 80, field(message, "mode"));
		assertArrayEquals(new byte[] { 20 }, ids()); // it is not on the stack
		controller.resume();
		// resume clears paused, but the message stays until it is answered.
		assertFalse(GameUtils.paused);
		GameUtils.touchX = 240;
		GameUtils.touchY = 186;
		message.onTouchUp();
		assertFalse(GameUtils.dialogShown);
		assertNull(field(GameView.instance, "dialog"));
		// the game takes touches again: its pause button opens the pause menu
		frames(3);
		tap(20, 20);
		assertArrayEquals(new byte[] { 20, 30 }, ids());
	}
}
