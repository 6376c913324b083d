/*
 * Simulates two enemy kinds through a small state machine driven by update: kind 11 crosses the
 * map sideways and asks GameScene to add new enemies as it passes preset x targets, while kind 12
 * falls, lands and fires on a timer until its shots run out. Each update advances the animation
 * frame, turns the world position into a screen position with the static Stage scroll, ticks the
 * cooldown, then runs the current state's logic. State 1 moves, state 2 plays the death animation
 * once, state 3 shoots, and state 100 is finished. Kills, coins and spawned enemies all go through
 * the GameScene singleton.
 */
package com.ixlenor.cf.entity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.ixlenor.cf.dialog.GameScene;
import com.ixlenor.cf.core.GameUtils;
import com.ixlenor.cf.core.SpriteRenderer;

public final class Enemy extends Entity {
	private boolean retreating;
	private byte direction;
	private byte shotsFired;
	/**
	 * Pairs of map x and a flag, where a flag of 1 means the release at that x has not happened
	 * yet.
	 */
	private int[] targets;
	private byte maxShots;
	private int offset;

	public Enemy(byte kind, int x, int y) {
		retreating = false;
		this.kind = kind;
		this.worldX = x;
		this.worldY = y;
		this.exactY = (float) this.worldY;
		this.state = 1;
		switch (this.kind) {
		case 12: {
			this.maxHealth = 30.0;
			this.health = 30.0;
			// Random landing offset for kind 12: it switches to state 3 once worldY exceeds 410
			// minus this, so each faller stops at its own depth.
			offset = GameUtils.randomInt(20);
			speed = 3.0f;
			maxShots = 6;
			break;
		}
		case 11: {
			this.maxHealth = 90.0;
			this.health = 90.0;
			// Kind 11 scale grows with height: worldY 50 gives 100 * 200 / 400 = 50.
			scale = (100 * (worldY + 150)) / 400;
			offset = GameUtils.randomInt(Stage.mapWidth - GameUtils.screenWidth - 40);
			if (!GameUtils.tutorialMode) {
				maxShots = 2;
			} else {
				maxShots = 0;
			}
			// When randomInt(3) returns 0 there is one target somewhere across the middle of the
			// map; otherwise there are two, one in each half, so a pass can release up to two
			// enemies.
			if (GameUtils.randomInt(3) == 0) {
				targets = new int[] {
						GameUtils.randomInt(Stage.mapWidth - GameUtils.screenWidth
								- 60)
								+ GameUtils.screenWidth / 2, 1 };
			} else {
				int quarter = (Stage.mapWidth - GameUtils.screenWidth) / 2 - 60;
				targets = new int[] {
						Stage.mapWidth / 2 + GameUtils.randomInt(quarter),
						1,
						GameUtils.screenWidth / 2 + GameUtils.randomInt(quarter), 1 };
			}
			break;
		}
		}
	}

	private void setState(byte newState) {
		this.state = newState;
		this.frameIndex = 0;
	}

	@Override
	public final byte takeDamage(byte damageType, double amount) {
		// Damage is ignored, returning 0, while dying or while the cooldown runs; otherwise it
		// returns 2 even when the enemy survives.
		if (this.state != 2 && this.cooldown == -1) {
			this.health -= amount;
			this.hurt = true;
			if (this.health <= 0.0) {
				this.health = 0.0;
				if (this.kind == 12) {
					GameScene.getInstance().dropKills++;
				} else if (this.kind == 11) {
					GameScene.getInstance().aircraftKills++;
				}
				this.setState((byte) 2);
				// A kill by damage type 6 still counts toward the kill tallies but earns no coins.
				if (damageType != 6) {
					GameScene.getInstance().addCoins(GameScene.rewardOf(this.kind));
				}
			}
			return 2;
		}
		return 0;
	}

	@Override
	public final void update() {
		if (this.state != 100) {
			this.frameIndex++;
			// Each frame takes six shorts in the state's row, so the row length divided by 6 is
			// the frame count; state 3 holds its last frame while the other states loop.
			if (this.frameIndex >= this.frames[this.state - 1].length / 6) {
				if (this.state != 3) {
					this.frameIndex = 0;
				} else {
					this.frameIndex = (byte) (this.frames[this.state - 1].length / 6 - 1);
				}
			}
			// Frame entries 0 and 1 are offsets subtracted from the world position before the
			// scroll turns it into screen coordinates.
			this.x = this.worldX - this.frames[this.state - 1][6 * this.frameIndex] - Stage.scrollX;
			this.y = this.worldY - this.frames[this.state - 1][6 * this.frameIndex + 1] - Stage.scrollY;
		} else {
			this.x = this.worldX - Stage.scrollX;
			this.y = this.worldY - Stage.scrollY;
		}
		// The cooldown drops by 10 per update; from 225 it passes zero on the 23rd update (225 -
		// 230 = -5) and ends the enemy in state 100.
		if (this.cooldown != -1) {
			this.cooldown -= 10;
			if (this.cooldown <= 0) {
				this.cooldown = 0;
				this.setState((byte) 100);
			}
		}
		switch (this.state) {
		case 1: {
			if (this.kind == 11) {
				this.drawWidth = this.frames[this.state - 1][6 * this.frameIndex + 2] * this.scale / 100;
				this.drawHeight = this.frames[this.state - 1][6 * this.frameIndex + 3] * this.scale / 100;
				this.hitWidth = this.drawWidth * this.scale / 100 / 2;
				// spawn(1) sets direction 16 and moves right, and any other value moves left; a
				// speedBoost of 250 gives 250 / 100 + 2 = 4 px per update.
				if (this.direction == 16) {
					// Horizontal speed grows by 1 for every 100 of the scene's speedBoost value, with a
					// base of 2.
					this.worldX += GameScene.getInstance().speedBoost / 100 + 2;
					if (this.worldX > Stage.mapWidth - this.drawWidth) {
						this.setState((byte) 100);
						if (GameUtils.tutorialMode) {
							GameScene.getInstance().requeueAircraft();
						}
					} else if (this.shotsFired < this.maxShots
							&& this.worldX > GameUtils.screenWidth / 2
							&& this.worldX < Stage.mapWidth - GameUtils.screenWidth / 2
									- 100) {
						// Releases only happen inside the band from half a screen in to 100 px
						// short of the far half screen, and each target releases once because its
						// flag is cleared.
						for (byte i = 0; i < this.targets.length / 2; ++i) {
							if (this.targets[i * 2 + 1] == 1
									&& this.worldX > this.targets[i * 2]) {
								GameScene.getInstance().addEnemy((byte) 2,
										(byte) 12,
										this.worldX + this.drawWidth / 2 - 10,
										this.worldY + this.drawHeight);
								this.targets[i * 2 + 1] = 0;
								++this.shotsFired;
							}
						}
					}
				} else {
					this.worldX -= GameScene.getInstance().speedBoost / 100 + 2;
					if (this.worldX < 0) {
						this.setState((byte) 100);
						if (GameUtils.tutorialMode) {
							GameScene.getInstance().requeueAircraft();
						}
					} else if (this.shotsFired < this.maxShots
							&& this.worldX < Stage.mapWidth - GameUtils.screenWidth / 2
									- 100
							&& this.worldX > GameUtils.screenWidth / 2) {
						for (byte i = 0; i < this.targets.length / 2; ++i) {
							if (this.targets[i * 2 + 1] == 1
									&& this.worldX < this.targets[i * 2]) {
								// Leftward passes release a kind-6 enemy when takeVehicle6 returns
								// true, and otherwise the same kind-12 enemy as rightward passes.
								if (GameScene.getInstance().takeVehicle6()) {
									GameScene.getInstance().addEnemy((byte) 1,
											(byte) 6,
											this.worldX + this.drawWidth / 2 - 10,
											this.worldY + this.drawHeight);
								} else {
									GameScene.getInstance().addEnemy((byte) 2,
											(byte) 12,
											this.worldX + this.drawWidth / 2 - 10,
											this.worldY + this.drawHeight);
								}
								this.targets[i * 2 + 1] = 0;
								++this.shotsFired;
							}
						}
					}
				}
			} else {
				// Faller scale follows depth: at worldY 200 the scale is 50, so speed 3 gives a
				// velocity of 3 * 50 / 100 / 2 = 0.75, and a speedBoost of 250 raises it to 0.75 *
				// 3 = 2.25.
				this.scale = 100 * this.worldY / 400;
				this.drawWidth = this.frames[this.state - 1][6 * this.frameIndex + 2]
						* this.scale / 100;
				this.drawHeight = this.frames[this.state - 1][6 * this.frameIndex + 3]
						* this.scale / 100;
				this.hitWidth = this.drawWidth * this.scale / 100;
				this.velocity = this.speed * this.scale / 100 / 2.0f;
				// Integer division: the speed boost only steps up in whole hundreds of speedBoost.
				this.velocity += this.velocity * (GameScene.getInstance().speedBoost / 100);
				// exactY keeps the fraction that truncation to worldY drops, so slow velocities
				// still add up over several updates.
				this.exactY += this.velocity;
				this.worldY = (int) this.exactY;
				if (this.worldY > 410 - this.offset) {
					this.setState((byte) 3);
				}
			}
			break;
		}
		case 2: {
			this.drawWidth = this.frames[this.state - 1][6 * this.frameIndex + 2];
			this.drawHeight = this.frames[this.state - 1][6 * this.frameIndex + 3];
			this.hitWidth = this.drawWidth * this.scale / 100;
			// setState(2) zeroes frameIndex and update increments it before this check, so it is 0
			// here only after the death row wraps, which ends the enemy after one play.
			if (this.frameIndex == 0) {
				this.setState((byte) 100);
				break;
			}
			break;
		}
		case 3: {
			// lastShotTime starts at 0, so the first shot comes on the first update in state 3,
			// and after that at most one every 2000 ms.
			if (System.currentTimeMillis() - this.lastShotTime >= 2000L) {
				if (this.shotsFired >= this.maxShots) {
					if (!this.retreating) {
						// The retreating flag stops later updates from restarting the cooldown.
						this.cooldown = 225;
						this.retreating = true;
					}
				} else {
					// Shots spawn at a random x within the middle half of drawWidth, halfway down
					// the sprite.
					int bulletX = this.worldX - this.drawWidth / 4 + GameUtils.randomInt(this.drawWidth / 2);
					int bulletY = this.worldY + this.drawHeight / 2;
					// The first shot spawns a random drop, or nothing when takeDropVehicle returns -1.
					// Shots 2 and 4 spawn only at level 11 or above.
					if (this.shotsFired == 0) {
						byte dmg = GameScene.getInstance().takeDropVehicle();
						if (dmg != -1) {
							GameScene.getInstance().addEnemy((byte) 1, dmg,
									bulletX, bulletY);
						}
					} else if (this.shotsFired == 2 || this.shotsFired == 4) {
						if (GameScene.getInstance().playerData.level >= 11) {
							GameScene.getInstance().addEnemy((byte) 0, (byte) 1,
									bulletX, bulletY);
						}
					} else {
						GameScene.getInstance().addEnemy((byte) 0, (byte) 0,
								bulletX, bulletY);
					}
					++this.shotsFired;
					this.lastShotTime = System.currentTimeMillis();
				}
			}
			break;
		}
		}
	}

	/**
	 * Side 1 starts 100 px off the left edge heading right; any other value starts 50 px before
	 * the right end heading left.
	 */
	public final void spawn(byte side) {
		if (side == 1) {
			this.direction = 16;
			this.worldX = -100;
		} else {
			this.direction = 0;
			this.worldX = Stage.mapWidth - 50;
		}
	}

	@Override
	public final void draw(Canvas canvas, Paint paint) {
		if (this.state != 100) {
			// State 3 is drawn with the call that takes no width and height, so drawWidth and
			// drawHeight are not applied.
			if (this.state != 3) {
				SpriteRenderer.drawSpriteFrameAt(canvas, paint, this.image,
						this.frames[this.state - 1], this.frameIndex,
						this.worldX - Stage.scrollX, this.worldY
								- Stage.scrollY, this.drawWidth,
						this.drawHeight, 17, this.cooldown);
			} else {
				SpriteRenderer.drawSpriteFrame(canvas, paint, this.image,
						this.frames[this.state - 1], this.frameIndex,
						this.worldX - Stage.scrollX, this.worldY
								- Stage.scrollY, 17, this.cooldown);
			}
			if (this.health != 0.0 && this.state != 2) {
				SpriteRenderer.setPaintColor(paint, Color.GREEN);
				// The bar scales hitWidth by remaining health: 15 of 30 health with hitWidth 40
				// gives 20 px, centred on worldX and 10 px above worldY.
				int barW = (int) (this.health * this.hitWidth / this.maxHealth);
				int barX = this.worldX - Stage.scrollX - barW / 2;
				SpriteRenderer.fillRect(paint, canvas, barX, this.worldY
						- Stage.scrollY - 10, barW, 2);
			}
		}
	}

	@Override
	public final boolean hitTest(int optX, int optY, int optW, int optH,
			byte mode) {
		// Mode 0 never hits. Since x and y are screen positions, adding the scroll back gives a
		// map rectangle centred horizontally on the frame-adjusted x.
		if (mode == 0) {
			return false;
		}
		return GameUtils.rectsIntersect(this.x - this.drawWidth / 2
				+ Stage.scrollX, this.y + Stage.scrollY, this.drawWidth,
				this.drawHeight, optX, optY, optW, optH);
	}
}
