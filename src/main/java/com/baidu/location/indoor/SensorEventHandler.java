/*
 * Routes sensor events into the shared fields of the IndoorStepTracker passed to the constructor.
 * Accelerometer samples set its latest acceleration, sample count and still/moving state.
 * Orientation samples fill its azimuth window and smoothed angles. Gyroscope samples are only
 * recorded. While sensors are enabled and SensorRecorder is on, each raw sample is recorded before
 * it is processed. The tracker's timer-driven step detection reads the fields written here.
 */
package com.baidu.location.indoor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.baidu.location.indoor.mapversion.SensorRecorder;

/**
 * 
 * 传感器数据
 *
 */
class SensorEventHandler implements SensorEventListener
{

    /**
     * Tracker whose package-visible fields this handler writes; the tracker builds the handler
     * with itself, so both share one set of state.
     */
    final IndoorStepTracker owner;

    SensorEventHandler(IndoorStepTracker tracker)
    {
        this.owner = tracker;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    @Override
    public void onSensorChanged(SensorEvent se)
    {
        int type = se.sensor.getType();

        switch (type)
        {
            case Sensor.TYPE_ACCELEROMETER:
                // 加速度数据
                float[] values = se.values.clone();
                // The stored copy keeps gravity and is what processSample takes the magnitude of,
                // while the local array is replaced below by the gravity-removed result.
                owner.accelValues = values.clone();
                if (owner.sensorsEnabled && SensorRecorder.isEnabled())
                {
                    SensorRecorder.record(Sensor.TYPE_ACCELEROMETER,
                            values, se.timestamp);
                }
                // removeGravity also advances the tracker's low-pass gravity estimate, so it runs
                // for every sample, including those before the window fills.
                values = owner.removeGravity(values[0], values[1], values[2]);
                owner.sampleCount++;
                // The motion state changes only after windowSize samples, which gives the gravity
                // filter time to settle.
                if (owner.sampleCount >= owner.windowSize)
                {
                    // This is the squared magnitude, so 2.0 * 2.0 below means a linear
                    // acceleration above 2, and 0.01 means one below 0.1.
                    double accel = values[0] * values[0] + values[1] * values[1]
                            + values[2] * values[2];

                    // Hysteresis: still turns to moving only on a strong jolt, and moving turns to
                    // still only near zero; between 0.1 and 2 the state is kept.
                    if (owner.motionState == 0)
                    {
                        if (accel > 2.0 * 2.0)
                        {
                            owner.motionState = 1;
                        }
                    } else
                    {
                        if (accel < 0.01f)
                        {
                            owner.motionState = 0;
                        }
                    }
                }
                break;
            case Sensor.TYPE_ORIENTATION:
                // 方向
                values = se.values.clone();
                if (owner.sensorsEnabled && SensorRecorder.isEnabled())
                {
                    SensorRecorder.record(SensorRecorder.ORIENTATION, values, se.timestamp);
                }
                // Ring buffer of the latest windowSize azimuths, wrapped back to index 0 when it
                // reaches windowSize.
                owner.azimuthWindow[owner.windowIndex] = values[0];

                owner.windowIndex++;
                owner.windowIndex = (owner.windowIndex == owner.windowSize) ? 0
                        : owner.windowIndex;
                owner.orientationCount++;
                if (owner.orientationCount >= owner.windowSize)
                {
                    // If no azimuth in the window is above zero, the orientation sensor is treated
                    // as giving no data and is unregistered.
                    owner.orientationAlive = owner.hasPositiveAzimuth();
                    if (!owner.orientationAlive)
                    {
                        owner.sensorManager.unregisterListener(
                                this.owner.sensorListener, this.owner.orientationSensor);
                    }
                    // Moves 70% of the shortest arc toward the new azimuth, e.g. 350 to 10 gives a
                    // difference of -340, then +20, so 364; the result is not wrapped here.
                    owner.orientationAngles[0] = owner.interpolateAngle(owner.orientationAngles[0],
                            values[0], 0.7);
                    owner.orientationAngles[1] = values[1];
                    owner.orientationAngles[2] = values[2];
                }
                break;
            case Sensor.TYPE_GYROSCOPE:
                // 陀螺仪
                values = se.values.clone();
                if (owner.sensorsEnabled && SensorRecorder.isEnabled())
                {
                    // Gyroscope events only arrive after setPaused(true) has registered the
                    // sensor.
                    SensorRecorder.record(Sensor.TYPE_GYROSCOPE,
                            values, se.timestamp);
                }
                break;
        }

    }
}
