/*
 * Plays one audio file from a start position to an end position in the background. The first start
 * command reads "path", "starttime", "endtime" and "isLoop" from the intent extras, prepares a
 * MediaPlayer and seeks to the start. Later commands reuse that player and only restart it if it
 * is not playing. While it plays, a daemon Timer runs ProgressTask every 250 ms; near the end
 * position the task either seeks back to the start or pauses. The service stops itself when the
 * player completes, and onDestroy cancels the timer and releases the player.
 */
package com.main.video.activity;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.main.video.tool.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class AudioService extends Service implements MediaPlayer.OnCompletionListener{
    MediaPlayer player;
    private int startTime ;
    private int endTime ;
    private boolean loop = false;

    private Timer timer = null;
    private ProgressTask progressTask = null;
    /**
     * This is the 250 ms task period and also the look-ahead margin: the task acts once the
     * position is within one period of endTime, so playback overruns by less than a tick. With
     * endTime 10000 it acts from 9750 on.
     */
    private final int checkIntervalMs = 200+50;

    public AudioService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Early exits return START_STICKY_COMPATIBILITY; START_STICKY is returned only after
        // playback has been set up.
        int ret = START_STICKY_COMPATIBILITY;
        if (intent == null) {
            LogUtil.debug("VIDEOEDIT", "AudioService onStartCommand intent is NULL");
            return ret;
        }

        // Settings are read only while no player exists, so extras on later start commands are
        // ignored.
        if (player == null) {
            Bundle bundle = intent.getExtras();
            if(bundle == null) {
                LogUtil.error("VIDEOEDIT", "AudioService onStartCommand Bundle is NULL");
                return ret;
            }

            String audioPath = bundle.getString("path");
            startTime = bundle.getInt("starttime");
            endTime = bundle.getInt("endtime");
            loop  = bundle.getBoolean("isLoop");

            player = new MediaPlayer();
            if (player == null)
                return ret;

            try {
                player.stop();
                player.reset();

                player.setDataSource(audioPath);
                player.prepare();
                player.setOnCompletionListener(this);
                player.seekTo(startTime);

            } catch (Exception e) {
                e.printStackTrace();
                return ret;
            }

            // Timer(true) runs its thread as a daemon.
            if (timer == null)
                timer = new Timer(true);
        }

        // Playback starts (or resumes) and the task is rescheduled only while not playing. purge
        // drops cancelled tasks from the timer queue.
        if (player.isPlaying() == false) {
            player.setLooping(loop);
            player.start();

            if (timer != null) {
                timer.purge();
            }else {
                timer = new Timer(true);
            }


            // The old task is cancelled before a new one is scheduled, so only one task polls the
            // player.
            if (progressTask != null) {
                try {
                    progressTask.cancel();
                    progressTask = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }



            progressTask = new ProgressTask();
            // A delay of 0 makes the first check run at once.
            timer.schedule(progressTask, 0, checkIntervalMs);
        }
        ret = START_STICKY;
        return ret;
    }

    private class ProgressTask extends TimerTask {

        @Override
        public void run() {
            LogUtil.debug("AUDIOSERVICE","AudioService continue");
            try {
                // The task runs on the timer thread. Exceptions are swallowed because an uncaught
                // one would kill the Timer thread and end all later checks.
                if (player != null && player.isPlaying()) {
                    LogUtil.debug("AUDIOSERVICE","AudioService getDuration");
                    int time = player.getCurrentPosition();
                    LogUtil.debug("AudioService", "time:" + time + "  duration:" + player.getDuration());

                    if (time + checkIntervalMs >= endTime) {
                        LogUtil.debug("AUDIOSERVICE","reach end_time" + endTime + "seekto start_time" + startTime + " isLoop:" + loop);
                        // Without loop the player pauses; isPlaying is then false, so the task
                        // idles until a new start command resumes playback.
                        if (loop)
                            player.seekTo(startTime);
                        else
                            player.pause();
                    }
                }
            }catch(Exception e){
            }
        }
    }

    class AudioBinder extends Binder {
    }
    /**
     * The binder exposes no methods, so binding gives a client no control over playback.
     */
    private final IBinder binder = new AudioBinder();

    @Override
    public void onDestroy() {
        LogUtil.debug("AUDIOSERVICE","AudioService onDestroy entry");
        // Cleanup runs only when a player was created; the timer is cancelled before the player is
        // released.
        if (player != null) {

            if (timer != null) {
                timer.purge();
                timer.cancel();
                timer = null;
                if (progressTask != null) {
                    progressTask.cancel();
                }
            }
            player.stop();
            player.release();
            player = null;
        }
    }

}
