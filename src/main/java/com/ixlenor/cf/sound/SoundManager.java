/*
 * Plays the game's audio: short effects through SoundPools, and music, the level-up sound and the
 * air bomb through MediaPlayers. Each play call first checks GameStorage.soundEnabled or
 * musicEnabled. The constructor records itself as the instance getInstance returns and fetches the
 * AudioManager, whose music-stream volume scales each pool playback. Calls must come in order:
 * initSounds creates the effect pool and id map that loadEffects, playEffect and releaseAll use.
 * prepareLevelUp must come before playLevelUp, loadGold before playGold, and loadBeat before
 * playBeat.
 */
package com.ixlenor.cf.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.ixlenor.cf.Activity.CFActivity;
import com.ixlenor.cf.Activity.R;
import com.ixlenor.cf.core.GameStorage;

import java.util.HashMap;

public final class SoundManager
{
  private static SoundManager instance = null;
	
	public SoundManager()
	{
		instance = this;
		if (audioManager == null)
		{
			audioManager = (AudioManager)CFActivity.instance.getSystemService(Context.AUDIO_SERVICE);
		}
	}
	
	public static SoundManager getInstance() {
	  return instance;
	}
	
	/**
	 * Maps each loaded raw resource id to the sample id its SoundPool returned; loading the same
	 * resource again replaces the earlier entry.
	 */
	private HashMap soundIds;
	private SoundPool effectPool;
	private int bgmResId;
	private boolean bgmLooping;
	private MediaPlayer bgmPlayer = null;
	private MediaPlayer levelUpPlayer = null;
	private MediaPlayer airBombPlayer = null;
	private SoundPool goldPool = null;
	private SoundPool beatPool = null;
	private int goldSoundId;
	private int beatSoundId;
	private int volume;
	private AudioManager audioManager;

	private void loadSound(int resId)
	{
		int id = effectPool.load(CFActivity.instance, resId, 1);
		soundIds.put(resId, id);
	}
	
	/**
	 * Releases any current music player before building one for bgmResId; MediaPlayer.create
	 * returns null when it fails, so looping is set only on a player that was created.
	 */
	private void restartBgm()
	{
		if (bgmPlayer != null)
		{
			bgmPlayer.stop();
			bgmPlayer.release();
			bgmPlayer = null;
		}
		
		bgmPlayer = MediaPlayer.create(CFActivity.instance, bgmResId);
		
		if (bgmPlayer != null)
		{
			bgmPlayer.setLooping(bgmLooping);
		}
	}
	
	public final void playEffect(int resId)
	{
		try
		{
			if (GameStorage.soundEnabled)
			{
				volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				// The play volume is the stream volume's share of its maximum, from 0 to 1. If a
				// resId was never loaded, unboxing its lookup throws, and the exception is caught
				// below.
				float share = (float) volume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				effectPool.play((Integer)soundIds.get(resId), share, share, 0, 0, 1.0F);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The player is built here but not started; playBgm starts it.
	 */
	public final void setBgmResource(int resId, boolean looping)
	{
		bgmResId = resId;
		bgmLooping = looping;
		restartBgm();
	}
	
	public final void prepareLevelUp()
	{
		try{
			if (levelUpPlayer != null) {
				levelUpPlayer.stop();
				levelUpPlayer.release();
				levelUpPlayer = null;
			}
			
			levelUpPlayer = MediaPlayer.create(CFActivity.instance, R.drawable.levelup);
			levelUpPlayer.setLooping(false);
		}
		
		catch (IllegalStateException e){
			e.printStackTrace();
		}
	}
	
	public final void playLevelUp()
	{
		if (GameStorage.soundEnabled)
		{
			try
			{
				levelUpPlayer.start();
			} catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public final void releaseLevelUp()
	{
		if (levelUpPlayer != null)
		{
			if (levelUpPlayer.isPlaying())
			{
				levelUpPlayer.stop();
			}
			
			levelUpPlayer.release();
			levelUpPlayer = null;
		}
	}
	
	public final void playAirBomb()
	{
		if (GameStorage.soundEnabled)
		{
			try
			{
				airBombPlayer.start();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public final void playBgm()
	{
		if (GameStorage.musicEnabled)
		{
			try
			{
				// After stopBgm the player is null, so it is rebuilt here from the stored resource
				// and looping flag before starting.
				if (bgmPlayer == null)
				{
					restartBgm();
				}
				bgmPlayer.start();
			} catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public final void stopBgm()
	{
		if (bgmPlayer != null)
		{
			if (bgmPlayer.isPlaying())
			{
				bgmPlayer.stop();
			}
			
			bgmPlayer.release();
			bgmPlayer = null;
		}
	}
	
  public final void loadBeat()
  {
    if (beatPool == null)
    {
      // Up to 10 beat streams can overlap; the null check means repeated calls load the sample
      // only once.
      beatPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
      beatSoundId = beatPool.load(CFActivity.instance, R.drawable.beat, 0);
    }
  }

  public final void playBeat()
  {
    if (GameStorage.soundEnabled)
    {
      volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      // For a stream volume of 6 out of a maximum of 15, the share is 0.4 on both channels, played
      // once at normal rate.
      float share = (float) volume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      beatPool.play(beatSoundId, share, share, 0, 0, 1.0F);
    }
  }

	public final void initSounds()
	{
		// At most four effect streams can play at once.
		effectPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundIds = new HashMap();
		loadSound(R.drawable.peng);
		loadSound(R.drawable.diaoluo);
		// Which of the two sounds is loaded depends on GameStorage.manChosen at the time of this
		// call.
		loadSound(GameStorage.manChosen ? R.drawable.mup : R.drawable.wup);
		loadSound(R.drawable.bom);
		loadSound(R.drawable.shell);
		try
		{
			// Any earlier air bomb player is released first, so calling initSounds again does not
			// leave the old player holding its resources.
			if (airBombPlayer != null)
			{
				airBombPlayer.stop();
				airBombPlayer.release();
				airBombPlayer = null;
			}
			
			airBombPlayer = MediaPlayer.create(CFActivity.instance, R.drawable.airattackbom);
			airBombPlayer.setLooping(false);
		}		
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
	}

	public final void loadEffects()
	{
		loadSound(R.drawable.chuck);
		loadSound(R.drawable.behit);
		loadSound(R.drawable.changebullet);
	}

	/**
	 * Frees only the id map, the air bomb player and the effect pool; the music, level-up, beat
	 * and gold players are left to their own release calls. initSounds must run again before
	 * effects can play.
	 */
	public final void releaseAll()
	{
		soundIds.clear();
		soundIds = null;

		if (airBombPlayer != null)
		{
			if (airBombPlayer.isPlaying())
			{
				airBombPlayer.stop();
			}
			airBombPlayer.release();
			airBombPlayer = null;
		}
		
		effectPool.release();
		effectPool = null;
		System.gc();
	}
	
	public final void loadGold()
	{
		if (GameStorage.soundEnabled)
		{
			if (goldPool == null)
			{
				// With a single stream, at most one gold sound plays at a time.
				goldPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
				goldSoundId = goldPool.load(CFActivity.instance, R.drawable.gold, 0);
			}
		}
	}
	
	public final void playGold()
	{
		if (GameStorage.soundEnabled)
		{
			volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			float share = (float) volume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			goldPool.play(goldSoundId, share, share, 0, 0, 1.0F);
		}
	}
	
	public final void stopGold()
	{
		if (GameStorage.soundEnabled)
		{
			// Releasing and dropping the pool makes the next loadGold create a new one.
			goldPool.release();
			goldPool = null;
		}
	}
}
