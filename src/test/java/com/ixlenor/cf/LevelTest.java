/*
 * Plays level one through the screens the way the game loop does, with GameTest's touch and frame
 * helpers, and checks the gun and its reload, the cannon and the airstrike, landing paratroopers
 * and aircraft drops, pickups, player hits, the level's end and game over. JUnit runs GameTest's
 * setup before playLevelOne, so each test starts on a fresh new game (man, map 0, easy) and reads
 * its numbers from the Settings that GameScene holds. Tests that swap the game's Random through
 * setRandom affect every later roll of GameUtils.
 */
package com.ixlenor.cf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.SoundPool;

import com.ixlenor.cf.Activity.R;
import com.ixlenor.cf.core.GameStorage;
import com.ixlenor.cf.core.GameUtils;
import com.ixlenor.cf.dialog.DialogUI;
import com.ixlenor.cf.dialog.GameScene;
import com.ixlenor.cf.dialog.MenuScreen2;
import com.ixlenor.cf.entity.Enemy;
import com.ixlenor.cf.entity.Entity;
import com.ixlenor.cf.entity.Settings;
import com.ixlenor.cf.entity.Stage;
import com.ixlenor.cf.sound.SoundManager;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Random;

public class LevelTest extends GameTest {
	private Settings player;

	@Before
	public void playLevelOne() {
		newGame(true, 0, 0);
		player = scene().playerData;
	}

	/** a soldier at world (x, y), updated once so that it has its size */
	private static Entity soldier(int x, int y) {
		Entity e = scene().addEnemy((byte) 0, (byte) 0, x, y);
		frames(1);
		return e;
	}

	/** a field that every entity has, which the game keeps to itself */
	private static Field entityField(String name) throws Exception {
		Field f = Entity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** the game's dice */
	private static void setRandom(Random random) throws Exception {
		Field f = GameUtils.class.getDeclaredField("random");
		f.setAccessible(true);
		f.set(null, random);
	}

	/** touch down on the screen point that shows world (x, y) */
	private static void shootAt(int x, int y) {
		// Subtracts the scroll that GameScene.fire adds back, so the shot lands on the given world
		// point whatever the map's scroll is.
		down(x - Stage.scrollX, y - Stage.scrollY);
	}

	@Test
	public void gunDamagesKillsAndPaysThenTheClipReloads() throws Exception {
		// getGunInterval gives 500 - 40 * 10 = 100 ms, so each 110 ms sleep below lets the next
		// shot pass the interval check.
		player.gunSpeedLevel = 10; // 100 ms between shots
		Entity e = soldier(480, 300);
		int coins = player.coins;
		AudioManager audio = (AudioManager) field(SoundManager.getInstance(), "audioManager");
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		shootAt(489, 314);
		assertEquals(1, e.getState());
		// The clip started full at 50, so one shot leaves 49.
		assertEquals(49, player.bullets);
		SoundPool effects = (SoundPool) field(SoundManager.getInstance(), "effectPool");
		// the shot sounds at the stream's share of its maximum
		assertEquals(3f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
				shadowOf(effects).getResourcePlaybacks(R.drawable.peng).get(0).leftVolume, 0.001f);
		Thread.sleep(110);
		shootAt(489, 314);
		assertEquals(3, e.getState());
		// The soldier is kind 0, which pays 10.
		assertEquals(coins + GameScene.rewardOf((byte) 0), player.coins);
		assertEquals(1, scene().killCount);

		player.bullets = 1;
		Thread.sleep(110);
		// The last bullet empties the clip and sets reload to 50 updates.
		shootAt(100, 100);
		assertEquals(0, player.bullets);
		Thread.sleep(110);
		// This shot passes the interval check but hits the reload, so it only clicks and spends
		// nothing.
		shootAt(100, 100); // clicks while reloading
		assertEquals(0, player.bullets);
		// Fifty updates count reload down to 0, which refills the clip.
		frames(50);
		assertEquals(player.clipSize, player.bullets);
	}

	@Test
	public void cannonShellBurstsAndHitsAndTheAirstrikeClearsTheField() throws Exception {
		Entity near = soldier(480, 520);
		Entity far = soldier(700, 400);
		// The point lies inside the cannon button's box (424..480, 264..320).
		tap(450, 290); // arms the cannon
		shootAt(510, 530); // right of the soldier's centre
		// The cannon fired, so shells went from 3 to 2.
		assertEquals(2, player.shells);
		// The shell rises and then bursts; the burst's 100 by 100 box around (510, 530) covers the
		// near soldier but not the far one at x 700.
		frames(30);
		assertNotEquals(1, near.getState());
		assertTrue("thrown away from the burst", (int) entityField("worldX").get(near) < 480);
		assertEquals(1, far.getState());

		int kills = scene().killCount;
		// The airstrike button's box is 364..420, 264..320; the strike takes airstrikes from 6 to
		// 5.
		tap(390, 290);
		assertEquals(5, player.airstrikes);
		assertNotEquals(1, far.getState());
		// Only the far soldier was still alive, so the kill count rises by one.
		assertEquals(kills + 1, scene().killCount);
	}

	@Test
	public void paratroopersWalkOnFromWhereTheyLandAndAircraftReleaseTheirDrop() throws Exception {
		Entity para = scene().addEnemy((byte) 0, (byte) 2, 480, 0);
		Field y = entityField("worldY");
		y.set(para, 400); // nearly down
		frames(12);
		assertEquals(1, para.getState());
		assertTrue((int) y.get(para) >= 410);

		// one drop column: the rolls are the offset, one column in three, then where it lies
		ArrayDeque<Integer> rolls = new ArrayDeque<>(Arrays.asList(0, 0, 200));
		setRandom(new Random() {
			@Override
			public int nextInt() {
				return rolls.isEmpty() ? super.nextInt() : rolls.poll();
			}
		});
		Enemy aircraft = (Enemy) scene().addEnemy((byte) 2, (byte) 11, 0, 250);
		aircraft.spawn((byte) 1); // from the left
		assertEquals(2, ((int[]) field(aircraft, "targets")).length);
		frames(300);
		assertEquals("released", 0, ((int[]) field(aircraft, "targets"))[1]);
	}

	@Test
	public void pickupsFlyToTheHudAndGrantTheirItem() {
		player.health = 3;
		scene().addPickup((byte) 3, 500, 400);
		scene().addPickup((byte) 1, 500, 400);
		// Twenty updates are not enough for the pickups to reach their counters, so health stays
		// at 3.
		frames(20);
		assertEquals(3, player.health);
		frames(20);
		assertEquals(4, player.health);
		assertEquals(4, player.shells);
	}

	@Test
	public void soldiersAtTheFrontHitThePlayerUntilGameOver() throws Exception {
		setRandom(new Random() {
			@Override
			public int nextInt() {
				return 0; // every roll hits
			}
		});
		try {
			player.health = 2;
			soldier(480, 630);
			frames(20);
			Thread.sleep(210);
			frames(1);
			assertEquals(1, player.health);
			Thread.sleep(210);
			frames(1);
			assertEquals(0, player.health);
			assertArrayEquals(new byte[] { 20, 40 }, ids());
		} finally {
			// Restores ordinary dice, since GameUtils keeps the Random for later tests.
			setRandom(new Random());
		}
	}

	@Test
	public void lastCountedEnemyGoneOpensLevelUpWhoseContinueStartsTheNextLevel() throws Exception {
		Stage stage = (Stage) field(scene(), "stage");
		stage.soldierCount = 1;
		// Ninety updates give the spawn wait time to run out, so the single queued soldier comes
		// on the field.
		frames(90);
		assertEquals(0, stage.soldierCount);
		tap(390, 290); // the airstrike
		// Once the field is empty and nothing is queued, GameScene pushes screen 40 over itself
		// (20).
		frames(40);
		assertArrayEquals(new byte[] { 20, 40 }, ids());

		tap(320, 200); // weapon: the shop over the dialog
		assertArrayEquals(new byte[] { 20, 40, 90 }, ids());
		current().onBack();
		assertArrayEquals(new byte[] { 20, 40 }, ids());

		tap(150, 200); // continue
		assertArrayEquals(new byte[] { 20 }, ids());
		assertEquals(2, player.level);
		assertEquals(24, stage.soldierCount); // level 2 on easy
		// The level-up saved the role, so loading it again replaces this in-memory 9 with the
		// saved level 2.
		player.level = 9;
		GameStorage.loadRole();
		assertEquals(2, player.level);
	}

	@Test
	public void gameOverShowsResultsWhoseBonusesCountIntoCoins() {
		player.health = 1;
		scene().paratroopersShot = 2;
		scene().aircraftKills = 1;
		int coins = player.coins;
		scene().onPlayerHit();
		assertTrue(current() instanceof DialogUI);
		frames(30);
		assertEquals(coins, player.coins);
		tap(240, 160); // the results
		frames(90);
		// The bonus is 2 paratroopers at 30 plus 1 aircraft at 200, 260 in all.
		assertEquals(coins + 2 * 30 + 200, player.coins);

		tap(400, 270); // ok
		assertArrayEquals(new byte[] { 10 }, ids());
		assertEquals(4, MenuScreen2.getInstance().state);
		GameStorage.loadHighScores();
		assertEquals(coins + 260, GameStorage.highScores[1]);
	}

	@Test
	public void retryReplaysTheLevelWithFullHealth() {
		player.health = 1;
		scene().paratroopersShot = 2;
		scene().onPlayerHit();
		tap(240, 160);
		// Retry calls restartGame, which restores health and clears the kill tallies but keeps
		// level 1.
		tap(70, 270); // retry
		assertArrayEquals(new byte[] { 20 }, ids());
		assertEquals(player.maxHealth, player.health);
		assertEquals(0, scene().paratroopersShot);
		assertEquals(1, player.level);
	}
}
