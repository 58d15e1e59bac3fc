/*
 * Trains the REPTree from this package on the base class's input vectors and targets, answers
 * queries with it, and exports it as a C function with an XML entry. init stores the tree
 * settings. learn builds a fresh tree from those settings on every call, feeding it data converted
 * through WekaModel.convertData. getOutput and toCCode both need the tree that learn built.
 */
package game.models.single.dt;

import configuration.models.ModelConfig;
import configuration.models.single.DecisionTreeModelConfig;

import game.cSerialization.CCodeUtils;
import game.cSerialization.XMLBuildUtils;
import game.evolution.treeEvolution.exception.LearnException;
import game.models.ModelLearnableBase;
import game.models.single.weka.WekaModel;

import weka.core.Instances;

/**
 * Kontener dla modelu drzewa REPTree.
 */
public class DecisionTreeModel extends ModelLearnableBase {

    private REPTree tree;
    private boolean pruning;
    private int minNum;
    private double variance;
    private int numFolds;

    public DecisionTreeModel() {
    }

    @Override
    public void init(ModelConfig cfg) {
        super.init(cfg);
        DecisionTreeModelConfig wekaCfg = (DecisionTreeModelConfig) cfg;
        pruning = wekaCfg.getPruning();
        minNum = wekaCfg.getMinNum();
        variance = wekaCfg.getVariance();
        numFolds = wekaCfg.getNumFolds();
    }

    public void learn() {
        tree = new REPTree();
        // The configuration stores whether to prune, while the tree takes the opposite flag.
        tree.setNoPruning(!pruning);
        tree.setMinNum(minNum);
        tree.setMinVarianceProp(variance);
        tree.setNumFolds(numFolds);
        // Taking nanoTime modulo Integer.MAX_VALUE keeps the value within int range, although it
        // can be negative. Each training run therefore uses a different seed.
        tree.setSeed((int) (System.nanoTime() % Integer.MAX_VALUE));
        tree.setMaxDepth(200);
        tree.setInitialCount(0);
        Instances data = WekaModel.convertData(inputVect, target);

        try {
            tree.buildClassifier(data);
        } catch (Exception e) {
            // Any failure while building is rethrown carrying only its message, so
            // postLearnActions runs only after a successful build.
            throw new LearnException(e.getMessage());
        }
        postLearnActions();
    }

    public double getOutput(double[] input_vector) {
        // Queries pass the raw double array to the tree, without the Instances conversion used in
        // training.
        return tree.distributionForInstance(input_vector);
    }

    @Override
    public Class getConfigClass() {
        return DecisionTreeModelConfig.class;
    }

    @Override
    public String toCCode(StringBuilder code, StringBuilder xml) {
        String functionName = CCodeUtils.getUniqueFunctionName(getClass());

        CCodeUtils.getCRegressionHeader(functionName, inputsNumber, code, "in");

        // The tree writes its own body between the generated header and the closing brace appended
        // below.
        tree.toCCode(code);

        code.append("}\n");

        XMLBuildUtils.outputXML(xml, this, functionName);

        return functionName;
    }
}
