package com.ixlenor.cf.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixlenor.cf.core.GameUtils;
import com.ixlenor.cf.core.SpriteRenderer;

public final class Billboard {
	public String name;
	private int offsetX;
	private int offsetY;
	private int srcY;
	private int srcX;
	private int width;
	private int height;
	private Bitmap image;
	private boolean visible;
	private boolean enabled;

	/**
	 * dd holds 6 values: source x, source y, width, height, offset x and offset y. Negative source
	 * x and y are made positive.
	 */
	public Billboard(String name, Bitmap src, short[] dd) {
		this.name = name;
		this.image = src;
		this.enabled = true;
		this.srcX = Math.abs(dd[0]);
		this.srcY = Math.abs(dd[1]);
		this.width = dd[2];
		this.height = dd[3];
		this.offsetX = dd[4];
		this.offsetY = dd[5];
	}

	public final void draw(Canvas canvas, Paint paint, int sy) {
		if (this.visible) {
			// sy shifts the source row, so one bitmap can supply different strips of the same
			// size.
			SpriteRenderer.drawBitmapAligned(paint, canvas, this.image,
					this.srcX + 0, this.srcY + sy, this.offsetX, this.offsetY, this.width,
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
		return GameUtils.pointInside(this.srcX, this.srcY, this.width,
				this.height, cx, cy);
	}

	public final void setEnabled(boolean e) {
		this.enabled = e;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}
}
