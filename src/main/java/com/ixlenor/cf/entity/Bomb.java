/*
 * Plays a one-shot effect sprite placed in world coordinates. The constructor shifts the spawn
 * point by an offset chosen by type and picks a reference depth. setFrames supplies the frame
 * table and fixes a scale based on depth. step advances the sprite once per tick and reports when
 * it is finished, and draw renders the current frame offset by the stage scroll. setFrames must
 * run before step or draw because both read frames. Type 5 also needs setTarget first, since it
 * rises toward floorY and spawns an explosion on the scene instead of playing through its frames.
 */
package com.ixlenor.cf.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixlenor.cf.Activity.R;
import com.ixlenor.cf.core.SpriteRenderer;
import com.ixlenor.cf.dialog.GameScene;
import com.ixlenor.cf.sound.SoundManager;

public final class Bomb {

    private int startX;
    private int posY;
    private byte type;
    private short[] frames;
    private int groundY;
    private byte frameIndex;
    private Bitmap bitmap;
    private int frameWidth;
    private int frameHeight;
    private int drawWidth;
    private int drawHeight;
    private int drawX;
    private int drawY;
    private int scalePercent;
    private int targetX;
    private int floorY;

    public Bomb(byte kind, int x, int y) {
        type = kind;
        startX = x;
        posY = y;
        // groundY is the depth at which the sprite is drawn at 100 percent; types 1, 3 and 7 use
        // 440 instead of 690.
        groundY = 690;

        // Types 5 and 8, and any other unlisted type, keep the spawn point unchanged.
        switch (type) {
            case 0:
                startX -= 29;
                posY -= 60;
                break;
            case 2:
                startX -= 46;
                posY -= 102;
                break;
            case 1:
                startX -= 6;
                posY -= 29;
                groundY = 440;
                break;
            case 4:
                startX -= 12;
                posY -= 23;
                break;
            case 6:
                startX -= 51;
                posY -= 102;
                break;
            case 3:
            case 7:
                startX -= 22;
                posY -= 44;
                groundY = 440;
                break;
            case 9:
                startX -= 5;
                posY -= 8;
                break;
        }
    }

    private void updateLayout() {
        // Each frame takes six shorts in frames, and entries 2 and 3 are its width and height.
        frameWidth = frames[frameIndex * 6 + 2];
        frameHeight = frames[frameIndex * 6 + 3];
        drawWidth = frameWidth * scalePercent / 100;
        drawHeight = frameHeight * scalePercent / 100;
        if (type == 7 || type == 6) {
            drawWidth *= 2;
            drawHeight *= 2;
        }
        // The scaled sprite is centred horizontally and bottom-aligned: a 40x60 frame at 50
        // percent becomes 20x30, drawn 10 px right of startX and 30 px below posY.
        drawX = startX + (frameWidth - drawWidth) / 2;
        drawY = posY + (frameHeight - drawHeight);
    }

    public void setTarget(int x, int y) {
        targetX = x;
        floorY = y;
    }

    public void setBitmap(Bitmap image) {
        bitmap = image;
    }

    public void draw(Canvas canvas, Paint paint) {
        SpriteRenderer.drawSpriteFrameAt(canvas, paint, bitmap, frames, frameIndex, drawX - Stage.scrollX, drawY - Stage.scrollY,
                drawWidth, drawHeight, 20, -1);
    }

    public void setFrames(short[] animation) {
        frames = animation;
        // Scale is posY as a percent of groundY, so posY 345 with groundY 690 gives 50. Type 4
        // above the scene ground line is scaled as if it sat on that line. The scale is not
        // recomputed in step, so a rising type 5 keeps its size.
        scalePercent = type != 4 || posY >= GameScene.getInstance().getGroundY() ? posY * 100 / groundY : GameScene.getInstance().getGroundY() * 100 / groundY;
        updateLayout();
    }

    public boolean step() {
        if (type == 5) {
            // rises until it reaches the target line, then bursts
            posY -= 15;
            // Only a target below 240 spawns an explosion, kind 2 below 440 and kind 3 between 241
            // and 440; a higher target ends silently.
            if (posY <= floorY) {
                posY = floorY;
                if (floorY > 440) {
                    SoundManager.getInstance().playEffect(R.drawable.bom);
                    GameScene.getInstance().addExplosion((byte) 2, startX, posY);
                } else if (floorY > 240) {
                    SoundManager.getInstance().playEffect(R.drawable.bom);
                    GameScene.getInstance().addExplosion((byte) 3, startX, posY);
                }
                return true;
            }
        } else {
            frameIndex++;
            // Returns true once frameIndex passes the last frame, which skips updateLayout so the
            // table is never read past its end.
            if (frameIndex >= frames.length / 6) {
                return true;
            }
        }

        updateLayout();
        return false;
    }
}
