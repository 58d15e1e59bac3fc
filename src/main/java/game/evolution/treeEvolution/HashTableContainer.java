/*
 * Carries one TreeNode, whose template ExperimentControl.printTemplateResults looks up.
 */
package game.evolution.treeEvolution;

public class HashTableContainer {
    public TreeNode node;
}
