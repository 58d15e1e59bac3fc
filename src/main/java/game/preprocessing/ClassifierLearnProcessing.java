package game.preprocessing;

/**
 * Processes learning data whose outputs are rows, one per instance (one-hot classes).
 */
public interface ClassifierLearnProcessing extends PreprocessingAlgorithm {
    SimpleData learnProcessing(double[][] inputData, double[][] outputData);
}
