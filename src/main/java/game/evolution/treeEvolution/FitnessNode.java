package game.evolution.treeEvolution;

/**
 * A node of a template that the fitness context evaluates.
 */
public interface FitnessNode {
}
