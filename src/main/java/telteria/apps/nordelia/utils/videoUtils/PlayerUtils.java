/*
 * Shows the mute state of the music stream on an image button and makes the button toggle it. The
 * icon is set once from the current AudioManager state, and each later click plays an animation,
 * swaps the icon and mutes or unmutes the stream. On API 23 and up the stream's mute flag decides
 * the state, and below that a volume of zero counts as muted. Any exception during setup,
 * including one from a null button or activity, is printed and leaves the button without a click
 * listener.
 */
package telteria.apps.nordelia.utils.videoUtils;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import telteria.apps.nordelia.R;
import telteria.apps.nordelia.utils.appUtils.GeneralUtils;

import org.jetbrains.annotations.Nullable;

public class PlayerUtils {

    public static void initMuteController(@Nullable ImageView muteControllerButton, @Nullable FragmentActivity activity) {

        try {
            AudioManager audioManager = ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));

            // isStreamMute needs API 23 (M), so older devices fall back to reading the stream
            // volume.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (audioManager.isStreamMute(AudioManager.STREAM_MUSIC)) {
                    muteControllerButton.setImageResource(R.drawable.ic_volume_off_black_24dp);
                } else {
                    muteControllerButton.setImageResource(R.drawable.ic_volume_up_white);
                }
            } else {
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                    muteControllerButton.setImageResource(R.drawable.ic_volume_off_black_24dp);
                } else {
                    muteControllerButton.setImageResource(R.drawable.ic_volume_up_white);
                }
            }

            // The listener reads the stream state again on every click, so the icon follows
            // changes made elsewhere, such as with the volume keys. Exceptions thrown inside it
            // are not caught by the surrounding try, because it runs later.
            muteControllerButton.setOnClickListener((View view)->{
                muteControllerButton.startAnimation(GeneralUtils.INSTANCE.startAnim(muteControllerButton.getContext()));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (audioManager.isStreamMute(AudioManager.STREAM_MUSIC)) {
                        muteControllerButton.setImageResource(R.drawable.ic_volume_up_white);
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
                    } else {
                        muteControllerButton.setImageResource(R.drawable.ic_volume_off_black_24dp);
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
                    }
                } else {
                    // Below API 23 setStreamMute is used, because the ADJUST_MUTE and
                    // ADJUST_UNMUTE flags need API 23.
                    if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                        muteControllerButton.setImageResource(R.drawable.ic_volume_up_white);
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    } else {
                        muteControllerButton.setImageResource(R.drawable.ic_volume_off_black_24dp);
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
