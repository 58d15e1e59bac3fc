/*
 * Holds the input and output matrices that the preprocessing learn steps return. The arrays are
 * stored by reference, not copied.
 */
package game.preprocessing;

public class SimpleData {

    protected double[][] inputs;
    protected double[][] outputs;

    public SimpleData(double[][] inputs, double[][] outputs) {
        this.inputs = inputs;
        this.outputs = outputs;
    }

    public double[][] getInputs() {
        return inputs;
    }

    public double[][] getOutputs() {
        return outputs;
    }
}
