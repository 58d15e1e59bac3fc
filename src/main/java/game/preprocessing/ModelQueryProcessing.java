package game.preprocessing;

/**
 * Processes an input vector before a model is queried, in Java or as generated C code.
 */
public interface ModelQueryProcessing extends PreprocessingAlgorithm {
    double[] queryProcessing(double[] inputVector);

    /** Appends a C function that does the same; returns its name. */
    String queryToCCode(StringBuilder code);
}
