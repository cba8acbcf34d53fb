package kalman;

import matrix.Matrix;

/**
 * A linear Kalman filter over four states (two positions, two velocities) that measures the two
 * positions. The caller sets transitionMatrix.
 */
public final class KalmanFilter {
    public Matrix state = new Matrix(4, 1);
    public Matrix transitionMatrix = Matrix.identity(4);
    public Matrix errorCovariance = Matrix.identity(4);
    public Matrix measurementMatrix = new Matrix(new double[][]{{1, 0, 0, 0}, {0, 1, 0, 0}});
    public Matrix processNoise = scaled(Matrix.identity(4), 1e-4);
    public Matrix measurementNoise = scaled(Matrix.identity(2), 1e-2);

    private static Matrix scaled(Matrix m, double f) {
        return new Matrix(m.rows, m.columns).plus(m, f);
    }

    public void predict() {
        Matrix f = this.transitionMatrix;
        this.state = f.times(this.state);
        this.errorCovariance = f.times(this.errorCovariance).times(f.transpose()).plus(this.processNoise, 1);
    }

    /** Takes a measurement and returns the corrected state. */
    public Matrix correct(Matrix measurement) {
        Matrix h = this.measurementMatrix;
        Matrix ht = h.transpose();
        Matrix s = h.times(this.errorCovariance).times(ht).plus(this.measurementNoise, 1);
        Matrix k = this.errorCovariance.times(ht).times(s.inverse());
        this.state = this.state.plus(k.times(measurement.plus(h.times(this.state), -1)), 1);
        this.errorCovariance = Matrix.identity(4).plus(k.times(h), -1).times(this.errorCovariance);
        return this.state;
    }
}
