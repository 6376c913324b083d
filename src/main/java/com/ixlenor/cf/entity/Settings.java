package com.ixlenor.cf.entity;

import com.ixlenor.cf.core.GameStorage;

public final class Settings {
	public int score = 0;
	public short lives = 5;
	public short ammo = 5;
	public short timeLeft;
	public byte weaponType;
	public byte shieldType;
	public byte itemType;
	public int timeLimit = 3000;
	public byte difficulty;
	public short speedLevel;
	public byte startLevel = 0;
	public short bombs = 3;
	public short spawnX = 50;
	public short spawnY = 50;
	public double gravity = 5.0;
	public short maxHealth = 6;
	public short multiplier = 1;

	public Settings() {
		// A new game that is not resumable starts with 10 ammo and 10 lives instead of 5.
		if (!GameStorage.resumable) {
			ammo = (short) 10;
			lives = (short) 10;
		}
	}
}
