/*
 * Turns plain double arrays into a Weka dataset so Weka learners can train on them. Each input
 * column becomes a numeric attribute, and the target becomes a numeric class attribute.
 */
package game.models.single.weka;

import java.util.ArrayList;

import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.Instances;

public class WekaModel {

    /** Numeric attributes, one per input, and the target as the last, class attribute. */
    public static Instances convertData(double[][] inputs, double[] target) {
        // The width is taken from the first row, and with no rows there are no input attributes.
        // Every row must hold at least this many values, because arraycopy copies exactly
        // inputsNumber of them.
        int inputsNumber = inputs.length == 0 ? 0 : inputs[0].length;
        ArrayList<Attribute> attributes = new ArrayList<Attribute>();
        for (int i = 0; i < inputsNumber; i++) {
            attributes.add(new Attribute("in" + i));
        }
        attributes.add(new Attribute("target"));
        Instances data = new Instances("data", attributes, inputs.length);
        data.setClassIndex(inputsNumber);
        for (int i = 0; i < inputs.length; i++) {
            double[] values = new double[inputsNumber + 1];
            System.arraycopy(inputs[i], 0, values, 0, inputsNumber);
            values[inputsNumber] = target[i];
            // Each instance gets weight 1, and target must have an entry for every input row.
            data.add(new DenseInstance(1, values));
        }
        return data;
    }
}
