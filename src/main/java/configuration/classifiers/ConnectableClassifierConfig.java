package configuration.classifiers;

import game.evolution.treeEvolution.FitnessNode;
import game.evolution.treeEvolution.InnerFitnessNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Feeds its child model only the selected inputs. A null selection, as in a template, means all
 * inputs.
 */
public class ConnectableClassifierConfig implements InnerFitnessNode {

    protected boolean[] selectedInputs;
    protected List<FitnessNode> nodes = new ArrayList<FitnessNode>();

    public ConnectableClassifierConfig(int inputsNumber) {
        selectedInputs = new boolean[inputsNumber];
        Arrays.fill(selectedInputs, true);
    }

    /** The live selection array. */
    public boolean[] getSelectedInputs() {
        return selectedInputs;
    }

    public void addNode(FitnessNode node) {
        nodes.add(node);
    }

    public FitnessNode getNode(int index) {
        return nodes.get(index);
    }

    @Override
    public String toString() {
        return "ConnectableClassifier{inputs=" + Arrays.toString(selectedInputs) + ", nodes=" + nodes + "}";
    }
}
