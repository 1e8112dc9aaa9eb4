package com.ralvivio.v1.oke.spring;

/**
 * The matrix exponential {@code exp(A)} for a small square matrix, by the Padé {@code [6/6]} approximant with scaling and squaring.
 */
public final class MatrixExponential {

    /** The Padé order of both numerator and denominator. */
    static final int ORDER = 6;

    /** The matrix is scaled by a power of two until its 1-norm is below this. */
    static final double THETA = 0.5;

    /** The most squarings {@link #exp} will perform; a matrix needing more is rejected. */
    static final int MAX_SQUARINGS = 64;

    private MatrixExponential() {}

    /**
     * {@code exp(a)}, where {@code a} is row-major {@code n * n}. Returns a fresh array; the input is never modified.
     *
     * Throws {@link IllegalArgumentException} for a wrong size, a non-finite entry, or a matrix too large to exponentiate.
     */
    public static double[] exp(double[] a, int n) {
        // Validate before any work, so the result never holds NaN from bad input.
        if (n <= 0 || a.length != n * n) throw new IllegalArgumentException(
                "a " + n + " x " + n + " matrix needs " + (n <= 0 ? "n > 0" : n * n + " entries, not " + a.length));
        for (int i = 0; i < a.length; i++) {
            if (!Double.isFinite(a[i])) throw new IllegalArgumentException(
                    "entry (" + (i / n) + ", " + (i % n) + ") is " + a[i]);
        }

        double norm = norm1(a, n);
        int j = 0;
        if (norm > THETA) {
            // getExponent gives floor(log2); adding one makes the scaled norm strictly below
            // THETA, for example norm 3 gives 6 then 2, j = 3, and 3 / 8 = 0.375.
            int exponent = Math.getExponent(norm / THETA);
            j = exponent + 1; // 2^-j * norm < THETA
        }
        // Rejected because squaring this many times would overflow.
        if (j > MAX_SQUARINGS) throw new IllegalArgumentException(
                "the matrix is too large to exponentiate (1-norm " + norm + ")");

        // Scaling by a power of two loses no precision, so exp(a) = exp(x)^(2^j) is exact apart
        // from the approximant.
        double scale = Math.scalb(1.0, -j); // exact: a power of two
        double[] x = new double[n * n];
        for (int i = 0; i < x.length; i++) x[i] = a[i] * scale;

        double[] numerator = identity(n);
        double[] denominator = identity(n);
        double[] power = identity(n); // x^0
        double c = 1.0;
        for (int k = 1; k <= ORDER; k++) {
            // The recurrence of the diagonal Pade family: each c_k is c_(k-1)
            // times (q - k + 1) / ((p + q - k + 1) * k), with p = q = ORDER.
            c = c * (ORDER - k + 1) / ((double) (2 * ORDER - k + 1) * k);
            power = multiply(power, x, n);
            // The denominator is the numerator with x negated, so odd powers flip sign.
            double sign = (k & 1) == 0 ? 1.0 : -1.0;
            for (int i = 0; i < power.length; i++) {
                numerator[i] += c * power[i];
                denominator[i] += sign * c * power[i];
            }
        }

        // Solves D * result = N rather than forming D inverse.
        double[] result = solve(denominator, numerator, n);
        // Undo the scaling by squaring j times.
        for (int i = 0; i < j; i++) result = multiply(result, result, n);
        return result;
    }

    /** {@code c = a * b}, all {@code n * n} row-major. Skips zero entries of {@code a}. */
    static double[] multiply(double[] a, double[] b, int n) {
        double[] out = new double[n * n];
        for (int i = 0; i < n; i++) {
            for (int k = 0; k < n; k++) {
                double aik = a[i * n + k];
                // Skipping zeros saves work on sparse inputs without changing the result.
                if (aik == 0) continue;
                for (int j = 0; j < n; j++) out[i * n + j] += aik * b[k * n + j];
            }
        }
        return out;
    }

    /** The induced 1-norm: the largest absolute column sum. */
    static double norm1(double[] a, int n) {
        double max = 0;
        for (int j = 0; j < n; j++) {
            double sum = 0;
            for (int i = 0; i < n; i++) sum += Math.abs(a[i * n + j]);
            max = Math.max(max, sum);
        }
        return max;
    }

    static double[] identity(int n) {
        double[] out = new double[n * n];
        for (int i = 0; i < n; i++) out[i * n + i] = 1.0;
        return out;
    }

    /**
     * {@code x = d^-1 * rhs}, solved by Gaussian elimination with partial pivoting. Throws if a column has no nonzero pivot.
     */
    static double[] solve(double[] d, double[] rhs, int n) {
        // Copies are taken so the caller's denominator and numerator stay unchanged.
        double[] m = d.clone();
        double[] r = rhs.clone();
        for (int col = 0; col < n; col++) {
            int pivot = col;
            double best = Math.abs(m[col * n + col]);
            for (int row = col + 1; row < n; row++) {
                double candidate = Math.abs(m[row * n + col]);
                if (candidate > best) {
                    best = candidate;
                    pivot = row;
                }
            }
            // Exact zero only; a tiny pivot is still accepted.
            if (best == 0.0) throw new IllegalArgumentException("singular Pade denominator at column " + col);
            if (pivot != col) {
                swapRows(m, n, pivot, col);
                swapRows(r, n, pivot, col);
            }
            double diagonal = m[col * n + col];
            for (int row = col + 1; row < n; row++) {
                double factor = m[row * n + col] / diagonal;
                // The column is already zero in this row, so elimination would only add rounding.
                if (factor == 0) continue;
                for (int j = col; j < n; j++) m[row * n + j] -= factor * m[col * n + j];
                for (int j = 0; j < n; j++) r[row * n + j] -= factor * r[col * n + j];
            }
        }
        // Back substitution on the upper triangle, one right-hand column at a time.
        for (int col = n - 1; col >= 0; col--) {
            double diagonal = m[col * n + col];
            for (int j = 0; j < n; j++) {
                double sum = r[col * n + j];
                for (int k = col + 1; k < n; k++) sum -= m[col * n + k] * r[k * n + j];
                r[col * n + j] = sum / diagonal;
            }
        }
        return r;
    }

    private static void swapRows(double[] m, int n, int a, int b) {
        for (int j = 0; j < n; j++) {
            double t = m[a * n + j];
            m[a * n + j] = m[b * n + j];
            m[b * n + j] = t;
        }
    }
}
