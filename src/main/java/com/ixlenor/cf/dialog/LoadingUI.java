/*
 * Shows a loading background and spreads game loading over successive update calls, one stage per
 * matching tick. The stages remove two GameManager entries, restore saved game data when
 * requested, load scene assets and game data, set up sounds and effects, then start the level and
 * remove one more entry. draw needs loadingImage, which release recycles.
 */
package com.ixlenor.cf.dialog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.ixlenor.cf.Activity.GameView;
import com.ixlenor.cf.Activity.R;
import com.ixlenor.cf.core.GameStorage;
import com.ixlenor.cf.core.GameUtils;
import com.ixlenor.cf.core.SpriteRenderer;
import com.ixlenor.cf.sound.SoundManager;

public final class LoadingUI implements Screen{
	private byte step;// 加载步骤
	private Bitmap loadingImage; // 加载背景
	
	private static LoadingUI instance;

	// 单例模式
	public LoadingUI() {
		// Only the first instance is kept in the static field; later ones still load their own
		// background but leave instance unchanged.
		if (instance == null)
			instance = this;
		loadingImage = GameUtils.loadRawBitmap(R.drawable.game20);
	}

	@Override
	public final void clearInput() {
		
	}
	@Override
	public final void onTouchUp() {
		
	}
	@Override
	public final void onResume() {}
	@Override
	public final void onPause() {}
	@Override
	public final void onTouchDown() {}
	@Override
	public final void onBack() {}

	@Override
	public final void release() {
		// After recycling, loadingImage is null, so draw logs instead of drawing; clearing
		// instance lets a new LoadingUI register.
		loadingImage.recycle();
		loadingImage = null;
		instance = null;
	}
	
	/**
	 * 绘制
	 */
	@Override
	public final void draw(Canvas g,Paint p) {
		if(loadingImage!=null){
			GameView.instance.drawBackground();
			SpriteRenderer.drawBitmapAt(p, g, loadingImage, 240, 160, 3);
		}else{
			Log.v("MyPark", "LoadingUI drawImage ERROR! -> NULL");
		}
	}

	/**
	 * 状态改变
	 */
	@Override
	public final void update() {
		// A step runs only when frameCounter equals tickTarget, and step advances only then.
		if (GameUtils.frameCounter == GameUtils.tickTarget) {
			// Stages 0 to 8 run in order, one per matching tick; once step passes 8 the default
			// branch does nothing.
			switch (step) {
			case 0:
				GameManager.getInstance().remove((byte) 40);
				break;
			case 1:
				GameManager.getInstance().remove((byte) 10);
				break;
			case 2: // 开始加载游戏文件
				// Saved game and role data load only when loadSavedGame is set; step 8 clears it so later
				// loads skip them.
				if (GameUtils.loadSavedGame) {
					GameStorage.loadGame();
				}
				GameManager.getInstance().add((byte) 20, (byte) 0);
				break;
			case 3:
				GameScene.getInstance().loadAssets();
				break;
			case 4:
				if (GameUtils.loadSavedGame) {
					GameStorage.loadRole();
				}
				break;
			case 5:
				GameScene.getInstance().initGameData();
				break;
			case 6:
				SoundManager.getInstance().initSounds();
				break;
			case 7:
				SoundManager.getInstance().loadEffects();
				break;
			case 8:
				// 进入关卡
				GameScene.getInstance().startLevel();
				GameManager.getInstance().remove((byte) 80);
				GameUtils.loadSavedGame = false;
				break;
			default:
				break;
			}
			step++;
		}
	}
}
