/*
 * Animates a sprite that first blinks in place and then flies to a screen point, with update
 * returning true on arrival. During the blink phase draw shows it for two updates out of every
 * four. After 21 updates it starts chasing the target, which is turned into map pixels with the
 * current scroll on each step.
 */
package com.ixlenor.cf.entity;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixlenor.cf.dialog.GameScene;
import com.ixlenor.cf.core.GameUtils;
import com.ixlenor.cf.core.SpriteRenderer;

public final class HomingEffect {
	private int targetX;
	private int targetY;
	public byte frame;
	private byte blinkTimer;
	private byte phase = 0;
	private int posX;
	private int posY;
	private short velocityX;
	private short velocityY;

	public HomingEffect(byte frame, int sx, int sy, int tx, int ty) {
		this.frame = frame;
		this.posX = sx;
		this.posY = sy;
		this.targetX = tx;
		this.targetY = ty;
	}

	public final void draw(Canvas canvas, Paint paint) {
		if (this.blinkTimer / 2 % 2 == 0) {
			SpriteRenderer.drawSpriteFrame(canvas, paint,
					GameScene.getInstance().spriteSheet,
					GameScene.getInstance().bannerFrames, this.frame - 1,
					this.posX - Stage.scrollX, this.posY - Stage.scrollY, 20, -1);
		}
	}

	public final boolean update() {
		if (this.phase == 0) {
			++this.blinkTimer;
			if (this.blinkTimer > 20) {
				this.blinkTimer = 0;
				this.phase = 1;
			}
		} else {
			// Each step covers a third of the remaining gap: from 90 px away it moves 30, then 20,
			// then 13.
			this.velocityX = (short) ((this.targetX + Stage.scrollX - this.posX) / 3);
			this.velocityY = (short) ((this.targetY + Stage.scrollY - this.posY) / 3);
			this.posX += this.velocityX;
			this.posY += this.velocityY;
			// Arrival means its 20 x 20 box overlaps a 40 x 40 box centred on the target.
			if (GameUtils.rectsIntersect(this.posX, this.posY, 20, 20,
					this.targetX + Stage.scrollX - 20, this.targetY
							+ Stage.scrollY - 20, 40, 40)) {
				return true;
			}
		}
		return false;
	}
}
