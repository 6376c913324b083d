/*
 * Runs one flying enemy as a state machine that update drives once per tick. State 1 drifts
 * sideways while advancing down the screen, state 2 stands and fires at the player at random,
 * states 3 to 5 play a death animation and then fade out, state 60 is a slow straight descent used
 * by kind 2, and state 100 draws nothing. takeDamage moves a live plane into a death state and
 * pays rewards through GameScene. hitTest records where a hit landed so state 4 can push the plane
 * away from it, and draw renders the frame for the current state plus a health bar. frames is
 * indexed by state - 1, so it needs an entry for each of states 1 to 5.
 */
package com.ixlenor.cf.entity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.ixlenor.cf.core.GameUtils;
import com.ixlenor.cf.core.SpriteRenderer;
import com.ixlenor.cf.dialog.GameScene;

public final class Plane extends Entity {

    /**
     * worldX at the last recorded hit; the state 4 knock-back stops once the plane is twice the
     * absolute value of offsetX away from it.
     */
    private int hitX;
    private int offsetX;
    private int offsetY;
    /**
     * The depth that sets the scale: worldY, or a fixed 390 in state 5.
     */
    private int scaleDepth;
    private boolean landed;
    /**
     * A value of 1 fades in by raising cooldown, 2 fades out by lowering it, and 0 pins cooldown
     * at -1. cooldown is passed to the renderer as its alpha argument.
     */
    private byte fadeState;
    private long lastFireTime;

    public Plane(byte type, int baseX, int baseY) {
        kind = type;
        worldX = baseX;
        worldY = baseY;
        exactX = worldX;
        exactY = worldY;

        // The direction is random, but a plane near either map edge is forced toward the middle.
        // With mapWidth 1600 and screenWidth 800, centerBand is 800, so x below 500 turns right
        // and x above 1100 turns left.
        boolean turnLeft = GameUtils.randomInt(2) == 0;
        int centerBand = Stage.mapWidth - GameUtils.screenWidth;
        if (worldX < GameUtils.screenWidth / 2 + centerBand / 8) {
            turnLeft = false;
        } else if (worldX > Stage.mapWidth - GameUtils.screenWidth / 2 - centerBand / 8) {
            turnLeft = true;
        }

        // Drift magnitude is randomInt(50) / 100, scaled each tick by the current scale into
        // driftStep.
        drift = (turnLeft ? -1 : 1) * (GameUtils.randomInt(50) / 100.0F);
        lastFireTime = System.currentTimeMillis();
        fadeState = 1;
        switch (kind) {
            case 1:
                state = 1;
                speed = 1.0F;
                travelLeft = randomInterval();
                maxHealth = 50.0D;
                health = 50.0D;
                fireInterval = 1000;
                hitChance = 10;
                break;
            case 0:
                state = 1;
                speed = 0.8F;
                fireInterval = 200;
                hitChance = 1;
                break;
            case 2:
                // Kind 2 starts above the top edge in the descent state, with a fixed scale of 56
                // until it lands.
                state = 60;
                scale = 56;
                worldY = -60;
                drawWidth = scale * 28 / 100;
                drawHeight = scale * 54 / 100;
                health = 5.0D;
                speed = 0.8F;
                fireInterval = 200;
                hitChance = 1;
                break;
        }
    }

    /**
     * Distance left before the next firing pause, counted down by velocity in state 1.
     */
    private static float randomInterval() {
        return GameUtils.randomInt(30) + 40;
    }

    private void setState(byte s) {
        frameIndex = 0;
        state = s;
    }

    @Override
    public byte takeDamage(byte source, double value) {
        // Only states 1, 2 and 60 can be hit. Any other state returns 0 and leaves health alone,
        // while an accepted hit returns 1.
        if (state != 2 && state != 1 && state != 60) {
            return 0;
        }
        // Sources 2 and 3 kill outright, whatever the remaining health.
        if (source == 2 || source == 3) {
            health = 0.0D;
        } else {
            health -= value;
        }
        if (health <= 0.0D) {
            health = 0.0D;
            if (state == 60) {
                worldX -= 12;
                setState((byte) 5);
                GameScene.getInstance().paratroopersShot++;
                GameScene.getInstance().addCoins(GameScene.rewardOf(kind));
                // Dropping a pickup needs randomInt(100) to be at most 15. The second roll maps 0
                // to 2 to kind 1, 3 to 5 to kind 3, 6 to 8 to kind 4 and anything higher to kind
                // 2.
                if (GameUtils.randomInt(100) <= 15) {
                    int rollKind = GameUtils.randomInt(10);
                    byte entityKind;
                    if (rollKind < 3) {
                        entityKind = 1;
                    } else if (rollKind < 6) {
                        entityKind = 3;
                    } else if (rollKind < 9) {
                        entityKind = 4;
                    } else {
                        entityKind = 2;
                    }
                    GameScene.getInstance().addPickup(entityKind, worldX, worldY);
                }
            } else {
                if (kind == 1) {
                    GameScene.getInstance().eliteKills++;
                }
                // Sources 0 and 4 lead to death state 3, shifted up and left. Other sources lead
                // to state 4 with the knock-back, and source 6 pays no coins there.
                if (source == 0 || source == 4) {
                    setState((byte) 3);
                    worldX -= 15;
                    worldY -= 10;
                    GameScene.getInstance().addCoins(GameScene.rewardOf(kind));
                } else {
                    setState((byte) 4);
                    landed = true;
                    if (source != 6) {
                        GameScene.getInstance().addCoins(GameScene.rewardOf(kind));
                    }
                }
            }
        }

        return 1;
    }

    @Override
    public void update() {
        // Fade-in raises cooldown by 40 per tick, then parks it at -1. Fade-out lowers it to 0 and
        // then retires the plane to state 100.
        if (fadeState == 1) {
            cooldown += 40;
            if (cooldown >= 255) {
                cooldown = -1;
                fadeState = 0;
            }
        } else if (fadeState == 2) {
            cooldown -= 40;
            if (cooldown <= 0) {
                cooldown = 0;
                setState((byte) 100);
            }
        } else {
            cooldown = -1;
        }

        switch (state) {
            case 1:
                exactX += driftStep;
                worldX = (int) exactX;
                exactY += velocity;
                worldY = (int) exactY;
                // At the bottom line the plane is clamped to 640 and turned away from either edge.
                // Inside the central band it starts firing, and kinds other than 1 also drop 30
                // px. Entering state 2 this way leaves pausing unset, so the plane stays in state
                // 2.
                if (worldY >= 640) {
                    worldY = 640;
                    if (worldX > Stage.mapWidth - GameUtils.screenWidth / 2) {
                        drift = -Math.abs(drift);
                    } else if (worldX < GameUtils.screenWidth / 2) {
                        drift = Math.abs(drift);
                    }

                    if (worldX > 20 + GameUtils.screenWidth / 2 && worldX < Stage.mapWidth - GameUtils.screenWidth / 2 - 40) {
                        setState((byte) 2);
                        if (kind != 1) {
                            worldY += 30;
                        }
                    }
                } else if (worldX > Stage.mapWidth - 100 || worldY >= 500 && worldX > Stage.mapWidth - GameUtils.screenWidth / 2) {
                    drift = -Math.abs(drift);
                } else if (worldX < 80 || worldY >= 500 && worldX < GameUtils.screenWidth / 2) {
                    drift = Math.abs(drift);
                }

                // A plane whose travel runs out pauses in state 2 for randomInt(2000) + 2000 ms,
                // then resumes with a fresh interval.
                if (travelLeft != -1.0F) {
                    travelLeft -= velocity;
                    if (travelLeft <= 0.0F) {
                        travelLeft = randomInterval();
                        setState((byte) 2);
                        pauseStart = System.currentTimeMillis();
                        pauseTime = GameUtils.randomInt(2000) + 2000;
                        pausing = true;
                    }
                }
                break;
            case 2:
                // Each time fireInterval has passed, a roll of randomInt(1000) at or below
                // hitChance hits the player.
                if (System.currentTimeMillis() - lastFireTime >= fireInterval) {
                    if (GameUtils.randomInt(1000) <= hitChance) {
                        GameScene.getInstance().onPlayerHit();
                    }
                    lastFireTime = System.currentTimeMillis();
                }
                if (pausing && System.currentTimeMillis() - pauseStart >= pauseTime) {
                    pausing = false;
                    setState((byte) 1);
                }
                break;
            case 4:
                // thrown away from the point where it was hit
                if (landed && Math.abs(hitX - worldX) < Math.abs(offsetX) * 2) {
                    // Each tick moves the plane half the offset between the hit box centre and its
                    // own centre. With offsetX 20 it moves 10 px a tick and stops after 4 ticks,
                    // 40 px from hitX.
                    worldX += offsetX / 2;
                    worldY += offsetY / 2;
                }
                break;
            case 60:
                // The plane descends 1 px per tick until 410, then seeds exactY so that state 1
                // movement continues from there.
                worldY += 1;
                if (worldY >= 410) {
                    exactY = worldY;
                    setState((byte) 1);
                }
                break;
        }

        if (state != 60 && state != 100) {
            frameIndex++;
            // Death states hold their last frame and start the fade-out once, without restarting
            // it. Living states loop their animation.
            if (frameIndex >= frames[state - 1].length / 6) {
                if (state == 5 || state == 4 || state == 3) {
                    // The death frame index is cast back to byte because it is computed as an int.
                    frameIndex = (byte) (frames[state - 1].length / 6 - 1);
                    if (fadeState != 2) {
                        fadeState = 2;
                        cooldown = 255;
                    }
                } else {
                    frameIndex = 0;
                }
            }

            scaleDepth = worldY;
            if (state == 5) {
                scaleDepth = 390;
            }

            // Entries 0 and 1 of each six-short frame are the anchor offset, subtracted to give
            // the box that hitTest uses.
            x = worldX - frames[state - 1][frameIndex * 6];
            y = worldY - frames[state - 1][frameIndex * 6 + 1];
            // Scale is depth as a percent of 640, so worldY 320 gives 50 and state 5 always gives
            // 60. Size, health bar width and both speeds follow from it.
            scale = scaleDepth * 100 / 640;
            drawWidth = frames[state - 1][frameIndex * 6 + 2] * scale / 100;
            drawHeight = frames[state - 1][frameIndex * 6 + 3] * scale / 100;
            // hitWidth is a quarter of the scale and serves as the full length of the health bar.
            hitWidth = scale * 25 / 100;
            velocity = speed * scale / 100.0F;
            velocity += velocity * (GameScene.getInstance().speedBoost / 100);
            driftStep = drift * scale / 100.0F;
        } else {
            x = worldX;
            y = worldY;
            if (state == 60) {
                x += 3;
            }
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The descent draws two fixed regions of the image, a scaled 62x92 piece centred above the
        // 28x54 body.
        if (state == 60) {
            SpriteRenderer.drawBitmapAlpha(paint, canvas, image, worldX + ((this.drawWidth - this.scale * 62 / 100) / 2) -
                            Stage.scrollX, worldY + 5 - this.scale * 92 / 100 - Stage.scrollY, 0, 0,
                    62, 92, this.scale * 62 / 100, this.scale * 92 / 100, 20,
                    cooldown);
            SpriteRenderer.drawBitmapAlpha(paint, canvas, image, worldX - Stage.scrollX, worldY - Stage.scrollY, 466, 61, 28, 54,
                    this.drawWidth, this.drawHeight, 20, cooldown);
            return;
        }

        if (state == 100) {
            return;
        }

        SpriteRenderer.drawSpriteFrameAt(canvas, paint, image, frames[state - 1], frameIndex, worldX - Stage.scrollX,
                worldY - Stage.scrollY, drawWidth, drawHeight, 20, cooldown);
        // No bar is drawn for a dead plane, for a plane without maxHealth, or in death state 3.
        if (health == 0 || maxHealth <= 0 || state == 3) {
            return;
        }

        SpriteRenderer.setPaintColor(paint, Color.GREEN);
        // Bar length is health as a share of hitWidth. With health 25 of 50 and hitWidth 14 it is
        // 7 px, centred over the sprite 10 px above it.
        int percent = (int) (health * hitWidth / maxHealth);
        SpriteRenderer.fillRect(paint, canvas, (drawWidth - percent) / 2 + (this.worldX - Stage.scrollX), this.worldY - Stage.scrollY - 10, percent, 2);
    }

    public void setHealth(short health2) {
        health = health2;
    }

    @Override
    public boolean hitTest(int rx, int ry, int rw, int rh, byte testKind) {
        // A descending kind 2 can be hit only by tests with testKind 0.
        if (kind == 2 && state == 60 && testKind != 0) {
            return false;
        }

        boolean intersects = GameUtils.rectsIntersect(x, y, drawWidth, drawHeight, rx, ry, rw, rh);
        if (intersects && testKind != 0) {
            // Stores the offset from the hit box centre to the plane centre, which state 4 uses to
            // push the plane away from the hit.
            offsetX = (x + drawWidth / 2) - (rw / 2 + rx);
            offsetY = (y + drawHeight / 2) - (rh / 2 + ry);
            hitX = worldX;
        }
        return intersects;
    }
}
