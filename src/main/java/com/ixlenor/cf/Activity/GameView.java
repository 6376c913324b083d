/*
 * A SurfaceView that runs the game loop on its own thread, which is started the first time the
 * surface is created. Touch callbacks on the UI thread only set GameUtils flags and coordinates.
 * Each frame the loop consumes those flags, sending them to the dialog when GameUtils.dialogShown
 * is set or to GameManager's current screen otherwise. It then updates that screen and draws every
 * screen in the GameManager stack, plus the dialog, shifted right by scrollOffset. A vertical
 * scroll on a type 2 MenuScreen is stored as a direction that takes the place of the next
 * touch-up.
 */
package com.ixlenor.cf.Activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ixlenor.cf.core.GameUtils;
import com.ixlenor.cf.core.SpriteRenderer;
import com.ixlenor.cf.dialog.DialogUI;
import com.ixlenor.cf.dialog.GameManager;
import com.ixlenor.cf.dialog.MenuScreen;
import com.ixlenor.cf.dialog.Screen;

public final class GameView extends SurfaceView implements SurfaceHolder.Callback,
		View.OnTouchListener, GestureDetector.OnGestureListener, Runnable {
	private Paint paint;
	private SurfaceHolder holder;
	private Canvas canvas;
	public Bitmap backBuffer;
	private Thread thread;
	/**
	 * Set by CFActivity.onPause for the pause dialog and cleared by dismissMessage; the loop uses
	 * it whenever dialogShown is true.
	 */
	DialogUI dialog;
	private Bitmap tile;
	private byte tileCount;
	/**
	 * 0 means no pending scroll, 1 means distanceY above 22 and 2 means below -18; set in onScroll
	 * and consumed on the next touch release.
	 */
	private byte scrollDirection;
	private short tileWidth;
	/**
	 * Horizontal shift applied to all drawing: half of the screen width beyond 480 pixels.
	 */
	public short scrollOffset;
	private GestureDetector gestureDetector;
	private long lastFrameTime;
	public static Resources resources;
	public static GameView instance = null;
	
	public GameView(Context context) {
		super(context);
		instance = this;
		setKeepScreenOn(true);
		resources = getResources();
		holder = getHolder();
		holder.addCallback(this);
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);
		paint.setTextSize(16F);
		setFocusable(true);
		// The constructor stores the new manager as the singleton. Screen id 10 (a MenuScreen2
		// built with argument 1) becomes the first and current screen.
		new GameManager();
		GameManager.getInstance().add((byte) 10, (byte) 1);
		setOnTouchListener(this);
		setLongClickable(true);
		gestureDetector = new GestureDetector(this);
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {

	}

	/**
	 * The longer side is always stored in screenWidth and the shorter in screenHeight, so the layout is
	 * landscape in either orientation.
	 */
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		CFActivity.instance.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		int h = displayMetrics.heightPixels;
		int w = displayMetrics.widthPixels;
		if (h < w) {
			GameUtils.screenWidth = w;
			GameUtils.screenHeight = h;
		} else {
			GameUtils.screenWidth = h;
			GameUtils.screenHeight = w;
		}
		// Example: a screenWidth of 800 gives (800 - 480) / 2 = 160. A width of 480 or less gives
		// 0 or a negative value, so no side tiles are loaded.
		scrollOffset = (short) ((GameUtils.screenWidth - 480) / 2);
		if (scrollOffset > 0) {
			tile = GameUtils.loadRawBitmap(R.drawable.bian);
			tileWidth = (short) tile.getWidth();
			// With scrollOffset 160 and a 64-pixel tile, 80 / 64 gives 1. The remainder 80 - 64 =
			// 16 is not zero, so tileCount becomes 2.
			tileCount = (byte) (scrollOffset / 2 / 64);
			if (scrollOffset / 2 - tileCount * tileWidth != 0) {
				tileCount = (byte) (tileCount + 1);
			}
		}
		// The thread is created only once, so a recreated surface reuses the running loop while
		// the screen size and offset are recomputed.
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {

	}

	/**
	 * Tile i is drawn at i * tileWidth - scrollOffset from the left and at screenWidth - i *
	 * tileWidth - scrollOffset from the right. It draws onto the canvas field, which is only valid
	 * between lockCanvas and unlockCanvasAndPost in run.
	 */
	public final void drawBackground() {
		if (scrollOffset > 0) {
			for (byte byte0 = 0; byte0 < tileCount; byte0 = (byte) (byte0 + 1)) {
				SpriteRenderer.drawBitmapAt(paint, canvas, tile, (byte0
						* tileWidth - scrollOffset), 0, 20);
				SpriteRenderer.drawBitmapAt(paint, canvas, tile,
						(GameUtils.screenWidth - byte0 * tileWidth - scrollOffset),
						0, 24);
			}
		}

	}

	/**
	 * Undoes the pause dialog opened by CFActivity.onPause and resumes the current screen.
	 */
	public final void dismissMessage() {
		dialog = null;
		GameUtils.dialogShown = false;
		GameManager.getInstance().current.onResume();
	}

	public void run() {
		
		try {
			while (GameUtils.running) {
				if (!GameUtils.paused) {
					lastFrameTime = System.currentTimeMillis();
					// Holding the holder lock keeps each frame's input handling, update and
					// drawing together.
					synchronized (holder) {
						// frameCounter cycles from 0 to tickTarget; with tickTarget 3 it runs 0,
						// 1, 2, 3, 0.
						if (GameUtils.frameCounter < GameUtils.tickTarget) {
							GameUtils.frameCounter++;
						} else {
							GameUtils.frameCounter = (byte) 0;
						}
						if (!GameUtils.dialogShown) {
							if (GameManager.getInstance().current != null) {
								// A press and a move are both handled as onTouchDown. The release
								// is an else branch, so a release that arrives in the same frame
								// as a press is handled on the following frame.
								if ((GameUtils.touchPressed) || (GameUtils.touchMoved)) {
									GameManager.getInstance().current
											.onTouchDown();
									GameUtils.touchPressed = GameUtils.touchMoved = false;
								} else if (GameUtils.touchReleased) {
									// A pending scroll direction takes the place of the touch-up:
									// MenuScreen receives the direction and onTouchUp is not
									// called.
									if (scrollDirection != 0) {
										MenuScreen.getInstance().setScrollDirection(scrollDirection);
										scrollDirection = 0;
									} else {
										GameManager.getInstance()
												.current.onTouchUp();
									}
									GameUtils.touchReleased = false;
								}
								// Back is handled only when no dialog is shown; otherwise the flag
								// stays set until the dialog is dismissed.
								if (GameUtils.backPressed) {
									GameManager.getInstance().current.onBack();
									GameUtils.backPressed = false;
								}
								GameManager.getInstance().current.update();
							}
						} else {
							// While a dialog is shown, the current screen gets neither input nor
							// update, so it stays frozen.
							if ((GameUtils.touchPressed) || (GameUtils.touchMoved)) {
								dialog.onTouchDown();
								GameUtils.touchPressed = GameUtils.touchMoved = false;
							} else if (GameUtils.touchReleased) {
								dialog.onTouchUp();
								GameUtils.touchReleased = false;
							}
						}
						try {
							canvas = holder.lockCanvas();
							canvas.drawColor(Color.BLACK);
							canvas.save();
							// The shift centres a layout 480 pixels wide on wider screens.
							canvas.translate(scrollOffset, 0);
							int length = GameManager.getInstance().actors.size();
							// Screens are drawn in vector order from index 0, so later entries
							// appear on top.
							for (byte byte0 = 0; byte0 < length; byte0 = (byte) (byte0 + 1)) {
								((Screen) GameManager.getInstance().actors.elementAt(byte0)).draw(canvas, paint);
							}
							if (GameUtils.dialogShown) {
								dialog.draw(canvas, paint);
							}
							canvas.translate(-scrollOffset, 0);
							canvas.restore();
							holder.unlockCanvasAndPost(canvas);
						} catch (Exception exception) {
							exception.printStackTrace();
						}
					}
					// Example: a frame that took 12 ms sleeps for 18 ms; a frame that took 30 ms
					// or more does not sleep.
					long id = System.currentTimeMillis() - lastFrameTime;
					if (id < 30) {
						Thread.sleep(30 - id);
					}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}

	public boolean onDown(MotionEvent motionevent) {
		return false;
	}

	public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1,
			float f, float f2) {
		return false;
	}

	public void onLongPress(MotionEvent motionevent) {
	}

	/**
	 * The framework passes distanceY as the previous position minus the current one. A value of 25
	 * sets direction 1, -20 sets 2, and anything from -18 to 22 resets it to 0. This applies only
	 * while a MenuScreen of type 2 exists.
	 */
	public boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1,
			float x, float f1) {
		if ((MenuScreen.getInstance() != null) && (MenuScreen.getInstance().screenType == 2)) {	
			if(f1>22) {
				scrollDirection = 1;
			} else if (f1<-18) {
				scrollDirection = 2;
			} else {
				scrollDirection = 0;
			}
		}
		return false;
	}

	public void onShowPress(MotionEvent motionevent) {
	}

	public boolean onSingleTapUp(MotionEvent motionevent) {
		return false;
	}

	public boolean onTouch(View view, MotionEvent motionevent) {
		int action = motionevent.getAction();
		// Coordinates are raw screen pixels and do not include scrollOffset.
		if (action == MotionEvent.ACTION_DOWN) {
			GameUtils.downX = (int) motionevent.getX();
			GameUtils.downY = (int) motionevent.getY();
			GameUtils.pointerX = GameUtils.downX;
			GameUtils.pointerY = GameUtils.downY;
			GameUtils.touchPressed = true;
		} else if (action == MotionEvent.ACTION_MOVE) {
			GameUtils.pointerX = (int) motionevent.getX();
			GameUtils.pointerY = (int) motionevent.getY();
			GameUtils.touchMoved = true;
		} else if (action == MotionEvent.ACTION_UP) {
			// The release point is kept apart from the press point in downX/downY and the move
			// point in pointerX/pointerY.
			GameUtils.touchX = (int) motionevent.getX();
			GameUtils.touchY = (int) motionevent.getY();
			GameUtils.touchPressed = false;
			GameUtils.touchReleased = true;
		}
		// Passing every event to the detector is what triggers onScroll.
		return gestureDetector.onTouchEvent(motionevent);
	}

}
