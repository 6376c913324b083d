package com.ixlenor.cf.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixlenor.cf.core.GameUtils;
import com.ixlenor.cf.core.SpriteRenderer;

public final class Billboard {
	public String name;
	private int srcX;
	private int srcY;
	private int y;
	private int x;
	private int width;
	private int height;
	private Bitmap image;
	private boolean visible;
	private boolean enabled;

	/**
	 * dd holds 6 values: x, y, width, height, source x and source y. Negative x and y are made
	 * positive.
	 */
	public Billboard(String name, Bitmap src, short[] dd) {
		this.name = name;
		this.image = src;
		this.enabled = true;
		this.x = Math.abs(dd[0]);
		this.y = Math.abs(dd[1]);
		this.width = dd[2];
		this.height = dd[3];
		this.srcX = dd[4];
		this.srcY = dd[5];
	}

	public final void draw(Canvas canvas, Paint paint, int sy) {
		if (this.visible) {
			// sy shifts the drawn row, so the buttons of a scrolled page move with it.
			SpriteRenderer.drawBitmapAligned(paint, canvas, this.image,
					this.x, this.y + sy, this.srcX, this.srcY, this.width,
					this.height, 20);
		}
	}
	
	public final void setVisible(boolean v) {
		this.visible = v;
	}

	public final boolean isVisible() {
		return this.visible;
	}

	public final boolean contains(int cx, int cy) {
		return GameUtils.pointInside(this.x, this.y, this.width,
				this.height, cx, cy);
	}

	public final void setEnabled(boolean e) {
		this.enabled = e;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}
}
