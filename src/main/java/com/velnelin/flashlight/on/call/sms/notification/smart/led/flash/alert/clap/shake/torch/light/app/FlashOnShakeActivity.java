package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;

import app.talbevio.IdRes;
import app.talbevio.LayoutRes;

/**
 * Flash on shake: while this screen is shown, a shake of the phone switches the torch on and the
 * next shake switches it off. Leaving the screen turns the torch off.
 */
public class FlashOnShakeActivity extends TorchScreenActivity implements SensorEventListener {
    // A shake is an acceleration above 2.5 g; readings within 500 ms of a shake are the same shake.
    static final float SHAKE_THRESHOLD_G = 2.5f;
    static final long SHAKE_GAP_MS = 500;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private long lastShakeMs = -SHAKE_GAP_MS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTorchScreen(LayoutRes.flashOnShakeActivity, IdRes.shakeStatusText);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
        setTorch(false);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        if (gForce > SHAKE_THRESHOLD_G) {
            long now = SystemClock.elapsedRealtime();
            if (now - lastShakeMs > SHAKE_GAP_MS) {
                lastShakeMs = now;
                setTorch(!torchOn);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
