/*
 * Checks the rules the game rests on, mostly below the UI. It covers the GameManager stack's order
 * and hand-over, round trips of the role and game files, text wrapping, edges in rectangle
 * overlap, stage counts per level and difficulty, the promotion countdown over 28 levels, and shop
 * prices reached by taps. loadRole fills the GameScene made just before it, as the asserts on s
 * show.
 */
package com.ixlenor.cf;

import static org.junit.Assert.*;

import com.ixlenor.cf.core.GameStorage;
import com.ixlenor.cf.core.GameUtils;
import com.ixlenor.cf.core.SpriteRenderer;
import com.ixlenor.cf.dialog.DialogUI;
import com.ixlenor.cf.dialog.GameManager;
import com.ixlenor.cf.dialog.GameScene;
import com.ixlenor.cf.dialog.MenuScreen;
import com.ixlenor.cf.dialog.Screen;
import com.ixlenor.cf.entity.Settings;
import com.ixlenor.cf.entity.Stage;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/** The rules the game rests on: screen stack, save files, text wrap, stage counts, shop prices. */
public class RulesTest extends GameTest {
	@Test
	public void stackKeepsIdsSortedAndResumesTheNewTop() {
		GameManager m = new GameManager();
		// A fresh manager is used, so none of the game's screens take part in this test.
		m.add((byte) 100, (byte) 2);
		Screen top = m.current;
		m.add((byte) 30, (byte) 1);
		m.add((byte) 90, (byte) 1);
		m.add((byte) 40, (byte) 20);
		assertArrayEquals(new byte[] { 30, 40, 90, 100 }, m.actorIds);
		// An id lower than the top is inserted below it in sorted order, and current stays on the
		// old top.
		assertSame("a lower id goes under the top", top, m.current);
		Class<?>[] kinds = { MenuScreen.class, DialogUI.class, MenuScreen.class, DialogUI.class };
		for (int i = 0; i < 4; i++) {
			assertSame("actors parallel to actorIds", kinds[i], m.actors.get(i).getClass());
		}
		// stand-ins that log what the manager calls on them
		List<String> log = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			String id = "" + m.actorIds[i];
			// Each proxy logs its calls as "id method", so the order of release and onResume can
			// be checked.
			m.actors.set(i, Proxy.newProxyInstance(Screen.class.getClassLoader(), new Class<?>[] { Screen.class },
					(p, method, a) -> log.add(id + " " + method.getName())));
		}
		// current must point at a proxy, or the hand-over below would call the real top screen.
		m.current = (Screen) m.actors.lastElement();
		// Adding an id that is already present changes nothing, and the stack keeps its 4 entries.
		m.add((byte) 30, (byte) 1);
		assertArrayEquals(new byte[] { 30, 40, 90, 100 }, m.actorIds);
		assertEquals(4, m.actors.size());
		log.clear();
		// Removing an id below the top releases it and resumes the top again.
		m.remove((byte) 90);
		assertArrayEquals(new byte[] { 30, 40, 100 }, m.actorIds);
		assertEquals(Arrays.asList("90 release", "100 onResume"), log);
		log.clear();
		m.removeTop();
		assertArrayEquals(new byte[] { 30, 40 }, m.actorIds);
		assertEquals(Arrays.asList("100 release", "40 onResume"), log);
		assertSame(m.actors.get(1), m.current);
		// An id that is not on the stack is ignored.
		m.remove((byte) 77);
		assertEquals(2, m.actors.size());
		log.clear();
		m.remove((byte) 40);
		m.remove((byte) 30);
		// When the last screen is removed, the manager sets current, actors and actorIds to null.
		assertEquals(Arrays.asList("40 release", "30 onResume", "30 release"), log);
		assertNull(m.current);
		assertNull(m.actors);
		assertNull(m.actorIds);
	}

	@Test
	public void roleAndGameFilesRoundTrip() throws Exception {
		GameScene s = new GameScene();
		Settings p = new Settings();
		// a distinct value for every field, out of the range of any narrower type
		int n = 0;
		for (Field f : Settings.class.getDeclaredFields()) {
			n++;
			Class<?> t = f.getType();
			// Int fields get values above the short range, and short fields values above the byte
			// range, so a field written with a narrower type would come back changed. Fields of
			// any other type get the boxed double n + 0.25.
			f.set(p, t == int.class ? 100000 + n : t == short.class ? (Object) (short) (300 + n)
					: t == byte.class ? (Object) (byte) (10 + n) : (Object) (n + 0.25));
		}
		// The kill counts live on the scene, yet they are saved with the role; they are zeroed
		// before the load to prove it restores them.
		s.paratroopersShot = 70001;
		s.eliteKills = 70002;
		s.dropKills = 70003;
		s.aircraftKills = 70004;
		s.vehicleKills = 70005;
		GameStorage.saveRole(p);
		s.paratroopersShot = s.eliteKills = s.dropKills = s.aircraftKills = s.vehicleKills = 0;
		GameStorage.loadRole();
		assertNotNull(s.playerData);
		for (Field f : Settings.class.getDeclaredFields()) {
			assertEquals(f.getName(), f.get(p), f.get(s.playerData));
		}
		assertArrayEquals(new int[] { 70001, 70002, 70003, 70004, 70005 },
				new int[] { s.paratroopersShot, s.eliteKills, s.dropKills, s.aircraftKills, s.vehicleKills });
		// an empty clip is saved full
		p.bullets = 0;
		p.clipSize = 250;
		GameStorage.saveRole(p);
		GameStorage.loadRole();
		assertEquals(250, s.playerData.bullets);
		assertEquals(250, s.playerData.clipSize);

		String game = "com.ixlenor.cf1tv.cfgame";
		// Deleting first makes checkSaveExists start from false, whatever an earlier test left
		// behind.
		GameStorage.deleteSaveFile(game);
		GameStorage.checkSaveExists();
		assertFalse(GameStorage.saveExists);
		GameStorage.manChosen = false;
		GameStorage.stage = 2;
		GameStorage.difficulty = 1;
		GameStorage.saveGame();
		GameStorage.manChosen = true;
		GameStorage.stage = GameStorage.difficulty = 0;
		GameStorage.checkSaveExists();
		assertTrue(GameStorage.saveExists);
		GameStorage.loadGame();
		assertFalse(GameStorage.manChosen);
		assertEquals(2, GameStorage.stage);
		assertEquals(1, GameStorage.difficulty);
		GameStorage.deleteSaveFile(game);
		GameStorage.checkSaveExists();
		assertFalse(GameStorage.saveExists);
	}

	@Test
	public void wrapTextAndRectEdges() {
		assertTrue(GameUtils.wrapText("", 100, " ").isEmpty());
		assertEquals(Arrays.asList("Hold the line"), GameUtils.wrapText("Hold the line", 1000, " "));
		// A newline forces a break even when the whole text fits.
		assertEquals(Arrays.asList("Ready?", "Go"), GameUtils.wrapText("Ready?\nGo", 1000, " "));
		String text = "Paratroopers are landing near the base, hold fire until Supercalifragilisticexpialidocious lands";
		int width = SpriteRenderer.measureText("Paratroopers are landing ");
		Vector<?> lines = GameUtils.wrapText(text, width, " ");
		// The trailing space stays on the first line, and the joined lines equal the text, so no
		// character is dropped.
		assertEquals("breaks after the last space that fits", "Paratroopers are landing ", lines.get(0));
		StringBuilder all = new StringBuilder();
		for (Object line : lines) {
			assertTrue(line + " fits", SpriteRenderer.measureText((String) line) <= width);
			all.append(line);
		}
		assertEquals(text, all.toString());
		// a character wider than the line goes on a line of its own
		assertEquals(Arrays.asList("W", "W"), GameUtils.wrapText("WW", SpriteRenderer.measureText("W") - 1, ""));

		// the four neighbours sharing an edge, then moved one pixel in
		for (int[] d : new int[][] { { 10, 0 }, { -10, 0 }, { 0, 10 }, { 0, -10 } }) {
			assertFalse(GameUtils.rectsIntersect(0, 0, 10, 10, d[0], d[1], 10, 10));
			// d * 9 / 10 turns 10 into 9 and -10 into -9, a one-pixel overlap. Edges that only
			// touch, like the shared corner below, do not count as an intersection.
			assertTrue(GameUtils.rectsIntersect(0, 0, 10, 10, d[0] * 9 / 10, d[1] * 9 / 10, 10, 10));
		}
		assertFalse("corner", GameUtils.rectsIntersect(0, 0, 10, 10, 10, 10, 5, 5));
	}

	@Test
	public void stageCountsByLevelAndDifficulty() throws Exception {
		newGame(true, 0, 0);
		Stage stage = (Stage) field(scene(), "stage");
		// level, difficulty: soldiers, paratroopers, aircraft, vehicles of kinds 3, 4, 5, 6, 11, total
		int[][] table = {
				{ 1, 0, 12, 0, 0, 0, 0, 0, 0, 0, 12 },
				{ 2, 1, 32, 8, 0, 0, 0, 0, 0, 0, 40 },
				{ 4, 2, 64, 20, 0, 0, 0, 0, 0, 0, 84 },
				{ 7, 2, 12000, 8, 1, 0, 0, 0, 0, 0, 9 },
				{ 29, 0, 12000, 20, 5, 1, 1, 1, 1, 1, 25 },
				{ 36, 0, 15000, 32, 8, 4, 4, 4, 4, 4, 40 },
				{ 100, 1, 18000, 44, 11, 7, 7, 7, 7, 7, 55 } };
		for (int[] row : table) {
			// configureStage reads the difficulty from GameStorage, so it is set before each call.
			GameStorage.difficulty = (byte) row[1];
			stage.configureStage((short) row[0]);
			// In every row the total equals paratroopers plus aircraft, plus soldiers in the first
			// three rows only; for example, level 29 gives 20 + 5 = 25.
			assertArrayEquals("level " + row[0] + " difficulty " + row[1], Arrays.copyOfRange(row, 2, 11),
					new int[] { stage.soldierCount, stage.paratrooperCount, stage.aircraftCount, stage.vehicle3Count,
							stage.vehicle4Count, stage.vehicle5Count, stage.vehicle6Count, stage.vehicle11Count,
							stage.getQueuedCount() });
		}
	}

	@Test
	public void promotionCountdownMatchesTheRankNextLevelGives() {
		newGame(true, 0, 0);
		int last = 28;
		int[] rank = new int[last + 1], left = new int[last + 1], leftNext = new int[last + 1];
		for (int m = 1; m <= last; m++) {
			assertEquals(m, scene().playerData.level);
			rank[m] = scene().playerData.rank;
			left[m] = scene().getLevelsToPromotion(false);
			leftNext[m] = scene().getLevelsToPromotion(true);
			// nextLevel moves the player up by exactly one level, which the assert at the top of
			// the loop checks.
			scene().nextLevel();
		}
		assertEquals(0, rank[1]);
		assertEquals(8, rank[last]);
		for (int m = 1; m < last; m++) {
			int up = m + 1;
			// up becomes the first later level with a different rank, so the levels left are up -
			// m. For example, ranks 0, 0, 1 at levels 1 to 3 leave 2 at level 1. The count is 0
			// when the rank stays the same up to level 28.
			while (up <= last && rank[up] == rank[m]) {
				up++;
			}
			assertEquals("levels left at level " + m, up > last ? 0 : up - m, left[m]);
			// With true, the count is taken as seen from the next level.
			assertEquals("levels left from the level after " + m, left[m + 1], leftNext[m]);
		}
	}

	@Test
	public void shopPricesAndPurchases() throws Exception {
		newGame(false, 0, 0);
		Settings p = scene().playerData;
		p.coins = 100000;
		p.health = 8;
		p.cannonSpeedLevel = 2;
		p.airstrikesBought = 8;
		p.airstrikes = 0;
		// Tapping the HUD pause button and then the weapon entry opens the shop.
		tap(20, 20);
		tap(240, 140);
		MenuScreen shop = (MenuScreen) current();
		assertEquals(2, shop.screenType);
		assertEquals("cannon speed, kind 1 at level 2", 8000, field(shop, "pspeedCost"));
		// gun speed doubles from 1000
		for (int price : new int[] { 1000, 2000, 4000 }) {
			int coins = p.coins;
			tap(240, 255);
			assertEquals(coins - price, p.coins);
		}
		assertEquals(3, p.gunSpeedLevel);
		assertEquals(8000, field(shop, "qspeedCost"));
		// +10% for the woman: tier 10 costs 1000, and the missing health stays missing
		tap(400, 120);
		// 7000 is the three gun-speed purchases, 1000 + 2000 + 4000, and 1000 is this upgrade.
		assertEquals(100000 - 7000 - 1000, p.coins);
		assertEquals(11, p.maxHealth);
		assertEquals(9, p.health);
		assertEquals(2000, field(shop, "upgradeCost"));
		// the airstrike at the bottom: 2000 a level, capped at 20000
		shop.setScrollDirection((byte) 1);
		frames(12);
		// The price is 2000 times (airstrikesBought + 1), capped at 20000. With 8 bought this
		// gives 18000, then 20000, then 22000, which is capped to 20000.
		for (int price : new int[] { 18000, 20000, 20000 }) {
			int coins = p.coins;
			tap(180, 180);
			assertEquals(coins - price, p.coins);
		}
		assertEquals(3, p.airstrikes);
		assertEquals(11, p.airstrikesBought);
		// back to the pause menu; the man pays by armour / 10
		tap(430, 285);
		assertEquals(1, shop.screenType);
		GameStorage.manChosen = true;
		p.armour = 30;
		tap(240, 140);
		// With armour 30 the man's upgrade costs 8000, and after buying +10 armour (40) it costs
		// 16000, doubling with each step of ten.
		assertEquals(8000, field(shop, "upgradeCost"));
		int coins = p.coins;
		tap(400, 120);
		assertEquals(coins - 8000, p.coins);
		assertEquals(40, p.armour);
		assertEquals(16000, field(shop, "upgradeCost"));
	}
}
