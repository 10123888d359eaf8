/*
 * Checks that YHHeadsetManager switches audio routing as headsets come and go. With none, the
 * speakerphone is on. A wired headset turns both the speaker and Bluetooth SCO off, and a
 * connected Bluetooth headset turns SCO on. A wired headset plugged in again takes over from
 * Bluetooth. assertRoute sends the broadcast, idles the main looper so receivers run, then reads
 * the AudioManager.
 */
package org.webrtc.voiceengine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YHHeadsetManagerTest {
    /**
     * Empty Cocos2dxActivity subclass so Robolectric can build a host activity.
     */
    public static class Host extends Cocos2dxActivity {
    }

    private Context context;

    private void assertRoute(Intent broadcast, boolean speaker, boolean sco) {
        // A null broadcast checks the current route without sending anything.
        if (broadcast != null) {
            context.sendBroadcast(broadcast);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(Arrays.asList(speaker, sco), Arrays.asList(audio.isSpeakerphoneOn(), audio.isBluetoothScoOn()));
    }

    private static Intent plug(int state) {
        // In ACTION_HEADSET_PLUG, state 1 means plugged in and 0 unplugged.
        return new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state);
    }

    @Test
    public void headsetsRouteAudioWithWiredFirst() {
        context = Robolectric.buildActivity(Host.class).setup().get();
        YHHeadsetManager.sharedManager().setAudioDevice(new AudioDeviceAndroid());
        // With no headset, the initial route must be speakerphone on and SCO off.
        assertRoute(null, true, false);
        assertRoute(plug(1), false, false);
        assertRoute(plug(0), true, false);
        assertRoute(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_CONNECTED), false, true);
        // A wired plug after Bluetooth must turn SCO off again, so the wired headset takes
        // priority.
        assertRoute(plug(1), false, false);
    }
}
