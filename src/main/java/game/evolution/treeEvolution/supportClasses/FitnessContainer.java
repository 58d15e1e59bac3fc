package game.evolution.treeEvolution.supportClasses;

import game.evolution.treeEvolution.FitnessNode;

/**
 * An evaluated template: mean validation fitness 1/(1+RMSE) and mean validation RMSE.
 */
public class FitnessContainer {
    public FitnessNode node;
    public double validFitness;
    public double validError;
}
