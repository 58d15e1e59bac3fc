/*
 * Repeats training instances according to integer weights, so a learner sees heavier instances
 * more often. init turns real weights into repeat counts and their total. Each learnProcessing
 * overload then emits every instance that many times, so init must run first with one weight per
 * input row.
 */
package game.preprocessing;

public class WeightBalancePreprocessing implements ClassifierLearnProcessing, ModelLearnProcessing {

    protected int[] instanceWeights;
    protected int instanceWeightSum;
    /**
     * Cap on the mean weight: when the mean is above it, all weights are scaled down so that the
     * mean equals this value.
     */
    protected double increaseLimitPercent = 2;

    public void init(double[] weights) {
        instanceWeights = new int[weights.length];
        instanceWeightSum = 0;
        double weightSum = 0;
        for (int i = 0; i < weights.length; i++) {
            weightSum += weights[i];
        }
        double weightCoef = weightSum / weights.length;
        if (weightCoef > increaseLimitPercent) {
            // Weights [1, 3, 8] have mean 4, so the coefficient is 0.5 and the counts become 0
            // raised to 1, then 1 and 4, for a total of 6. The floor of 1 keeps every instance.
            weightCoef = increaseLimitPercent / weightCoef;
            for (int i = 0; i < weights.length; i++) {
                instanceWeights[i] = (int) (weights[i] * weightCoef);
                if (instanceWeights[i] < 1) {
                    instanceWeights[i] = 1;
                }
                instanceWeightSum += instanceWeights[i];
            }
        } else {
            for (int i = 0; i < weights.length; i++) {
                // At or below the cap, weights are only truncated, so a weight under 1 gives count
                // 0 and drops that instance.
                instanceWeights[i] = (int) weights[i];
                instanceWeightSum += instanceWeights[i];
            }
        }
    }

    @Override
    public SimpleData learnProcessing(double[][] inputData, double[][] outputData) {
        double[][] newInput = new double[instanceWeightSum][];
        double[][] newOutput = new double[instanceWeightSum][];
        int idx = 0;
        for (int i = 0; i < inputData.length; i++) {
            for (int j = 0; j < instanceWeights[i]; j++) {
                // The first copy reuses the caller's row, and further copies are fresh arrays, so
                // in-place changes to one repeated copy do not reach the others.
                if (j == 0) {
                    newInput[idx] = inputData[i];
                    newOutput[idx] = outputData[i];
                } else {
                    newInput[idx] = new double[inputData[i].length];
                    System.arraycopy(inputData[i], 0, newInput[idx], 0, inputData[i].length);
                    newOutput[idx] = new double[outputData[i].length];
                    System.arraycopy(outputData[i], 0, newOutput[idx], 0, outputData[i].length);
                }
                idx++;
            }
        }
        return new SimpleData(newInput, newOutput);
    }

    @Override
    public SimpleData learnProcessing(double[][] inputData, double[] outputData) {
        double[][] newInput = new double[instanceWeightSum][];
        double[] newOutput = new double[instanceWeightSum];
        int idx = 0;
        for (int i = 0; i < inputData.length; i++) {
            for (int j = 0; j < instanceWeights[i]; j++) {
                if (j == 0) {
                    newInput[idx] = inputData[i];
                    newOutput[idx] = outputData[i];
                } else {
                    newInput[idx] = new double[inputData[i].length];
                    System.arraycopy(inputData[i], 0, newInput[idx], 0, inputData[i].length);
                    newOutput[idx] = outputData[i];
                }
                idx++;
            }
        }
        // Outputs are returned as a single row that holds every repeated target.
        return new SimpleData(newInput, new double[][] { newOutput });
    }

    @Override
    public PreprocessingAlgorithm clone() {
        try {
            // The copy shares instanceWeights with the original.
            return (WeightBalancePreprocessing) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
