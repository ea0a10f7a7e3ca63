/*
 * Scans the current audio output devices and returns true at the first wired headphone, wired
 * headset, USB headset or Bluetooth A2DP device. It is a stateless singleton.
 */
package app.audio;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

/**
 * Tells whether the sound goes to headphones (wired, USB or Bluetooth) rather than the speaker.
 */
public final class HeadphoneDetector {
    public static final HeadphoneDetector INSTANCE = new HeadphoneDetector();

    private HeadphoneDetector() {
    }

    public boolean isHeadphonePlugged(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // GET_DEVICES_OUTPUTS lists only outputs, so input devices never match; an empty list
        // yields false.
        for (AudioDeviceInfo device : manager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            int type = device.getType();
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                    || type == AudioDeviceInfo.TYPE_USB_HEADSET || type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                return true;
            }
        }
        return false;
    }
}
