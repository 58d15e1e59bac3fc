package game.preprocessing;

/**
 * Processes learning data with one output value per instance.
 */
public interface ModelLearnProcessing extends PreprocessingAlgorithm {
    SimpleData learnProcessing(double[][] inputData, double[] outputData);
}
