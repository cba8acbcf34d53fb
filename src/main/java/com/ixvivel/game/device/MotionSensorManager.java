/*
 * Turns changes in the phone's orientation into relative mouse moves. Either the game rotation
 * vector listener, or the accelerometer and magnetic-field listeners together, build a rotation
 * matrix and pass it to onRotation. The accelerometer listener only stores gravity. The magnetic
 * listener computes a matrix once gravity has arrived. onRotation compares azimuth and pitch with
 * the previous event, smooths them through the Kalman tracker when it is set up, scales them to
 * pixels and posts a mouse move on the serial executor, so moves keep their order.
 */
package com.ixvivel.game.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;

import kalman.KalmanFilter;
import matrix.Matrix;

/**
 * Gyroscope aiming: turns of the phone (from the game rotation vector, or else from the
 * accelerometer and the magnetic field) move the mouse pointer, smoothed by a Kalman filter.
 * GameConfig switches the listeners on while a mapping asks for it.
 */
public final class MotionSensorManager {
    public static MotionSensorManager instance;

    public boolean enabled = false;
    public final SensorManager sensorManager;
    public final Sensor fusedSensor;
    public final Sensor primarySensor;
    public final Sensor secondarySensor;
    /**
     * Only whether this is zero matters. Zero means no event has come yet, so the first event just
     * stores a baseline and moves nothing.
     */
    public long lastTimestamp = 0L;
    /** Azimuth, pitch and roll of the last event, in radians. */
    public float[] lastValues = new float[3];
    public final KalmanTracker kalmanTracker = new KalmanTracker();
    /**
     * The accelerometer listener writes this array and the magnetic listener reads it together
     * with the latest field values.
     */
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private boolean hasGravity = false;

    public final SensorEventListener fusedListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] r = new float[9];
            SensorManager.getRotationMatrixFromVector(r, event.values);
            onRotation(r, event.timestamp);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public final SensorEventListener primaryListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public final SensorEventListener secondaryListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            float[] r = new float[9];
            // getRotationMatrix returns false when it cannot build a matrix. Such events are
            // dropped, and the last orientation is kept.
            if (hasGravity && SensorManager.getRotationMatrix(r, null, gravity, geomagnetic)) {
                onRotation(r, event.timestamp);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public MotionSensorManager(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.fusedSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        this.primarySensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.secondarySensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public static MotionSensorManager getInstance() {
        if (instance == null) {
            instance = new MotionSensorManager(InputClient.getInstance().context);
        }
        return instance;
    }

    /** Moves the pointer by the turn since the last event: a quarter turn crosses the screen width. */
    final void onRotation(float[] rotation, long timestamp) {
        float[] values = SensorManager.getOrientation(rotation, new float[3]);
        if (this.lastTimestamp != 0L) {
            double yaw = values[0] - this.lastValues[0];
            // Azimuth wraps at ±π, so a jump across the wrap is taken the short way. For example,
            // going from 3.0 to -3.0 gives a raw -6.0, which becomes about 0.28.
            if (yaw > Math.PI) {
                yaw -= 2 * Math.PI;
            } else if (yaw < -Math.PI) {
                yaw += 2 * Math.PI;
            }
            double pitch = values[1] - this.lastValues[1];
            KalmanTracker t = this.kalmanTracker;
            // The tracker is used only when both its filter and its measurement are set. The
            // measurement accumulates every turn, and the move becomes the corrected state minus
            // the state read before predict.
            if (t.filter != null && t.measurement != null) {
                t.measurement.data[0][0] += yaw;
                t.measurement.data[1][0] += pitch;
                double x = t.filter.state.data[0][0];
                double y = t.filter.state.data[1][0];
                t.filter.predict();
                Matrix s = t.filter.correct(t.measurement);
                yaw = s.data[0][0] - x;
                pitch = s.data[1][0] - y;
            }
            InputClient c = InputClient.getInstance();
            // A quarter turn (π/2) maps to one screen width. With 1920 pixels, 0.1 radians of yaw
            // moves about 122 pixels.
            double scale = c.screenWidth / (Math.PI / 2);
            float dx = (float) (yaw * scale);
            float dy = (float) (pitch * scale);
            if (dx != 0 || dy != 0) {
                // The flag passed is whether the overlay is hidden. The serial executor keeps the
                // moves in the order they arrived.
                new InputClient.MouseAsyncTask(c, !c.overlayManager.overlayVisible, dx, dy)
                        .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }
        // This is stored even on the first event, using the array getOrientation filled, so the
        // next event measures its turn from here.
        this.lastTimestamp = timestamp;
        this.lastValues = values;
    }

    public static final class KalmanTracker {
        public KalmanFilter filter;
        /** Summed turn (azimuth, pitch) since the filter was made. */
        public Matrix measurement;
    }
}
