package game.preprocessing;

/**
 * Processes an input vector before a classifier is queried.
 */
public interface ClassifierQueryProcessing extends PreprocessingAlgorithm {
    double[] queryProcessing(double[] inputVector);
}
