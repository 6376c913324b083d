/*
 * Runs one ground enemy through update once per tick. It advances down the screen in state 1 or 4
 * while its scale grows with depth, then stops in state 3 at a random depth. After stopping, kinds
 * 3 and 6 fire at the player on a timer, while kinds 4, 5 and 11 release their listed units one
 * every 2000 ms and then fade out. takeDamage lowers health and, at zero, switches to state 2,
 * where update plays a six-frame explosion and then a fade that ends in state 100, after which
 * nothing is drawn. x and y are kept in screen coordinates, so hitTest adds the scroll back.
 * frames is indexed by state - 1.
 */
package com.ixlenor.cf.entity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.ixlenor.cf.core.GameUtils;
import com.ixlenor.cf.core.SpriteRenderer;
import com.ixlenor.cf.dialog.GameScene;

public final class Tower extends Entity {

    private boolean exploding;
    /**
     * Index into explosionFrames, 0 to 5 while exploding is set.
     */
    private byte explodeFrame;
    private short[] explosionFrames;
    /**
     * Null for kinds 3 and 6, which never reach the unit release code that reads it.
     */
    private byte[] unitKinds;
    /**
     * The next entry of unitKinds to release; it only counts up.
     */
    private byte unitIndex;

    public Tower(byte type, int baseX, int baseY) {
        level = 1;
        kind = type;
        worldX = baseX;
        worldY = baseY;
        exactY = worldY;
        // Random extra depth from randomInt(30), so towers of one kind stop at slightly different
        // depths.
        stopDepth = GameUtils.randomInt(30);

        switch (kind) {
            case 3:
                setState((byte) 1);
                // Muzzle overlay table of two frames, six shorts each, drawn at muzzleX and
                // muzzleY from the base.
                muzzleFrames = new short[] {0, 0, 15, 13, 188, 77, -2, -2, 12, 10, 528, 13};
                maxHealth = 60.0;
                health = 60.0;
                speed = 6.0F;
                muzzleX = 10;
                muzzleY = 26;
                fireInterval = 333;
                hitChance = 10;
                travelLeft = randomInterval();
                break;
            case 4:
                setState((byte) 1);
                maxHealth = 150.0;
                health = 150.0;
                speed = 4.0F;
                unitKinds = new byte[] {0, 0, 0};
                break;
            case 11:
                setState((byte) 1);
                maxHealth = 200.0;
                health = 200.0;
                speed = 6.0F;
                unitKinds = new byte[] {1, 0, 0, 1, 0, 0, 1, 0};
                break;
            case 5:
                setState((byte) 1);
                maxHealth = 240.0;
                health = 240.0;
                speed = 6.0F;
                unitKinds = new byte[] {1, 0, 0, 1, 0};
                break;
            case 6:
                // Kind 6 starts in state 4 and switches to state 1 once it reaches the scene
                // ground line.
                setState((byte) 4);
                muzzleFrames = new short[] {0, 0, 20, 15, 167, 77, -3, -3, 14, 12, 528, 0};
                maxHealth = 500.0;
                health = 500.0;
                speed = 4.0F;
                muzzleX = 16;
                muzzleY = 54;
                fireInterval = 1000;
                hitChance = 200;
                break;
        }

        // Start of the current firing interval; it is not reset on stopping, so the first shot may
        // come at once.
        startTime = System.currentTimeMillis();
    }

    private static float randomInterval() {
        return GameUtils.randomInt(30) + 40;
    }

    private void setState(byte s) {
        state = s;
        frameIndex = 0;
    }

    @Override
    public byte takeDamage(byte source, double value) {
        // A destroyed or fading tower ignores hits and returns 0. Any accepted hit returns 2.
        if (state == 2 || cooldown != -1) {
            return 0;
        }

        health -= value;
        hurt = true;
        if (health <= 0.0D) {
            health = 0.0D;
            GameScene.getInstance().vehicleKills++;
            exploding = true;
            // Six frames of six shorts each, stepped through by explodeFrame.
            explosionFrames = new short[] {0, 0, 64, 64, 65, 105, 0, 0, 64, 64, 0, 105, 0, 0, 64, 64, 334, 93, -2, 0, 62, 64, 232, 12, -3, -1, 61, 63, 0, 170, 0, 0, 64, 56, 205, 104};
            explodeFrame = 0;
            setState((byte) 2);
            // Source 6 kills still count and explode but pay no coins.
            if (source != 6) {
                GameScene.getInstance().addCoins(GameScene.rewardOf(kind));
            }
        }
        return 2;
    }

    @Override
    public void update() {
        if (state != 100) {
            // Screen position of the anchored box, using the anchor offset in entries 0 and 1 of
            // the frame, computed before this tick's state changes.
            x = worldX - Stage.scrollX - frames[state - 1][frameIndex * 6];
            y = worldY - Stage.scrollY - frames[state - 1][frameIndex * 6 + 1];
        } else {
            x = worldX - Stage.scrollX;
            y = worldY - Stage.scrollY;
        }
        // The fade lowers cooldown by 10 per tick, so starting from 255 it takes 26 ticks to reach
        // state 100.
        if (cooldown != -1) {
            cooldown -= 10;
            if (cooldown <= 0) {
                cooldown = -1;
                setState((byte) 100);
            }
        }

        switch (state) {
            case 2:
                if (exploding) {
                    // The explosion advances one frame per tick, and after frame 5 the fade
                    // starts.
                    explodeFrame++;
                    if (explodeFrame > 5) {
                        explodeFrame = 0;
                        exploding = false;
                        cooldown = 255;
                    }
                }
                break;
            case 1:
            case 4:
                frameIndex++;
                if (frameIndex >= frames[state - 1].length / 6) {
                    frameIndex = 0;
                }
                // exactY keeps the fractional movement that the integer worldY would lose.
                exactY += velocity;
                worldY = (int) exactY;
                switch (kind) {
                    case 3:
                        if (travelLeft != -1.0F) {
                            travelLeft -= velocity;
                            if (travelLeft <= 0.0F) {
                                travelLeft = randomInterval();
                                setState((byte) 3);
                                pauseStart = System.currentTimeMillis();
                                pauseTime = GameUtils.randomInt(2000) + 2000;
                                // The pause lasts a random 2000 to 3999 ms, checked later against
                                // pauseStart.
                                pausing = true;
                            }
                        }
                        // falls through: also scales and stops like kind 6
                    case 6:
                        // Scale is depth as a percent of 630. With stopDepth 12 the tower stops at
                        // 612, at scale 97.
                        scale = worldY * 100 / 630;
                        if (worldY >= stopDepth + 600) {
                            setState((byte) 3);
                            break;
                        }
                        // The tower enters state 1 here when it has not yet reached its stop
                        // depth; for kind 6 this swaps the state 4 animation for the state 1 one.
                        if (worldY >= GameScene.getInstance().getGroundY()) {
                            setState((byte) 1);
                        }
                        break;
                    case 4:
                    case 5:
                    case 11:
                        // Scale is depth as a percent of 565. lastShotTime is refreshed every
                        // moving tick, so the first unit comes 2000 ms after stopping.
                        scale = worldY * 100 / 565;
                        lastShotTime = System.currentTimeMillis();
                        if (worldY >= stopDepth + 535) {
                            setState((byte) 3);
                        }
                        break;
                }
                // The size uses the frame chosen before any state change this tick, read from the
                // table of the new state.
                drawWidth = frames[state - 1][frameIndex * 6 + 2] * scale / 100;
                drawHeight = frames[state - 1][frameIndex * 6 + 3] * scale / 100;
                hitWidth = scale * 30 / 100;
                // Speed scales with size, so far-away towers move slower on screen; the speedBoost term
                // adds a whole-number multiple because speedBoost / 100 is integer division.
                velocity = speed * scale / 100.0F / 4.0F;
                velocity += velocity * (GameScene.getInstance().speedBoost / 100);
                break;
            case 3:
                switch (kind) {
                    case 3:
                        if (pausing && System.currentTimeMillis() - pauseStart >= pauseTime) {
                            pausing = false;
                            setState((byte) 1);
                        }
                        // falls through: also fires like kind 6
                    case 6:
                        // Kind 3 falls into this case even while paused, so it keeps firing until
                        // its pause ends.
                        if (System.currentTimeMillis() - startTime >= fireInterval) {
                            // muzzleFrame counts through frames 0 and 1 of muzzleFrames after each
                            // shot, then -1 hides the muzzle sprite.
                            muzzleFrame = 0;
                            // With hitChance 10 the player is hit with chance 11 in 1000 every
                            // fireInterval ms; kind 6 uses 201 in 1000 every 1000 ms.
                            if (GameUtils.randomInt(1000) <= hitChance) {
                                GameScene.getInstance().onPlayerHit();
                            }

                            startTime = System.currentTimeMillis();
                        } else if (muzzleFrame != -1) {
                            muzzleFrame++;
                            if (muzzleFrame > 1) {
                                muzzleFrame = -1;
                            }
                        }
                        break;
                    case 4:
                    case 5:
                    case 11:
                        // releases the queued units one by one, then fades out
                        if (System.currentTimeMillis() - lastShotTime >= 2000L) {
                            // unitKinds lists the kind of each unit to release; once all are out,
                            // the fade-out starts only if not already running.
                            if (unitIndex < unitKinds.length) {
                                GameScene.getInstance().addEnemy((byte) 0, unitKinds[unitIndex], this.worldX + 5,
                                        this.worldY + 20);
                                // Kind 4 releases 3 units, 6 s in all, and starts fading 2 s after
                                // the last one.
                                unitIndex++;
                                lastShotTime = System.currentTimeMillis();
                            } else if (cooldown == -1) {
                                cooldown = 255;
                            }
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // State 100 draws nothing, not even the health bar.
        if (state != 100) {
            SpriteRenderer.drawSpriteFrameAt(canvas, paint, this.image, frames[state - 1], frameIndex,
                    worldX - Stage.scrollX, worldY - Stage.scrollY, drawWidth, drawHeight, 20, cooldown);
            // muzzleFrames is drawn as a two-frame muzzle overlay, offset by muzzleX and muzzleY
            // from the tower base.
            if (state == 3 && muzzleFrames != null && muzzleFrame != -1) {
                SpriteRenderer.drawSpriteFrame(canvas, paint, this.image, muzzleFrames, muzzleFrame, this.muzzleX + this.worldX - Stage.scrollX,
                        this.muzzleY + this.worldY - Stage.scrollY, 20, cooldown);
            }
            // The explosion is drawn over the tower at the same scaled size.
            if (exploding) {
                SpriteRenderer.drawSpriteFrameAt(canvas, paint, this.image, explosionFrames, explodeFrame,
                        this.worldX - Stage.scrollX, this.worldY - Stage.scrollY, this.drawWidth, this.drawHeight, 20,
                        this.cooldown);
            }
            if (health != 0 && state != 2) {
                SpriteRenderer.setPaintColor(paint, Color.GREEN);
                // The bar is health as a share of hitWidth, so 120 of 240 at hitWidth 30 gives a
                // 15 px bar.
                int percent = (int) (health * hitWidth / maxHealth);
                SpriteRenderer.fillRect(paint, canvas, (drawWidth - percent) / 2 + (this.worldX - Stage.scrollX), this.worldY - Stage.scrollY - 10, percent, 2);
            }
        }
    }

    @Override
    public boolean hitTest(int rx, int ry, int rw, int rh, byte testKind) {
        // Adding the scroll turns the stored screen box back into world coordinates, worldX minus
        // the anchor offset.
        return GameUtils.rectsIntersect(x + Stage.scrollX, y + Stage.scrollY, drawWidth, drawHeight, rx, ry, rw, rh);
    }
}
