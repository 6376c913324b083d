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
 * Positions are in map pixels. The view is screenWidth wide and 320 high, and scrollX and scrollY
 * are static, shared by every entity.
 */
public final class Stage {
	private int levelImageId = R.drawable.level1;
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
			this.levelImageId = R.drawable.level2;
			floorY = 400;
		} else if (GameStorage.stage == 2) {
			mapImage = BitmapFactory.decodeResource(GameView.resources, R.drawable.map3);
			leftEdgeImage = BitmapFactory.decodeResource(GameView.resources, R.drawable.map3l);
			rightEdgeImage = BitmapFactory.decodeResource(GameView.resources, R.drawable.map3r);
			leftY = 34;
			rightY = 52;
			this.levelImageId = R.drawable.level3;
			floorY = 365;
		}
		mapWidth = mapImage.getWidth();
		mapHeight = mapImage.getHeight();
		leftEdgeWidth = leftEdgeImage.getWidth();
		leftX = 0;
		leftEdgeHeight = leftEdgeImage.getHeight();
		rightEdgeWidth = rightEdgeImage.getWidth();
		rightX = mapWidth - rightEdgeWidth;
		rightEdgeHeight = rightEdgeImage.getHeight();
		// The view starts centred on the map.
		scrollX = (mapWidth - GameUtils.screenWidth) / 2;
		scrollY = (mapHeight - 320) / 2;
	}

	public static void updateScroll() {
		// The target is the centred position shifted by tiltX tenths of half the map width.
		float targetX = (float) ((mapWidth - GameUtils.screenWidth) / 2) + GameUtils.tiltX * (float) (mapWidth / 2) / 10.0f;
		float targetY = GameUtils.tiltY * (float) (mapHeight - 320) / 10.0f;
		if (targetX != (float) Stage.scrollX) {
			// Each update closes a quarter of the gap to the target, so scrolling eases in.
			Stage.scrollX = (int) ((float) Stage.scrollX - ((float) Stage.scrollX - targetX) / 4.0f);
		}
		if (targetY != (float) Stage.scrollY) {
			Stage.scrollY = (int) ((float) Stage.scrollY - ((float) Stage.scrollY - targetY) / 4.0f);
		}
		// Keeps the view inside the map, between 0 and map size minus view size.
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
		if (GameScene.getInstance().playerData.level >= 11) {
			GameScene.getInstance().loadSprite(3);
		}
		if (this.vehicle3Count > 0 || this.vehicle4Count > 0 || this.vehicle5Count > 0 || this.vehicle6Count > 0 || this.vehicle11Count > 0) {
			GameScene.getInstance().loadSprite(0);
		}
	}

	public final void startMusic() {
		// Creates the SoundManager on first use; its instance is then taken from getInstance.
		if (SoundManager.getInstance() == null) {
			new SoundManager();
		}
		SoundManager.getInstance().setBgmResource(this.levelImageId, true);
		SoundManager.getInstance().playBgm();
	}

	public final void drawMap(Canvas canvas, Paint paint) {
		SpriteRenderer.drawBitmapAligned(paint, canvas, this.mapImage, 0, 0,
				Stage.scrollX, Stage.scrollY, GameUtils.screenWidth, GameUtils.screenHeight, 20);
	}

	public final void drawEdges(Canvas canvas, Paint paint) {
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
		if (lesson == 3) {
			this.soldierCount = 2;
		} else if (lesson == 6) {
			this.aircraftCount = 1;
		} else if (lesson == 7) {
			this.soldierCount = 60;
		}
		this.loadNeededSprites();
	}

	public final void configureStage(short level) {
		int soldiers;
		// multiplier applied to soldiers for the soldier count
		int unit;
		int paratroopers;
		int aircraft;
		int vehicles3;
		int vehicles4;
		int vehicles5;
		int vehicles6;
		int vehicles11;
		// Levels up to 4 depend on difficulty and queue a few soldiers (soldiers times unit), with
		// no aircraft or vehicles.
		if (level <= 4) {
			soldiers = unit = paratroopers = aircraft = vehicles3 = vehicles4 = vehicles5 = vehicles6 = vehicles11 = 0;
			if (GameStorage.difficulty == 0) {
				if (level == 1) {
					soldiers = 6;
					paratroopers = 0;
					unit = 2;
				} else if (level == 2) {
					soldiers = 12;
					unit = 2;
					paratroopers = 1;
				} else if (level == 3) {
					soldiers = 18;
					unit = 3;
					paratroopers = 2;
				} else if (level == 4) {
					soldiers = 20;
					unit = 3;
					paratroopers = 3;
				}
			}
			if (GameStorage.difficulty == 1) {
				if (level == 1) {
					soldiers = 8;
					unit = 2;
				} else if (level == 2) {
					soldiers = 16;
					unit = 2;
					paratroopers = 2;
				} else if (level == 3) {
					soldiers = 24;
					unit = 2;
					paratroopers = 3;
				} else if (level == 4) {
					soldiers = 25;
					unit = 2;
					paratroopers = 4;
				}
			}
			if (GameStorage.difficulty == 2) {
				if (level == 1) {
					soldiers = 12;
					unit = 2;
				} else if (level == 2) {
					soldiers = 20;
					paratroopers = 3;
					unit = 2;
				} else if (level == 3) {
					soldiers = 32;
					paratroopers = 4;
					unit = 2;
				} else if (level == 4) {
					soldiers = 32;
					paratroopers = 5;
					unit = 2;
				}
			}
		} else if (level <= 12) {
			soldiers = 12;
			unit = 1000;
			paratroopers = level / 3;
			aircraft = level / 4;
			vehicles3 = vehicles4 = vehicles5 = vehicles11 = vehicles6 = 0;
		} else if (level <= 16) {
			if (level == 13 || level == 14) {
				soldiers = 12;
				paratroopers = 4;
				aircraft = 3;
				vehicles3 = 1;
			} else if (level == 15 || level == 16) {
				soldiers = 12;
				paratroopers = 5;
				aircraft = 4;
				vehicles3 = 2;
			} else {
				soldiers = paratroopers = aircraft = vehicles3 = 0;
			}
			unit = 1000;
			vehicles4 = vehicles5 = vehicles6 = vehicles11 = 0;
		} else if (level <= 20) {
			if (level == 17 || level == 18) {
				soldiers = 12;
				paratroopers = 5;
				aircraft = 3;
				vehicles4 = 1;
				vehicles3 = 2;
			} else if (level == 19) {
				soldiers = 12;
				paratroopers = 5;
				aircraft = 4;
				vehicles4 = 2;
				vehicles3 = 1;
			} else if (level == 20) {
				soldiers = 12;
				paratroopers = 5;
				aircraft = 4;
				vehicles4 = 2;
				vehicles3 = 2;
			} else {
				soldiers = paratroopers = aircraft = vehicles4 = vehicles3 = 0;
			}
			unit = 1000;
			vehicles5 = vehicles6 = vehicles11 = 0;
		} else if (level <= 24) {
			if (level == 21) {
				soldiers = 12;
				paratroopers = 5;
				aircraft = 4;
				vehicles4 = 2;
				vehicles3 = 1;
				vehicles5 = 1;
			} else if (level == 22 || level == 23) {
				soldiers = 12;
				paratroopers = 5;
				aircraft = 5;
				vehicles4 = 2;
				vehicles3 = 1;
				vehicles5 = 2;
			} else if (level == 24) {
				soldiers = 12;
				paratroopers = 5;
				aircraft = 5;
				vehicles4 = 2;
				vehicles3 = 2;
				vehicles5 = 2;
			} else {
				soldiers = paratroopers = aircraft = vehicles4 = vehicles3 = vehicles5 = 0;
			}
			unit = 1000;
			vehicles6 = vehicles11 = 0;
		} else if (level <= 28) {
			if (level == 25) {
				soldiers = 12;
				paratroopers = 5;
				aircraft = 5;
				vehicles4 = 1;
				vehicles3 = 1;
				vehicles5 = 1;
				vehicles6 = 1;
			} else if (level == 26 || level == 27) {
				soldiers = 12;
				paratroopers = 5;
				aircraft = 5;
				vehicles4 = 2;
				vehicles3 = 1;
				vehicles5 = 1;
				vehicles6 = 1;
			} else if (level == 28) {
				soldiers = 12;
				paratroopers = 5;
				aircraft = 5;
				vehicles4 = 1;
				vehicles3 = 2;
				vehicles5 = 1;
				vehicles6 = 2;
			} else {
				soldiers = paratroopers = aircraft = vehicles4 = vehicles3 = vehicles5 = vehicles6 = 0;
			}
			unit = 1000;
			vehicles11 = 0;
		} else if (level == 29) {
			soldiers = 12;
			unit = 1000;
			paratroopers = 5;
			aircraft = 5;
			vehicles4 = 1;
			vehicles3 = 1;
			vehicles5 = 1;
			vehicles6 = 1;
			vehicles11 = 1;
		} else {
			// Beyond level 29 the amounts grow by the digit sum of level / 3; for example level 36
			// gives 12, so soldiers = 12 + 1 + 2 = 15.
			soldiers = 12 + level / 3 / 10 + level / 3 % 10;
			unit = 1000;
			paratroopers = 5 + level / 3 / 10 + level / 3 % 10;
			aircraft = paratroopers;
			vehicles3 = vehicles4 = vehicles5 = vehicles6 = vehicles11 = 1 + level / 3 / 10 + level / 3 % 10;
		}
		this.soldierCount = soldiers * unit;
		// Each paratrooper step is worth 4 paratroopers.
		this.paratrooperCount = 4 * paratroopers;
		this.aircraftCount = aircraft;
		this.vehicle3Count = vehicles3;
		this.vehicle4Count = vehicles4;
		this.vehicle5Count = vehicles5;
		this.vehicle6Count = vehicles6;
		this.vehicle11Count = vehicles11;
		loadNeededSprites();
	}

	public final int getQueuedCount() {
		// A soldier count above 100 is a spawn period, not a count, so it is left out of the
		// total.
		if (this.soldierCount > 100) {
			return this.paratrooperCount + this.aircraftCount;
		}
		return this.soldierCount + this.paratrooperCount + this.aircraftCount;
	}
}
