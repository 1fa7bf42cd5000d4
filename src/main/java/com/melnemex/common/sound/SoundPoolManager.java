/*
 * Plays short sounds through a SoundPool keyed by resource id. loadSound must run for an id before
 * playSound. playSound looks up the pool id and records the new stream so stopSound can stop it.
 * releaseSoundManager frees the pool and must be the last call.
 */
package com.melnemex.common.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPoolManager {
	/**
	 * soundMap maps resource id to pool id; streamMap keeps only the latest stream per resource,
	 * so stopSound stops just the most recent play.
	 */
	private HashMap<Integer, Integer> soundMap = new HashMap<Integer, Integer>();
	private HashMap<Integer, Integer> streamMap = new HashMap<Integer, Integer>();
	private Context context;
	private SoundPool soundPool;

	public SoundPoolManager(Context context) {
		this.context = context;
		// only one sound plays at a time
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
	}

	public SoundPoolManager(Context context, int simultaneousSounds) {
		this.context = context;
		soundPool = new SoundPool(simultaneousSounds, AudioManager.STREAM_MUSIC, 100);
	}

	public void loadSound(int soundId) {
		int poolId = soundPool.load(context, soundId, 1);
		soundMap.put(soundId, poolId);
	}

	public void playSound(int sound) {
		playSound(sound, 0);
	}

	public void playSound(int sound, int loops) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Volume is the music stream's current level as a fraction of its maximum, e.g. 7 of 15
		// gives about 0.47.
		volume /= maxVolume;

		int poolId = soundMap.get(sound);

		int streamId = soundPool.play(poolId, volume, volume, 1, loops, 1.0f);

		streamMap.put(sound, streamId);
	}

	public void releaseSoundManager() {
		soundPool.release();
		soundPool = null;
	}

	public void stopSound(int sound) {
		soundPool.stop(streamMap.get(sound));
	}
}
