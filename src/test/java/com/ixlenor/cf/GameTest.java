package com.ixlenor.cf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixlenor.cf.Activity.CFActivity;
import com.ixlenor.cf.core.GameStorage;
import com.ixlenor.cf.core.GameUtils;
import com.ixlenor.cf.dialog.DialogUI;
import com.ixlenor.cf.dialog.GameManager;
import com.ixlenor.cf.dialog.GameScene;
import com.ixlenor.cf.dialog.LoadingUI;
import com.ixlenor.cf.dialog.MenuScreen;
import com.ixlenor.cf.dialog.MenuScreen2;
import com.ixlenor.cf.dialog.Screen;
import com.ixlenor.cf.sound.SoundManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;


/**
 * Starts CFActivity and drives the screens the way GameView's thread does, one frame at a time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public abstract class GameTest {
	protected ActivityController<CFActivity> controller;
	protected CFActivity activity;

	@Before
	public void startActivity() throws Exception {
		// the game keeps singletons and flags in statics; each test starts as a fresh launch
		for (Class<?> c : new Class<?>[] { MenuScreen2.class, MenuScreen.class, DialogUI.class, LoadingUI.class,
				GameScene.class, SoundManager.class }) {
			// Each class listed here must keep a static field named instance, or every test fails.
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		GameStorage.highScores = null;
		GameStorage.musicEnabled = GameStorage.soundEnabled = GameStorage.manChosen = true;
		GameStorage.invertTiltY = GameStorage.invertTiltX = false;
		GameStorage.stage = GameStorage.difficulty = 0;
		// Shadow media players need info for every source: a 200 ms length and no preparation
		// delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		controller = Robolectric.buildActivity(CFActivity.class).setup();
		activity = controller.get();
		// Cleared after setup, since the launch can set them.
		GameUtils.paused = GameUtils.tutorialMode = GameUtils.loadSavedGame = GameUtils.dialogShown = false;
		GameUtils.backPressed = GameUtils.touchPressed = GameUtils.touchReleased = GameUtils.touchMoved = false;
		GameUtils.tiltY = GameUtils.tiltX = GameUtils.accelX = GameUtils.accelY = 0;
		// what GameView.surfaceCreated sets, without starting the game thread
		GameUtils.screenWidth = 480;
		GameUtils.screenHeight = 320;
	}

	protected static Screen current() {
		return GameManager.getInstance().current;
	}

	/** n frames of the game loop: the tick counter, the current screen's update, then every screen drawn */
	protected static void frames(int n) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
		Paint paint = new Paint();
		for (int i = 0; i < n; i++) {
			// Wraps to 0 after tickTarget; with a tickTarget of 2 it counts 1, 2, 0, 1.
			GameUtils.frameCounter = GameUtils.frameCounter < GameUtils.tickTarget ? (byte) (GameUtils.frameCounter + 1) : 0;
			current().update();
			// Draws every screen, not just the current one, as the loop does.
			for (Object screen : GameManager.getInstance().actors) {
				((Screen) screen).draw(canvas, paint);
			}
		}
	}

	protected static void down(int x, int y) {
		// buttonAt(false) reads the pointer point when the press is handled.
		GameUtils.downX = GameUtils.pointerX = x;
		GameUtils.downY = GameUtils.pointerY = y;
		current().onTouchDown();
	}

	protected static void up(int x, int y) {
		// buttonAt(true) reads the touch point when the release is handled.
		GameUtils.touchX = x;
		GameUtils.touchY = y;
		current().onTouchUp();
	}

	protected static void tap(int x, int y) {
		down(x, y);
		up(x, y);
	}

	/** the main menu, as the logo screen leaves it after its delay */
	protected static void toMenu() {
		MenuScreen2.getInstance().setState((byte) 4);
	}

	/** main menu: new (no save) → the man or woman → map → difficulty → loading → GameScene */
	protected static void newGame(boolean man, int map, int difficulty) {
		toMenu();
		// These coordinates assume the 480 by 320 screen set above.
		tap(370, 80);
		tap(man ? 120 : 350, 190);
		tap(new int[] { 280, 170, 280 }[map], new int[] { 80, 170, 260 }[map]);
		tap(230, new int[] { 90, 160, 230 }[difficulty]);
		// Thirty frames take the loading screen through to GameScene.
		frames(30);
	}

	/** a private field's value, where a test reads state the game keeps to itself */
	protected static Object field(Object owner, String name) throws Exception {
		// Finds only fields declared on the owner's own class; fields an Entity subclass inherits
		// need entityField.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	protected static GameScene scene() {
		return GameScene.getInstance();
	}

	protected static byte[] ids() {
		return GameManager.getInstance().actorIds;
	}
}
