package game.models;

import configuration.models.ModelConfig;

/**
 * A model that is configured, given learning data, learned and then queried or written as C code.
 */
public abstract class ModelLearnableBase {

    protected int inputsNumber;
    protected int learning_vectors;
    protected double[][] inputVect;
    protected double[] target;

    /** Reads the settings; subclasses take their own from cfg. */
    public void init(ModelConfig cfg) {
        inputVect = null;
        target = null;
    }

    public void setLearningData(double[][] inputVect, double[] target) {
        this.inputVect = inputVect;
        this.target = target;
        learning_vectors = target.length;
        inputsNumber = inputVect.length == 0 ? 0 : inputVect[0].length;
    }

    /** Drops the learning data once the model is built. */
    protected void postLearnActions() {
        inputVect = null;
        target = null;
    }

    /** A new configuration of this model's class; subclasses fill in their settings. */
    public ModelConfig getConfig() {
        try {
            return (ModelConfig) getConfigClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public abstract void learn();

    public abstract double getOutput(double[] input_vector);

    public abstract Class getConfigClass();

    /** Appends the model as a C function; returns the function's name. */
    public abstract String toCCode(StringBuilder code, StringBuilder xml);
}
