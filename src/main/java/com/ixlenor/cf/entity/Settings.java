package com.ixlenor.cf.entity;

import com.ixlenor.cf.core.GameStorage;

public final class Settings {
	public int coins = 0;
	public short health = 5;
	public short maxHealth = 5;
	public short armour;
	public byte cannonPowerLevel;
	public byte areaLevel;
	public byte airstrikesBought;
	public int xp = 3000;
	public byte cannonSpeedLevel;
	public short gunSpeedLevel;
	public byte rank = 0;
	public short shells = 3;
	public short bullets = 50;
	public short clipSize = 50;
	public double gunPower = 5.0;
	public short airstrikes = 6;
	public short level = 1;

	public Settings() {
		// A new game with the woman starts with 10 maximum and current health instead of 5.
		if (!GameStorage.manChosen) {
			maxHealth = (short) 10;
			health = (short) 10;
		}
	}
}
