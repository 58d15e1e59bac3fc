/*
 * buildClassifier copies the Instances into the x and y arrays, splits them with a seeded shuffle,
 * grows the tree, optionally prunes it, and then drops the arrays. grow records the root mean and
 * variance at depth 0, and every deeper node reads them for its stopping test and smoothed mean.
 * distributionForInstance and toCCode walk the same Node tree with the same strict less-than test.
 */
package game.models.single.dt;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import weka.core.Instances;

/**
 * The project's reduced-error pruning regression tree. It grows by variance reduction; a node
 * becomes a leaf below 2 * minNum instances, when its variance falls under minVarianceProp of the
 * root's, or at maxDepth. Unless noPruning, one of numFolds shuffled folds is held out from growing
 * and the subtrees that do not lower its squared error are pruned.
 */
public class REPTree {

    protected boolean noPruning;
    protected int minNum = 2;
    protected double minVarianceProp = 0.001;
    protected int numFolds = 3;
    protected int seed = 1;
    /**
     * -1 never equals a depth, which starts at 0, so by default the tree has no depth limit.
     */
    protected int maxDepth = -1;
    /**
     * The default 0 leaves each leaf mean the plain mean of its instances.
     */
    protected double initialCount;

    protected Node root;
    /**
     * Filled only while buildClassifier runs.
     */
    private double[][] x;
    private double[] y;
    private double rootMean;
    private double rootVariance;

    /**
     * attribute -1 marks a leaf; otherwise inputs below split go left.
     */
    protected static class Node {
        int attribute = -1;
        double split;
        double mean;
        Node left;
        Node right;
    }

    public void setNoPruning(boolean noPruning) {
        this.noPruning = noPruning;
    }

    public void setMinNum(int minNum) {
        this.minNum = minNum;
    }

    public void setMinVarianceProp(double minVarianceProp) {
        this.minVarianceProp = minVarianceProp;
    }

    public void setNumFolds(int numFolds) {
        this.numFolds = numFolds;
    }

    public void setSeed(int seed) {
        this.seed = seed;
    }

    /** Depth at which nodes become leaves; -1 for no limit. */
    public void setMaxDepth(int maxDepth) {
        this.maxDepth = maxDepth;
    }

    /** Weight of the root mean in each leaf mean, as that many extra instances. */
    public void setInitialCount(double initialCount) {
        this.initialCount = initialCount;
    }

    /** The class attribute must be the last one, as WekaModel.convertData makes it. */
    public void buildClassifier(Instances data) throws Exception {
        int n = data.numInstances();
        x = new double[n][];
        y = new double[n];
        for (int i = 0; i < n; i++) {
            double[] values = data.instance(i).toDoubleArray();
            x[i] = Arrays.copyOf(values, values.length - 1);
            y[i] = values[values.length - 1];
        }
        Integer[] order = new Integer[n];
        Arrays.setAll(order, i -> i);
        // The seeded shuffle makes the same data and seed give the same tree.
        Collections.shuffle(Arrays.asList(order), new Random(seed));
        int[] growSet = new int[n];
        int[] pruneSet = new int[n];
        int grown = 0;
        int held = 0;
        for (int i = 0; i < n; i++) {
            // Every numFolds-th shuffled position is held out: 10 instances with numFolds 3 put
            // positions 0, 3, 6 and 9 into pruning and 6 into growing. numFolds must be nonzero
            // unless noPruning is set.
            if (!noPruning && i % numFolds == 0) {
                pruneSet[held++] = order[i];
            } else {
                growSet[grown++] = order[i];
            }
        }
        growSet = Arrays.copyOf(growSet, grown);
        root = grow(growSet, 0);
        if (!noPruning) {
            prune(root, Arrays.copyOf(pruneSet, held));
        }
        x = null;
        y = null;
    }

    private Node grow(int[] instances, int depth) {
        Node node = new Node();
        int n = instances.length;
        double sum = 0;
        double squares = 0;
        for (int i : instances) {
            sum += y[i];
            squares += y[i] * y[i];
        }
        if (depth == 0) {
            rootMean = sum / n;
            // Population variance of the growing set, the base for minVarianceProp.
            rootVariance = (squares - sum * sum / n) / n;
        }
        // Example: sum 10 over 4 instances, initialCount 2 and rootMean 3 give (10 + 6) / 6 ≈
        // 2.667.
        node.mean = (sum + initialCount * rootMean) / (n + initialCount);
        // Starts as the node's own squared error, so a split must lower it strictly to be taken.
        double bestError = squares - sum * sum / n;
        // With minNum 2, a node of fewer than 4 instances stays a leaf.
        if (n < 2 * minNum || bestError / n <= minVarianceProp * rootVariance || depth == maxDepth) {
            return node;
        }
        // At least 1, so each side of a split is non-empty even when minNum is 0.
        int minLeaf = Math.max(minNum, 1);
        for (int a = 0; a < x[instances[0]].length; a++) {
            int attribute = a;
            int[] sorted = Arrays.stream(instances).boxed().sorted(Comparator.comparingDouble(i -> x[i][attribute]))
                    .mapToInt(Integer::intValue).toArray();
            double leftSum = 0;
            double leftSquares = 0;
            for (int k = 1; k < n; k++) {
                leftSum += y[sorted[k - 1]];
                leftSquares += y[sorted[k - 1]] * y[sorted[k - 1]];
                double below = x[sorted[k - 1]][a];
                double above = x[sorted[k]][a];
                // k instances lie on the left; equal neighbours are skipped so the threshold
                // separates them, as are splits leaving fewer than minLeaf on either side.
                if (below == above || k < minLeaf || n - k < minLeaf) {
                    continue;
                }
                double rightSum = sum - leftSum;
                // Each side's squared error is its sum of squares minus its squared sum over its
                // count: sorted targets 1, 1, 5, 5 split at k 2 give 2 - 4/2 = 0 plus 50 - 100/2 =
                // 0.
                double error = leftSquares - leftSum * leftSum / k + squares - leftSquares - rightSum * rightSum / (n - k);
                if (error < bestError) {
                    bestError = error;
                    node.attribute = a;
                    // The threshold is the midpoint of the neighbouring values, so 2 and 4 give 3.
                    node.split = (below + above) / 2;
                }
            }
        }
        // If no split beat the node's own error, attribute stays -1 and the node is a leaf.
        if (node.attribute >= 0) {
            node.left = grow(side(node, instances, true), depth + 1);
            node.right = grow(side(node, instances, false), depth + 1);
        }
        return node;
    }

    private int[] side(Node node, int[] instances, boolean left) {
        // Strict less-than sends equal values right, matching distributionForInstance and the C
        // code.
        return Arrays.stream(instances).filter(i -> x[i][node.attribute] < node.split == left).toArray();
    }

    /** Returns the held-out squared error of the subtree as it stands after pruning. */
    private double prune(Node node, int[] instances) {
        double leafError = 0;
        for (int i : instances) {
            // Scores the held-out instances with the mean learned from the growing set.
            leafError += (y[i] - node.mean) * (y[i] - node.mean);
        }
        if (node.attribute < 0) {
            return leafError;
        }
        double subtreeError = prune(node.left, side(node, instances, true))
                + prune(node.right, side(node, instances, false));
        // Ties collapse the subtree, so a subtree that no held-out instance reaches, scoring 0
        // against 0, becomes a leaf.
        if (subtreeError < leafError) {
            return subtreeError;
        }
        // The collapsed node keeps its own grown mean as the leaf value.
        node.attribute = -1;
        node.left = null;
        node.right = null;
        return leafError;
    }

    /** The mean of the leaf that the input reaches. */
    public double distributionForInstance(double[] input) {
        Node node = root;
        // root is null until buildClassifier has run.
        while (node.attribute >= 0) {
            node = input[node.attribute] < node.split ? node.left : node.right;
        }
        return node.mean;
    }

    /** Nested ifs over the input array in, returning the leaf means. */
    public void toCCode(StringBuilder code) {
        toCCode(root, code);
    }

    private void toCCode(Node node, StringBuilder code) {
        if (node.attribute < 0) {
            code.append("return ").append(node.mean).append(";\n");
            return;
        }
        // The surrounding function must name its input array in, which getCRegressionHeader allows
        // through its inputName argument.
        code.append("if (in[").append(node.attribute).append("] < ").append(node.split).append(") {\n");
        toCCode(node.left, code);
        code.append("} else {\n");
        toCCode(node.right, code);
        code.append("}\n");
    }
}
