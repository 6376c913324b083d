package com.ixlenor.cf.dialog;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A screen on GameManager's stack: drawn and updated each frame by GameView's thread, which also
 * hands it the touch and Back events.
 */
public interface Screen {
	void draw(Canvas canvas, Paint paint);

	/**
	 * Only the top screen is updated each frame, while every screen is drawn.
	 */
	void update();

	void onTouchDown();

	void onTouchUp();

	void onBack();

	void onPause();

	void onResume();

	void clearInput();

	void release();
}
