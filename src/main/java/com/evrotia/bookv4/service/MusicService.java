/*
 * Plays one audio source at a time through a static MediaPlayer and reports playback by "sendPlay"
 * broadcasts. Each start intent stops the current track, resets the player to the new path and
 * prepares it asynchronously; onPrepared starts playback, broadcasts code 1003 with the list
 * position, sets playing and starts a thread running run(). That thread broadcasts the total
 * duration as 1005, then the current position as 1004 once a second while playing. Completion
 * broadcasts 1001 only while playing is still set, and stopPlayback clears it, which also ends the
 * progress loop.
 */
package com.evrotia.bookv4.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

public class MusicService extends Service implements Runnable{
    /**
     * The list position from the latest start intent, echoed in the completion and prepared
     * broadcasts.
     */
    private int position;
    /**
     * Static so stopPlayback and other classes can reach the player without binding to the
     * service.
     */
    public static MediaPlayer player;
    public static boolean playing;

    public void onCreate() {
        super.onCreate();

        // A player left by an earlier instance is released before a new one is created.
        if (player != null) {
            /* 释放之前的播放器 */
            player.reset();
            player.release();
            player = null;
        }

        player = new MediaPlayer();

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // A stop through stopPlayback clears playing first, so only a track that finishes
                // on its own is reported.
                if (playing) {
                    Intent intent = new Intent("sendPlay");
                    intent.putExtra("message", 1001);
                    intent.putExtra("position", position);
                    sendBroadcast(intent);
                }
                playing = false;
            }
        });
        /* 当在播放音乐发生错误的时候调用 */
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false makes MediaPlayer call the completion listener after an error.
                return false;
            }
        });

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            /**
             * Called when the media file is ready for playback.
             *
             * @param mp the MediaPlayer that is ready for playback
             */
            public void onPrepared(MediaPlayer mp) {
                // Playback starts here because prepareAsync returns before the source is ready.
                player.start();

                Intent intent = new Intent("sendPlay");
                intent.putExtra("message", 1003);
                intent.putExtra("position", position);
                sendBroadcast(intent);

                playing = true;

                new Thread(MusicService.this).start();

            }
        });



    }

    public void onDestroy() {
        super.onDestroy();
        // Clearing the static reference makes later onStart calls return early and ends the
        // progress loop at its next check.
        if (player != null) {
            player.stop();
            player = null;
        }
    }
    @Override
    public void onStart(Intent intent, int startId) {
        // Intents without extras, or arriving after the player was cleared, are ignored.
        if (intent == null || intent.getExtras() == null || player == null) {
            return;
        }

        try {
            player.stop();//先停止播放
            playing = false;

            // A missing "position" extra reads as 0.
            position = intent.getExtras().getInt("position");

            player.reset();
            /* 通过setDataSource方法设置播放源 */
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // A missing "path" makes Uri.parse throw; the catch below logs it and leaves the
            // player reset and unprepared.
            player.setDataSource(this, Uri.parse(intent.getExtras().getString("path")));
            /* 异步准备播放器，准备完成后在onPrepared中开始播放，不会阻塞主线程 */
            player.prepareAsync();



        } catch (Exception e) {
            e.printStackTrace();
        }



    }
    public IBinder onBind(Intent intent) {

        return null;
    }


    /**
     * Clearing playing before stop keeps the completion listener quiet and stops the progress
     * loop.
     */
    public static void stopPlayback() {
        /* 如果播放器存在就停止播放，并置playing为false */
        if (player != null) {
            playing = false;
            player.stop();
        }
    }

    @Override
    public void run() {
        /* 如果当前在播放 就获取到一共播放的时间 然后用一个广播发送出去即可 */
        int duration = 0;
        // Holds the playback time in milliseconds; it shadows the field, which keeps the list
        // position.
        int position = 0;
        if (playing) {
            if (player != null) {
                duration = player.getDuration();										//总计时间
                Intent intent = new Intent("sendPlay");
                intent.putExtra("message", 1005);
                intent.putExtra("total", duration);
                sendBroadcast(intent);
            }
            // If getDuration returns -1 or 0 the loop never runs; for a 180000 ms track it
            // broadcasts about 180 times.
            while(player!= null && playing && position < duration){
                try {
                    Thread.sleep(1000);													//每秒更新一次
                    // Copying the static reference keeps a null set by another thread between the
                    // loop check and this call from reaching getCurrentPosition.
                    MediaPlayer current = player;
                    if (current == null) {
                        break;
                    }
                    position = current.getCurrentPosition();
                    Intent intent= new Intent("sendPlay");
                    intent.putExtra("message", 1004);
                    intent.putExtra("current", current.getCurrentPosition());			//当前播放点时间
                    sendBroadcast(intent);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
