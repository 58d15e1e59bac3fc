package game.preprocessing;

/**
 * Processes a model's output, in Java or as generated C code.
 */
public interface ModelOutputProcessing extends PreprocessingAlgorithm {
    double outputProcessing(double modelOutput);

    /** Appends a C function that does the same; returns its name. */
    String outputToCCode(StringBuilder code);
}
