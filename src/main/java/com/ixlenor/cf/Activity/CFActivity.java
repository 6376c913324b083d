/*
 * Hosts the game. On creation it goes full screen, adds a GameView to the layout and registers an
 * AccelerometerListener that writes tilt values into shared GameUtils fields. The Back key is
 * turned into a GameUtils.backPressed flag, which the game loop reads on its own thread. Pausing
 * clears input on the current screen, may open a pause dialog, sets GameUtils.paused and
 * unregisters the sensor; resuming clears the flag and registers the sensor again. Destroying the
 * activity kills the whole process.
 */
package com.ixlenor.cf.Activity;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixlenor.cf.core.GameUtils;
import com.ixlenor.cf.dialog.DialogUI;
import com.ixlenor.cf.dialog.GameManager;
import com.ixlenor.cf.dialog.MenuScreen2;

public class CFActivity extends Activity {
	private GameView gameView = null;
	private LinearLayout layout = null;
	private SensorManager sensorManager = null;
	private Sensor accelerometer = null;
	private SensorEventListener sensorListener = null;
	public static CFActivity instance = null;

	public void onCreate(Bundle savedInstanceState) {
		Toast.makeText(this, "Cracked by sample_user @ site.example", Toast.LENGTH_LONG).show();
		super.onCreate(savedInstanceState);
		instance = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The framework requires window features to be requested before setContentView adds
		// content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.park_fruit);
		gameView = new GameView(this);  
		layout = (LinearLayout)findViewById(R.id.fruitLayout);
        layout.addView(gameView);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorListener = new AccelerometerListener(this);
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}
	public void onStart() {
		super.onStart();

	}

	public void onDestroy() {
		super.onDestroy();
		// Killing the process also stops the GameView thread, whose loop would otherwise keep
		// running while GameUtils.running holds.
		Process.killProcess(Process.myPid());
	}

	public boolean onKeyDown(int i, KeyEvent keyEvent) {
		// Back is consumed here so that it never finishes the activity.
		if (i == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(i, keyEvent);
		}
	}

	public boolean onKeyUp(int i, KeyEvent keyEvent) {
		// Only the flag is set here; GameView.run calls the current screen's onBack on the next
		// frame and then clears it.
		if (i == KeyEvent.KEYCODE_BACK) {
			GameUtils.backPressed = true;
			return true;
		} else {
			return super.onKeyUp(i, keyEvent);
		}
	}

	public void onStop() {
		super.onStop();

	}

	public void onPause() {
		super.onPause();
		GameManager.getInstance().current.clearInput();
		// The pause dialog is created only if none is showing and MenuScreen2 is absent or not in
		// state 1. Setting dialogShown makes the game loop send touches to this dialog and skip
		// screen updates until GameView.dismissMessage clears it.
		if (!GameUtils.dialogShown && (MenuScreen2.getInstance() == null || (MenuScreen2.getInstance() != null && MenuScreen2.getInstance().state != 1))) {
			GameManager.getInstance().current.onPause();
			GameView.instance.dialog = new DialogUI((byte) 80);
			GameUtils.dialogShown = true;
		}
		// paused stops the game loop from updating and drawing until onResume clears it.
		GameUtils.paused = true;
		// Tilt updates stop while paused; onResume registers the same listener again.
		sensorManager.unregisterListener(sensorListener);
	}

	public void onRestart() {
		super.onRestart();

	}

	public void onResume() {
		super.onResume();
		// Clearing the flag lets GameView.run produce frames again, but an open pause dialog stays
		// until it is dismissed.
		GameUtils.paused = false;
		sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}
}
