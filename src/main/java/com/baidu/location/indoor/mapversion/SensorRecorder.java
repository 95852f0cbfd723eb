package com.baidu.location.indoor.mapversion;

import android.hardware.Sensor;

/**
 * Sensor recorder of the step tracker: keeps gravity from the accelerometer and derives the
 * heading from the last orientation sample, turned by the gyroscope's rate about gravity since.
 */
public class SensorRecorder
{

    // code the tracker's handler passes for orientation samples
    public static final int ORIENTATION = 5;

    private static final float[] gravity = new float[3];
    private static double heading = Double.NaN;
    private static long gyroTime;

    /**
     * @return whether the recorder is in use; it is always on, so the tracker asks
     * for the gyroscope and passes samples on
     */
    public static boolean isEnabled()
    {
        return true;
    }

    /**
     * Record a sample.
     *
     * @param type Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE or ORIENTATION
     * @param values the event's values
     * @param timestamp the event's time in ns
     */
    public static synchronized void record(int type, float[] values, long timestamp)
    {
        switch (type)
        {
            case Sensor.TYPE_ACCELEROMETER:
                for (int i = 0; i < 3; i++)
                {
                    gravity[i] = 0.8f * gravity[i] + 0.2f * values[i];
                }
                break;
            case ORIENTATION:
                heading = values[0];
                break;
            case Sensor.TYPE_GYROSCOPE:
                if (gyroTime > 0 && !Double.isNaN(heading))
                {
                    double g = Math.sqrt(gravity[0] * gravity[0] + gravity[1] * gravity[1]
                            + gravity[2] * gravity[2]);
                    // rate about the vertical (rad/s); counter-clockwise lowers the azimuth
                    double rate = g > 0 ? (values[0] * gravity[0] + values[1] * gravity[1]
                            + values[2] * gravity[2]) / g : values[2];
                    heading -= Math.toDegrees(rate * (timestamp - gyroTime) / 1e9);
                    heading = (heading % 360 + 360) % 360;
                }
                gyroTime = timestamp;
                break;
        }
    }

    /**
     * @return {heading in degrees}, NaN before any orientation sample
     */
    public static synchronized double[] getHeading()
    {
        return new double[]{heading};
    }

    /**
     * Stop: drop the recorded state.
     */
    public static synchronized void reset()
    {
        heading = Double.NaN;
        gyroTime = 0;
        gravity[0] = gravity[1] = gravity[2] = 0;
    }
}
