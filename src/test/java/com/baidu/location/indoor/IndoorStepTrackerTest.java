/*
 * Checks IndoorStepTracker under Robolectric with shadow accelerometer, orientation and gyroscope
 * sensors. Events reach the tracker either through the shadow sensor manager, which only delivers
 * to registered listeners, or by calling its sensorListener and processSample directly. The
 * callback records each reported step length and heading in heard. The tests cover the reports
 * before and after pausing and stopping, the step threshold, gap and length rules, and the
 * dropping of an orientation sensor that only sends zeros.
 */
package com.baidu.location.indoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class IndoorStepTrackerTest
{
    /**
     * Concurrent, because the callback can add reports from the tracker's timer while the test
     * thread reads the size.
     */
    private final List<double[]> heard = new CopyOnWriteArrayList<>();
    private ShadowSensorManager sensors;
    private Sensor accel, orient, gyro;
    private IndoorStepTracker tracker;

    @Before
    public void setUp()
    {
        Context app = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        accel = add(Sensor.TYPE_ACCELEROMETER);
        orient = add(Sensor.TYPE_ORIENTATION);
        gyro = add(Sensor.TYPE_GYROSCOPE);
        // Each report is stored as {length, angle}.
        tracker = new IndoorStepTracker(app, (len, angle) -> heard.add(new double[]{len, angle}));
    }

    private Sensor add(int type)
    {
        Sensor s = ShadowSensor.newInstance(type);
        sensors.addSensor(s);
        return s;
    }

    private static SensorEvent event(Sensor s, long ns, float... values)
    {
        return SensorEventBuilder.newBuilder().setSensor(s).setValues(values).setTimestamp(ns).build();
    }

    /** Sends through the sensor manager: reaches the tracker only while registered. */
    private void post(Sensor s, long ns, float... values)
    {
        // After stop, or for an unregistered sensor, this event is simply not delivered.
        sensors.sendSensorEventToListeners(event(s, ns, values), s);
    }

    private void settle(boolean viaManager)
    {
        for (int i = 0; i < 30; i++)
        {
            // Thirty pairs of a 90 degree azimuth and a flat 9.8 reading give the tracker a
            // heading and a resting baseline before any step.
            SensorEvent o = event(orient, 0, 90, 0, 0), a = event(accel, 0, 0, 0, 9.8f);
            if (viaManager)
            {
                sensors.sendSensorEventToListeners(o, orient);
                sensors.sendSensorEventToListeners(a, accel);
            } else
            {
                tracker.sensorListener.onSensorChanged(o);
                tracker.sensorListener.onSensorChanged(a);
            }
        }
    }

    /** Lifts and drops the acceleration until the 30 ms timer has reported n steps. */
    private void walkUntil(int n) throws InterruptedException
    {
        // At most 30 rounds of 100 ms at 12 then 200 ms at 9.8, about 9 s in all, stopping as soon
        // as n reports have arrived.
        for (int i = 0; i < 30 && heard.size() < n; i++)
        {
            post(accel, 0, 0, 0, 12f);
            Thread.sleep(100);
            post(accel, 0, 0, 0, 9.8f);
            Thread.sleep(200);
        }
        assertEquals(n, heard.size());
        assertEquals(n, tracker.getStepCount());
    }

    @Test
    public void startedTrackerReportsStepsAndHeadingsUntilStopped() throws Exception
    {
        tracker.start();
        assertTrue(sensors.hasListener(tracker.sensorListener, accel));
        // The step count is -1 until the tracker has had readings.
        assertEquals(-1, tracker.getStepCount());
        settle(true);
        walkUntil(1);
        assertEquals(90, heard.get(0)[1], 0.01);
        assertEquals(90, tracker.getHeading(), 0.01);
        // The reported length must lie between 0.5 and 0.85, the bounds checked exactly in
        // stepRulesThresholdGapAndLength.
        assertTrue(heard.get(0)[0] >= 0.5 && heard.get(0)[0] <= 0.85);

        // paused: heading from the recorder, turned by the gyroscope (45 deg clockwise in 1 s)
        tracker.setPaused(true);
        // Pausing registers the gyroscope.
        assertTrue(sensors.hasListener(tracker.sensorListener, gyro));
        // The two readings are 1 s apart at -π/4 rad/s about z, so the heading turns 45 degrees
        // clockwise: 90 + 45 gives the expected 135.
        post(gyro, 1_000_000_000L, 0, 0, (float) (-Math.PI / 4));
        post(gyro, 2_000_000_000L, 0, 0, (float) (-Math.PI / 4));
        walkUntil(2);
        assertEquals(135, heard.get(1)[1], 0.01);

        tracker.stop();
        assertFalse(sensors.hasListener(tracker.sensorListener));
        // accelValues is written directly because no listener is left. A rise to 13 and drop back,
        // held long enough for the timer, must still add no step, so the timer must be stopped
        // too.
        tracker.accelValues = new float[]{0, 0, 13f};
        Thread.sleep(150);
        tracker.accelValues = new float[]{0, 0, 9.8f};
        Thread.sleep(300);
        assertEquals(2, heard.size());
        assertEquals(2, tracker.getStepCount());
    }

    private void tick(float... zs)
    {
        for (float z : zs)
        {
            tracker.sensorListener.onSensorChanged(event(accel, 0, 0, 0, z));
            tracker.processSample();
        }
    }

    @Test
    public void stepRulesThresholdGapAndLength() throws InterruptedException
    {
        // The baseline comes through the listener directly, since this test never starts the
        // tracker.
        settle(false);
        tick(9.8f, 11.3f, 9.8f); // a drop of 1.5 is no step
        assertEquals(0, tracker.getStepCount());
        tick(11.6f, 9.8f); // drop 1.8: length 0.42 * 1.8^0.25 raised to the 0.5 minimum
        assertEquals(1, tracker.getStepCount());
        assertEquals(0.5, heard.get(0)[0], 1e-9);
        tick(30f, 9.8f); // within 440 ms of the last step: none
        assertEquals(1, tracker.getStepCount());
        // Sleeping just past the 440 ms gap lets the next sample count.
        Thread.sleep(450);
        tick(9.8f); // the pending drop counts now; its length is cut to 0.85
        assertEquals(2, tracker.getStepCount());
        assertEquals(0.85, heard.get(1)[0], 1e-9);
        // Forty flat samples since the last step.
        for (int i = 0; i < 40; i++)
        {
            tick(9.8f);
        }
        Thread.sleep(450);
        tick(12f, 9.8f); // 40+ samples since the last step: minimum length, not 0.5115
        assertEquals(3, tracker.getStepCount());
        assertEquals(0.5, heard.get(2)[0], 1e-9);
    }

    @Test
    public void deadOrientationSensorIsDroppedAndStepsGoUnheard()
    {
        // Orientation arrives through the manager and accelerometer directly, so only the
        // orientation delivery depends on registration.
        tracker.start();
        for (int i = 0; i < 20; i++)
        {
            post(orient, 0, 0, 0, 0);
            tracker.sensorListener.onSensorChanged(event(accel, 0, 0, 0, 9.8f));
        }
        assertFalse(sensors.hasListener(tracker.sensorListener, orient));
        tracker.stop();
        // processSample is called directly after stop: the step is counted, yet no report must
        // reach the callback.
        tick(12f, 9.8f);
        assertEquals(1, tracker.getStepCount());
        assertTrue(heard.isEmpty());
    }
}
