package com.amoad;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * The speaker button over a video: a tap turns the sound on or off, and every change of the
 * sound state is passed to the listener.
 */
final class SoundToggleView extends ImageView {
    SoundStateListener soundStateListener;
    private boolean soundOn;

    SoundToggleView(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                setSoundOn(!soundOn);
            }
        });
    }

    final void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
        setImageResource(soundOn ? android.R.drawable.ic_lock_silent_mode_off
                : android.R.drawable.ic_lock_silent_mode);
        if (soundStateListener != null) {
            soundStateListener.onSoundStateChanged(soundOn);
        }
    }

    interface SoundStateListener {
        void onSoundStateChanged(boolean soundOn);
    }
}
