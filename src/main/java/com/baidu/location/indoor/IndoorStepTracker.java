package com.baidu.location.indoor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.baidu.location.indoor.mapversion.SensorRecorder;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Step tracker using sensor data
 * 
 */
public class IndoorStepTracker
{

    SensorManager sensorManager;
    // rate passed to registerListener
    private int sensorDelay;

    // time between samples in MS
    private final long sampleIntervalMs = 30;

    // offset added to the heading
    private float declination = 0;

    // whether sensor samples are passed on to SensorRecorder
    boolean sensorsEnabled = true;
    private boolean paused = false;
    private boolean pauseApplied = false;

    /**
     * Interface implemented by classes which wish to receive updates on step
     * and heading information.
     */
    public interface HeadingListener
    {
        void onHeading(double tLen, double tAngle);
    }

    /**
     * Accelerometer instance
     */
    private Sensor accelerometer;

    /**
     * Filtered orientation angles
     */
    double[] orientationAngles = {0, 0, 0};
    volatile int motionState = 1;
    private int statusFlags = 1;
    private float[] gravity = new float[3];

    /**
     * Adds a status flag.
     */
    private synchronized void addStatusFlag(int flag)
    {
        statusFlags |= flag;
    }

    /**
     * 低通滤波器
     *
     * @param x acceleration along x
     * @param y acceleration along y
     * @param z acceleration along z
     * @return acceleration with gravity removed
     */
    float[] removeGravity(float x, float y, float z)
    {
        final float alpha = 0.8f;
        float[] linear_acceleration = new float[3];

        // Isolate the force of gravity with the low-pass filter.
        gravity[0] = alpha * gravity[0] + (1 - alpha) * x;
        gravity[1] = alpha * gravity[1] + (1 - alpha) * y;
        gravity[2] = alpha * gravity[2] + (1 - alpha) * z;

        // Remove the gravity contribution with the high-pass filter.
        linear_acceleration[0] = x - gravity[0];
        linear_acceleration[1] = y - gravity[1];
        linear_acceleration[2] = z - gravity[2];

        return linear_acceleration;
    }

    /**
     * @return true if any recent orientation value is above zero
     */
    final boolean hasPositiveAzimuth()
    {
        boolean ret = false;

        for (int i = 0; i < windowSize; i++)
        {
            if (azimuthWindow[i] > 0.0000001)
            {
                ret = true;
                break;
            }
        }

        return ret;
    }

    float[] accelValues = {0, 0, 0};

    private void buildSensorMask()
    {

        try
        {
            List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_ALL);
            HashMap<Integer, Integer> hash = new HashMap<Integer, Integer>();
            hash.put(Sensor.TYPE_ACCELEROMETER, 0);
            hash.put(Sensor.TYPE_LINEAR_ACCELERATION, 1);
            hash.put(Sensor.TYPE_GRAVITY, 2);
            hash.put(Sensor.TYPE_GYROSCOPE, 3);
            hash.put(Sensor.TYPE_MAGNETIC_FIELD, 4);
            hash.put(Sensor.TYPE_ROTATION_VECTOR, 5);
            hash.put(Sensor.TYPE_PRESSURE, 6);
            if (Build.VERSION.SDK_INT >= 18)
            {
                hash.put(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED, 7);
                hash.put(Sensor.TYPE_GYROSCOPE_UNCALIBRATED, 8);
            }
            int num = hash.size();
            char[] c_array = new char[num];
            for (int i = 0; i < num; i++)
            {
                c_array[i] = '0';
            }
            for (final Sensor sensor : list)
            {
                final int type = sensor.getType();
                if (hash.get(type) == null)
                    continue;
                int index = hash.get(type);
                if (index >= num)
                    continue;
                c_array[index] = '1';
            }
            sensorMask = new String(c_array);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private String sensorMask = null;

    Timer updateTimer;

    private void disableSensors()
    {
        sensorsEnabled = false;
    }

    /**
     * Runs step detection on the latest samples; called by the update timer.
     */
    final void processSample()
    {
        if (sampleCount < windowSize)
        {
            return;
        }

        long now = System.currentTimeMillis();

        float[] sValues = new float[3];
        System.arraycopy(accelValues, 0, sValues, 0, 3);

        double[] orientation = new double[3];
        System.arraycopy(orientationAngles, 0, orientation, 0, 3);

        double accel = Math
                .sqrt(sValues[0] * sValues[0] + sValues[1] * sValues[1] + sValues[2] * sValues[2]);

        magHistory[historyIndex] = accel;
        recordDelta(accel);

        samplesSinceStep++;

        if (accel > maxMagnitude)
        {
            maxMagnitude = accel;
        } else if (accel < minMagnitude)
        {
            minMagnitude = accel;
        }

        historyIndex++;

        if (historyIndex == historySize)
        {
            historyIndex = 0;

            double magVariance = variance(magHistory);

            if (motionState == 0 && magVariance < 0.3)
            {
                addStatusFlag(0);
                motionState = 0;
            } else
            {
                addStatusFlag(1);
                motionState = 1;
            }
        }

        if (((now - lastStepTime) > stepIntervalMs)
                && hasRecentDelta(peakThreshold))
        {
            stepCount++;

            lastStepTime = now;
            double xyTheta = orientation[0];
            double realTheta = orientation[0];

            boolean isHandMode = false;
            if (sensorsEnabled && paused && SensorRecorder.isEnabled())
            {
                xyTheta = SensorRecorder.getHeading()[0];
                if (Double.isNaN(xyTheta) || xyTheta < 0)
                {
                    xyTheta = realTheta;
                }
                isHandMode = true;
            }
            if (samplesSinceStep < maxStepInterval && samplesSinceStep > 0)
            {
                stepLength = stepScale * Math.sqrt(Math.sqrt(maxMagnitude - minMagnitude));
                if (stepLength > maxStepLength)
                {
                    stepLength = maxStepLength;
                } else if (stepLength < minStepLength)
                {
                    stepLength = minStepLength;
                }
            } else
            {
                stepLength = minStepLength;
            }
            xyTheta += declination;
            if (xyTheta > 360.0)
            {
                xyTheta -= 360.0;
            }
            if (xyTheta < 0.0)
            {
                xyTheta += 360.0;
            }

            samplesSinceStep = 1;
            maxMagnitude = minMagnitude = accel;

            heading = xyTheta;

            if (orientationAlive || isHandMode)
            {
                headingListener.onHeading(stepLength, xyTheta);
            }
        }
    }

    private void recordDelta(double value)
    {
        deltaHistory[deltaIndex % 6] = value;

        deltaIndex++;

        deltaIndex = deltaIndex % 6;
    }

    private boolean hasRecentDelta(double value)
    {
        boolean ret = false;

        for (int i = 1; i <= 5; i++)
        {
            if (deltaHistory[(deltaIndex - 1 - i + 6 + 6) % 6]
                    - deltaHistory[(deltaIndex - 1 + 6) % 6] > value)
            {
                ret = true;
                break;
            }
        }

        return ret;
    }

    private boolean started;

    /**
     * Start the sensors and step detector. Safe to call multiple times.
     */
    public void start()
    {
        if (!started)
        {
            if (accelerometer != null)
            {
                try
                {
                    // register for accelerometer updates
                    sensorManager.registerListener(sensorListener, accelerometer, sensorDelay);
                } catch (Exception e)
                {
                    disableSensors();
                }
                // start a timer going
                updateTimer = new Timer("UpdateData", false);
                UpdateTask updateTask = new UpdateTask(this);

                // wait half a second, then fire every 30ms approx
                updateTimer.schedule(updateTask, 500, sampleIntervalMs);
                started = true;
            }
            // start the orientation sensor
            if (orientationSensor != null)
            {
                try
                {
                    // Register for sensor updates.
                    sensorManager.registerListener(sensorListener, orientationSensor, sensorDelay);
                } catch (Exception e)
                {
                    disableSensors();
                }
            }
        }

    }

    /**
     * Set the paused state. The first time it is set to true after a start,
     * the gyroscope is registered so that SensorRecorder can derive the heading.
     *
     * @param paused the new paused state
     */
    public void setPaused(boolean paused)
    {
        this.paused = paused;
        if (paused)
        {
            if (!pauseApplied)
            {
                sensorManager.registerListener(sensorListener, gyroscope, sensorDelay);
                pauseApplied = true;
            }
        }
    }

    public void stop()
    {
        if (started)
        {
            try
            {
                sensorManager.unregisterListener(sensorListener);
            } catch (Exception e)
            {
            }
            if (SensorRecorder.isEnabled())
            {
                SensorRecorder.reset();
            }
            updateTimer.cancel();
            updateTimer.purge();
            updateTimer = null;
            started = false;
            pauseApplied = false;
            sensorsEnabled = true;
        }
    }

    /**
     * @return the current step status flags; 1 until enough samples arrived.
     */
    public synchronized int getStatusFlags()
    {
        if (sampleCount < windowSize)
        {
            return 1;
        } else
        {
            return statusFlags;
        }
    }

    /**
     * @return the cumulative number of steps
     */
    public synchronized int getStepCount()
    {
        if (sampleCount < windowSize)
        {
            return -1;
        }
        return stepCount;
    }

    /**
     * @return current heading; -1 until the first step.
     */
    public double getHeading()
    {
        return heading;
    }

    /**
     * Clear the status flags but leave the step count.
     */
    public synchronized void resetStatusFlags()
    {
        statusFlags = 0;
    }

    /**
     * @return true if was set in the paused state
     */
    public boolean isPaused()
    {
        return paused;
    }

    /**
     * get the sensor mask
     *
     * @return one character per known sensor type, '1' if the device has it
     */
    protected String getSensorMask()
    {
        return sensorMask;
    }

    /**
     * Listener for accelerometer, orientation and gyroscope events.
     */
    public SensorEventListener sensorListener = new SensorEventHandler(this);

    /**
     * Create a new step tracker monitoring the accelerometer and orientation sensor.
     *
     * @param context context used to get the sensor service
     * @param sensorDelay rate passed to registerListener
     */
    private IndoorStepTracker(Context context, int sensorDelay)
    {
        magHistory = new double[historySize];
        try
        {
            sensorManager = (SensorManager) context
                    .getSystemService(Context.SENSOR_SERVICE);
            this.sensorDelay = sensorDelay;
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if (SensorRecorder.isEnabled())
            {
                gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            }
            buildSensorMask();
        } catch (Exception e)
        {
        }
    }

    double interpolateAngle(double startAngle, double endAngle, double ratio)
    {
        double tAngle;
        tAngle = endAngle - startAngle;
        if (tAngle < -180.0)
        {
            tAngle += 360.0;
        } else if (tAngle > 180.0)
        {
            tAngle -= 360.0;
        }
        tAngle = startAngle + ratio * tAngle;

        return tAngle;
    }

    /**
     * Calculate the sample variance of the given values.
     *
     * @param array the values
     * @return sample variance
     */
    private double variance(double[] array)
    {
        int m = array.length;
        double sum = 0;
        for (int i = 0; i < m; i++)
        {
            sum += array[i];
        }
        double dAve = sum / m;
        double dVar = 0;
        for (int i = 0; i < m; i++)
        {
            dVar += (array[i] - dAve) * (array[i] - dAve);
        }
        return dVar / (m - 1);
    }

    /**
     * Create a step tracker with the default update delay, notifying the given
     * HeadingListener.
     *
     * @param context context used to get the sensor service
     * @param headingListener Listener of step detection events.
     */
    public IndoorStepTracker(Context context, HeadingListener headingListener)
    {
        this(context, SensorManager.SENSOR_DELAY_GAME);
        this.headingListener = headingListener;
    }

    private HeadingListener headingListener;

    /**
     * Step length limits, current step length and scale
     */
    private double minStepLength = 0.5;
    private double maxStepLength = 0.85;
    private double stepLength = minStepLength;
    private double stepScale = 0.42;

    /**
     * Magnitude range and number of samples since the last step
     */
    private double maxMagnitude;
    private double minMagnitude = 100;
    private int samplesSinceStep;
    private int maxStepInterval = 40;

    private long lastStepTime;

    private int stepCount;

    /**
     * Number of accelerometer samples accumulated.
     */
    int sampleCount;

    /**
     * Number of orientation samples.
     */
    int orientationCount;

    /**
     * Ring buffer of magnitude values.
     */
    private double[] magHistory;

    /**
     * Current position in the ring buffer.
     */
    private int historyIndex;

    /**
     * Size of the ring buffer.
     */
    private int historySize = 31;

    /**
     * Ring buffer of recent magnitudes used for peak detection.
     */
    private double[] deltaHistory = new double[6];

    /**
     * Current position in the delta ring buffer.
     */
    private int deltaIndex;

    int windowIndex;
    int windowSize = 20;

    /**
     * Time in MS between steps. Hard limit ignore steps that occur faster than
     * this.
     */
    private int stepIntervalMs = 440;

    /**
     * Threshold for delta values that produces a step.
     */
    private double peakThreshold = 1.6;

    private double baseline;

    Sensor orientationSensor;
    private Sensor gyroscope;

    private int sensorIndex = -1;

    double[] azimuthWindow = new double[windowSize];
    boolean orientationAlive;
    private double heading = -1;

}
