/*
 * A modal dialog screen whose look and behaviour depend on a mode byte: yes/no confirmations (1,
 * 2, 20), difficulty choice (4), a game-over fade (5), level results (6), a level-up box (7) and a
 * one-button message (80). setMode lays out the box and builds Billboard buttons for the mode.
 * draw paints the mode's art, and update advances the fade or pays results bonuses into the
 * player's coins once per tick. Touch down highlights the button under the pointer, and touch up
 * acts on the chosen button through GameManager, GameScene, MenuScreen2 or the activity. In mode
 * 5, which has no buttons, a touch release switches the same object to mode 6.
 */
package com.ixlenor.cf.dialog;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.ixlenor.cf.Activity.CFActivity;
import com.ixlenor.cf.Activity.GameView;
import com.ixlenor.cf.Activity.R;
import com.ixlenor.cf.core.GameStorage;
import com.ixlenor.cf.core.GameUtils;
import com.ixlenor.cf.core.SpriteRenderer;
import com.ixlenor.cf.entity.Billboard;
import com.ixlenor.cf.sound.SoundManager;

import java.util.Vector;

/** dialog screens: confirmations, difficulty choice, level results **/
public final class DialogUI implements Screen
{	
	/**
	 * Set by the first constructor call only and cleared by release, even when release is called
	 * on a different object.
	 */
	private static DialogUI instance;
	/**
	 * Screen positions of the two main buttons; the confirmation, level-up and message modes use
	 * them for both layout and idle art.
	 */
	private short yesY,yesX;
	private Bitmap image,backdrop;
	private short noY,noX;
	private String selected;
	private int textX,textY;
	private int left,top;
	/**
	 * levelsToPromotion is set only in mode 7, and the promotion line is drawn only while it is
	 * nonzero.
	 */
	private byte mode, levelsToPromotion;
	//background fade
	private int tint=0x50000000,progress;
	/**
	 * Dialog box size; left and top centre it on a 480x320 layout.
	 */
	private int width,height;
	//button frames
	private short[][] buttonRects = null;
	//string lines
	private String[] lines;
	//content buttons
	private Vector buttons = null;
	//level complete metrics
	//in the kill counters' order: paratroopers, elite soldiers, drops, aircraft, vehicles
	private int bonusKills,stepKills;
	private int bonusHits,stepHits;
	private int bonusMisses,stepMisses;
	private int bonusCombo,stepCombo;
	private int bonusTime,stepTime;
	
	/**
	 * The constructor runs setMode, so every field the mode needs is prepared before the first
	 * draw.
	 */
	public DialogUI(byte mode) {
		if (instance==null) instance = this;
		setMode(mode);
	}
	
	/**
	 * Called again only from onTouchUp to go from mode 5 to 6; the old button list is emptied
	 * first so buttons from the previous mode do not carry over.
	 */
	private void setMode(byte mode)
	{
		if (buttons!=null)
			buttons.removeAllElements();
		buttons = null;
		width = 200;
		height = 100;
		// Default 200x100 box, centred at (140,110); modes without their own size keep it.
		left = (480-width)/2;
		top = (320-height)/2;
		buttonRects = null;
		switch (mode) {
		case 1: //reset score
		case 2: //exit to menu
		case 20: //exit application
			// The dialog sheet is loaded once into the view's shared backBuffer and reused;
			// release never recycles it.
			if (GameView.instance.backBuffer==null) {
				GameView.instance.backBuffer = 
					GameUtils.loadRawBitmap(R.drawable.dialog);
			}
			
			// For a 295x148 box: left=(480-295)/2=92 and top=(320-148)/2=86.
			width = 295;
			height = 148;
			left = (480-width)/2;
			top = (320-height)/2;
			
			if (mode==1) {
				// Text is wrapped to width-40 = 255 pixels, leaving a margin inside the box.
				Vector s = GameUtils.wrapText(
						GameUtils.newGameText,
						width-40, "");
				int n = s.size();
				lines = new String[n];
				for (byte i=0; i<n; i++) {
					lines[i] = (String) s.elementAt(i);
				}
			}else if (mode==20)
				lines = new String[]{GameUtils.exitAppText};
			else lines = new String[]{GameUtils.exitGameText};
			
			textX = left + width/2;
			// Centres the text block in the space above the button row; with one line, textY =
			// 86+(148-65)/2 = 127, and the buttons sit at y = 86+148-65 = 169.
			textY = top + (height-65-(lines.length-1)*16)/2;
			yesX = (short) (left + 30);
			// With left=92 this puts yes at x=122 and no at x=281, each 76 pixels wide.
			noX = (short) (left + width - 106);
			yesY = noY = (short) (top + height - 65);
			addButton("yes", new short[]{
					yesX, yesY,
					76, 35,
					228, 238
				}, GameView.instance.backBuffer);
			addButton("no", new short[]{
					noX, noY,
					76, 35,
					152, 238
			}, GameView.instance.backBuffer);
		break;
		case 4: //difficulty choice
			image = MenuScreen2.pageBackground;
			// Rows follow drawImage's layout: negated screen x and y, width, height, then source x
			// and y. So {-176,-71,…} is drawn at (176,71) from (495,775) of the page background.
			short[][] theRects = new short[][]{
					{-176, -71, 127, 43, 495, 775},
					{-176, -142, 127, 43, 0, 820},
					{-176, -212, 127, 43, 751, 775}
			};
			buttonRects = theRects;
			addButton("easy", new short[]{
					-176, -71,
					127, 43,
					623, 775
			}, image);
			addButton("normal", new short[]{
					-176, -142,
					127, 43,
					128, 820
			}, image);
			addButton("hard", new short[]{
					-176, -212,
					127, 43,
					879, 775
			}, image);
		break;
		case 5: //game over fade
			// Mode 6 reuses this bitmap when it is already set, which is the case when the results
			// follow the fade.
			image = GameUtils.loadRawBitmap(R.drawable.game21);
			// A SoundManager is created on demand because the next lines call getInstance() on it.
			if (SoundManager.getInstance()==null) {
				new SoundManager();
			}
			SoundManager.getInstance().setBgmResource(R.drawable.gameover, false);
			SoundManager.getInstance().playBgm();
		break;
		case 6: //results
			if (image==null) {
				image = GameUtils.loadRawBitmap(R.drawable.game21);
			}
			backdrop = GameUtils.loadRawBitmap(R.drawable.game23);
			addButton("ok", new short[]{
					-353, -245,
					106, 58,
					669, 188
			}, image);
			addButton("retry", new short[]{
					-22, -247,
					106, 58,
					883, 188
			}, image);
			
			// Each bonus is a kill count times the reward looked up for a fixed id, for example 7
			// kills at reward 20 gives 140.
			bonusKills = GameScene.getInstance().paratroopersShot * 
							GameScene.rewardOf((byte) 2);
			bonusHits = GameScene.getInstance().eliteKills * 
							GameScene.rewardOf((byte) 1);
			bonusMisses = GameScene.getInstance().dropKills * 
							GameScene.rewardOf((byte) 12);
			bonusCombo = GameScene.getInstance().aircraftKills * 
							GameScene.rewardOf((byte) 11);
			bonusTime = GameScene.getInstance().vehicleKills * 
							GameScene.rewardOf((byte) 5);
			// A bonus under 10 is paid 1 a tick; for example, 95 gives a step of 9 and takes 11
			// ticks, the last one paying the leftover.
			stepKills = Math.max(1, bonusKills/10);
			stepHits = Math.max(1, bonusHits/10);
			stepMisses = Math.max(1, bonusMisses/10);
			stepCombo = Math.max(1, bonusCombo/10);
			stepTime = Math.max(1, bonusTime/10);
			SoundManager.getInstance().loadGold();
		break;
		case 7: //level up
			SoundManager.getInstance().prepareLevelUp();
			if (GameView.instance.backBuffer==null) {
				GameView.instance.backBuffer = 
					GameUtils.loadRawBitmap(R.drawable.dialog);
			}
			
			width = 295;
			height = 148;
			left = (480-width)/2;
			// This box is raised 45 pixels, so top = 86-45 = 41.
			top = (320-height)/2-45;
			textX = left + 20;
			textY = top + 20;
			yesX = (short) (left+6);
			noX = (short) (left + width - 121 - 6);
			// yesY = 41+148-5 = 184, so the buttons start 5 pixels above the bottom edge of the
			// box and hang below it.
			yesY = noY = (short) (top + height - 5);
			// Positions are stored negated because drawImage negates them back when drawing.
			buttonRects = new short[][]{
					{(short) -yesX, (short) -yesY, 121, 43, 121, 149},
					{(short) -noX, (short) -noY, 121, 43, 0, 149},
			};
			
			addButton("continue", new short[]{
					yesX, yesY,
					120, 44,
					121, 193
			}, GameView.instance.backBuffer);
			addButton("weapon", new short[]{
					noX, noY,
					122, 43,
					0, 193
			}, GameView.instance.backBuffer);
			
			// Passes true to GameScene; the returned count drives the promotion line in draw.
			levelsToPromotion = GameScene.getInstance().getLevelsToPromotion(true);
			//start level up sound
			SoundManager.getInstance().playLevelUp();
		break;
		case 80: //message with a single button
			if (GameView.instance.backBuffer==null) {
				GameView.instance.backBuffer = 
					GameUtils.loadRawBitmap(R.drawable.dialog);
			}
			lines = new String[]{GameUtils.resumeGameText};
			width = 295;
			height = 148;
			left = (480-width)/2;
			top = (320-height)/2;
			textX = left + width/2;
			textY = top + (height-65)/2;
			// Centres the single button: 92+(295-76)/2 = 201.
			yesX = (short) (left + (width-76)/2);
			yesY = noY = (short) (top + height - 65);
			addButton("yes", new short[]{
					yesX, yesY,
					76, 35,
					228, 238
				}, GameView.instance.backBuffer);
		break;
		default:
		break;
		}//end switch
		// mode is assigned only after the switch, so code inside the switch still sees the
		// previous mode.
		this.mode = mode;
	}//end setMode()
	
	/**
	 * Draws row i of buttonRects from the given bitmap at the negated x and y of that row. A null
	 * bitmap is only logged.
	 */
	private void drawImage(Canvas g,Paint paint, Bitmap image,int i)
	{
		if (image!=null) {
			SpriteRenderer.drawBitmapAligned(paint, g, image,
					-buttonRects[i][0], -buttonRects[i][1],
					buttonRects[i][4], buttonRects[i][5],
					buttonRects[i][2], buttonRects[i][3],
					20);
		}else {
			Log.v("MyPark", "DialogUI drawImage ERROR! -> NULL," + i);
		}
	}//end drawImage()
	
	/**
	 * The list is created on first use; every button starts enabled, and onTouchDown and
	 * clearInput control its visibility.
	 */
	private void addButton(String name,short[] rect,Bitmap image)
	{
		if (buttons==null) {
			buttons = new Vector(1,1);
		}
		Billboard b = new Billboard(name, image, rect);
		b.setEnabled(true);
		buttons.add(b);
	}//end addButton()
	
	/**
	 * Only visible buttons are drawn, which means only the one under a held pointer. The idle
	 * button art comes from the mode's own blits in draw.
	 */
	private void drawButtons(Canvas g, Paint paint)
	{
		if (buttons!=null) {
			int n = buttons.size();
			Billboard b;
			for (byte i=0; i<n; i++) {
				b = (Billboard) buttons.elementAt(i);
				if (b!=null) {
					if (b.isVisible()) {
						b.draw(g, paint, 0);
					}
				}
			}
		}
	}//end drawButtons()
	
	/**
	 * A high score is saved only when coins are nonzero; the time is whole minutes, so 150000 ms
	 * is stored as 2.
	 */
	private static void quitToMenu()
	{
		//save highest score
		if (GameScene.getInstance()!=null) {
			if (GameScene.getInstance().playerData.coins!=0) {
				// whole minutes since gameStartTime
				int minutes = (int)((System.currentTimeMillis()-
					GameUtils.gameStartTime)/(60*1000));
				GameStorage.saveHighScore(
					GameScene.getInstance().playerData.rank,
					GameScene.getInstance().playerData.coins,
					minutes);
			}
		}

		//remove screens
		GameManager m = GameManager.getInstance();
		// Each screen is released and removed; i steps back so the next one is not skipped.
		for (byte i=0; i<m.actors.size(); i++) {
			((Screen) m.actors.elementAt(i)).release();
			m.actors.remove(i--);
		}
		// The manager's current screen and lists are cleared before screen 10 is added with
		// argument 4.
		m.current = null;
		m.actors = null;
		m.actorIds = null;
		GameManager.getInstance().add((byte) 10, (byte) 4);
	}//end quitToMenu()
	
	/**
	 * Drops button data and the results backdrop.
	 */
	@Override
	public void release() {
		if (buttonRects!=null) {
			buttonRects=null;
		}//release button frames
		if (buttons!=null) {
			buttons.removeAllElements();
			buttons = null;
		}//release buttons
		if (backdrop!=null) {
			backdrop.recycle();
			backdrop = null;
		}//release results backdrop
		// image is recycled only when no MenuScreen2 exists, since in mode 4 it is the menu's own
		// pageBackground.
		if (MenuScreen2.getInstance()==null &&
				image!=null) {
			image.recycle();
			image = null;
		}//release button image
		DialogUI.instance = null;
	}//end release()
	
	@Override
	public void onResume() {
	}//end onResume()
	
	@Override
	public void onPause() {
	}//end onPause()
	
	@Override
	public void draw(Canvas g, Paint paint) {
		// Any exception during a frame is printed and the frame skipped rather than passed to the
		// caller.
		try 
		{
		switch (mode) {
		case 1:
		case 2:
		case 20:
			// Dims the screen with alpha 90 behind the box.
			SpriteRenderer.fillRectWithAlpha(paint, g, 90, 0, 0, GameUtils.screenWidth);
			SpriteRenderer.drawBitmapAligned(paint, g,
				GameView.instance.backBuffer, left, top, 0, 0,
				width, height, 20);
			SpriteRenderer.setPaintColor(paint, 10261601);
				for (byte i=0; i<lines.length; i++) {
					SpriteRenderer.drawTextAligned(paint, g, lines[i], textX,
							(textY+i*16), 3);
				}
			// Idle yes and no art are taken from row 238 of the sheet at x 76 and 0. The pressed
			// art added as buttons comes from x 228 and 152.
			SpriteRenderer.drawBitmapAligned(paint, g,
					GameView.instance.backBuffer, yesX, yesY, 76, 238, 76, 35,
					20);
			SpriteRenderer.drawBitmapAligned(paint, g,
			 		GameView.instance.backBuffer, noX, noY, 0, 238, 76, 35,
			 		20);
			drawButtons(g, paint);
		break;
		case 4:
			SpriteRenderer.fillRectWithAlpha(paint, g, 90, 0, 0, GameUtils.screenWidth);
			for (byte i=0; i<buttonRects.length; i++) {
				drawImage(g, paint, image, i);
			}
			drawButtons(g, paint);
		break;
		case 5:
			// The fade is a red (255<<16) fill whose alpha is the progress that update raises.
			SpriteRenderer.fillRectWithAlpha(paint, g, progress, 255<<16, 0, GameUtils.screenWidth);
			SpriteRenderer.drawBitmapAligned(paint, g, image, 131, 106,
					740, 262, 218, 39, 20);
		break;
		case 6:
			GameView.instance.drawBackground();
			SpriteRenderer.drawBitmapAt(paint,g, backdrop, 240, 160, 3);
			SpriteRenderer.setPaintColor(paint, 10261601);
			SpriteRenderer.drawTextAligned(paint, g, (""+GameScene.getInstance().playerData.coins),
					65, 53, 20);
			SpriteRenderer.drawTextAligned(paint, g, GameUtils.killSbText,
					70, 120, 20);
			SpriteRenderer.drawTextAligned(paint, g, GameUtils.killJgText,
					70, 142, 20);
			SpriteRenderer.drawTextAligned(paint, g, GameUtils.killDltText,
					70, 164, 20);
			SpriteRenderer.drawTextAligned(paint, g, GameUtils.killZjText,
					70, 186, 20);
			SpriteRenderer.drawTextAligned(paint, g, GameUtils.killZjcText,
					70, 208, 20);
			SpriteRenderer.drawTextAligned(paint, g, (""+GameScene.getInstance().paratroopersShot),
					240, 120, 20);
			SpriteRenderer.drawTextAligned(paint, g, (""+GameScene.getInstance().eliteKills),
					240, 142, 20);
			SpriteRenderer.drawTextAligned(paint, g, (""+GameScene.getInstance().dropKills),
					240, 164, 20);
			SpriteRenderer.drawTextAligned(paint, g, (""+GameScene.getInstance().aircraftKills),
					240, 186, 20);
			SpriteRenderer.drawTextAligned(paint, g, (""+GameScene.getInstance().vehicleKills),
					240, 208, 20);
			SpriteRenderer.drawSpriteFrame(g, paint, GameScene.getInstance().spriteSheet,
					GameScene.getInstance().hudFrames,
					0, 350, 140, 20, -1);
			// The bonus column shows the bonus still unpaid, so the figures count down while
			// update pays them.
			SpriteRenderer.drawTextAligned(paint, g, (""+bonusKills),
					290, 120, 20);
			SpriteRenderer.drawTextAligned(paint, g, (""+bonusHits),
					290, 142, 20);
			SpriteRenderer.drawTextAligned(paint, g, (""+bonusMisses),
					290, 164, 20);
			SpriteRenderer.drawTextAligned(paint, g, (""+bonusCombo),
					290, 186, 20);
			SpriteRenderer.drawTextAligned(paint, g, (""+bonusTime),
					290, 208, 20);
			drawButtons(g, paint);
		break;
		case 7:
			SpriteRenderer.fillRectWithAlpha(paint, g, 90, 0, 0, GameUtils.screenWidth);
			SpriteRenderer.drawBitmapAligned(paint, g,
				GameView.instance.backBuffer, left, top,
				0, 0, width, height, 20);
			SpriteRenderer.setPaintColor(paint, 10261601);
			SpriteRenderer.drawTextAligned(paint, g, GameUtils.killDirenText,
					textX, textY, 20);
			SpriteRenderer.drawTextAligned(paint, g, GameUtils.obtainMoneyText,
					textX, textY + 30, 20);
			SpriteRenderer.drawTextAligned(paint, g, ""+GameScene.getInstance().killCount,
					240, textY, 20);
			SpriteRenderer.drawTextAligned(paint, g, ""+GameScene.getInstance().coinsEarned,
					240, textY + 30, 20);
			// The promotion line is shown only while more levels remain.
			if (levelsToPromotion!=0) {
				SpriteRenderer.drawTextAligned(paint, g, GameUtils.nextOccText,
						textX,textY + 60, 20);
				SpriteRenderer.drawTextAligned(paint, g,
						""+(int)levelsToPromotion, 240, textY + 60, 20);
				SpriteRenderer.drawTextAligned(paint, g, GameUtils.nextGuankaText,
						270, textY + 60, 20);
			}
			// Draws the idle frames of both level-up buttons from backBuffer; the highlighted
			// frames are drawn by drawButtons.
			for (byte i=0; i<buttonRects.length; i++) {
				drawImage(g,paint, GameView.instance.backBuffer, i);
			}
			drawButtons(g, paint);
		break;
		case 80:
			SpriteRenderer.fillRectWithAlpha(paint, g, 90, 0, 0, GameUtils.screenWidth);
			SpriteRenderer.drawBitmapAligned(paint, g,
				GameView.instance.backBuffer, left, top,
				0, 0, width, height, 20);
			SpriteRenderer.setPaintColor(paint, 10261601);
			for (byte i=0; i<lines.length; i++) {
				SpriteRenderer.drawTextAligned(paint, g, lines[i], textX,
						(textY+i*16), 3);
			}
			SpriteRenderer.drawBitmapAligned(paint, g,
				GameView.instance.backBuffer, yesX, yesY, 76, 238, 76, 35,
				20);
			drawButtons(g, paint);
		break;
		default:
		break;
		}//end switch
		}catch (Exception e) {
			e.printStackTrace();
		}
	}//end draw()
	
	@Override
	public void update() {
		// All changes happen only on the frame where frameCounter equals tickTarget.
		if (GameUtils.frameCounter==GameUtils.tickTarget) {
			if (mode==5 &&
				progress<50) {
				// The fade alpha goes 0 to 50 in steps of 5, which takes 10 ticks.
				progress+=5;
			}
			else if (mode==6 &&
					 (bonusKills!=0 ||
					  bonusHits!=0 ||
					  bonusMisses!=0 ||
					  bonusCombo!=0 ||	
					  bonusTime!=0)) {
				 // Bonuses are paid one at a time in order; the last step of one pays only what
				 // is left of it, so the total paid matches the bonus exactly.
				 if (bonusKills>0) {
					bonusKills-=stepKills;
					if (bonusKills<=0) {
						// Adding the step to the negative remainder pays just the leftover; with 5
						// left and a step of 9, the bonus becomes -4 and 9-4 = 5 coins are paid.
						GameScene.getInstance().playerData.coins+=stepKills+bonusKills;
						bonusKills = 0;
					}else GameScene.getInstance().playerData.coins+=stepKills;
				}else if (bonusHits>0) {
					bonusHits-=stepHits;
					if (bonusHits<=0) {
						GameScene.getInstance().playerData.coins+=stepHits+bonusHits;
						bonusHits = 0;
					}else GameScene.getInstance().playerData.coins+=stepHits;
				}else if (bonusMisses>0) {
					bonusMisses-=stepMisses;
					if (bonusMisses<=0) {
						GameScene.getInstance().playerData.coins+=stepMisses+bonusMisses;
						bonusMisses = 0;
					}else GameScene.getInstance().playerData.coins+=stepMisses;
				}else if (bonusCombo>0) {
					bonusCombo-=stepCombo;
					if (bonusCombo<=0) {
						GameScene.getInstance().playerData.coins+=stepCombo+bonusCombo;
						bonusCombo = 0;
					}else GameScene.getInstance().playerData.coins+=stepCombo;
				}else if (bonusTime>0) {
					bonusTime-=stepTime;
					if (bonusTime<=0) {
						GameScene.getInstance().playerData.coins+=stepTime+bonusTime;
						bonusTime = 0;
					}else GameScene.getInstance().playerData.coins+=stepTime;
				}
				// The gold sound plays on every paying tick until all five bonuses reach zero.
				SoundManager.getInstance().playGold();
			}
		}
	}//end update()
	
	/** handle back button press event **/
	@Override
	public void onBack() {
		// The three confirmation dialogs simply close. Any other mode adds screen 100 with
		// argument 2.
		if (mode!=1 &&
			mode!=2 &&
			mode!=20)
			GameManager.getInstance().add((byte) 100, (byte) 2);
		else GameManager.getInstance().removeTop();
		SoundManager.getInstance().playBeat();
	}//end onBack()
	
	/** reset button states, i.e self.setVisible() **/
	@Override
	public void clearInput() {
		if (buttons!=null) {
			Billboard b;
			for (byte i=0; i<buttons.size(); i++) {
				b = (Billboard) buttons.elementAt(i);
				b.setVisible(false);
			}
		}
	}//end unselectAll()
	
	/** buttons follow the pointer position **/
	@Override
	public void onTouchDown() {
		Billboard b;
		if (buttons!=null) {
			for (byte i=0; i<buttons.size(); i++) {
				b = (Billboard) buttons.elementAt(i);
				//highlight the button under the pointer
				if (b.isEnabled()) {
					b.setVisible(
					 b.contains(GameUtils.pointerX, GameUtils.pointerY));
				}
			}
		}
	}//end animateButtons()
	
	/** handles a touch on the dialog **/
	@Override
	public void onTouchUp() {
		if (buttons!=null) {
			//check for selected button
			selected = null;
			for (byte i=0; i<buttons.size(); i++) {
				Billboard b = (Billboard) buttons.elementAt(i);
				// All buttons are hidden on release whether or not they were hit.
				b.setVisible(false);
				if (b.isEnabled()) {
					if (b.contains(GameUtils.touchX, GameUtils.touchY)) {
						SoundManager.getInstance().playBeat();
						selected = b.name;
					}
				}
			}//end for
			//branch for selection -> goes here
			if (selected!=null) {
				if (mode==1) {
					if (selected.equals("yes")) {
						//remove save files
						GameStorage.deleteSaveFile("com.ixlenor.cf1tv.cfgame");
						GameStorage.deleteSaveFile("com.ixlenor.cf1tv.cfrole");
						MenuScreen2.getInstance().setState((byte) -4);
					}
					GameManager.getInstance().removeTop();
				}
				else if (mode==2) {
					if (selected.equals("yes")) {
						//quit game
						quitToMenu();
					}else if (selected.equals("no")) {
						GameManager.getInstance().removeTop();
					}
				}
				else if (mode==20) {
					if (selected.equals("yes")) {
						// Orientation is set to sensor just before the activity finishes.
						CFActivity.instance.setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						CFActivity.instance.finish();
					}else if (selected.equals("no")) {
						GameManager.getInstance().removeTop();
					}
				}
				else if (mode==4) {
					// Difficulty is 0, 1 or 2, and startGame runs for any selected button.
					if (selected.equals("easy")) {
						GameStorage.difficulty = 0;
					}else if (selected.equals("normal")) {
						GameStorage.difficulty = 1;
					}else if (selected.equals("hard")) {
						GameStorage.difficulty = 2;
					}
					MenuScreen2.startGame();
				}
				else if (mode==6) {
					if (selected.equals("ok")) {
						//perform bonus points
						if (bonusKills!=0 ||
							bonusHits!=0 ||
							bonusMisses!=0 ||
							bonusCombo!=0 ||	
							bonusTime!=0) {
							// Any bonus not yet paid by update is added at once, so pressing ok
							// early loses no coins.
							GameScene.getInstance().playerData.coins+=bonusKills;
							GameScene.getInstance().playerData.coins+=bonusHits;
							GameScene.getInstance().playerData.coins+=bonusMisses;
							GameScene.getInstance().playerData.coins+=bonusCombo;
							GameScene.getInstance().playerData.coins+=bonusTime;
						}
						quitToMenu();
					}
					else if (selected.equals("retry")) {
						//start game
						GameManager.getInstance().removeTop();
						GameScene.getInstance().restartGame();
					}
					// The gold sound is stopped for any selection in this mode.
					SoundManager.getInstance().stopGold();
				}
				else if (mode==7) {
					if (selected.equals("continue")) {
						GameManager.getInstance().removeTop();
						// The dialog is popped before the next level starts, and the level-up
						// sound is then released.
						GameScene.getInstance().nextLevel();
						SoundManager.getInstance().releaseLevelUp();
					}else if (selected.equals("weapon")) {
						//goto weapon menu
						GameManager.getInstance().add((byte) 90,
								(byte) 2);
						SoundManager.getInstance().releaseLevelUp();
					}
				}
				else if (mode==80 && selected.equals("yes")) {
					GameView.instance.dismissMessage();
				}
				//clear selection
				selected = null;
			}
		}
		else if (mode==5) {
			// Mode 5 has no buttons, so any touch release moves to the results; the game-over
			// bitmap loaded in mode 5 is kept for mode 6.
			setMode((byte) 6);
		}
	}//end onTouch()
}//end class
