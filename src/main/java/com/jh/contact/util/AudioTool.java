package com.jh.contact.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one sound at a time, from a local file or a URL.
 */
public class AudioTool {

	private static AudioTool instance = new AudioTool();
	private MediaPlayer player;

	public static AudioTool getInstance() {
		return instance;
	}

	/**
	 * Stops any sound playing, then prepares and plays path in the background; listener is called
	 * when it ends (or fails).
	 */
	public synchronized void playAudioFileAsy(Context context, final MediaPlayer.OnCompletionListener listener, String path) throws Exception {
		StopPlayRecord();
		final MediaPlayer mp = new MediaPlayer();
		player = mp;
		mp.setDataSource(path);
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer m) {
				m.start();
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer m) {
				synchronized (AudioTool.this) {
					if (player == m) {
						player = null;
					}
				}
				m.release();
				if (listener != null) {
					listener.onCompletion(m);
				}
			}
		});
		mp.prepareAsync();
	}

	public synchronized boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public synchronized void StopPlayRecord() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
