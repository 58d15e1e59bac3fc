/*
 * Oversamples smaller classes for classifier training. On first use it counts the instances per
 * class and picks a multiplier for each class, either one given through setDataNumMultipliers or
 * one from autoBalance. It then generates the extra rows with DataCloning and caches them. Each
 * later learnProcessing call appends the cached rows to the data it receives, or returns that data
 * unchanged when no class needed balancing.
 */
package game.preprocessing;

import game.evolution.treeEvolution.evolutionControl.EvolutionUtils;
import game.evolution.treeEvolution.supportAlgorithms.DataCloning;
import game.utils.Utils;

public class CloneBalancePreprocessing implements ClassifierLearnProcessing {

    protected double[][] newInputData;
    protected double[][] newOutputData;
    protected double[] dataNumMultipliers;

    protected void generateData(double[][] inputData, double[][] outputData,
                                int[] outputClasses, int[] newDataNum) {
        DataCloning gen = new DataCloning();
        gen.generateData(inputData, outputClasses, newDataNum);
        newInputData = gen.getNewData();
        // The cloner's class indices are turned back into output rows as wide as the original
        // outputs.
        newOutputData = EvolutionUtils.convertOutputData(gen.getNewDataClasses(), outputData[0].length);
    }

    @Override
    public SimpleData learnProcessing(double[][] inputData, double[][] outputData) {
        // Generated rows are made only once, and later calls reuse them even when given different
        // data.
        if (newInputData == null) {
            init(inputData, outputData);
        }

        if (newInputData.length > 0) {
            double[][] finalIn = Utils.mergeArrays(inputData, newInputData);
            double[][] finalOut = Utils.mergeArrays(outputData, newOutputData);
            return new SimpleData(finalIn, finalOut);
        }
        return new SimpleData(inputData, outputData);
    }


    @Override
    public CloneBalancePreprocessing clone() {
        try {
            CloneBalancePreprocessing newObject = (CloneBalancePreprocessing) super.clone();
            // Only the multipliers are copied, so the generated rows stay shared with the
            // original.
            if (dataNumMultipliers != null) {
                newObject.dataNumMultipliers = new double[dataNumMultipliers.length];
                System.arraycopy(dataNumMultipliers, 0, newObject.dataNumMultipliers, 0, dataNumMultipliers.length);
            }
            return newObject;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public void init(double[][] inputData, double[][] outputData) {
        int[] outputClasses = EvolutionUtils.convertOutputData(outputData);
        int[] classesCount = EvolutionUtils.getClassCount(outputClasses);
        if (dataNumMultipliers == null) {
            dataNumMultipliers = autoBalance(classesCount);
            if (dataNumMultipliers == null) {
                // Empty arrays rather than null mark the no-balance case, so learnProcessing skips
                // init next time and returns the data as given.
                newInputData = new double[0][0];
                newOutputData = new double[0][0];
                return;
            }
        }
        int[] newDataNum = new int[classesCount.length];
        for (int i = 0; i < classesCount.length; i++) {
            // The original rows already count toward the multiplier, so only the surplus is
            // generated. Counts [10, 40] with multipliers [4, 1] ask for 30 and 0 new rows, and
            // the cast drops any fraction.
            newDataNum[i] = (int) (classesCount[i] * (dataNumMultipliers[i] - 1));
        }

        generateData(inputData, outputData, outputClasses, newDataNum);
    }

    public static double[] autoBalance(int[] classesCount) {
        boolean performBalance = false;
        double[] dataNumMultipliers = new double[classesCount.length];
        int maxClassCount = Utils.max(classesCount);
        for (int i = 0; i < classesCount.length; i++) {
            if (classesCount[i] > 0) {
                dataNumMultipliers[i] = (double) maxClassCount / classesCount[i];
            }
            // Only classes under half the size of the largest get balanced. Counts [10, 40] keep
            // ratios 4 and 1, while [30, 40] gives 1.33, which is reset to 1, so null is returned.
            // Empty classes keep ratio 0, which also becomes 1.
            if (dataNumMultipliers[i] < 2) {
                dataNumMultipliers[i] = 1;
            } else {
                performBalance = true;
            }
        }
        if (!performBalance) {
            return null;
        }
        return dataNumMultipliers;
    }

    public void setDataNumMultipliers(double[] dataNumMultipliers) {
        this.dataNumMultipliers = dataNumMultipliers;
    }
}
