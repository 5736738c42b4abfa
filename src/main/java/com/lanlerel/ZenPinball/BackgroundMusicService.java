/*
 * Asks for lasting music-stream audio focus on request, and mutes the engine's music when the
 * request is refused or focus is later lost.
 */
package com.lanlerel.ZenPinball;

import android.content.Context;
import android.media.AudioManager;

import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXService;

/** Takes the audio focus for the game's music, and mutes the music when it is refused or lost. */
public class BackgroundMusicService extends PXService
{
	private final AudioManager.OnAudioFocusChangeListener m_FocusListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange)
		{
			// Only full or transient loss mutes; a duckable loss and regaining focus are ignored,
			// so nothing here unmutes.
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
				JniLib.muteMusic();
		}
	};

	@Override
	public String getServiceName()
	{
		return "BackgroundMusicService";
	}

	public void requestAudioFocus()
	{
		AudioManager audioManager = (AudioManager) m_Activity.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager.requestAudioFocus(m_FocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
			JniLib.muteMusic();
	}
}
