/*
 * Holds small dense double matrices for linear algebra. Every operation returns a new Matrix and
 * leaves its operands unchanged, although the data array stays public and writable.
 */
package matrix;

/** A dense matrix of doubles. */
public final class Matrix {
    public final int rows;
    public final int columns;
    public final double[][] data;

    public Matrix(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        this.data = new double[rows][columns];
    }

    /**
     * Copies each row, so later changes to the given array do not reach this matrix; the column
     * count comes from the first row.
     */
    public Matrix(double[][] data) {
        this(data.length, data[0].length);
        for (int i = 0; i < this.rows; i++) {
            System.arraycopy(data[i], 0, this.data[i], 0, this.columns);
        }
    }

    public static Matrix identity(int n) {
        Matrix m = new Matrix(n, n);
        for (int i = 0; i < n; i++) {
            m.data[i][i] = 1.0;
        }
        return m;
    }

    /**
     * The result is this.rows by b.columns, and each cell sums this.columns products of a row of
     * this and a column of b.
     */
    public Matrix times(Matrix b) {
        Matrix m = new Matrix(this.rows, b.columns);
        for (int i = 0; i < this.rows; i++) {
            for (int j = 0; j < b.columns; j++) {
                double sum = 0;
                for (int k = 0; k < this.columns; k++) {
                    sum += this.data[i][k] * b.data[k][j];
                }
                m.data[i][j] = sum;
            }
        }
        return m;
    }

    /** this + sign * b */
    public Matrix plus(Matrix b, double sign) {
        Matrix m = new Matrix(this.rows, this.columns);
        for (int i = 0; i < this.rows; i++) {
            for (int j = 0; j < this.columns; j++) {
                m.data[i][j] = this.data[i][j] + sign * b.data[i][j];
            }
        }
        return m;
    }

    public Matrix transpose() {
        Matrix m = new Matrix(this.columns, this.rows);
        for (int i = 0; i < this.rows; i++) {
            for (int j = 0; j < this.columns; j++) {
                m.data[j][i] = this.data[i][j];
            }
        }
        return m;
    }

    /** Inverse by Gauss-Jordan elimination; throws ArithmeticException when singular. */
    public Matrix inverse() {
        int n = this.rows;
        // Works on a copy so the receiver stays intact; the same row operations applied to the
        // identity turn it into the inverse.
        Matrix a = new Matrix(this.data);
        Matrix inv = identity(n);
        for (int c = 0; c < n; c++) {
            // Partial pivoting picks the row at or below c with the largest absolute value in
            // column c, e.g. for [[0,1],[2,3]] row 1 is swapped up at column 0.
            int p = c;
            for (int r = c + 1; r < n; r++) {
                if (Math.abs(a.data[r][c]) > Math.abs(a.data[p][c])) {
                    p = r;
                }
            }
            // Only an exact zero pivot counts as singular; a nearly singular matrix passes and
            // gives very large values.
            if (a.data[p][c] == 0) {
                throw new ArithmeticException("singular matrix");
            }
            // The same swap is applied to inv so both matrices stay in step.
            double[] t = a.data[c];
            a.data[c] = a.data[p];
            a.data[p] = t;
            t = inv.data[c];
            inv.data[c] = inv.data[p];
            inv.data[p] = t;
            double d = a.data[c][c];
            // Dividing the pivot row by d makes the pivot 1.
            for (int j = 0; j < n; j++) {
                a.data[c][j] /= d;
                inv.data[c][j] /= d;
            }
            // Clears column c in every other row, above and below the pivot, so after the last
            // column a is the identity.
            for (int r = 0; r < n; r++) {
                double f = a.data[r][c];
                if (r != c && f != 0) {
                    for (int j = 0; j < n; j++) {
                        a.data[r][j] -= f * a.data[c][j];
                        inv.data[r][j] -= f * inv.data[c][j];
                    }
                }
            }
        }
        return inv;
    }
}
