// Stand-in for WebRTC's audio device, which can't be had here (see README.md).
package org.webrtc.voiceengine;

import android.content.Context;
import android.media.AudioManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Stand-in for WebRTC's voice-chat audio device (a device that can't be had here): playout to the
 * speaker turns AudioManager's speakerphone on or off.
 */
public class AudioDeviceAndroid {

    public int SetPlayoutSpeaker(boolean loudspeakerOn) {
        AudioManager audioManager = (AudioManager) Cocos2dxActivity.getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return -1;
        }
        audioManager.setSpeakerphoneOn(loudspeakerOn);
        return 0;
    }
}
