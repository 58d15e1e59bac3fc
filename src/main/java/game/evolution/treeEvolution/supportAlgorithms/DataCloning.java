/*
 * Fills newData and newDataClasses by drawing, with replacement, copies of input rows of each
 * requested class; the two arrays are index-aligned.
 */
package game.evolution.treeEvolution.supportAlgorithms;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Makes new rows as copies of randomly drawn rows of a class.
 */
public class DataCloning {

    /**
     * Results of the last generateData call; null before the first call.
     */
    protected double[][] newData;
    protected int[] newDataClasses;
    protected Random random = new Random();

    /** newDataNum[c] copies of rows of class c. */
    public void generateData(double[][] inputs, int[] classes, int[] newDataNum) {
        List<double[]> rows = new ArrayList<>();
        List<Integer> rowClasses = new ArrayList<>();
        for (int c = 0; c < newDataNum.length; c++) {
            List<double[]> ofClass = new ArrayList<>();
            for (int i = 0; i < inputs.length; i++) {
                // classes must be index-aligned with inputs; class indices beyond newDataNum are
                // never drawn.
                if (classes[i] == c) {
                    ofClass.add(inputs[i]);
                }
            }
            for (int k = 0; k < newDataNum[c]; k++) {
                // A class with a requested count but no rows makes nextInt(0) throw
                // IllegalArgumentException. Example: newDataNum [0, 2] adds two cloned rows of
                // class 1.
                rows.add(ofClass.get(random.nextInt(ofClass.size())).clone());
                rowClasses.add(c);
            }
        }
        newData = rows.toArray(new double[0][]);
        newDataClasses = rowClasses.stream().mapToInt(Integer::intValue).toArray();
    }

    public double[][] getNewData() {
        return newData;
    }

    public int[] getNewDataClasses() {
        return newDataClasses;
    }
}
