package com.dorvarex.android.sdk.devices;

import android.content.Context;

import com.dorvarex.android.sdk.SDKManager;

/**
 * Audio focus for readers on the audio jack: the reader talks through the audio channel, so the
 * SDK takes the music stream before connecting.
 */
public class AudioManager {
    private final android.media.AudioManager.OnAudioFocusChangeListener focusChangeListener = new android.media.AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    public AudioManager() {
    }

    /**
     * Asks Android for lasting focus on the music stream.
     *
     * @return true when Android grants it.
     */
    @SuppressWarnings("deprecation")
    public boolean getAudioFocus() {
        android.media.AudioManager audioManager = (android.media.AudioManager) SDKManager.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }
        return audioManager.requestAudioFocus(focusChangeListener, android.media.AudioManager.STREAM_MUSIC, android.media.AudioManager.AUDIOFOCUS_GAIN)
                == android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
}
