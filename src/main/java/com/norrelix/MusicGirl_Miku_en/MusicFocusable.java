package com.norrelix.MusicGirl_Miku_en;

// Interface that represents something that can react to audio focus events.


public interface MusicFocusable {

    // callback to indicate that the player has audio focus
    public void onGainedAudioFocus();

    // callback to indicate that the player has lost audio focus
    public void onLostAudioFocus(boolean canDuck);
}
