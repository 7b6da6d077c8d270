/*
 * Turns a running count into a whole percentage of a set total, returning -1 until a positive
 * total and count are seen.
 */
package PeldaRel;

class ProgressTracker {
    long total = 0L;
    private int percent = -1;

    public void setTotal(long total) {
        this.total = total;
    }

    public void reset() {
        this.total = 0L;
        this.percent = -1;
    }

    int computePercent(long count) {
        if (this.total > 0L && count > 0L) {
            // Multiplying before dividing keeps precision: 1 of 3 gives 33, not 0.
            this.percent = (int)(100L * count / this.total);
        }
        return this.percent;
    }
}
