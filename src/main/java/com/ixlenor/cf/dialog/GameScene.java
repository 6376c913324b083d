package com.ixlenor.cf.dialog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixlenor.cf.Activity.GameView;
import com.ixlenor.cf.Activity.R;
import com.ixlenor.cf.core.GameStorage;
import com.ixlenor.cf.core.GameUtils;
import com.ixlenor.cf.core.SpriteRenderer;
import com.ixlenor.cf.core.SpriteTable;
import com.ixlenor.cf.entity.Bomb;
import com.ixlenor.cf.entity.Enemy;
import com.ixlenor.cf.entity.Entity;
import com.ixlenor.cf.entity.HomingEffect;
import com.ixlenor.cf.entity.Plane;
import com.ixlenor.cf.entity.Settings;
import com.ixlenor.cf.entity.Stage;
import com.ixlenor.cf.entity.Tower;
import com.ixlenor.cf.sound.SoundManager;

import java.util.Vector;

/**
 * The play screen: owns the stage, the entities of the three groups (0 Plane, 1 Tower, 2 Enemy),
 * the explosions and the pickups, spawns the level's enemies, fires the player's weapons and draws
 * the HUD. In the tutorial (GameUtils.tutorialMode) it walks through the TutorialDialog steps
 * instead.
 */
public final class GameScene implements Screen {
	/**
	 * Set by the constructor and cleared by release, so getInstance returns null between a release
	 * and the next GameScene.
	 */
	private static GameScene instance;
	public Settings playerData;
	// kills of the whole game: paratroopers, Plane kind 1, drops, aircraft, vehicles
	public int paratroopersShot, eliteKills, dropKills, aircraftKills, vehicleKills;
	// kills and coins of the current level
	public int killCount, coinsEarned;
	// enemies' speed step, read as speedBoost / 100
	public int speedBoost;
	public Bitmap spriteSheet;
	public short[] hudFrames;
	public short[] bannerFrames;

	private Stage stage;
	/**
	 * Indexed by group number: 0 Plane, 1 Tower, 2 Enemy. FRAMES uses the same order.
	 */
	private Vector[] groups = { new Vector(1, 1), new Vector(1, 1), new Vector(1, 1) };
	/**
	 * Only the entities in here lower enemiesLeft when they finish. Timed soldiers and anything
	 * added straight through addEnemy never enter it.
	 */
	private Vector counted = new Vector(1, 1);
	private Vector bombs = new Vector(1, 1);
	private Vector pickups = new Vector(1, 1);
	/**
	 * Reused sort records for drawEntities. The list grows to the largest entity count seen and
	 * never shrinks.
	 */
	private Vector slots = new Vector(1, 1);
	/**
	 * Filled lazily by loadSprite and indexed by its sheet number.
	 */
	private Bitmap[] sheets = new Bitmap[7];
	private int enemiesLeft;
	private int spawnWait;
	/**
	 * When the last timed soldier came, in ms.
	 */
	private long periodStart;
	private long lastShot, lastShell;
	private byte reload; // updates left until the clip is full again
	private byte flash; // updates left of the red hit flash
	private boolean armed; // the next touch on the field fires the cannon
	private TutorialDialog tutorial; // tutorial panels, or a level's talk line
	private byte lesson; // index into LESSONS
	private boolean panel; // a tutorial panel waits for its OK; enemies wait meanwhile

	private static final int[] SHEET_IDS = { R.drawable.game0, R.drawable.game1, R.drawable.game2,
			R.drawable.game3, R.drawable.game4, R.drawable.game5, R.drawable.game6 };
	/**
	 * Steps passed to setStep in the tutorial. A level's talk line uses the level number instead
	 * (1, 2 or 5).
	 */
	private static final short[] LESSONS = { 0, -1, -3, -4, -5, -6, -7, -8, -9, -10 };
	// HUD buttons, four shorts each: x, y, width, height; pause, cannon, airstrike
	private static final short[] BUTTONS = { 0, 0, 40, 40, 424, 264, 56, 56, 364, 264, 56, 56 };
	// HUD counters the pickups 1..4 fly to: shells, airstrikes, health, clip
	private static final short[] COUNTERS = { 424, 264, 364, 264, 44, 4, 140, 4 };
	// explosion frame size by Bomb type, width then height
	private static final short[] BOMB_SIZES = { 58, 60, 12, 29, 92, 102, 44, 44, 24, 23, 10, 20, 102, 102,
			44, 44, 0, 0, 10, 8 };
	// explosion frames by Bomb type: five frames, the rising shell (5) one; built once. A burst is
	// one solid shape, so all its frames come from the burst area, right of the tutorial portrait,
	// and the shell from under it
	private static final short[][] BOMB_FRAMES = new short[10][];
	static {
		for (byte type = 0; type < 10; type++) {
			// A step of 0 makes all five frames share one source rectangle; for example, type 0
			// gives five 58x60 frames, all at (580, 0).
			BOMB_FRAMES[type] = strip(type == 5 ? 1 : 5, BOMB_SIZES[type * 2], BOMB_SIZES[type * 2 + 1], 580,
					type == 5 ? 110 : 0, 0);
		}
	}
	// one table a state, six shorts a frame: Plane 5 states, Tower 4, Enemy 3; clear of the
	// paratrooper's canopy and body (Plane) and of the vehicle's muzzle and explosion (Tower)
	private static final short[][][] FRAMES = {
			{ strip(4, 40, 64, 70, 0, 40), strip(2, 40, 64, 70, 64, 40), strip(3, 40, 64, 70, 128, 40),
					strip(3, 40, 64, 70, 192, 40), strip(3, 40, 64, 70, 256, 40) },
			{ strip(2, 96, 64, 400, 30, 96), strip(1, 96, 64, 400, 94, 96), strip(2, 96, 64, 400, 158, 96),
					strip(2, 96, 64, 400, 222, 96) },
			{ strip(2, 96, 48, 0, 0, 96), strip(3, 96, 48, 0, 48, 96), strip(2, 96, 48, 0, 96, 96) } };

	public GameScene() {
		instance = this;
	}

	public static GameScene getInstance() {
		return instance;
	}

	/**
	 * count frames of width by height laid left to right from (left, top), step apart, anchored at
	 * their corner
	 */
	private static short[] strip(int count, int width, int height, int left, int top, int step) {
		// Six shorts a frame. The first two, the offsets, stay 0, so each frame is drawn from its
		// corner.
		short[] frames = new short[count * 6];
		for (byte i = 0; i < count; i++) {
			frames[i * 6 + 2] = (short) width;
			frames[i * 6 + 3] = (short) height;
			// For example, strip(4, 40, 64, 70, 0, 40) gives frames at source x 70, 110, 150 and
			// 190, all at y 0.
			frames[i * 6 + 4] = (short) (left + i * step);
			frames[i * 6 + 5] = (short) top;
		}
		return frames;
	}

	public final void loadAssets() {
		spriteSheet = GameUtils.loadRawBitmap(R.drawable.game);
		// offset x, offset y, width, height, source x, source y: coin, then the counters of
		// pickups 1..4 (shell, airstrike, health, clip), pause, cannon, airstrike button, hand, phone
		hudFrames = new short[] { 0, 0, 24, 24, 700, 300, 0, 0, 35, 27, 936, 300, 0, 0, 35, 26, 972, 300,
				0, 0, 35, 27, 832, 296, 0, 0, 35, 26, 764, 299, 0, 0, 40, 40, 600, 250, 0, 0, 56, 56, 480, 260,
				0, 0, 56, 56, 540, 260, 0, 0, 30, 40, 650, 250, 0, 0, 40, 60, 690, 240 };
		bannerFrames = SpriteTable.getFrameData();
		stage = new Stage();
	}

	public final void initGameData() {
		if (playerData == null) {
			playerData = new Settings();
			// a new game is saved at once, so that the menu offers "continue"
			if (!GameUtils.tutorialMode) {
				GameStorage.saveGame();
				GameStorage.saveRole(playerData);
			}
		}
	}

	public final void startLevel() {
		for (byte i = 0; i < 3; i++) {
			groups[i].removeAllElements();
		}
		counted.removeAllElements();
		bombs.removeAllElements();
		pickups.removeAllElements();
		if (!GameUtils.tutorialMode) {
			stage.configureStage(playerData.level);
		}
		enemiesLeft = stage.getQueuedCount();
		killCount = coinsEarned = 0;
		// Level 1 gives 0; level 3 gives 20, read as 0.2.
		speedBoost = 10 * (playerData.level - 1);
		// A clip that was only partly used carries over into the next level; an empty one starts
		// full.
		if (playerData.bullets == 0) {
			playerData.bullets = playerData.clipSize;
		}
		reload = flash = 0;
		armed = false;
		// The first queued enemy comes after 50 updates.
		spawnWait = 50;
		if (tutorial != null) {
			tutorial.release();
			tutorial = null;
		}
		stage.startMusic();
		if (GameUtils.tutorialMode) {
			tutorial = new TutorialDialog(true);
			lesson = 0;
			showLesson();
		} else if (playerData.level == 1 || playerData.level == 2 || playerData.level == 5) {
			tutorial = new TutorialDialog(false);
			tutorial.setStep(playerData.level);
		}
	}

	/**
	 * Shows the current tutorial step; steps -3, -6 and -7 also queue their enemies.
	 */
	private void showLesson() {
		short step = LESSONS[lesson];
		tutorial.setStep(step);
		// brings the frame counter into the new step's range before it is drawn
		tutorial.advance();
		if (step == -3 || step == -6 || step == -7) {
			// Queues the lesson's enemies as the positive step 3, 6 or 7, and resets enemiesLeft
			// to match.
			stage.queueLesson((short) -step);
			enemiesLeft = stage.getQueuedCount();
		}
		// While panel is set, update stops before spawning and touches go only to the tutorial.
		panel = true;
	}

	public final void nextLevel() {
		playerData.level++;
		// Levels 1 to 3 give rank 0, 4 to 6 give rank 1, and level 25 or above gives rank 8.
		playerData.rank = (byte) Math.min(8, (playerData.level - 1) / 3);
		if (!GameUtils.tutorialMode) {
			// This is saved after the increment, so the stored level is the one about to be
			// played.
			GameStorage.saveGame();
			GameStorage.saveRole(playerData);
		}
		startLevel();
	}

	public final void restartGame() {
		playerData.health = playerData.maxHealth;
		playerData.bullets = playerData.clipSize;
		// Only the whole-game kill counters reset; the level and the coins stay.
		paratroopersShot = eliteKills = dropKills = aircraftKills = vehicleKills = 0;
		startLevel();
	}

	public static int rewardOf(byte kind) {
		switch (kind) {
		case 0:
			return 10;
		case 1:
			return 20;
		case 2:
			return 30;
		case 3:
			return 50;
		case 4:
			return 80;
		case 5:
			return 100;
		case 6:
			return 150;
		case 11:
			return 200;
		case 12:
			return 40;
		default:
			return 0;
		}
	}

	/**
	 * damage of a cannon shell at cannon power level
	 */
	public static float shellDamage(byte level) {
		// Level 0 gives 30, level 2 gives 60.
		return 30 + 15 * level;
	}

	/**
	 * ms between gun shots at the gun speed level plus next
	 */
	public final int getGunInterval(byte next) {
		// Level 0 gives 500 ms and level 10 gives 100 ms. A nonzero next lets a caller ask for the
		// level after the current one.
		return 500 - 40 * (playerData.gunSpeedLevel + next);
	}

	/**
	 * ms of cannon reload at the cannon speed level plus next
	 */
	public final int getShellInterval(byte next) {
		// Level 0 gives 3000 ms and level 4 gives 2000 ms.
		return 3000 - 250 * (playerData.cannonSpeedLevel + next);
	}

	public final boolean canAfford(int cost) {
		return playerData.coins >= cost;
	}

	/**
	 * pays a kill
	 */
	public final void addCoins(int n) {
		playerData.coins += n;
		coinsEarned += n;
		// Every paid kill also counts as a kill. Kills that pay nothing are counted only by
		// airStrike.
		killCount++;
	}

	/**
	 * levels left until the rank rises, from the next level when next; 0 at the top rank
	 */
	public final byte getLevelsToPromotion(boolean next) {
		int level = playerData.level + (next ? 1 : 0);
		if ((level - 1) / 3 >= 8) {
			return 0;
		}
		// Level 1 gives 3, level 3 gives 1 and level 4 gives 3 again, matching the rank steps in
		// nextLevel.
		return (byte) (3 * ((level - 1) / 3 + 1) + 1 - level);
	}

	public final int getGroundY() {
		return stage.floorY;
	}

	/**
	 * 0 vehicles, 1 and 3 soldiers, 2 paratroopers, 4 aircraft, 5 drops, 6 air explosions
	 */
	public final void loadSprite(int n) {
		if (sheets[n] == null) {
			sheets[n] = GameUtils.loadRawBitmap(SHEET_IDS[n]);
		}
	}

	/**
	 * group 0 Plane, 1 Tower, 2 Enemy; returns the new entity
	 */
	public final Entity addEnemy(byte group, byte kind, int x, int y) {
		Entity e;
		int sheet;
		if (group == 0) {
			e = new Plane(kind, x, y);
			// Plane kind 0 uses sheet 1, kind 2 uses sheet 2, and any other kind uses sheet 3.
			sheet = kind == 0 ? 1 : kind == 2 ? 2 : 3;
			if (kind == 0) {
				((Plane) e).setHealth((short) (9 + playerData.level));
			}
		} else if (group == 1) {
			e = new Tower(kind, x, y);
			sheet = 0;
		} else {
			e = new Enemy(kind, x, y);
			sheet = kind == 11 ? 4 : 5;
		}
		loadSprite(sheet);
		e.setImage(sheets[sheet]);
		e.setFrames(FRAMES[group]);
		groups[group].addElement(e);
		return e;
	}

	/**
	 * the vehicle a landed drop releases, taken from the stage's queue; -1 when none is left
	 */
	public final byte takeDropVehicle() {
		int[] left = { stage.vehicle3Count, stage.vehicle4Count, stage.vehicle5Count, stage.vehicle11Count };
		int total = left[0] + left[1] + left[2] + left[3];
		if (total <= 0) {
			return -1;
		}
		// This is a weighted pick over the queued vehicles. With counts {2, 0, 1, 0}, a pick of 2
		// passes kind 3, then the empty kind 4, and lands on kind 5.
		int pick = GameUtils.randomInt(total);
		byte i = 0;
		// Ends inside the array because pick is always below total.
		while (pick >= left[i]) {
			pick -= left[i++];
		}
		if (i == 0) {
			stage.vehicle3Count--;
			return 3;
		} else if (i == 1) {
			stage.vehicle4Count--;
			return 4;
		} else if (i == 2) {
			stage.vehicle5Count--;
			return 5;
		}
		stage.vehicle11Count--;
		return 11;
	}

	/**
	 * true, one chance in two, while kind-6 vehicles are queued; takes one
	 */
	public final boolean takeVehicle6() {
		if (stage.vehicle6Count > 0 && GameUtils.randomInt(2) == 0) {
			stage.vehicle6Count--;
			return true;
		}
		return false;
	}

	/**
	 * in the tutorial an aircraft that leaves the map comes again
	 */
	public final void requeueAircraft() {
		stage.aircraftCount++;
	}

	public final void addPickup(byte kind, int x, int y) {
		// Only kinds 1 to 4 have a counter; kind 3 flies to (44, 4). The target x is shifted into
		// world space, while y stays a screen row.
		pickups.addElement(new HomingEffect(kind, x, y, COUNTERS[kind * 2 - 2] + GameView.instance.scrollOffset,
				COUNTERS[kind * 2 - 1]));
		SoundManager.getInstance().playEffect(R.drawable.diaoluo);
	}

	/**
	 * Types 2 and 3 are cannon shell bursts and hit what is around them.
	 */
	public final void addExplosion(byte type, int x, int y) {
		Bomb bomb = new Bomb(type, x, y);
		// Types 3 and 7 draw from the air explosion sheet; every other type uses the main sheet.
		if (type == 3 || type == 7) {
			loadSprite(6);
			bomb.setBitmap(sheets[6]);
		} else {
			bomb.setBitmap(spriteSheet);
		}
		bomb.setFrames(BOMB_FRAMES[type]);
		bombs.addElement(bomb);
		if (type == 2 || type == 3) {
			for (byte k = 0; k < 3; k++) {
				for (int i = 0; i < groups[k].size(); i++) {
					Entity e = (Entity) groups[k].elementAt(i);
					// The burst hits everything in a 100 by 100 square centred on it, in all three
					// groups.
					if (e.hitTest(x - 50, y - 50, 100, 100, type)) {
						e.takeDamage(type, shellDamage(playerData.cannonPowerLevel));
					}
				}
			}
		}
	}

	public final void onPlayerHit() {
		// the man's armour blocks that many hits in 100
		if (GameStorage.manChosen && GameUtils.randomInt(100) < playerData.armour) {
			return;
		}
		if (playerData.health > 0) {
			playerData.health--;
		}
		SoundManager.getInstance().playEffect(R.drawable.behit);
		SoundManager.getInstance().playEffect(GameStorage.manChosen ? R.drawable.mup : R.drawable.wup);
		flash = 5;
		if (playerData.health == 0) {
			// Health at 0 pushes the dialog screen 40 over the game.
			GameManager.getInstance().add((byte) 40, (byte) 5);
		}
	}

	/**
	 * 1 pause, 2 cannon, 3 airstrike, 0 none; at the up point, else at the down point
	 */
	private static byte buttonAt(boolean up) {
		for (byte i = 0; i < 3; i++) {
			int x = BUTTONS[i * 4], y = BUTTONS[i * 4 + 1], w = BUTTONS[i * 4 + 2], h = BUTTONS[i * 4 + 3];
			// A release is checked at the touch point and a press at the pointer point.
			if (up ? GameUtils.touchInside(x, y, w, h) : GameUtils.pointerInside(x, y, w, h)) {
				return (byte) (i + 1);
			}
		}
		return 0;
	}

	/**
	 * fires the cannon if armed and ready, else the gun, at a screen point
	 */
	private void fire(int sx, int sy) {
		int wx = sx + Stage.scrollX;
		int wy = sy + Stage.scrollY;
		long now = System.currentTimeMillis();
		// If armed while the cannon is still reloading, the touch fires the gun instead and the
		// cannon stays armed.
		if (armed && playerData.shells > 0 && now - lastShell >= getShellInterval((byte) 0)) {
			// The shell starts at the bottom edge of the screen, below the target, and rises to
			// it.
			Bomb shell = new Bomb((byte) 5, wx, Stage.scrollY + GameUtils.screenHeight);
			shell.setTarget(wx, wy);
			shell.setBitmap(spriteSheet);
			shell.setFrames(BOMB_FRAMES[5]);
			bombs.addElement(shell);
			SoundManager.getInstance().playEffect(R.drawable.shell);
			playerData.shells--;
			lastShell = now;
			armed = false;
			return;
		}
		if (now - lastShot < getGunInterval((byte) 0)) {
			return;
		}
		// lastShot moves even when the clip is empty, so the clicks keep the gun's pace too.
		lastShot = now;
		if (reload > 0 || playerData.bullets <= 0) {
			SoundManager.getInstance().playEffect(R.drawable.chuck);
			return;
		}
		playerData.bullets--;
		SoundManager.getInstance().playEffect(R.drawable.peng);
		// Area level 0 gives an 8 px square and level 2 gives 24 px. One shot can hit several
		// entities.
		int side = 8 + 8 * playerData.areaLevel;
		boolean hit = false;
		for (byte k = 0; k < 3; k++) {
			for (int i = 0; i < groups[k].size(); i++) {
				Entity e = (Entity) groups[k].elementAt(i);
				if (e.hitTest(wx - side / 2, wy - side / 2, side, side, (byte) 0)) {
					e.takeDamage((byte) 0, playerData.gunPower);
					hit = true;
				}
			}
		}
		addExplosion(hit ? (byte) 9 : (byte) 4, wx, wy);
		if (playerData.bullets == 0) {
			// The clip refills after 50 updates.
			reload = 50;
			SoundManager.getInstance().playEffect(R.drawable.changebullet);
		}
	}

	/**
	 * every entity dies; kills that pay nothing still count
	 */
	private void airStrike() {
		if (playerData.airstrikes <= 0) {
			return;
		}
		playerData.airstrikes--;
		SoundManager.getInstance().playAirBomb();
		for (byte k = 0; k < 3; k++) {
			for (int i = 0; i < groups[k].size(); i++) {
				int kills = killCount;
				// A kill that pays already raised killCount through addCoins, so only kills that
				// left it unchanged are added here.
				if (((Entity) groups[k].elementAt(i)).takeDamage((byte) 6, 100000) != 0 && killCount == kills) {
					killCount++;
				}
			}
		}
		for (byte i = 0; i < 3; i++) {
			// On a 480 px screen the three strikes fall at x 80, 240 and 400 past the scroll.
			int x = Stage.scrollX + GameUtils.screenWidth * (2 * i + 1) / 6;
			addExplosion((byte) 6, x, Stage.scrollY + 300);
			addExplosion((byte) 7, x + 40, Stage.scrollY + 150);
		}
	}

	/**
	 * One enemy from the queue every 1.5 to 2.5 s; a soldier count above 100 is instead a period in
	 * ms at which uncounted soldiers come while counted enemies are queued.
	 */
	private void spawn() {
		// The x range is 80 to mapWidth - 81, clear of both map edges.
		int x = GameUtils.randomInt(Stage.mapWidth - 160) + 80;
		if (stage.soldierCount > 100 && stage.paratrooperCount + stage.aircraftCount > 0
				&& System.currentTimeMillis() - periodStart >= stage.soldierCount) {
			periodStart = System.currentTimeMillis();
			addEnemy((byte) 0, (byte) 0, x, 300);
		}
		if (--spawnWait > 0) {
			return;
		}
		// Between 50 and 83 updates until the next queued enemy.
		spawnWait = 50 + GameUtils.randomInt(34);
		byte pick = (byte) GameUtils.randomInt(3);
		// Starts at a random kind and tries each kind once, so an empty kind hands the turn to the
		// next.
		for (byte i = 0; i < 3; i++, pick = (byte) ((pick + 1) % 3)) {
			if (pick == 0 && stage.soldierCount > 0 && stage.soldierCount <= 100) {
				stage.soldierCount--;
				counted.addElement(addEnemy((byte) 0, (byte) 0, x, 300));
				return;
			} else if (pick == 1 && stage.paratrooperCount > 0) {
				stage.paratrooperCount--;
				counted.addElement(addEnemy((byte) 0, (byte) 2, x, 0));
				return;
			} else if (pick == 2 && stage.aircraftCount > 0) {
				stage.aircraftCount--;
				// Aircraft start at x 0 and fly between y 250 and 300; the argument to spawn picks
				// the side.
				Enemy aircraft = (Enemy) addEnemy((byte) 2, (byte) 11, 0, 250 + GameUtils.randomInt(51));
				aircraft.spawn((byte) GameUtils.randomInt(2));
				counted.addElement(aircraft);
				return;
			}
		}
	}

	@Override
	public final void update() {
		Stage.updateScroll();
		if (reload > 0 && --reload == 0) {
			playerData.bullets = playerData.clipSize;
		}
		if (flash > 0) {
			flash--;
		}
		// A tutorial panel advances only while it is shown. A level's talk line runs during play
		// and ends when advance returns true.
		if (tutorial != null && (panel || !GameUtils.tutorialMode) && tutorial.advance()) {
			// a talk line is done
			tutorial.release();
			tutorial = null;
		}
		if (panel) {
			return;
		}
		spawn();
		for (byte k = 0; k < 3; k++) {
			for (int i = 0; i < groups[k].size(); i++) {
				Entity e = (Entity) groups[k].elementAt(i);
				e.update();
				// State 100 marks a finished entity; i-- keeps the loop from skipping the element
				// that moves into its place.
				if (e.getState() == 100) {
					groups[k].removeElementAt(i--);
					if (counted.removeElement(e)) {
						enemiesLeft--;
					}
				}
			}
		}
		for (int i = 0; i < bombs.size(); i++) {
			if (((Bomb) bombs.elementAt(i)).step()) {
				bombs.removeElementAt(i--);
			}
		}
		for (int i = 0; i < pickups.size(); i++) {
			HomingEffect pickup = (HomingEffect) pickups.elementAt(i);
			if (pickup.update()) {
				pickups.removeElementAt(i--);
				// The frame holds the pickup kind. Any kind other than 1 to 3 refills the clip and
				// cancels a reload.
				if (pickup.frame == 1) {
					playerData.shells++;
				} else if (pickup.frame == 2) {
					playerData.airstrikes++;
				} else if (pickup.frame == 3) {
					if (playerData.health < playerData.maxHealth) {
						playerData.health++;
					}
				} else {
					playerData.bullets = playerData.clipSize;
					reload = 0;
				}
			}
		}
		// the level ends when nothing counted is queued and the field is empty
		if (stage.getQueuedCount() == 0 && groups[0].isEmpty() && groups[1].isEmpty() && groups[2].isEmpty()) {
			if (!GameUtils.tutorialMode) {
				// Pushes the dialog screen 40, whose continue starts the next level.
				GameManager.getInstance().add((byte) 40, (byte) 7);
			} else if (++lesson < LESSONS.length) {
				showLesson();
			} else {
				// Keeps lesson a valid index of LESSONS after the last step.
				lesson--;
				GameManager.getInstance().add((byte) 40, (byte) 2);
			}
		}
	}

	@Override
	public final void draw(Canvas g, Paint p) {
		// drawn under the loading screen before the level exists
		if (stage == null || playerData == null) {
			return;
		}
		// the world is drawn from the screen's left edge
		g.save();
		g.translate(-GameView.instance.scrollOffset, 0);
		stage.drawMap(g, p);
		drawEntities(g, p);
		for (int i = 0; i < bombs.size(); i++) {
			((Bomb) bombs.elementAt(i)).draw(g, p);
		}
		// The edges cover the entities and bursts but not the pickups, which fly to the HUD.
		stage.drawEdges(g, p);
		for (int i = 0; i < pickups.size(); i++) {
			((HomingEffect) pickups.elementAt(i)).draw(g, p);
		}
		g.restore();
		drawHud(g, p);
		if (flash > 0) {
			SpriteRenderer.fillRectWithAlpha(p, g, 100, 0xFF0000, 0, GameUtils.screenWidth);
		}
		// Uses the same condition as update, so a tutorial is only drawn while it runs.
		if (tutorial != null && (panel || !GameUtils.tutorialMode)) {
			tutorial.draw(g, p);
		}
	}

	/**
	 * Entities of all groups, the ones further up the map first.
	 */
	private void drawEntities(Canvas g, Paint p) {
		int n = 0;
		for (byte k = 0; k < 3; k++) {
			for (int i = 0; i < groups[k].size(); i++, n++) {
				// A new slot is made only when n passes every count seen before.
				if (n == slots.size()) {
					slots.addElement(new Slot(this));
				}
				Slot slot = (Slot) slots.elementAt(n);
				slot.kind = k;
				slot.index = i;
				int sortY = entityAt(slot).getSortY();
				for (int j = n; j > 0 && entityAt((Slot) slots.elementAt(j - 1)).getSortY() > sortY; j--) {
					// Insertion sort by sortY. slots.set returns the element it replaced, so this
					// swaps neighbours. Equal rows keep the group order.
					slots.set(j, slots.set(j - 1, slot));
				}
			}
		}
		// Slots past n are stale from bigger frames and are skipped.
		for (int i = 0; i < n; i++) {
			entityAt((Slot) slots.elementAt(i)).draw(g, p);
		}
	}

	private Entity entityAt(Slot slot) {
		return (Entity) groups[slot.kind].elementAt(slot.index);
	}

	private void drawHud(Canvas g, Paint p) {
		for (byte i = 0; i < 3; i++) {
			// the armed cannon and usable buttons show solid
			boolean lit = i == 0 || (i == 1 ? armed : playerData.airstrikes > 0);
			// Alpha 120 dims the cannon while it is not armed and the airstrike when none are
			// left.
			SpriteRenderer.drawSpriteFrame(g, p, spriteSheet, hudFrames, 5 + i, BUTTONS[i * 4], BUTTONS[i * 4 + 1],
					20, lit ? -1 : 120);
		}
		for (byte i = 0; i < 4; i++) {
			SpriteRenderer.drawSpriteFrame(g, p, spriteSheet, hudFrames, i + 1, COUNTERS[i * 2], COUNTERS[i * 2 + 1],
					20, -1);
		}
		SpriteRenderer.drawSpriteFrame(g, p, spriteSheet, hudFrames, 0, 300, 8, 20, -1);
		SpriteRenderer.setPaintColor(p, 0xFFFFFF);
		p.setTextSize(16.0F);
		SpriteRenderer.drawTextAligned(p, g, playerData.health + "/" + playerData.maxHealth, 82, 4, 20);
		SpriteRenderer.drawTextAligned(p, g, reload > 0 ? "..." : playerData.bullets + "/" + playerData.clipSize,
				178, 4, 20);
		SpriteRenderer.drawTextAligned(p, g, "" + playerData.coins, 328, 4, 20);
		SpriteRenderer.drawTextAligned(p, g, "Lv " + playerData.level + "  x" + enemiesLeft, 400, 4, 20);
		SpriteRenderer.drawTextAligned(p, g, "" + playerData.shells, 424, 244, 20);
		SpriteRenderer.drawTextAligned(p, g, "" + playerData.airstrikes, 364, 244, 20);
	}

	@Override
	public final void onTouchDown() {
		if (panel) {
			tutorial.checkTouch();
		} else if (buttonAt(false) == 0) {
			fire(GameUtils.pointerX, GameUtils.pointerY);
		}
	}

	@Override
	public final void onTouchUp() {
		if (panel) {
			// The panel stays open until the tutorial reports done on a release.
			if (tutorial.isDone()) {
				panel = false;
			}
			return;
		}
		// In a level, a release closes a finished talk line.
		if (tutorial != null && !GameUtils.tutorialMode && tutorial.isDone()) {
			tutorial.release();
			tutorial = null;
		}
		byte button = buttonAt(true);
		if (button == 1) {
			onBack();
		} else if (button == 2) {
			// Toggles the cannon; it cannot be armed without shells.
			armed = !armed && playerData.shells > 0;
		} else if (button == 3) {
			airStrike();
		}
	}

	@Override
	public final void onBack() {
		GameManager.getInstance().add((byte) 30, (byte) 1);
	}

	@Override
	public final void onPause() {
		SoundManager.getInstance().stopBgm();
	}

	@Override
	public final void onResume() {
		// menus change the music
		stage.startMusic();
	}

	@Override
	public final void clearInput() {
		// Disarms the cannon.
		armed = false;
	}

	@Override
	public final void release() {
		if (spriteSheet != null) {
			spriteSheet.recycle();
			spriteSheet = null;
		}
		for (byte i = 0; i < sheets.length; i++) {
			if (sheets[i] != null) {
				sheets[i].recycle();
				sheets[i] = null;
			}
		}
		if (tutorial != null) {
			tutorial.release();
			tutorial = null;
		}
		SoundManager.getInstance().releaseAll();
		instance = null;
	}
}
