/*
 * Drives the start of the game through the shared test base. The first test checks that
 * MenuScreen2 stays in state 1 while the logo delay runs and reaches state 4 only after the delay
 * has passed. The second picks a character, map and difficulty, then checks the running scene and
 * what the save file gives back.
 */
package com.ixlenor.cf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixlenor.cf.core.GameStorage;
import com.ixlenor.cf.dialog.GameScene;
import com.ixlenor.cf.dialog.MenuScreen2;

import org.junit.Test;

public class MenuFlowTest extends GameTest {
	@Test
	public void startShowsLogoThenMainMenu() throws InterruptedException {
		assertEquals(1, MenuScreen2.getInstance().state);
		MenuScreen2.getInstance().setState((byte) 1); // the logo's delay starts now
		frames(3);
		assertEquals(1, MenuScreen2.getInstance().state);
		// The sleep must outlast the logo delay counted from the setState call above, and the
		// frames after it let the menu see that the time is up.
		Thread.sleep(2100);
		frames(3);
		assertEquals(4, MenuScreen2.getInstance().state);
	}

	@Test
	public void newGameGoesThroughCharacterMapAndDifficultyToLevelOne() {
		newGame(false, 1, 2);
		assertArrayEquals(new byte[] { 20 }, ids());
		assertTrue(current() instanceof GameScene);
		assertEquals(1, scene().playerData.level);
		assertEquals(10, scene().playerData.maxHealth);
		// saved at once: the chosen character, map and difficulty come back
		GameStorage.manChosen = true;
		// The statics are set away from the chosen values first, so the asserts below can only
		// pass if loadGame reads the values back from the file.
		GameStorage.stage = GameStorage.difficulty = 0;
		GameStorage.loadGame();
		assertEquals(false, GameStorage.manChosen);
		assertEquals(1, GameStorage.stage);
		assertEquals(2, GameStorage.difficulty);
	}
}
