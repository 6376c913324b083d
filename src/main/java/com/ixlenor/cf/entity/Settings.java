package com.ixlenor.cf.entity;

import com.ixlenor.cf.core.GameStorage;

public final class Settings {
	public int coins = 0;
	public short yaoxLevel = 5;
	public short tierLevel = 5;
	public short percentLevel;
	public byte ppowerLevel;
	public byte areaLevel;
	public byte duijjLevel;
	public int xp = 3000;
	public byte pspeedLevel;
	public short speedLevel;
	public byte level = 0;
	public short x6Count = 3;
	public short spawnX = 50;
	public short clipSize = 50;
	public double powerLevel = 5.0;
	public short duijjCount = 6;
	public short multiplier = 1;

	public Settings() {
		// A new game with the woman starts with 10 maximum and current health instead of 5.
		if (!GameStorage.manChosen) {
			tierLevel = (short) 10;
			yaoxLevel = (short) 10;
		}
	}
}
