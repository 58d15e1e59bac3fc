/*
 * Tests normalization, clone balancing and weight balancing through the SimpleData their
 * learnProcessing returns, and through the output mapping that normalization keeps.
 */
package game.preprocessing;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class PreprocessingTest {

    @Test
    public void normalizationScalesInputsAndMapsOutputBack() {
        NormalizationPreprocessing normalization = new NormalizationPreprocessing();
        // Column 0 spans 1 to 3, column 1 is constant and column 2 spans 0 to 4. Row {1,5,4} maps
        // to {0,0,1} and row {2,5,2} to {0.5,0,0.5}, with the constant column mapped to 0.
        SimpleData data = normalization.learnProcessing(new double[][] {{1, 5, 4}, {3, 5, 0}, {2, 5, 2}},
                new double[][] {{10}, {50}, {30}});
        assertArrayEquals(new double[] {0, 0, 1}, data.getInputs()[0], 0);
        assertArrayEquals(new double[] {0.5, 0, 0.5}, data.getInputs()[2], 0);
        // The outputs span 10 to 50, so 0.5 maps back to 30.
        assertEquals(30, normalization.outputProcessing(0.5), 0);
        SimpleData single = new NormalizationPreprocessing().learnProcessing(new double[][] {{1}, {3}}, new double[] {10, 50});
        // With a one-dimensional output array, the normalized outputs come back as one row: 10 and
        // 50 become {0, 1}.
        assertArrayEquals(new double[] {0, 1}, single.getOutputs()[0], 0);
    }

    /**
     * Builds counts[c] one-hot rows for each class c, in order; for example, oneHot(2, 1) gives
     * {1,0}, {1,0}, {0,1}.
     */
    private static double[][] oneHot(int... counts) {
        double[][] rows = new double[Arrays.stream(counts).sum()][];
        int row = 0;
        for (int c = 0; c < counts.length; c++) {
            for (int i = 0; i < counts[c]; i++) {
                rows[row] = new double[counts.length];
                rows[row++][c] = 1;
            }
        }
        return rows;
    }

    @Test
    public void cloneBalanceOversamplesSmallerClasses() {
        double[][] outputs = oneHot(100, 40, 20);
        double[][] inputs = new double[outputs.length][];
        for (int i = 0; i < inputs.length; i++) {
            // Column 0 holds the source row index and column 1 the class, so each output row can
            // be traced back to its original and checked.
            inputs[i] = new double[] {i, outputs[i][1] + 2 * outputs[i][2]};
        }
        SimpleData data = new CloneBalancePreprocessing().learnProcessing(inputs, outputs);
        int[] count = new int[3];
        for (int i = 0; i < data.getInputs().length; i++) {
            int c = (int) data.getInputs()[i][1];
            count[c]++;
            assertEquals(1, data.getOutputs()[i][c], 0);
            assertArrayEquals(inputs[(int) data.getInputs()[i][0]], data.getInputs()[i], 0);
        }
        // Classes of 40 and 20 rows are cloned up to 100, the size of the largest class.
        assertArrayEquals(new int[] {100, 100, 100}, count);
        double[][] balanced = oneHot(30, 20);
        // With counts 30 and 20, the very same outputs array comes back.
        assertSame(balanced, new CloneBalancePreprocessing().learnProcessing(new double[50][1], balanced).getOutputs());
    }

    @Test
    public void weightBalanceRepeatsRowsByWeight() {
        WeightBalancePreprocessing scaled = new WeightBalancePreprocessing();
        scaled.init(new double[] {1, 3, 8});
        // Weights 1, 3 and 8, with one row per class, yield 6 rows in total.
        assertEquals(6, scaled.learnProcessing(new double[][] {{1}, {2}, {3}}, oneHot(1, 1, 1)).getInputs().length);
        WeightBalancePreprocessing truncated = (WeightBalancePreprocessing) scaled.clone();
        // Weights 0.5, 2.7 and 1 keep row 1 zero times, row 2 twice and row 3 once, so the
        // fractional part of each weight is dropped.
        truncated.init(new double[] {0.5, 2.7, 1});
        SimpleData data = truncated.learnProcessing(new double[][] {{1}, {2}, {3}}, new double[] {10, 20, 30});
        assertArrayEquals(new double[][] {{2}, {2}, {3}}, data.getInputs());
        // Single-value outputs come back as one row: 20, 20 and 30.
        assertArrayEquals(new double[] {20, 20, 30}, data.getOutputs()[0], 0);
    }
}
