/*
 * Holds the state that scene objects share and update, draw and hit-test through the four abstract
 * methods, with positions kept both in map pixels (worldX, worldY) and in screen pixels (x, y).
 */
package com.ixlenor.cf.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Base for scene objects. A cooldown of -1 means no countdown is running, and travelLeft -1 marks
 * it as unset.
 */
public abstract class Entity {
	public byte kind;
	byte muzzleFrame;
	int worldX;
	int worldY;
	byte state;
	byte frameIndex;
	public byte level;
	int x;
	int y;
	int hitChance;
	int stopDepth;
	Bitmap image;
	/**
	 * One row per state, indexed by state - 1; each frame is six shorts, and Enemy reads the
	 * offsets at 0 and 1 and the size at 2 and 3.
	 */
	short[][] frames;
	double health;
	double maxHealth;
	short[] muzzleFrames;
	boolean hurt;
	boolean pausing;
	int fireInterval;
	long startTime;
	long lastShotTime;
	long pauseStart;
	int cooldown;
	int drawWidth;
	int drawHeight;
	int hitWidth;
	float exactX;
	float speed;
	float driftStep;
	float exactY;
	float velocity;
	float drift;
	int pauseTime;
	short muzzleX;
	short muzzleY;
	int scale;
	float travelLeft;

	public Entity() {
		this.cooldown = -1;
		this.travelLeft = -1.0f;
	}

	public final void setImage(Bitmap image) {
		this.image = image;
	}

	public final void setFrames(short[][] frames) {
		this.frames = frames;
	}

	public abstract byte takeDamage(byte damageType, double amount);

	public abstract void draw(Canvas canvas, Paint paint);

	public abstract void update();

	public abstract boolean hitTest(int x, int y, int w, int h, byte type);

	public final byte getState() {
		return this.state;
	}

	public final int getSortY() {
		// Kind 2 sorts as if it stood 100 px lower.
		if (this.kind == 2) {
			return this.worldY + 100;
		}
		return this.worldY;
	}

	public final int getDrawHeight() {
		return this.drawHeight;
	}
}
