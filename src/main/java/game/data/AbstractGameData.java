package game.data;

/**
 * Instances, each an input vector with one output.
 */
public abstract class AbstractGameData {

    public abstract int getInstanceNumber();

    /** Number of inputs of each instance. */
    public abstract int getINumber();

    public abstract double[] getInputVector(int instance);

    public abstract double getOutput(int instance);
}
