/*
 * Holds a kind and an index, tied to the GameScene passed in.
 */
package com.ixlenor.cf.dialog;

final class Slot {
	/**
	 * 类型
	 */
	byte kind;
	/**
	 * 编号
	 */
	int index;
	private GameScene owner;

	Slot(GameScene owner) {
		this.owner = owner;
	}
}
