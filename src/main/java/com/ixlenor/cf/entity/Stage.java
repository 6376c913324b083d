/*
 * Loads one of three map images with left and right edge overlays, chosen by GameStorage.stage,
 * and keeps the static scroll that every entity subtracts when drawing. updateScroll eases the
 * view toward a target set by device tilt and clamps it to the map. configureStage or queueLesson
 * fill the per-kind enemy counts and then load only the sprite sets those counts need, and
 * getQueuedCount totals them. startMusic plays the stage's track, drawMap draws the visible window
 * and drawEdges draws whichever edge images overlap it.
 */
package com.ixlenor.cf.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixlenor.cf.Activity.GameView;
import com.ixlenor.cf.Activity.R;
import com.ixlenor.cf.dialog.GameScene;
import com.ixlenor.cf.sound.SoundManager;
import com.ixlenor.cf.core.GameStorage;
import com.ixlenor.cf.core.GameUtils;
import com.ixlenor.cf.core.SpriteRenderer;

/**
 * Positions are in map pixels. The view is screenWidth wide and 320 high, and scrollX and scrollY are
 * static, shared by every entity.
 */
public final class Stage {
	/**
	 * Starts as the first track; stages 1 and 2 replace it.
	 */
	private int levelMusicId = R.drawable.level1;
	private Bitmap leftEdgeImage;
	private Bitmap rightEdgeImage;
	private int leftEdgeWidth;
	private int rightEdgeWidth;
	private int leftEdgeHeight;
	private int rightEdgeHeight;
	private static int leftX;
	private static int leftY;
	private static int rightX;
	private static int rightY;
	private Bitmap mapImage;
	public static int mapWidth;
	private static int mapHeight;
	public static int scrollX;
	public static int scrollY;
	/**
	 * Values above 100 are left out of getQueuedCount's total.
	 */
	public int soldierCount;
	public int paratrooperCount;
	public int aircraftCount;
	public int vehicle3Count;
	public int vehicle4Count;
	public int vehicle5Count;
	public int vehicle6Count;
	public int vehicle11Count;
	public int floorY;

	public Stage() {
		if (GameStorage.stage == 0) {
			mapImage = BitmapFactory.decodeResource(GameView.resources, R.drawable.map1);
			leftEdgeImage = BitmapFactory.decodeResource(GameView.resources, R.drawable.map1l);
			rightEdgeImage = BitmapFactory.decodeResource(GameView.resources, R.drawable.map1r);
			leftY = 220;
			rightY = 118;
			floorY = 410;
		} else if (GameStorage.stage == 1) {
			mapImage = BitmapFactory.decodeResource(GameView.resources, R.drawable.map2);
			leftEdgeImage = BitmapFactory.decodeResource(GameView.resources, R.drawable.map2l);
			rightEdgeImage = BitmapFactory.decodeResource(GameView.resources, R.drawable.map2r);
			leftY = 161;
			rightY = 250;
			this.levelMusicId = R.drawable.level2;
			floorY = 400;
		} else if (GameStorage.stage == 2) {
			mapImage = BitmapFactory.decodeResource(GameView.resources, R.drawable.map3);
			leftEdgeImage = BitmapFactory.decodeResource(GameView.resources, R.drawable.map3l);
			rightEdgeImage = BitmapFactory.decodeResource(GameView.resources, R.drawable.map3r);
			leftY = 34;
			rightY = 52;
			this.levelMusicId = R.drawable.level3;
			floorY = 365;
		}
		mapWidth = mapImage.getWidth();
		mapHeight = mapImage.getHeight();
		leftEdgeWidth = leftEdgeImage.getWidth();
		leftX = 0;
		leftEdgeHeight = leftEdgeImage.getHeight();
		rightEdgeWidth = rightEdgeImage.getWidth();
		// The right edge image sits flush against the right end of the map.
		rightX = mapWidth - rightEdgeWidth;
		rightEdgeHeight = rightEdgeImage.getHeight();
		// The view starts centred: a 960-wide map on a 480-wide screen gives scrollX 240.
		scrollX = (mapWidth - GameUtils.screenWidth) / 2;
		scrollY = (mapHeight - 320) / 2;
	}

	public static void updateScroll() {
		// The target is the centred position shifted by tiltX tenths of half the map width.
		float targetX = (float) ((mapWidth - GameUtils.screenWidth) / 2) + GameUtils.tiltX * (float) (mapWidth / 2) / 10.0f;
		// The vertical target has no centring: a tiltY of 0 aims at the top row, and each unit
		// moves a tenth of the spare height, mapHeight - 320.
		float targetY = GameUtils.tiltY * (float) (mapHeight - 320) / 10.0f;
		// Each update closes a quarter of the gap: with mapWidth 960, screenWidth 480 and tiltX 2
		// the target is 240 + 2 * 480 / 10 = 336, so a scrollX of 240 becomes 264.
		if (targetX != (float) Stage.scrollX) {
			Stage.scrollX = (int) ((float) Stage.scrollX - ((float) Stage.scrollX - targetX) / 4.0f);
		}
		if (targetY != (float) Stage.scrollY) {
			Stage.scrollY = (int) ((float) Stage.scrollY - ((float) Stage.scrollY - targetY) / 4.0f);
		}
		// Clamps scrollX to between 0 and mapWidth - screenWidth so the view stays on the map; the
		// vertical clamp below does the same with the 320 view height.
		if (-Stage.scrollX >= 0) {
			Stage.scrollX = 0;
		} else if (-Stage.scrollX <= GameUtils.screenWidth - mapWidth) {
			Stage.scrollX = mapWidth - GameUtils.screenWidth;
		}
		if (-Stage.scrollY >= 0) {
			Stage.scrollY = 0;
		} else if (-Stage.scrollY <= 320 - mapHeight) {
			Stage.scrollY = mapHeight - 320;
		}
	}

	/**
	 * Loads only the sprite sets that the queued enemies need.
	 */
	private void loadNeededSprites() {
		if (this.soldierCount > 0) {
			GameScene.getInstance().loadSprite(1);
		}
		if (this.paratrooperCount > 0) {
			GameScene.getInstance().loadSprite(2);
		}
		if (this.aircraftCount > 0) {
			GameScene.getInstance().loadSprite(4);
			GameScene.getInstance().loadSprite(5);
			GameScene.getInstance().loadSprite(6);
		}
		// Sprite set 3 depends only on the player's level, loaded from level 11 up whatever is
		// queued, the same level at which landed kind-12 enemies add extra shots.
		if (GameScene.getInstance().playerData.level >= 11) {
			GameScene.getInstance().loadSprite(3);
		}
		// Set 0 is loaded when any of the five vehicle counts is positive.
		if (this.vehicle3Count > 0 || this.vehicle4Count > 0 || this.vehicle5Count > 0 || this.vehicle6Count > 0 || this.vehicle11Count > 0) {
			GameScene.getInstance().loadSprite(0);
		}
	}

	public final void startMusic() {
		// getInstance is called again after the constructor, so the new object has to become the
		// one getInstance returns.
		if (SoundManager.getInstance() == null) {
			new SoundManager();
		}
		SoundManager.getInstance().setBgmResource(this.levelMusicId, true);
		SoundManager.getInstance().playBgm();
	}

	public final void drawMap(Canvas canvas, Paint paint) {
		// Draws the screen-sized window of the map that starts at the scroll offset, so map point
		// (scrollX, scrollY) lands at the canvas origin.
		SpriteRenderer.drawBitmapAligned(paint, canvas, this.mapImage, 0, 0,
				Stage.scrollX, Stage.scrollY, GameUtils.screenWidth, GameUtils.screenHeight, 20);
	}

	public final void drawEdges(Canvas canvas, Paint paint) {
		// Both rectangles are in map pixels, and an edge image outside the view is not drawn.
		if (GameUtils.rectsIntersect(Stage.leftX, Stage.leftY, this.leftEdgeWidth, this.leftEdgeHeight,
				Stage.scrollX, Stage.scrollY, GameUtils.screenWidth,
				GameUtils.screenHeight)) {
			SpriteRenderer.drawBitmapAt(paint, canvas, this.leftEdgeImage,
					Stage.leftX - Stage.scrollX, Stage.leftY - Stage.scrollY,
					20);
		}
		if (GameUtils.rectsIntersect(Stage.rightX, Stage.rightY, this.rightEdgeWidth, this.rightEdgeHeight,
				Stage.scrollX, Stage.scrollY, GameUtils.screenWidth,
				GameUtils.screenHeight)) {
			SpriteRenderer.drawBitmapAt(paint, canvas, this.rightEdgeImage,
					Stage.rightX - Stage.scrollX, Stage.rightY - Stage.scrollY,
					20);
		}
	}

	/**
	 * Resets the soldiers and aircraft before queuing the chosen lesson's enemies.
	 */
	public final void queueLesson(short lesson) {
		this.soldierCount = 0;
		this.aircraftCount = 0;
		// Lessons other than 3, 6 and 7 queue nothing new, and the counts not reset above keep
		// their earlier values.
		if (lesson == 3) {
			this.soldierCount = 2;
		} else if (lesson == 6) {
			this.aircraftCount = 1;
		} else if (lesson == 7) {
			this.soldierCount = 60;
		}
		this.loadNeededSprites();
	}

	/**
	 * stageFlag is the level. tb counts soldiers, cc paratrooper steps and rc aircraft; sc, bc,
	 * mc, sd and jc count the vehicles of kinds 3, 4, 5, 6 and 11.
	 */
	public final void configureStage(short stageFlag) {
		int tb;
		// multiplier applied to tb for the soldier count
		int unit;
		int cc;
		int rc;
		int sc;
		int bc;
		int mc;
		int sd;
		int jc;
		// Levels up to 4 depend on difficulty and queue a few soldiers (tb times unit), with
		// no aircraft or vehicles.
		if (stageFlag <= 4) {
			tb = unit = cc = rc = sc = bc = mc = sd = jc = 0;
			// An unknown difficulty leaves every count at 0. For example, difficulty 0 at level 2
			// gives 12 * 2 = 24 soldiers and one step, which is 4 paratroopers.
			if (GameStorage.difficulty == 0) {
				if (stageFlag == 1) {
					tb = 6;
					cc = 0;
					unit = 2;
				} else if (stageFlag == 2) {
					tb = 12;
					unit = 2;
					cc = 1;
				} else if (stageFlag == 3) {
					tb = 18;
					unit = 3;
					cc = 2;
				} else if (stageFlag == 4) {
					tb = 20;
					unit = 3;
					cc = 3;
				}
			}
			if (GameStorage.difficulty == 1) {
				if (stageFlag == 1) {
					tb = 8;
					unit = 2;
				} else if (stageFlag == 2) {
					tb = 16;
					unit = 2;
					cc = 2;
				} else if (stageFlag == 3) {
					tb = 24;
					unit = 2;
					cc = 3;
				} else if (stageFlag == 4) {
					tb = 25;
					unit = 2;
					cc = 4;
				}
			}
			if (GameStorage.difficulty == 2) {
				if (stageFlag == 1) {
					tb = 12;
					unit = 2;
				} else if (stageFlag == 2) {
					tb = 20;
					cc = 3;
					unit = 2;
				} else if (stageFlag == 3) {
					tb = 32;
					cc = 4;
					unit = 2;
				} else if (stageFlag == 4) {
					tb = 32;
					cc = 5;
					unit = 2;
				}
			}
		} else if (stageFlag <= 12) {
			// From level 5 on, unit is 1000, so soldierCount becomes 12000 or more, a value
			// getQueuedCount leaves out. Here cc and rc grow with the level: level 9 gives 3 steps
			// and 2 aircraft.
			tb = 12;
			unit = 1000;
			cc = stageFlag / 3;
			rc = stageFlag / 4;
			sc = bc = mc = jc = sd = 0;
		} else if (stageFlag <= 16) {
			if (stageFlag == 13 || stageFlag == 14) {
				tb = 12;
				cc = 4;
				rc = 3;
				sc = 1;
			} else if (stageFlag == 15 || stageFlag == 16) {
				tb = 12;
				cc = 5;
				rc = 4;
				sc = 2;
			} else {
				tb = cc = rc = sc = 0;
			}
			unit = 1000;
			bc = mc = sd = jc = 0;
		} else if (stageFlag <= 20) {
			if (stageFlag == 17 || stageFlag == 18) {
				tb = 12;
				cc = 5;
				rc = 3;
				bc = 1;
				sc = 2;
			} else if (stageFlag == 19) {
				tb = 12;
				cc = 5;
				rc = 4;
				bc = 2;
				sc = 1;
			} else if (stageFlag == 20) {
				tb = 12;
				cc = 5;
				rc = 4;
				bc = 2;
				sc = 2;
			} else {
				tb = cc = rc = bc = sc = 0;
			}
			unit = 1000;
			mc = sd = jc = 0;
		} else if (stageFlag <= 24) {
			if (stageFlag == 21) {
				tb = 12;
				cc = 5;
				rc = 4;
				bc = 2;
				sc = 1;
				mc = 1;
			} else if (stageFlag == 22 || stageFlag == 23) {
				tb = 12;
				cc = 5;
				rc = 5;
				bc = 2;
				sc = 1;
				mc = 2;
			} else if (stageFlag == 24) {
				tb = 12;
				cc = 5;
				rc = 5;
				bc = 2;
				sc = 2;
				mc = 2;
			} else {
				tb = cc = rc = bc = sc = mc = 0;
			}
			unit = 1000;
			sd = jc = 0;
		} else if (stageFlag <= 28) {
			if (stageFlag == 25) {
				tb = 12;
				cc = 5;
				rc = 5;
				bc = 1;
				sc = 1;
				mc = 1;
				sd = 1;
			} else if (stageFlag == 26 || stageFlag == 27) {
				tb = 12;
				cc = 5;
				rc = 5;
				bc = 2;
				sc = 1;
				mc = 1;
				sd = 1;
			} else if (stageFlag == 28) {
				tb = 12;
				cc = 5;
				rc = 5;
				bc = 1;
				sc = 2;
				mc = 1;
				sd = 2;
			} else {
				tb = cc = rc = bc = sc = mc = sd = 0;
			}
			unit = 1000;
			jc = 0;
		} else if (stageFlag == 29) {
			tb = 12;
			unit = 1000;
			cc = 5;
			rc = 5;
			bc = 1;
			sc = 1;
			mc = 1;
			sd = 1;
			jc = 1;
		} else {
			// Past level 29 the counts grow with the digit sum of level / 3: level 45 gives 15,
			// whose digit sum is 6, so tb is 18, cc and rc are 11 and each vehicle count is 7;
			// level 30 gives a digit sum of 1, so tb is 13.
			tb = 12 + stageFlag / 3 / 10 + stageFlag / 3 % 10;
			unit = 1000;
			cc = 5 + stageFlag / 3 / 10 + stageFlag / 3 % 10;
			rc = cc;
			sc = bc = mc = sd = jc = 1 + stageFlag / 3 / 10 + stageFlag / 3 % 10;
		}
		this.soldierCount = tb * unit;
		// Each paratrooper step is worth 4 paratroopers.
		this.paratrooperCount = 4 * cc;
		this.aircraftCount = rc;
		this.vehicle3Count = sc;
		this.vehicle4Count = bc;
		this.vehicle5Count = mc;
		this.vehicle6Count = sd;
		this.vehicle11Count = jc;
		loadNeededSprites();
	}

	public final int getQueuedCount() {
		// A soldier count above 100 is a spawn period, not a count, so it is left out of the
		// total.
		if (this.soldierCount > 100) {
			// For example, soldierCount 12000 with 8 paratroopers and 2 aircraft returns 10, while
			// lesson 7's 60 soldiers are included in the total.
			return this.paratrooperCount + this.aircraftCount;
		}
		return this.soldierCount + this.paratrooperCount + this.aircraftCount;
	}
}
