package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.talbevio.IdRes;
import app.talbevio.LayoutRes;

/**
 * Flash on shake: while this screen is shown, a shake of the phone switches the torch on and the
 * next shake switches it off. Leaving the screen turns the torch off.
 */
public class FlashOnShakeActivity extends AppCompatActivity implements SensorEventListener {
    // A shake is an acceleration above 2.5 g; readings within 500 ms of a shake are the same shake.
    static final float SHAKE_THRESHOLD_G = 2.5f;
    static final long SHAKE_GAP_MS = 500;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private CameraManager cameraManager;
    private String cameraId;
    private boolean torchOn;
    private long lastShakeMs = -SHAKE_GAP_MS;
    TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.flashOnShakeActivity);
        statusText = findViewById(IdRes.shakeStatusText);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            cameraId = cameraManager.getCameraIdList()[0];
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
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

    private void setTorch(boolean on) {
        try {
            cameraManager.setTorchMode(cameraId, on);
            torchOn = on;
            statusText.setText(on ? "Flash On" : "Shake your phone to switch the flash");
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}
