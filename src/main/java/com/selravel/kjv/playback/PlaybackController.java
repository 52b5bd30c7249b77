/*
 * Requests transient audio focus on the music stream and forwards gains and losses to a
 * FocusListener. The AudioManager and the system listener are created on the first request and
 * reused afterward. Because the system listener captures the FocusListener passed on that first
 * call, listeners passed later are never called. abandonFocus does nothing until requestFocus has
 * created both objects.
 */
package com.selravel.kjv.playback;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.selravel.AppApplication;

public class PlaybackController {

    private AudioManager audioManager;
    
    private AudioManager.OnAudioFocusChangeListener focusListener;

    public int requestFocus(final FocusListener listener){
        
        // 0 equals AudioManager.AUDIOFOCUS_REQUEST_FAILED.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
            return 0;

        if(audioManager == null)
            audioManager = (AudioManager) AppApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        
        if(focusListener == null)
            focusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch ( focusChange ){
                        // Every kind of gain, including the ducking one, is reported the same way.
                        case AudioManager.AUDIOFOCUS_GAIN:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                            listener.onFocusGained();
                            break;
                        // A can-duck loss is reported as a plain loss; no volume lowering is
                        // signalled.
                        case AudioManager.AUDIOFOCUS_LOSS:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            listener.onFocusLost();
                            break;
                        default:
                            break;
                    }
                }
            };
        
        // Returns the system's grant or failure code.
        return audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }
    
    public void abandonFocus(){
        if( audioManager != null && focusListener != null )
            audioManager.abandonAudioFocus(focusListener);        
    }

    public  interface FocusListener {
        public void onFocusGained();
        public void onFocusLost();
    }
}
