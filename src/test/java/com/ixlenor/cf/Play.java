/*
 * Runs the whole app under Robolectric as a player driven by a script. It builds CFActivity with
 * an accelerometer added and creates the surface by hand. It then reads the script line by line
 * and turns each line into touch, key, sensor, lifecycle or screenshot calls. After each step it
 * idles and prints the GameManager's ids and actors. Frames reach the test through BitmapSurface:
 * its holder draws into one reused Bitmap and keeps a copy of each posted frame in the static
 * frame. That field is guarded by the Play class lock, because frames are posted while the test
 * thread may be saving a shot.
 */
package com.ixlenor.cf;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixlenor.cf.Activity.CFActivity;
import com.ixlenor.cf.Activity.GameView;
import com.ixlenor.cf.dialog.GameManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Arrays;

/**
 * The start: runs CFActivity in Robolectric, the game's host here, and plays the script named by
 * -Dplay=FILE, one step a line: wait MS, tap X Y, drag X1 Y1 X2 Y2, back, tilt X Y, pause, resume,
 * shot NAME (saves the last frame as target/play/NAME.png). -Dplay.size=WxH sets the screen.
 * The host's parts are Robolectric's: a surface whose canvas draws into a Bitmap (the shadow
 * below), media info for MediaPlayer and the accelerometer's events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Play.BitmapSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	/**
	 * frame is written when a frame is posted and read by shot, both under the Play.class lock.
	 * width and height are set in play() before the surface is created, so they size the buffer.
	 */
	static Bitmap frame;
	static int width, height;

	/** SurfaceView's holder draws into a Bitmap; each posted frame is kept in frame. */
	@Implements(SurfaceView.class)
	public static class BitmapSurface extends ShadowSurfaceView {
		private final SurfaceHolder holder = new FakeSurfaceHolder() {
			private Bitmap buffer;

			@Override
			public Canvas lockCanvas() {
				// The buffer is made on the first lock and then reused, so each frame is drawn
				// over the last one, and its size is fixed from then on.
				if (buffer == null) {
					buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				}
				return new Canvas(buffer);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				synchronized (Play.class) {
					// A copy is kept, so a shot saves a finished frame that later drawing into the
					// buffer cannot change.
					frame = buffer.copy(Bitmap.Config.ARGB_8888, false);
				}
			}
		};

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	@Test
	public void play() throws Exception {
		// The size has the form WIDTHxHEIGHT, split on the letter x; for the default this gives
		// 480 and 320.
		String[] size = System.getProperty("play.size", "480x320").split("x");
		width = Integer.parseInt(size[0]);
		height = Integer.parseInt(size[1]);
		// The qualifiers give the size in dp at mdpi, where one dp is one pixel, so the
		// configuration matches the bitmap.
		RuntimeEnvironment.setQualifiers("w" + size[0] + "dp-h" + size[1] + "dp-land-mdpi");
		// Every media source is reported as 200 ms long with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		ActivityController<CFActivity> controller = Robolectric.buildActivity(CFActivity.class);
		SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before setup, so it already exists when the activity starts
		// and looks for sensors.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		CFActivity activity = controller.setup().get();
		GameView view = GameView.instance;
		// The surface callback is called directly, handing the view the holder that draws into the
		// bitmap.
		view.surfaceCreated(view.getHolder());
		BufferedReader script = new BufferedReader(new FileReader(System.getProperty("play")));
		for (String line; (line = script.readLine()) != null;) {
			String[] w = line.trim().split("\\s+");
			int[] n = new int[w.length];
			for (int i = 1; i < w.length; i++) {
				// Only shot takes a name, so its numbers stay 0 and w[1] is used instead; any
				// other step expects whole numbers for all of its words.
				n[i] = w[0].equals("shot") ? 0 : Integer.parseInt(w[i]);
			}
			switch (w[0]) {
			case "wait":
				idle(n[1]);
				break;
			case "tap":
				touch(view, MotionEvent.ACTION_DOWN, n[1], n[2]);
				idle(40);
				touch(view, MotionEvent.ACTION_UP, n[1], n[2]);
				break;
			case "drag":
				touch(view, MotionEvent.ACTION_DOWN, n[1], n[2]);
				// There are five moves, each a fifth of the way. For example, drag 0 0 100 50
				// moves to (20, 10), (40, 20), (60, 30), (80, 40) and (100, 50), multiplying
				// before the integer division.
				for (int i = 1; i <= 5; i++) {
					idle(40);
					touch(view, MotionEvent.ACTION_MOVE, n[1] + (n[3] - n[1]) * i / 5, n[2] + (n[4] - n[2]) * i / 5);
				}
				touch(view, MotionEvent.ACTION_UP, n[3], n[4]);
				break;
			case "back":
				activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				break;
			case "tilt":
				// The values are in m/s², with 9.8 on z as gravity, and every event carries the
				// same timestamp.
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
						.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
						.setValues(new float[] { n[1], n[2], 9.8f }).setTimestamp(1L).build());
				break;
			case "pause":
				controller.pause();
				break;
			case "resume":
				controller.resume();
				break;
			case "shot":
				new File("target/play").mkdirs();
				try (FileOutputStream out = new FileOutputStream("target/play/" + w[1] + ".png")) {
					synchronized (Play.class) {
						frame.compress(Bitmap.CompressFormat.PNG, 100, out);
					}
				}
				break;
			default:
				// Unknown words and blank lines, which split to one empty word, skip the idle and
				// the log line below.
				continue;
			}
			idle(60);
			GameManager m = GameManager.getInstance();
			// actors is null when the stack is empty.
			String screens = m.actors == null ? "[]" : Arrays.toString(m.actorIds) + " " + m.actors;
			// The package prefix and the @hash are stripped, so only class names are printed.
			System.out.println("play> " + line.trim() + "  screens " + screens.replaceAll("com\\.ixlenor\\.cf\\.dialog\\.|@\\w+", ""));
		}
	}

	private static void touch(GameView view, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Lets the game thread run for ms while the main looper runs what it posts. */
	private static void idle(int ms) throws InterruptedException {
		// The sleep lets the game thread run in real time, and idle then runs what it posted to
		// the main looper.
		Thread.sleep(ms);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
