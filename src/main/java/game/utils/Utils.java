/*
 * Static array helpers: concatenating row arrays and finding an integer maximum.
 */
package game.utils;

public class Utils {

    /** The rows of first followed by the rows of second. */
    public static double[][] mergeArrays(double[][] first, double[][] second) {
        double[][] merged = new double[first.length + second.length][];
        // Only references are copied, so merged shares its row arrays with first and second.
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }

    public static int max(int[] values) {
        // An empty array therefore yields Integer.MIN_VALUE.
        int max = Integer.MIN_VALUE;
        for (int value : values) {
            max = Math.max(max, value);
        }
        return max;
    }
}
