/*
 * Static helpers that draw bitmaps, sprite frames, text and filled rectangles on an Android
 * Canvas, placing each by a point plus anchor bit flags. Sprite-frame calls look up six values per
 * frame in a short array and pass them to drawBitmapTransformed. That method draws at once through
 * drawBitmapAlpha, or first rotates, translates or mirrors the canvas between save and restore.
 * alignRect turns an anchor point into the destination rectangle for every anchor other than
 * top-left. Several helpers change the passed Paint's style, colour or text alignment and leave it
 * changed.
 */
package com.ixlenor.cf.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ixlenor.cf.Activity.GameView;

/**
 * Drawing helpers. Anchor bits: 1 horizontal centre, 2 vertical centre, 4 left,
 * 8 right, 0x10 top, 0x20 bottom; 20 is top-left.
 */
public final class SpriteRenderer {

    private Rect cachedRect;
    private Rect spareRect;

    public SpriteRenderer() {
        this.spareRect = null;
        this.cachedRect = null;
    }

    /**
     * Measures with a fresh 16-pixel Paint, so the width ignores the caller's paint; the result is
     * truncated to int.
     */
    public static int measureText(String text) {
        Paint testPaint = new Paint();
        testPaint.setTextSize(16.0F);
        return (int) testPaint.measureText(text);
    }

    /**
     * The default is top-left, with the rect starting at x, y. Bottom is checked before vertical
     * centre and right before horizontal centre. Example: x 100, y 50, width 40, height 20, anchor
     * 3 gives left 80, top 40, right 120, bottom 60; odd sizes lose a pixel in the halving.
     */
    private static Rect alignRect(int x, int y, int width, int height, int anchor) {
        Rect rect = new Rect(x, y, x + width, y + height);
        if ((anchor & 0x20) != 0) {
            rect.top = y - height;
            rect.bottom = y;
        } else if ((anchor & 2) != 0) {
            rect.top = y - (height / 2);
            rect.bottom = (height / 2) + y;
        }

        if ((anchor & 8) != 0) {
            rect.left = x - width;
            rect.right = x;
        } else if ((anchor & 1) != 0) {
            rect.left = x - (width / 2);
            rect.right = (width / 2) + x;
        }
        return rect;
    }

    // each frame takes six values: offset x, offset y, width, height, source x, source y
    public static void drawSpriteFrame(Canvas g, Paint p, Bitmap bufferedImage,
                                       short[] pSprite, int frameIndex, int x, int y, int anchor, int alpha) {
        // Frame n starts at index n * 6. Offsets are subtracted, so offset x -10 draws from x +
        // 10. Source and destination sizes match, and transform 0 goes straight to
        // drawBitmapAlpha.
        drawBitmapTransformed(p, g, bufferedImage,
                x + (-pSprite[(frameIndex * 6) + 0]), // x minus frame offset
                y - pSprite[(frameIndex * 6) + 1], // y minus frame offset
                pSprite[(frameIndex * 6) + 4], // source x
                pSprite[(frameIndex * 6) + 5], // source y
                pSprite[(frameIndex * 6) + 2], // width
                pSprite[(frameIndex * 6) + 3], // height
                pSprite[(frameIndex * 6) + 2], // destination width
                pSprite[(frameIndex * 6) + 3], // destination height
                0, anchor, alpha);
    }

    public static void drawSpriteFrameAt(Canvas g, Paint p, Bitmap bufferedImage,
                                         short[] pSprite, int frameIndex, int x, int y,
                                         int dstWidth, int dstHeight, int anchor, int alpha) {
        // Same frame lookup as drawSpriteFrame, but the frame's source region is stretched to
        // dstWidth by dstHeight.
        drawBitmapTransformed(p, g, bufferedImage,
                x + (-pSprite[(frameIndex * 6) + 0]), // x minus frame offset
                y - pSprite[(frameIndex * 6) + 1],	// y minus frame offset
                pSprite[(frameIndex * 6) + 4],	// source x
                pSprite[(frameIndex * 6) + 5],	// source y
                pSprite[(frameIndex * 6) + 2],	// width
                pSprite[(frameIndex * 6) + 3],	// height
                dstWidth,
                dstHeight,
                0, anchor, alpha);
    }

    public static void setPaintColor(Paint p, int pColor) {
        // Only the low 24 bits are used, and Color.rgb is fully opaque, so any alpha in pColor or
        // already on the paint becomes 255.
        p.setColor(Color.rgb((pColor & 0xFF0000) >> 16, (pColor & 0x00FF00) >> 8, pColor & 0x0000FF));
    }

    /**
     * Leaves the paint in STROKE style whatever it was before.
     */
    public static void fillRect(Paint p, Canvas g, int x, int y, int width, int height) {
        p.setStyle(Paint.Style.FILL);
        g.drawRect(x, y, x + width, y + height, p);
        p.setStyle(Paint.Style.STROKE);
    }

    public static void drawBitmapAt(Paint p, Canvas g, Bitmap pImage, int x, int y, int anchor) {
        // 20 is 0x10 | 4, top-left, drawn at x, y directly; other anchors copy the whole bitmap
        // into alignRect's rectangle.
        if (anchor == 20) {
            // top-left anchor needs no alignment
            g.drawBitmap(pImage, x, y, p);
        } else {
            final int imageWidth = pImage.getWidth();
            final int imageHeight = pImage.getHeight();
            g.drawBitmap(pImage, new Rect(0, 0, imageWidth, imageHeight), alignRect(x, y, imageWidth, imageHeight, anchor), p);
        }
    }

    public static void drawBitmapAligned(Paint p, Canvas g, Bitmap pImage, int x, int y,
                                         int pixelX, int pixelY, int pixelWidth, int pixelHeight, int anchor) {
        drawBitmapAlpha(p, g, pImage, x, y, pixelX, pixelY, pixelWidth, pixelHeight, pixelWidth, pixelHeight, anchor, -1);
    }

    public static void drawBitmapAlpha(Paint p, Canvas g, Bitmap pImage, int x, int y,
                                       int pixelX, int pixelY, int pixelWidth, int pixelHeight, int dstWidth, int dstHeight, int anchor, int alpha) {
        // Any alpha other than -1 draws with a new paint holding only that alpha, so the caller's
        // paint is neither used nor changed.
        if (alpha != -1) {
            p = new Paint();
            p.setAlpha(alpha); // transparency
        }
        if (anchor == 20) {
            g.drawBitmap(pImage, new Rect(pixelX, pixelY, pixelWidth + pixelX, pixelHeight + pixelY),
                    new Rect(x, y, x + dstWidth, y + dstHeight), p);
        } else
            g.drawBitmap(pImage, new Rect(pixelX, pixelY, pixelWidth + pixelX, pixelHeight + pixelY),
                    alignRect(x, y, dstWidth, dstHeight, anchor), p);
    }

    public static void drawBitmapTransformed(Paint p, Canvas g, Bitmap pImage, int x, int y,
                                             int pixelX, int pixelY, int pixelWidth, int pixelHeight,
                                             int dstWidth, int dstHeight,
                                             int transform, int anchor, int alpha) {
        // Bits 1, 2, 4, 8 and 16 are tested in that order and only the first one set applies;
        // other nonzero values still save and restore the canvas but draw at x, y.
        if (transform == 0) {
            drawBitmapAlpha(p, g, pImage, x, y, pixelX, pixelY, pixelWidth, pixelHeight, dstWidth, dstHeight, anchor, alpha);
        } else {
            g.save(); // save current canvas state
            final boolean flipHori = (transform & (1 << 0)) != 0;
            final boolean flipVert = (transform & (1 << 1)) != 0;
            final boolean flipDiag = (transform & (1 << 2)) != 0;
            final boolean rotate90Clock = (transform & (1 << 3)) != 0;
            final boolean reverse = (transform & (1 << 4)) != 0;

            int drawX;
            int drawY;
            if (flipHori) {
                // Rotating 180 degrees and translating by (-480, -320) maps drawing point (480 -
                // x, 320 - y) to screen (x, y). Together with the mirror about that point, the
                // image ends upside down but not reversed left to right, so top and bottom anchors
                // move drawY by the height.
                g.rotate(180.0F);
                g.translate(-480.0F, -320.0F);
                drawX = 480 - x;
                drawY = 320 - y;
                g.scale(-1.0f, +1.0f, drawX, drawY);
                if ((anchor & 0x10) != 0) {
                    drawY -= pixelHeight;
                } else if ((anchor & 0x20) != 0) {
                    drawY += pixelHeight;
                }
            } else if (flipVert) {
                // Rotating 90 degrees and translating by (0, -480) maps drawing point (drawX,
                // drawY) to screen (480 - drawY, drawX). So drawY = 480 - x and drawX = y land on
                // (x, y), with the image turned a quarter turn clockwise, and anchors shift both
                // coordinates.
                g.rotate(90.0F);
                g.translate(0.0F, -480.0F);
                drawY = 480 - x;
                if ((anchor & 4) != 0) {
                    drawY -= pixelHeight;
                } else if ((anchor & 8) != 0) {
                    y += pixelWidth;
                } else if ((anchor & 1) != 0) {
                    y += pixelWidth / 2;
                    drawY -= pixelHeight / 2;
                }

                if ((anchor & 0x20) != 0) {
                    drawY += pixelHeight;
                    y -= pixelWidth;
                } else if ((anchor & 2) != 0) {
                    drawY += pixelHeight / 2;
                    y -= pixelWidth / 2;
                }
                drawX = y;
            } else if (flipDiag) {
                // The same 180-degree mapping without the mirror, so the image is upside down.
                // Left and right anchors shift drawX, and the top and bottom bits are swapped
                // before alignRect uses them: 20 becomes 36.
                g.rotate(180.0F);
                g.translate(-480.0F, -320.0F);
                drawX = 480 - x;
                drawY = 320 - y;
                if ((anchor & 4) != 0) {
                    drawX -= pixelWidth;
                } else if ((anchor & 8) != 0) {
                    drawX += pixelWidth;
                }
                // swap top and bottom anchors
                anchor = (anchor & 0x10) != 0 ? (anchor - 16) | 0x20
                        : (anchor & 0x20) != 0 ? (anchor - 32) | 0x10 : anchor;
            } else if (rotate90Clock) {
                // Rotating 270 degrees and translating by (-320, 0) maps drawing point (drawX,
                // drawY) to screen (drawY, 320 - drawX). So drawX = 320 - y and drawY = x land on
                // (x, y), with the image turned a quarter turn anticlockwise.
                g.rotate(270.0F);
                g.translate(-320.0F, 0.0F);
                drawX = 320 - y;
                if ((anchor & 8) != 0) {
                    drawY = x - pixelHeight;
                    drawX += pixelWidth;
                } else if ((anchor & 1) != 0) {
                    drawX += pixelWidth / 2;
                    drawY = x - (pixelHeight / 2);
                } else {
                    drawY = x;
                }

                if ((anchor & 0x10) != 0) {
                    drawX -= pixelWidth;
                } else if ((anchor & 0x20) != 0) {
                    drawY += pixelHeight;
                } else if ((anchor & 2) != 0) {
                    drawY += pixelHeight / 2;
                    drawX -= pixelWidth / 2;
                }
            } else if (reverse) {
                // Mirrors left to right about the anchor point itself, so no translation is
                // needed; left and right anchors shift x by the width.
                g.scale(-1.0f, +1.0f, x, y);
                if ((anchor & 4) != 0) {
                    x = x - pixelWidth;
                } else if ((anchor & 8) != 0) {
                    x = x + pixelWidth;
                }
                drawY = y;
                drawX = x;
            } else {
                drawY = y;
                drawX = x;
            }
            // drawBitmapAlpha aligns drawX and drawY in the transformed coordinates, and restore
            // then removes the rotate, translate and scale before later draws.
            drawBitmapAlpha(p, g, pImage, drawX, drawY, pixelX, pixelY, pixelWidth, pixelHeight, dstWidth, dstHeight, anchor, alpha);
            // restore the saved canvas state
            g.restore();
        }
    }

    public static void drawTextAligned(Paint p, Canvas g, String text, int x, int y, int anchor) {
        final int drawY;
        // drawText takes a baseline, so a top anchor moves it down by the text size and a
        // vertical-centre anchor by half of it: size 16 at y 100 gives 116 or 108.
        if ((anchor & 0x10) != 0) {
            drawY = (int) (y + p.getTextSize());
        } else if ((anchor & 2) != 0) {
            drawY = (int) (y + p.getTextSize() / 2.0F); // align vertical middle of the text
        } else {
            drawY = y;
        }

        // Top is tested first, so any anchor with 0x10 draws left-aligned even with 8 or 1 set.
        // With none of these bits, the paint keeps its previous alignment, and any alignment set
        // here stays after the call.
        if ((anchor & 0x10) != 0) {
            p.setTextAlign(Paint.Align.LEFT);
        } else if ((anchor & 8) != 0) {
            p.setTextAlign(Paint.Align.RIGHT);
        } else if ((anchor & 1) != 0) {
            p.setTextAlign(Paint.Align.CENTER);
        }

        g.drawText(text, x, drawY, p);
    }

    public static void fillRectWithAlpha(Paint p, Canvas g, int alpha, int rgb, int offsetX, int width) {
        // The colour is put back through setPaintColor, so the paint ends fully opaque even if it
        // had alpha before.
        final int savedPaintColor = p.getColor();
        p.setARGB(alpha, (rgb & 0xFF0000) >> 16, (rgb & 0x00FF00) >> 8, rgb & 0x0000FF);
        // Fills a band 320 pixels tall, moved left by the view's scrollOffset: offsetX 500 with
        // scrollOffset 200 starts at x 300.
        fillRect(p, g, offsetX - GameView.instance.scrollOffset, 0, width, 320);
        setPaintColor(p, savedPaintColor); // reset after op
    }
}
