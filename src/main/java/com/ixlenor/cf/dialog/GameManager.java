/*
 * Keeps a stack of screens in a Vector, with a parallel byte array of their ids, and exposes the
 * top one as current through a static singleton that the constructor sets. add pauses the current
 * screen, ignores an id that is already present, builds the screen for the id and inserts it where
 * ascending id order places it. It then makes the last element current and resumes it. remove
 * drops a given id, and removeTop pops the last entry. Either way the removed screen is released
 * and the new last one is resumed.
 */
package com.ixlenor.cf.dialog;

import java.util.Vector;

public final class GameManager {
	private static GameManager instance;
	public Screen current;
	public Vector actors;
	/**
	 * Kept in ascending order by add, with the same index as the matching screen in actors.
	 */
	public byte[] actorIds;

	public GameManager() {
		actors = null;
		actorIds = null;
		instance = this;
	}

	public static GameManager getInstance() {
		return instance;
	}

	public final void remove(byte byte0) {
		// Only marks whether the id was found; the value 0 has no other meaning.
		int initial = -1;
		for (int i = 0; i < actorIds.length; i++) {
			if (byte0 == actorIds[i]) {
				initial = 0;
			}
		}
		if (initial != -1) {
			if (actorIds.length != 1) {
				byte[] initialActor = actorIds;
				actorIds = new byte[initialActor.length - 1];
				byte initialCounter = -1;
				byte actorCounter = -1;
				for (byte i = 0; i < initialActor.length; i = (byte) (i + 1)) {
					if (byte0 != initialActor[i]) {
						actorIds[++initialCounter] = initialActor[i];
					} else {
						actorCounter = i;
					}
				}
				if (actorCounter != -1) {
					((Screen) actors
							.elementAt(actorCounter)).release();
					actors.remove(actorCounter);
					// The new current screen is the last one, which holds the highest id.
					current = (Screen) actors.elementAt(actors.size() - 1);
					current.onResume();
				}
			} else {
				((Screen) actors.elementAt(actors.size() - 1)).release();
				actors.remove(actors.size() - 1);
				current = null;
				actors = null;
				actorIds = null;

			}
		}
	}

	public final void add(byte byte0, byte byte1) {
		if (actorIds != null) {
			current.onPause();
			for (byte i = 0; i < actorIds.length; i++) {
				if (actorIds[i] == byte0) {
					return;
				}
			}
		}
		Object object = null;
		switch (byte0) {
		default:
			break;

		case 10:
			object = new MenuScreen2(byte1);
			break;
		case 20:
			object = new GameScene();
			break;
		case 30:
		case 90:
			object = new MenuScreen(byte1);
			break;
		case 40:
		case 100:
			object = new DialogUI(byte1);
			break;
		case 80:
			object = new LoadingUI();
			break;
		}
		if (actors == null) {
			actors = new Vector(1, 1);
		}
		if (actorIds != null) {
			byte[] initialActor = actorIds;
			actorIds = new byte[initialActor.length + 1];
			System.arraycopy(initialActor, 0, actorIds, 0, initialActor.length);
			actorIds[initialActor.length] = byte0;
			// re-sort the ids and find where the new one ended up
			byte actorCounter = 0;
			// Example: ids {10, 30} plus a new 20 give {10, 30, 20}, which sorts to {10, 20, 30}.
			// actorCounter becomes 1, so the screen goes in at index 1, while current becomes the
			// id 30 screen at the end.
			for (byte i = 0; i < actorIds.length; i = (byte) (i + 1)) {
				byte hack = actorIds[i];
				for (byte j = (byte) (i + 1); j < actorIds.length; j = (byte) (j + 1)) {
					if (actorIds[i] > actorIds[j]) {
						actorIds[i] = actorIds[j];
						actorIds[j] = hack;
					}
				}
				if (actorIds[i] == byte0) {
					actorCounter = i;
				}
			}
			actors.add(actorCounter, object);
		} else {
			actorIds = new byte[1];
			actorIds[0] = byte0;
			actors.add(object);
		}
		current = (Screen) actors.elementAt(actors.size() - 1);
		current.onResume();
	}

	/**
	 * Needs at least two screens, because the new last element is read after the removal.
	 */
	public final void removeTop() {
		byte[] initialActor = actorIds;
		actorIds = new byte[initialActor.length - 1];
		System.arraycopy(initialActor, 0, actorIds, 0, initialActor.length - 1);
		((Screen) actors.elementAt(actors.size() - 1)).release();
		actors.remove(actors.size() - 1);
		current = (Screen) actors.elementAt(actors.size() - 1);
		current.onResume();
	}
}
