/*
 * Keeps the latest battery level and the latest orientation and accelerometer readings in public
 * fields, which DeviceInfo reads when it builds its map. onCreate registers a battery receiver and
 * sensor listeners whose callbacks overwrite those fields. onDestroy unregisters them, so it must
 * follow onCreate on the same instance. Sensor readings are stored as "x/y/z" strings.
 */
package com.seldalor.common_device.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;

import com.seldalor.common_utils.HmLogUtils;

public class DynamicInfo {
    private Context mContext;
    private BatteryBroadcastReceiver mBatteryReceiver;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private CusSensorEventListener mSensorEventListener;
    /**
     * Raw EXTRA_LEVEL value, not divided by EXTRA_SCALE; 0 until a nonzero level is seen.
     */
    public int mBatteryLevel = 0;
    /**
     * Empty until the first matching sensor event arrives.
     */
    public String mOrientationSensor = "";
    public String mAccelerometeSensor = "";
    private Sensor accelerometeSensor;
    private long lastUpdate = 0;

    public void onCreate(Context context) {
        mContext = context;
        // Looked up before the null check below, so the context must be non-null.
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        try {
            HmLogUtils.d("DeviceInfo onCreate");
            if (context != null) {
                mBatteryReceiver = new BatteryBroadcastReceiver();
                // ACTION_BATTERY_CHANGED is sticky, so registering returns the latest battery
                // intent at once. That seeds the level without waiting for the next change.
                Intent intent = context.registerReceiver(
                        mBatteryReceiver,
                        new IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                );

                if (intent != null) {
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    HmLogUtils.d("当前电量：" + level);
                    // A reported 0 is treated as missing and leaves the previous level in place.
                    if (level != 0) {
                        mBatteryLevel = level;
                    }
                }
                // The four-argument registerListener, which takes a maximum report latency, exists
                // from KitKat; below that no sensors are tracked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
                    accelerometeSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    mSensorEventListener = new CusSensorEventListener();
                    // The last argument is the maximum report latency in microseconds. Orientation
                    // uses the normal rate, and the accelerometer the faster game rate.
                    mSensorManager.registerListener(mSensorEventListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL, 3);
                    mSensorManager.registerListener(mSensorEventListener, accelerometeSensor, SensorManager.SENSOR_DELAY_GAME, 3);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        try {
            HmLogUtils.d("DeviceInfo onDestroy");
            if (mBatteryReceiver != null && mContext != null) {
                mContext.unregisterReceiver(mBatteryReceiver);
                mBatteryReceiver = null;
            }
            // Removes this listener from every sensor it was registered on.
            mSensorManager.unregisterListener(mSensorEventListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class BatteryBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Same zero rule as in onCreate: a level of 0 keeps the last known value.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            if (level != 0) {
                mBatteryLevel = level;
            }
        }
    }


    class CusSensorEventListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            Sensor mySensor = event.sensor;
            // One listener serves both sensors, so the sensor type decides which field to write.
            if (mySensor.getType() == Sensor.TYPE_ORIENTATION) {
                if (event != null) {
                    if (event.values != null && event.values.length >= 3) {
                        // For example, values 90.0, -2.5 and 0.0 give "90.0/-2.5/0.0".
                        mOrientationSensor = event.values[0] + "/"
                                + event.values[1] + "/"
                                + event.values[2];
                    }
                }
            }
            // Accelerometer events carry x, y and z acceleration, joined the same way.
            if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mAccelerometeSensor = event.values[0] + "/"
                        + event.values[1] + "/"
                        + event.values[2];
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

}
