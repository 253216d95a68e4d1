/*
 * Pauses and resumes a MediaPlayer when a headset is plugged or unplugged or a media button is
 * pressed, and swaps a play/pause icon to match. setPlayer has to supply both the player and the
 * icon, because the icon is used whenever the player is set. Until a player is set, both kinds of
 * broadcast are ignored.
 */
package com.vr.thredivplayer.PlayerTools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.vr.thredivplayer.R;

public class HeadphoneReceiver extends BroadcastReceiver {
    MediaPlayer player;
    ImageView icon;

    public void setPlayer(MediaPlayer player,ImageView icon) {
        this.icon=icon;
        this.player = player;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG) ) {
            if (player!=null){
                // A state of 1 (plugged in) resumes only if paused, and 0 (unplugged) pauses only
                // if playing, so a repeated event never flips playback back.
                if (intent.getExtras().getInt("state") == 1 && !player.isPlaying()) {
                    player.start();
                    icon.setImageResource(R.drawable.ic_pause_circle);
                }else if (intent.getExtras().getInt("state") == 0 && player.isPlaying()) {
                    player.pause();
                    icon.setImageResource(R.drawable.ic_play_circle);
                }
            }
        }else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)){
            KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only the key-down half of a press, or an intent with no key event, toggles playback,
            // so one press flips it once rather than again on key-up.
            if (player!=null && (key == null || key.getAction() == KeyEvent.ACTION_DOWN)){
                if (player.isPlaying()){
                    player.pause();
                    icon.setImageResource(R.drawable.ic_play_circle);
                }else {
                    player.start();
                    icon.setImageResource(R.drawable.ic_pause_circle);
                }
            }
        }
    }
}
