package configuration.models;

import game.evolution.treeEvolution.FitnessNode;

/**
 * Settings of one model. toString() names the model and every setting: it keys the fitness cache.
 */
public abstract class ModelConfig implements FitnessNode {

    /** The model class that this configuration sets up. */
    public abstract Class getClassRef();
}
