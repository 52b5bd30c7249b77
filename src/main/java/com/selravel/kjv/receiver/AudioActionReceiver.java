/*
 * Turns the playback notification's button broadcasts into calls on the shared AudioPlayer, then
 * logs which button was pressed. The close, last, next and play actions each map to one player
 * call and one analytics label. Any other action, such as turn, returns without logging.
 */
package com.selravel.kjv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selravel.kjv.playback.AudioPlayer;
import com.selravel.utils.AnalyticsTracker;

public class AudioActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String actionType;
        if (intent.getAction().equals("close")) {
            AudioPlayer.getInstance().stopPlayback(1);
            actionType = "Close";
        } else if (intent.getAction().equals("last")) {
            // A press here is dropped when isFastClick reports true, so it is neither acted on nor
            // logged.
            if (AudioPlayer.getInstance().isFastClick()) {
                return;
            }
            AudioPlayer.getInstance().previousChapter();
            actionType = "Left";
        } else if (intent.getAction().equals("next")) {
            if (AudioPlayer.getInstance().isFastClick()) {
                return;
            }
            AudioPlayer.getInstance().nextChapter();
            actionType = "Right";
        } else if (intent.getAction().equals("play")) {
            // If playback has ended, the service is restarted. Otherwise pause is toggled, but
            // only when the player reports ready.
            if (AudioPlayer.playbackEnded) {
                AudioPlayer.getInstance().restartService();
            } else if (AudioPlayer.getInstance().ready) {
                AudioPlayer.getInstance().togglePause(true);
            }
            // The label is read after the toggle, so it names the state the press produced.
            actionType = AudioPlayer.getInstance().isPlaying() ? "PLay" : "Pause";
        } else {
            return;
        }
        AnalyticsTracker.logPlayNotificationButton(context, actionType);
    }
}
