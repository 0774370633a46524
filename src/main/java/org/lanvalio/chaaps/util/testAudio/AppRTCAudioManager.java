package org.lanvalio.chaaps.util.testAudio;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;
import java.util.Set;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.fragments.openVidu.utils.CallingUtil;

/**
 * Routes call audio to the speakerphone, the earpiece, a wired headset or a Bluetooth headset.
 * While started it keeps the audio mode at MODE_IN_COMMUNICATION, follows output devices being
 * plugged in and out, and tells its listener the selected device and the available ones. A headset
 * that is plugged in takes over; otherwise the device last selected is kept while available, and
 * the speakerphone is used when it is not. stop() restores the audio settings found at start().
 */
public class AppRTCAudioManager {

    public enum AudioDevice {
        SPEAKER_PHONE(CallingUtil.SPEAKER, R.drawable.voice_call_normal),
        WIRED_HEADSET(CallingUtil.HEADSET, R.drawable.ic_mic_normal),
        EARPIECE("Earpiece", R.drawable.ic_call_notification),
        BLUETOOTH(CallingUtil.BLUETOOTH, R.drawable.ic_mic_normal),
        NONE("None", R.drawable.voice_call_normal);

        private final String name;
        private final int resId;

        AudioDevice(String name, int resId) {
            this.name = name;
            this.resId = resId;
        }

        public String getName() {
            return name;
        }

        /**
         * Icon of the device on the call screen and in the call notification.
         */
        public int getResId() {
            return resId;
        }

        /**
         * The following device in declaration order, wrapping around after the last.
         */
        public AudioDevice next() {
            return values()[(ordinal() + 1) % values().length];
        }
    }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final AudioManager audioManager;
    private AudioManagerEvents audioManagerEvents;
    private EnumSet<AudioDevice> audioDevices = EnumSet.noneOf(AudioDevice.class);
    private AudioDevice userSelectedAudioDevice = AudioDevice.SPEAKER_PHONE;
    private AudioDevice selectedAudioDevice = AudioDevice.NONE;
    private int savedAudioMode;
    private boolean savedIsSpeakerPhoneOn;
    private boolean savedIsMicrophoneMute;

    private final AudioDeviceCallback audioDeviceCallback = new AudioDeviceCallback() {
        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            updateAudioDeviceState();
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            updateAudioDeviceState();
        }
    };

    private AppRTCAudioManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    /**
     * The listener hears the selection at once and again on every change of devices or selection,
     * on the main thread.
     */
    public void start(AudioManagerEvents audioManagerEvents) {
        this.audioManagerEvents = audioManagerEvents;
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        savedIsMicrophoneMute = audioManager.isMicrophoneMute();

        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
        audioManager.registerAudioDeviceCallback(audioDeviceCallback, new Handler(Looper.getMainLooper()));
        updateAudioDeviceState();
    }

    public void stop() {
        audioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
        setAudioDeviceInternal(AudioDevice.NONE);
        audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        audioManager.setMicrophoneMute(savedIsMicrophoneMute);
        audioManager.setMode(savedAudioMode);
        audioManagerEvents = null;
    }

    public Set<AudioDevice> getAudioDevices() {
        return EnumSet.copyOf(audioDevices);
    }

    public void selectAudioDevice(AudioDevice device) {
        userSelectedAudioDevice = device;
        updateAudioDeviceState();
    }

    /**
     * The speakerphone is always available; the other devices when the system lists them as
     * outputs.
     */
    private void updateAudioDeviceState() {
        EnumSet<AudioDevice> devices = EnumSet.of(AudioDevice.SPEAKER_PHONE);
        for (AudioDeviceInfo info : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            switch (info.getType()) {
                case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                    devices.add(AudioDevice.EARPIECE);
                    break;
                case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                case AudioDeviceInfo.TYPE_USB_HEADSET:
                    devices.add(AudioDevice.WIRED_HEADSET);
                    break;
                case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                    devices.add(AudioDevice.BLUETOOTH);
                    break;
            }
        }

        if (devices.contains(AudioDevice.WIRED_HEADSET) && !audioDevices.contains(AudioDevice.WIRED_HEADSET)) {
            userSelectedAudioDevice = AudioDevice.WIRED_HEADSET;
        } else if (devices.contains(AudioDevice.BLUETOOTH) && !audioDevices.contains(AudioDevice.BLUETOOTH)) {
            userSelectedAudioDevice = AudioDevice.BLUETOOTH;
        } else if (!devices.contains(userSelectedAudioDevice)) {
            userSelectedAudioDevice = AudioDevice.SPEAKER_PHONE;
        }
        audioDevices = devices;
        setAudioDeviceInternal(userSelectedAudioDevice);

        if (audioManagerEvents != null) {
            audioManagerEvents.onAudioDeviceChanged(selectedAudioDevice, getAudioDevices());
        }
    }

    private void setAudioDeviceInternal(AudioDevice device) {
        if (selectedAudioDevice == AudioDevice.BLUETOOTH && device != AudioDevice.BLUETOOTH) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        switch (device) {
            case SPEAKER_PHONE:
                audioManager.setSpeakerphoneOn(true);
                break;
            case EARPIECE:
            case WIRED_HEADSET:
                audioManager.setSpeakerphoneOn(false);
                break;
            case BLUETOOTH:
                audioManager.setSpeakerphoneOn(false);
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn(true);
                break;
        }
        selectedAudioDevice = device;
    }
}
