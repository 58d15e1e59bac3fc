/*
 * Shrinks a data set to a random subset drawn with a fixed seed. The kept instances keep their
 * original order, so the same data, size and seed always give the same subset.
 */
package game.evolution.treeEvolution.evolutionControl;

import game.data.AbstractGameData;
import game.data.ArrayGameData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class PreprocessingControl {

    /** A random subset, drawn with seed and kept in the original order, of at most maxInstances. */
    public AbstractGameData run(AbstractGameData data, int maxInstances, int seed) {
        List<Integer> chosen = new ArrayList<>();
        for (int i = 0; i < data.getInstanceNumber(); i++) {
            chosen.add(i);
        }
        Collections.shuffle(chosen, new Random(seed));
        // A negative maxInstances makes subList throw; a limit above the instance count keeps
        // every instance.
        chosen = chosen.subList(0, Math.min(maxInstances, chosen.size()));
        // Sorting the kept indices undoes the shuffle order, so row order matches the source.
        Collections.sort(chosen);
        double[][] inputs = new double[chosen.size()][];
        double[] outputs = new double[chosen.size()];
        for (int i = 0; i < inputs.length; i++) {
            inputs[i] = data.getInputVector(chosen.get(i));
            outputs[i] = data.getOutput(chosen.get(i));
        }
        return new ArrayGameData(inputs, outputs);
    }
}
