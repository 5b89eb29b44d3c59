package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import android.app.Service;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import java.util.Calendar;

import app.talbevio.FlashPrefs;
import app.talbevio.ThresholdHelper;

/**
 * A started service that blinks the torch until told to stop. turn_on applies the ringer, screen,
 * schedule and threshold gates behind the flash alert and call alert settings, and turn_off ends
 * the blinking.
 */
public class FlashlightServiceCall extends Service {
    private CameraManager cameraManager;
    private String cameraId;
    /**
     * This is set only after setTorchMode returns, so a failed call leaves it unchanged.
     */
    private boolean torchOn = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    int blinkCount;
    long intervalMs;
    int toggleCount = 0;

    /**
     * Set by turn_off and cleared only when startBlinking starts a chain, so a turn_on whose gates
     * fail leaves it set. tick reads it only when it is about to switch the torch on.
     */
    boolean stopRequested = false;
    int durationMs;
    long remainingMs;
    long remainingMinutes;
    AudioManager audioManager;

    @Override
    public IBinder onBind(Intent intent) {
        // This service is only started, never bound; returning null refuses binding.
        return null;
    }

    /**
     * There is no count limit here: the torch flips every intervalMs until stopRequested is seen.
     * toggleCount grows with each flash but never ends the chain.
     */
    private void tick() {
        if (torchOn) {
            turnTorchOff();
        } else {
            // This is checked only in the off phase, so after turn_off the chain ends at its next
            // tick, at most intervalMs later, with the torch left off.
            if (stopRequested) {
                handler.removeCallbacksAndMessages(null);
                turnTorchOff();
                return;
            }
            toggleCount++;
            turnTorchOn();
        }
        scheduleTick();
    }

    private void scheduleTick() {
        handler.postDelayed(() -> tick(), intervalMs);
    }


    /**
     * Ignored while the torch is on, so a turn_on during an on phase keeps the running chain. In
     * an off phase the pending tick is dropped, so the new chain replaces the old one. If
     * setTorchMode throws, torchOn stays false and no tick is scheduled.
     */
    private void startBlinking() {
        try {
            if (!torchOn) {
                cameraManager.setTorchMode(cameraId, true);
                torchOn = true;
                durationMs = FlashPrefs.getFlashDuration(this);
                blinkCount = FlashPrefs.getBlinkCount(this);
                // This is the half-period in integer division: 1000 ms over 5 blinks gives 200 ms
                // on and 200 ms off.
                intervalMs = durationMs / blinkCount;
                toggleCount = 0;
                stopRequested = false;
                handler.removeCallbacksAndMessages(null);
                scheduleTick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void turnTorchOff() {
        try {
            cameraManager.setTorchMode(cameraId, false);
            torchOn = false;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void turnTorchOn() {
        try {
            cameraManager.setTorchMode(cameraId, true);
            torchOn = true;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        try {
            // The first camera id the system lists is used for the torch. If the list cannot be
            // read, cameraId stays null.
            cameraId = cameraManager.getCameraIdList()[0];
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent. That case, intents without an action, and
        // unknown actions all do nothing.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case "turn_on":

                    boolean flashAlertEnabled = FlashPrefs.isFlashAlertEnabled(this);
                    boolean callAlertEnabled = FlashPrefs.isCallAlertEnabled(this);
                    boolean normal = FlashPrefs.isNormalModeEnabled(this);
                    boolean vibrate = FlashPrefs.isVibrateModeEnabled(this);
                    boolean silent = FlashPrefs.isSilentModeEnabled(this);
                    boolean setTimeStart = FlashPrefs.isScheduleEnabled(this);
                    boolean inPocket = FlashPrefs.isScreenOffOnly(this);
                    boolean threshold = FlashPrefs.isThresholdEnabled(this);
                    int thresholdValue = FlashPrefs.getThresholdValue(this);
                    // When the threshold setting is on, a flash needs batteryLevel to be strictly
                    // greater than thresholdValue. Equal values do not flash.
                    int batteryLevel = ThresholdHelper.getCurrentLevel(this);

                    try {
                        int startHour = FlashPrefs.getStartHour(this);
                        int startMinute = FlashPrefs.getStartMinute(this);

                        int endHour = FlashPrefs.getEndHour(this);
                        int endMinute = FlashPrefs.getEndMinute(this);

                        Calendar now = Calendar.getInstance();

                        // Start and end are built on today's date with seconds zeroed. A start
                        // later than the end is a window over midnight: it began yesterday while
                        // now is before the end, else it ends tomorrow.
                        Calendar startTime = Calendar.getInstance();
                        startTime.set(Calendar.HOUR_OF_DAY, startHour);
                        startTime.set(Calendar.MINUTE, startMinute);
                        startTime.set(Calendar.SECOND, 0);

                        Calendar endTime = Calendar.getInstance();
                        endTime.set(Calendar.HOUR_OF_DAY, endHour);
                        endTime.set(Calendar.MINUTE, endMinute);
                        endTime.set(Calendar.SECOND, 0);
                        if (endTime.before(startTime)) {
                            if (now.before(endTime)) startTime.add(Calendar.DATE, -1); else endTime.add(Calendar.DATE, 1);
                        }

                        // Both bounds are exclusive, and the remainder is rounded up to whole
                        // minutes: 10:20:30 against an 11:00 end gives 40.
                        if (now.after(startTime) && now.before(endTime)) {
                            remainingMs = endTime.getTimeInMillis() - now.getTimeInMillis();
                            remainingMinutes = (remainingMs + 60 * 1000 - 1) / (60 * 1000);
                            System.out.println("The current time is within the 10:00 AM to 11:00 AM period.");
                            System.out.println("Time remaining: " + remainingMinutes + " minutes.");
                        } else {
                            System.out.println("The current time is not within the 10:00 AM to 11:00 AM period.");
                            // Zero stands for outside the window.
                            remainingMinutes = 0;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (flashAlertEnabled) {
                        if (callAlertEnabled) {
                            if (inPocket) {
                                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                                // This branch continues only while the device is not
                                // interactive.
                                boolean interactive = pm.isInteractive();
                                if(!interactive){
                                    if(setTimeStart){
                                        // With the schedule on, flashing is allowed only when
                                        // remainingMinutes is 0.
                                        if (remainingMinutes == 0){
                                            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                                            // Only one ringer mode can match, so at most one of
                                            // the checks below starts blinking.
                                            int ringerMode = audioManager.getRingerMode();

                                            // Check if ringer is in Normal mode and if normal mode is enabled
                                            if (normal && ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                                                if (threshold) {
                                                    if(batteryLevel > thresholdValue){
                                                        startBlinking();
                                                    }
                                                } else {
                                                    startBlinking();
                                                }
                                            }

                                            // Check if ringer is in Vibrate mode and if "Vibrate" is enabled
                                            if (vibrate && ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                                                if (threshold) {
                                                    if(batteryLevel > thresholdValue){
                                                        startBlinking();
                                                    }
                                                } else {
                                                    startBlinking();
                                                }
                                            }
                                            // Check if ringer is in Silent mode and if "Silent Mode" is enabled
                                            if (silent && ringerMode == AudioManager.RINGER_MODE_SILENT) {
                                                if (threshold) {
                                                    if(batteryLevel > thresholdValue){
                                                        startBlinking();
                                                    }
                                                } else {
                                                    startBlinking();
                                                }
                                            }
                                        }
                                    }else {
                                        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                                        int ringerMode = audioManager.getRingerMode();

                                        // Check if ringer is in Normal mode and if normal mode is enabled
                                        if (normal && ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                                            if (threshold) {
                                                if(batteryLevel > thresholdValue){
                                                    startBlinking();
                                                }
                                            } else {
                                                startBlinking();
                                            }
                                        }

                                        // Check if ringer is in Vibrate mode and if "Vibrate" is enabled
                                        if (vibrate && ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                                            if (threshold) {
                                                if(batteryLevel > thresholdValue){
                                                    startBlinking();
                                                }
                                            } else {
                                                startBlinking();
                                            }
                                        }
                                        // Check if ringer is in Silent mode and if "Silent Mode" is enabled
                                        if (silent && ringerMode == AudioManager.RINGER_MODE_SILENT) {
                                            if (threshold) {
                                                if(batteryLevel > thresholdValue){
                                                    startBlinking();
                                                }
                                            } else {
                                                startBlinking();
                                            }
                                        }
                                    }
                                }
                            }else {
                                if(setTimeStart){
                                    if (remainingMinutes == 0){
                                        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                                        int ringerMode = audioManager.getRingerMode();

                                        // Check if ringer is in Normal mode and if normal mode is enabled
                                        if (normal && ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                                            if (threshold) {
                                                if(batteryLevel > thresholdValue){
                                                    startBlinking();
                                                }
                                            } else {
                                                startBlinking();
                                            }
                                        }

                                        // Check if ringer is in Vibrate mode and if "Vibrate" is enabled
                                        if (vibrate && ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                                            if (threshold) {
                                                if(batteryLevel > thresholdValue){
                                                    startBlinking();
                                                }
                                            } else {
                                                startBlinking();
                                            }
                                        }
                                        // Check if ringer is in Silent mode and if "Silent Mode" is enabled
                                        if (silent && ringerMode == AudioManager.RINGER_MODE_SILENT) {
                                            if (threshold) {
                                                if(batteryLevel > thresholdValue){
                                                    startBlinking();
                                                }
                                            } else {
                                                startBlinking();
                                            }
                                        }
                                    }
                                }else {
                                    audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                                    int ringerMode = audioManager.getRingerMode();

                                    // Check if ringer is in Normal mode and if normal mode is enabled
                                    if (normal && ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                                        if (threshold) {
                                            if(batteryLevel > thresholdValue){
                                                startBlinking();
                                            }
                                        } else {
                                            startBlinking();
                                        }
                                    }

                                    // Check if ringer is in Vibrate mode and if "Vibrate" is enabled
                                    if (vibrate && ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                                        if (threshold) {
                                            if(batteryLevel > thresholdValue){
                                                startBlinking();
                                            }
                                        } else {
                                            startBlinking();
                                        }
                                    }
                                    // Check if ringer is in Silent mode and if "Silent Mode" is enabled
                                    if (silent && ringerMode == AudioManager.RINGER_MODE_SILENT) {
                                        if (threshold) {
                                            if(batteryLevel > thresholdValue){
                                                startBlinking();
                                            }
                                        } else {
                                            startBlinking();
                                        }
                                    }
                                }
                            }
                        }
                    }

                    break;

                // The torch goes off at once. The tick chain sees stopRequested at its next tick
                // and clears the handler queue.
                case "turn_off":
                    stopRequested = true;
                    turnTorchOff();
                    break;
            }
        }
        // START_STICKY lets the system recreate the service after killing it; that restart arrives
        // with the null intent handled above.
        return START_STICKY;
    }
}
