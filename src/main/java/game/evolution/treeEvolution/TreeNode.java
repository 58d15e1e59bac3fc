/*
 * Wraps a template node with a link to its parent; only the template is read back here.
 */
package game.evolution.treeEvolution;

public class TreeNode {

    protected FitnessNode node;
    protected TreeNode parent;

    public TreeNode(FitnessNode node, TreeNode parent) {
        this.node = node;
        this.parent = parent;
    }

    public FitnessNode getNode() {
        return node;
    }
}
