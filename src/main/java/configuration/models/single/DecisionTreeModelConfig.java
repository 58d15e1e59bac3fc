/*
 * Holds the four tree settings that toString() writes into the cache key, so a change made through
 * setMinNum gives the template a new key.
 */
package configuration.models.single;

import configuration.models.ModelConfig;

import game.models.single.dt.DecisionTreeModel;

/**
 * Settings of the REPTree regression tree.
 */
public class DecisionTreeModelConfig extends ModelConfig {

    /**
     * The values 2, 0.001 and 3 equal the defaults of REPTree's minNum, minVarianceProp and
     * numFolds.
     */
    protected boolean pruning = true;
    protected int minNum = 2;
    protected double variance = 0.001;
    protected int numFolds = 3;

    public boolean getPruning() {
        return pruning;
    }

    public int getMinNum() {
        return minNum;
    }

    public void setMinNum(int minNum) {
        this.minNum = minNum;
    }

    public double getVariance() {
        return variance;
    }

    public int getNumFolds() {
        return numFolds;
    }

    @Override
    public Class getClassRef() {
        return DecisionTreeModel.class;
    }

    @Override
    public String toString() {
        return "DecisionTreeModel{pruning=" + pruning + ", minNum=" + minNum + ", variance=" + variance
                + ", numFolds=" + numFolds + "}";
    }
}
