package com.main.video.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.dradelor.videoeditor.database.SoundEntity;

import java.util.List;

/**
 * Bound service that plays the project's voice-over recordings in step with the editor preview.
 * It is driven like {@link AudioClipService} (seekTo, updatePosition, play, pause, stop,
 * setVolume), with the voice list in place of the music list.
 */
public class VoiceClipService extends AudioClipService {

    public class LocalBinder extends Binder {
        public VoiceClipService getService() {
            return VoiceClipService.this;
        }
    }

    private final IBinder localBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return localBinder;
    }

    public void setVoiceList(List<SoundEntity> list) {
        setSoundList(list);
    }
}
