package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import android.annotation.SuppressLint;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.Calendar;

import app.talbevio.FlashPrefs;
import app.talbevio.ThresholdHelper;

/**
 * Flashes the torch when a notification comes from a whitelisted package or from the custom app.
 * Every gate (ringer mode, screen state, schedule, threshold) is re-read from FlashPrefs for each
 * notification, so preference changes apply to the next notification without restarting the
 * listener.
 */
@SuppressLint("OverrideAbstract")
public class FlashlightNotificationListenerService extends NotificationListenerService {

    private CameraManager cameraManager;
    private String cameraId;
    /**
     * Tracks the last torch state this service set. It is assigned only after setTorchMode
     * returns, so a failed call leaves it unchanged, and torch changes made outside this class are
     * not reflected.
     */
    private boolean torchOn = false;
    /**
     * Ticks are posted to the main looper, so tick and the torch changes it makes run on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * blinkCount, intervalMs and toggleCount are set by startBlinking and read by tick for the
     * current blink sequence.
     */
    int blinkCount;
    long intervalMs;
    int toggleCount = 0;

    String allowedPackage;

    int durationMs;
    long remainingMs;
    long remainingMinutes;
    AudioManager audioManager;

    /**
     * Each call flips the torch once, and a new flash starts only while fewer than blinkCount
     * off-to-on steps have been counted. With blinkCount 3 and intervalMs 500, the torch comes on
     * at 0, 1000 and 2000 ms and the chain ends at 3000 ms, about twice the configured duration.
     */
    private void tick() {
        if (torchOn) {
            turnTorchOff();
        } else {
            // The count is taken before the limit check, so the flash started by startBlinking is
            // the first of blinkCount flashes; blinkCount 1 gives a single flash.
            toggleCount++;
            if (toggleCount >= blinkCount) {
                // This drops every tick pending on this handler, not only this chain's next one,
                // before the final off.
                handler.removeCallbacksAndMessages(null);
                turnTorchOff();
                return;
            }
            turnTorchOn();
        }
        // This is reached after both an on step and an off step, so every flip schedules another
        // tick until the count check returns.
        scheduleTick();
    }

    /**
     * The whitelist is read from FlashPrefs on each call rather than cached.
     */
    private boolean isPackageListed(String packageName) {
        return FlashPrefs.getSelectedPackages(getApplicationContext()).contains(packageName);  // Check if package is in the whitelist
    }

    private void scheduleTick() {
        handler.postDelayed(() -> tick(), intervalMs);
    }

    /**
     * Starts a sequence only when the torch is off. A call during an on phase is ignored, so a
     * notification arriving mid-flash does not restart the count; in an off phase the pending tick
     * is dropped, so the new sequence replaces the old one. The torch goes on before the settings
     * are read; if setTorchMode throws, torchOn stays false and no tick is scheduled.
     */
    private void startBlinking() {
        try {
            if (!torchOn) {
                cameraManager.setTorchMode(cameraId, true);
                torchOn = true;
                durationMs = FlashPrefs.getFlashDuration(this);
                blinkCount = FlashPrefs.getBlinkCount(this);
                // This is integer division: 1000 ms over 3 blinks gives 333 ms for each on phase
                // and each off phase.
                intervalMs = durationMs / blinkCount;
                // The counter is shared across sequences, so it must be zeroed before the first
                // tick.
                toggleCount = 0;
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
        // The first camera id the system lists is used for the torch. If the list cannot be read,
        // cameraId stays null.
        cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        try {
            cameraId = cameraManager.getCameraIdList()[0];
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides per notification whether to flash. A notification must first be admitted by the
     * whitelist or by matching the custom app package.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        if (FlashPrefs.isCustomAppEnabled(this)) {
            // The else branch uses an empty string rather than null, so the equals calls below
            // never get a null receiver from it.
            allowedPackage = FlashPrefs.getCustomAppPackage(this);
        }else {
            allowedPackage = "";
        }
        // Check if the package is in the whitelist
        if (isPackageListed(packageName) || allowedPackage.equals(packageName)) {
            // Proceed with checking notification settings and start blinking
            boolean normal = FlashPrefs.isNormalModeEnabled(this);
            boolean vibrate = FlashPrefs.isVibrateModeEnabled(this);
            boolean silent = FlashPrefs.isSilentModeEnabled(this);
            boolean inPocket = FlashPrefs.isScreenOffOnly(this);
            boolean flashAlertEnabled = FlashPrefs.isFlashAlertEnabled(this);
            boolean notificationAlertEnabled = FlashPrefs.isNotificationAlertEnabled(this);
            boolean setTimeStart = FlashPrefs.isScheduleEnabled(this);
            boolean threshold = FlashPrefs.isThresholdEnabled(this);
            // This reads the same preference that chose allowedPackage above; only the custom app
            // block uses it.
            boolean customAppEnabled =FlashPrefs.isCustomAppEnabled(this);
            // When the threshold setting is on, a flash needs the current batteryLevel to be
            // strictly greater than thresholdValue. Equal values do not flash.
            int thresholdValue = FlashPrefs.getThresholdValue(this);
            int batteryLevel = ThresholdHelper.getCurrentLevel(this);

            try {
                int startHour = FlashPrefs.getStartHour(this);
                int startMinute = FlashPrefs.getStartMinute(this);

                int endHour = FlashPrefs.getEndHour(this);
                int endMinute = FlashPrefs.getEndMinute(this);

                Calendar now = Calendar.getInstance();

                // Start and end are built on today's date with seconds zeroed; milliseconds keep
                // the current value. A start later than the end is a window over midnight: it
                // began yesterday while now is before the end, else it ends tomorrow.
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

                // Both bounds are exclusive. Inside the window the remainder is rounded up to whole
                // minutes: at 10:20:30 with the end at 11:00, that is about 2,370,000 ms, or 40
                // minutes.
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

            // The first block applies to any admitted package, including the custom app; the
            // second applies only to the custom app. If both reach startBlinking, the second call
            // finds the torch on and does nothing.
            if (flashAlertEnabled) {
                if (notificationAlertEnabled) {
                    if (inPocket) {
                        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                        // With the screen-off option on, flashing proceeds only while the
                        // device is not interactive.
                        boolean interactive = pm.isInteractive();
                        if(!interactive){
                            if(setTimeStart){

                                // With the schedule on, flashing is allowed only when
                                // remainingMinutes is 0, meaning outside the window.
                                if (remainingMinutes == 0){
                                    audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                                    // Only one ringer mode can match, so at most one of the three
                                    // checks below calls startBlinking.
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
                                if(silent && ringerMode == AudioManager.RINGER_MODE_SILENT) {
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
                // This runs whether or not the block above flashed. It shares the flashAlertEnabled
                // gate, but notificationAlertEnabled does not apply here.
                if(allowedPackage.equals(packageName)){
                    if (customAppEnabled) {
                        if (inPocket) {
                            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                            boolean interactive = pm.isInteractive();
                            // Same screen gate as above: this continues only while the device is
                            // not interactive.
                            if (!interactive) {
                                if (setTimeStart) {

                                    if (remainingMinutes == 0) {
                                        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                                        int ringerMode = audioManager.getRingerMode();

                                        // Check if ringer is in Normal mode and if normal mode is enabled
                                        if (normal && ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                                            if (threshold) {
                                                if (batteryLevel > thresholdValue) {
                                                    startBlinking();
                                                }
                                            } else {
                                                startBlinking();
                                            }
                                        }

                                        // Check if ringer is in Vibrate mode and if "Vibrate" is enabled
                                        if (vibrate && ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                                            if (threshold) {
                                                if (batteryLevel > thresholdValue) {
                                                    startBlinking();
                                                }
                                            } else {
                                                startBlinking();
                                            }
                                        }
                                        // Check if ringer is in Silent mode and if "Silent Mode" is enabled
                                        if (silent && ringerMode == AudioManager.RINGER_MODE_SILENT) {
                                            if (threshold) {
                                                if (batteryLevel > thresholdValue) {
                                                    startBlinking();
                                                }
                                            } else {
                                                startBlinking();
                                            }
                                        }
                                    }
                                } else {
                                    audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                                    int ringerMode = audioManager.getRingerMode();

                                    // Check if ringer is in Normal mode and if normal mode is enabled
                                    if (normal && ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                                        if (threshold) {
                                            if (batteryLevel > thresholdValue) {
                                                startBlinking();
                                            }
                                        } else {
                                            startBlinking();
                                        }
                                    }

                                    // Check if ringer is in Vibrate mode and if "Vibrate" is enabled
                                    if (vibrate && ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                                        if (threshold) {
                                            if (batteryLevel > thresholdValue) {
                                                startBlinking();
                                            }
                                        } else {
                                            startBlinking();
                                        }
                                    }
                                    // Check if ringer is in Silent mode and if "Silent Mode" is enabled
                                    if (silent && ringerMode == AudioManager.RINGER_MODE_SILENT) {
                                        if (threshold) {
                                            if (batteryLevel > thresholdValue) {
                                                startBlinking();
                                            }
                                        } else {
                                            startBlinking();
                                        }
                                    }
                                }
                            }
                        } else {
                            if (setTimeStart) {
                                if (remainingMinutes == 0) {
                                    audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                                    int ringerMode = audioManager.getRingerMode();

                                    // Check if ringer is in Normal mode and if normal mode is enabled
                                    if (normal && ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                                        if (threshold) {
                                            if (batteryLevel > thresholdValue) {
                                                startBlinking();
                                            }
                                        } else {
                                            startBlinking();
                                        }
                                    }

                                    // Check if ringer is in Vibrate mode and if "Vibrate" is enabled
                                    if (vibrate && ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                                        if (threshold) {
                                            if (batteryLevel > thresholdValue) {
                                                startBlinking();
                                            }
                                        } else {
                                            startBlinking();
                                        }
                                    }
                                    // Check if ringer is in Silent mode and if "Silent Mode" is enabled
                                    if (silent && ringerMode == AudioManager.RINGER_MODE_SILENT) {
                                        if (threshold) {
                                            if (batteryLevel > thresholdValue) {
                                                startBlinking();
                                            }
                                        } else {
                                            startBlinking();
                                        }
                                    }
                                }
                            } else {
                                audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                                int ringerMode = audioManager.getRingerMode();

                                // Check if ringer is in Normal mode and if normal mode is enabled
                                if (normal && ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                                    if (threshold) {
                                        if (batteryLevel > thresholdValue) {
                                            startBlinking();
                                        }
                                    } else {
                                        startBlinking();
                                    }
                                }

                                // Check if ringer is in Vibrate mode and if "Vibrate" is enabled
                                if (vibrate && ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                                    if (threshold) {
                                        if (batteryLevel > thresholdValue) {
                                            startBlinking();
                                        }
                                    } else {
                                        startBlinking();
                                    }
                                }
                                // Check if ringer is in Silent mode and if "Silent Mode" is enabled
                                if (silent && ringerMode == AudioManager.RINGER_MODE_SILENT) {
                                    if (threshold) {
                                        if (batteryLevel > thresholdValue) {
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
            }
        }
    }

}
