/*
 * Loads delimited numeric data into ArrayGameData, creates the fitness context for an experiment,
 * and converts between class indices and one-hot output rows, with a per-class count.
 */
package game.evolution.treeEvolution.evolutionControl;

import game.data.AbstractGameData;
import game.data.ArrayGameData;
import game.evolution.treeEvolution.context.FitnessContextBase;
import game.utils.Utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EvolutionUtils {

    /**
     * Reads a header line of column names, then rows of numbers separated by spaces, tabs, commas
     * or semicolons. The last column is the output.
     */
    public static AbstractGameData readDataFromFile(String file) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(file));
        List<double[]> inputs = new ArrayList<>();
        List<Double> outputs = new ArrayList<>();
        // The sublist drops the header line; Math.min keeps an empty file from failing and yields
        // no instances.
        for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
            if (!line.isBlank()) {
                // Trimming first stops leading blanks from giving an empty token. The line "1,
                // 2;3" gives [1, 2, 3]: inputs [1, 2] and output 3; a non-numeric token throws
                // NumberFormatException.
                double[] row = Arrays.stream(line.trim().split("[\\s,;]+")).mapToDouble(Double::parseDouble).toArray();
                inputs.add(Arrays.copyOf(row, row.length - 1));
                outputs.add(row[row.length - 1]);
            }
        }
        return new ArrayGameData(inputs.toArray(new double[0][]), outputs.stream().mapToDouble(Double::doubleValue).toArray());
    }

    public static FitnessContextBase getExperimentContext(AbstractGameData data, long maxTime, int evalTimes,
                                                          boolean crossValidation) {
        return new FitnessContextBase(data, maxTime, evalTimes, crossValidation);
    }

    /** One-hot rows: row i has 1 at classes[i]. */
    public static double[][] convertOutputData(int[] classes, int classesNumber) {
        double[][] outputs = new double[classes.length][classesNumber];
        for (int i = 0; i < classes.length; i++) {
            // Each classes[i] must lie in 0 to classesNumber - 1, or the assignment throws.
            outputs[i][classes[i]] = 1;
        }
        return outputs;
    }

    /** The index of each row's largest value. */
    public static int[] convertOutputData(double[][] outputs) {
        int[] classes = new int[outputs.length];
        for (int i = 0; i < outputs.length; i++) {
            // Starts from index 0 and moves only on a strictly larger value, so ties keep the
            // lower index: [0.2, 0.5, 0.5] gives 1; an empty row gives 0.
            for (int j = 1; j < outputs[i].length; j++) {
                if (outputs[i][j] > outputs[i][classes[i]]) {
                    classes[i] = j;
                }
            }
        }
        return classes;
    }

    /** Count per class index, up to the largest index present. */
    public static int[] getClassCount(int[] classes) {
        // Class indices must be nonnegative. Example [2, 0, 2] gives an array of length 3 and
        // counts [1, 0, 2].
        int[] count = new int[classes.length == 0 ? 0 : Utils.max(classes) + 1];
        for (int c : classes) {
            count[c]++;
        }
        return count;
    }
}
