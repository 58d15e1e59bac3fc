/*
 * Serves instances straight from the given arrays, kept without copying, so row i pairs inputs[i]
 * with outputs[i].
 */
package game.data;

public class ArrayGameData extends AbstractGameData {

    protected double[][] inputs;
    protected double[] outputs;

    public ArrayGameData(double[][] inputs, double[] outputs) {
        this.inputs = inputs;
        this.outputs = outputs;
    }

    public int getInstanceNumber() {
        return outputs.length;
    }

    /**
     * The first row sets the input count, so all rows are taken to share its length; with no rows
     * it reports 0.
     */
    public int getINumber() {
        return inputs.length == 0 ? 0 : inputs[0].length;
    }

    public double[] getInputVector(int instance) {
        return inputs[instance];
    }

    public double getOutput(int instance) {
        return outputs[instance];
    }
}
