/*
 * Shows tutorial and talk text in a panel, with portrait animations for some tutorial steps.
 * setStep picks the text and frame table for a step: steps at or below zero show their text at
 * once in the wide panel with a confirm button, while positive steps use the narrow panel and
 * reveal one character per advance call. advance is the per-frame tick that types text, runs each
 * step's animation phases and returns true three seconds after narrow text finishes. checkTouch
 * and isDone read and consume the button press.
 */
package com.ixlenor.cf.dialog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixlenor.cf.Activity.GameView;
import com.ixlenor.cf.Activity.R;
import com.ixlenor.cf.core.GameUtils;
import com.ixlenor.cf.core.SpriteRenderer;

import java.util.Vector;

public final class TutorialDialog {

	private short step; // 当前步骤
	private boolean wide; // 是否为教程窗（带确认按钮）
	// 授课line
	private Vector textLines; // 授课line内容组成的队列
	private short currentLine = 0; // 授课中的哪一句
	private short currentChar = 0; // 本句话已显示字数
	private long lastTime; // 全部台词显示完毕后的时刻
	// 人物
	private Bitmap portrait;// 人物图
	private int posX, posY;// 某坐标
	private int incX, incY;// 位移增量
	/**
	 * Read in groups of six values per frame, so its length divided by six is the frame count;
	 * setStep replaces it for steps -1, -4, -8 and -9.
	 */
	private short[] lineRefs;
	private byte frame;// 动画帧
	private MenuScreen filter; // 入场效果
	// 按钮
	private int panelLeft, panelTop;// 教程窗所在屏幕位置
	private int panelWidth, panelHeight;// 教程窗长宽
	private int buttonWidth, buttonHeight;// (确定等的)某按钮的长宽
	private int buttonX, buttonY;// 该按钮显示在屏幕的位置
	private boolean pressed;// 该按钮是否被按下

	/**
	 * Worked numbers: panelHeight is 323 and panelTop is (480 − 428) / 2 = 26. In wide mode
	 * panelLeft is 56, buttonX 26 + 140 − 20 = 146 and buttonY 56 + 208 − 44 = 220; in narrow mode
	 * panelLeft is 86 and the button fields stay zero. setStep overwrites wide whenever it gets
	 * text.
	 */
	public TutorialDialog(boolean isLeft) {
		wide = isLeft;
		panelHeight = 415 - 92;
		panelTop = (480 - (145 + panelHeight - 40)) / 2;
		if (wide) {
			panelWidth = 208;
			panelLeft = (320 - panelWidth) / 2;
			buttonWidth = 43;
			buttonHeight = 22;
			buttonX = panelTop + (panelHeight - buttonWidth)/2 - 20;
			buttonY = panelLeft + panelWidth - (buttonHeight << 1);
		} else {
			panelWidth = 148;
			panelLeft = (320 - panelWidth) / 2;
		}
	}
	
	
	/**
	 * frame is halved, so each frame index shows for two advance calls; in step -4 the portrait
	 * shifts right by 204 and hud frame 8 is drawn first at posY − 11.
	 */
	private void drawPortrait(Canvas g, Paint p) {
		int x = posX;
		if (step == -4) {
			x += 204;
			SpriteRenderer.drawSpriteFrame(g, p, GameScene.getInstance().spriteSheet,
					GameScene.getInstance().hudFrames, 8, x, posY - 11, 20, 0xFFFFFFFF);
		}
		SpriteRenderer.drawSpriteFrame(g, p, portrait, lineRefs, frame / 2, x, posY,
				20, -1);
	}

	public final void release() {
		if (portrait != null) {
			portrait.recycle();
			portrait = null;
		}
		if (sprite != null) {
			sprite.recycle();
			sprite = null;
		}
		if (filter != null) {
			filter.release();
			filter = null;
		}
	}

	/**
	 * 绘制
	 */
	public final void draw(Canvas g, Paint p) {
		// Step -8 has no text, so only the entrance effect and the moving portrait are drawn, with
		// no panel.
		if (step == -8) {
			if (filter != null)
				filter.draw(g, p);
			drawPortrait(g, p);
			return;
		}

		if (wide) {
			// 绘制新手教程窗
			SpriteRenderer.drawBitmapAligned(p, g, GameScene.getInstance().spriteSheet, panelTop,
					panelLeft, 102, 0, 323, 125, 20);// 底
			SpriteRenderer.drawBitmapAligned(p, g, GameScene.getInstance().spriteSheet, panelTop, panelLeft
					+ 125, 102, 85, 323, 40, 20);// 竖bar
			SpriteRenderer.drawBitmapAligned(p, g, GameScene.getInstance().spriteSheet, panelTop, panelLeft
					+ 125 + 40, 102, 85, 323, 20, 20);// 横bar
			SpriteRenderer.drawBitmapAligned(p, g, GameScene.getInstance().spriteSheet, panelTop, panelLeft
					+ 125 + 40 + 20, 102, 125, 323, 23, 20);// 盖
			
			if (!pressed)
				SpriteRenderer.drawBitmapAligned(p, g, portrait, buttonX + 2, buttonY + 2, 369,
						315, buttonWidth - 4, buttonHeight - 2, 20);// 确认
			else
				SpriteRenderer.drawBitmapAligned(p, g, portrait, buttonX, buttonY, 325,
						315, buttonWidth, buttonHeight, 20);// 确认

			if (step == -1) {
				SpriteRenderer.drawSpriteFrame(g, p, portrait, lineRefs, frame / 2, panelTop
						+ 56, 320 / 2, 6, 0xFFFFFFFF);
			} else if (step == -4) {
				SpriteRenderer.drawSpriteFrame(g, p, GameScene.getInstance().spriteSheet,
						GameScene.getInstance().hudFrames, 9, panelTop + 20, 320 / 2, 6, 0xFFFFFFFF);

				drawPortrait(g, p);
			} else if (step == -9) {
				// Draws every frame of the table at one spot instead of animating; the -9 table
				// has 24 values, so four frames. The sprite bitmap is loaded only by setStep(-8).
				for (byte i = 0; i < lineRefs.length / 6; i++) {
					SpriteRenderer.drawSpriteFrame(g, p, sprite, lineRefs, i, panelTop
							+ 56, panelLeft
							+ 20 + 64, 6, 0xFFFFFFFF);
				}
			}
		} else {
			SpriteRenderer.drawBitmapAligned(p, g, GameScene.getInstance().spriteSheet, panelTop,
					panelLeft, 102, 0, panelHeight, panelWidth, 20);
		}
		SpriteRenderer.drawBitmapAligned(p, g, GameScene.getInstance().spriteSheet, panelTop + panelHeight
				- 20, panelLeft + 10, 426, 0, 145, 134, 20);
			
		// 绘制先前的台词
		int charWidth = panelTop + 20;
		int lineheight = panelLeft + 20;
		if (textLines != null) {
			SpriteRenderer.setPaintColor(p, 0x9C9461);
			p.setTextSize(16.0F);
			for (byte i = 0; i < currentLine; i++) {
				SpriteRenderer.drawTextAligned(p, g, (String) textLines.elementAt(i),
						charWidth, lineheight + i * 18, 20);
			}

			// 显示到某一句、更新到某一个字符
			SpriteRenderer.drawTextAligned(p, g,
					((String) textLines.elementAt(currentLine)).substring(0, currentChar),
					charWidth, lineheight + currentLine * 18, 20);
		}
	}

	private Bitmap sprite;

	/**
	 * step is assigned inside the switch expression. Steps -4 and -8 also place the portrait, and
	 * a step that sets no table keeps the previous one.
	 */
	public final void setStep(short st) {
		String text = null;
		switch (step = st) {
		case 0:
			text = GameUtils.getStringById(R.string.tutorial_0);
			break;
		case 1:
			text = GameUtils.getStringById(R.string.talk_0);
			break;
		case 2:
			text = GameUtils.getStringById(R.string.talk_1);
			break;
		case 5:
			text = GameUtils.getStringById(R.string.talk_2);
			break;
		case -1:
			text = GameUtils.getStringById(R.string.tutorial_1);
			lineRefs = new short[] { -3, -17, 171, 72, 345, 188,
					-1, -25, 176, 52, 0, 262,
					0, -32, 178, 35, 146, 315,
					-1, -26, 176, 50, 177, 262,
					-4, -16, 170, 74, 714, 101,
					-7, -11, 163, 85, 169, 101,
					-8, -10, 160, 87, 655, 1,
					-5, -13, 167, 81, 503, 101,
					-3, -17, 172, 72, 172, 188,
					-8, -9, 169, 86, 816, 1,
					-13, -3, 164, 95, 159, 1,
					-8, -10, 169, 84, 333, 101,
					-3, -16, 171, 73, 0, 188,
					-2, -5, 164, 91, 490, 1,
					-3, 0, 158, 99, 0, 1,
					-1, -8, 168, 86, 0, 101 };
			break;
		case -3:
			text = GameUtils.getStringById(R.string.tutorial_3);
			break;
		case -4:
			text = GameUtils.getStringById(R.string.tutorial_4);
			lineRefs = new short[] { 0, 0, 42, 78, 671, 101, -1, -6, 44, 71,
					517, 188 };
			posY = 180;
			break;
		case -5:
			text = GameUtils.getStringById(R.string.tutorial_5);
			break;
		case -6:
			text = GameUtils.getStringById(R.string.tutorial_6);
			break;
		case -7:
			text = GameUtils.getStringById(R.string.tutorial_7);
			break;
		case -9:
			text = GameUtils.getStringById(R.string.tutorial_8);
			lineRefs = new short[] { -1, -1, 34, 28, 832, 296, -72, -2, 35, 26,
					764, 299, -1, -50, 35, 27, 936, 300, -71, -52, 35, 26, 972,
					300 };
			break;
		case -10:
			text = GameUtils.getStringById(R.string.tutorial_9);
			break;
		case -8:
			lineRefs = new short[] { 0, 0, 42, 78, 671, 101, -1, -6, 44, 71,
					517, 188 };
			posX = 231 - GameView.instance.scrollOffset;
			posY = 160;
			// The path to the corner is split into 20 moves; scrollOffset cancels out, so incX is
			// (231 − 9) / 20 = 11 and incY is (160 − 9) / 20 = 7.
			incX = (posX - (9 - GameView.instance.scrollOffset)) / 20;
			incY = (posY - 9) / 20;
			sprite = GameUtils.loadRawBitmap(R.drawable.game);
			break;
		default:
			break;
		}
		phase = 0;

		if (text == null) {
			textLines = null;
		} else {
			textLines = GameUtils.wrapText(text, 260, "");
			// 如果是授课，则默认全部显示出来
			if (step <= 0) {
				currentLine = (short) (textLines.size() - 1);
				currentChar = (short) ((String) textLines.elementAt(currentLine))
						.length();
				wide = true;
				if (portrait == null) {
					portrait = GameUtils.loadRawBitmap(R.drawable.game21);
				}
			} else {
				currentChar = 0;
				currentLine = 0;
				wide = false;
			}
		}
	}

	private byte phase;// 阶段

	/**
	 * 行动帧，true -> 退出
	 */
	public final boolean advance() {
		// 逐字逐字的显示
		if (!wide && textLines != null) {
			if (currentChar < ((String) textLines.elementAt(currentLine))
					.length()) {
				currentChar++;
				if (currentChar >= ((String) textLines.elementAt(currentLine))
						.length()) {
					if (currentLine >= textLines.size() - 1) {
						lastTime = System.currentTimeMillis();
					}
				}
			} else if (currentLine < textLines.size() - 1) {
				currentLine++;
				currentChar = 0;
			} else {
				// 显示完毕后隔3s消失
				if (System.currentTimeMillis() - lastTime > 3000L) {
					textLines = null;
					return true;
				}
			}
		}

		if (step == -1) {
			frame++;
			if (frame / 2 >= lineRefs.length / 6 - 1) {
				frame = 0;
			}
		} else if (step == -4) {
			// Phase 0 counts frame up to 4, then holds frame 1; phase 1 slides posX by 2 until it
			// reaches 60, then phase, frame and posX restart from 0.
			if (phase == 0) {
				frame++;
				if (frame / 2 > 1) {
					frame = 1;
					phase = 1;
				}
			} else if (phase == 1) {
				posX += 2;
				if (posX >= 60) {
					posX = 0;
					phase = 0;
					frame = 0;
				}
			}
		} else if (step == -8) {
			if (phase == 0) {
				posX -= incX;
				posY -= incY;
				// With the increments from setStep the portrait reaches the limit after 20 moves
				// (231 − 220 = 11) and is snapped to 17 − scrollOffset, 17.
				if (posX <= 17 - GameView.instance.scrollOffset) {
					posX = 17 - GameView.instance.scrollOffset;
					posY = 17;
					phase++;
				}
			} else if (phase < 5) {
				frame++;
				if (frame / 2 > 1) {
					frame = 0;
					phase++;
					if (phase == 4) {
						filter = new MenuScreen((byte) 1);
						incX = (207 - posX) / 20;
						incY = (142 - posY) / 20;
					}
				}
			} else if (phase == 5) {
				posX += incX;
				posY += incY;
				if (posX >= 207) {
					posX = 207;
					posY = 142;
					phase++;
					frame = 0;
				}
			} else {
				frame++;
				if (frame / 2 > 1) {
					frame = 0;
				}
				pressed = true;
			}
		}
		return false;
	}

	public final boolean checkTouch() {
		// The hit area is the button padded by 5 on each side; pressed always reflects the latest
		// check.
		if (GameUtils.pointerInside(buttonX-5, buttonY-5, buttonWidth+10, buttonHeight+10))
			pressed = true;
		else
			pressed = false;
		return pressed;
	}

	/**
	 * 是否播放完毕
	 */
	public final boolean isDone() {
		// In wide mode a press is reported once, then cleared. In narrow mode the first call
		// reveals all text and restarts the three-second timer, and a later call returns true;
		// textLines must be non-null here.
		if (wide) {
			if (pressed) {
				pressed = false;
				return true;
			} else {
				return false;
			}
		} else {
			// 立刻显示全部文本
			if (currentLine >= textLines.size() - 1
					&& currentChar >= ((String) textLines.elementAt(currentLine))
							.length()) {
				return true;
			}

			currentLine = (short) (textLines.size() - 1);
			currentChar = (short) ((String) textLines.elementAt(currentLine))
					.length();
			lastTime = System.currentTimeMillis();
			return false;
		}
	}

}
