package game.evolution.treeEvolution;

/**
 * A template node with children.
 */
public interface InnerFitnessNode extends FitnessNode {
    FitnessNode getNode(int index);
}
