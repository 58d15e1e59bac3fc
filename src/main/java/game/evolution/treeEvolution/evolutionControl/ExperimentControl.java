/*
 * Runs a list of templates through a shared fitness context under one time budget, logging each
 * fitness, and prints stored results as semicolon-separated lines on standard output. Printing
 * reads results back from the context by the same toString() key that evaluate stores them under.
 */
package game.evolution.treeEvolution.evolutionControl;

import game.data.AbstractGameData;
import game.evolution.treeEvolution.HashTableContainer;
import game.evolution.treeEvolution.TreeNode;
import game.evolution.treeEvolution.context.FitnessContextBase;
import game.evolution.treeEvolution.supportClasses.FitnessContainer;

import org.apache.log4j.Logger;

/**
 * Evaluates templates through a context within maxTime ms and prints their results as
 * validFitness;validError[;config][;optionalOutput].
 */
public class ExperimentControl {

    private static final Logger logger = Logger.getLogger(ExperimentControl.class);

    protected AbstractGameData data;
    protected FitnessContextBase context;
    protected String name;
    protected long maxTime;
    protected String optionalOutput;

    public ExperimentControl(AbstractGameData data, FitnessContextBase context, String name, long maxTime) {
        this.data = data;
        this.context = context;
        this.name = name;
        this.maxTime = maxTime;
    }

    public FitnessContextBase getContext() {
        return context;
    }

    public void setOptionalOutput(String optionalOutput) {
        this.optionalOutput = optionalOutput;
    }

    public void selectConfigs(TreeNode[] nodes) {
        // The budget runs from this call, is checked before each template, and cannot stop one
        // already evaluating; on expiry only the first skipped template is logged.
        long start = System.currentTimeMillis();
        for (TreeNode node : nodes) {
            if (System.currentTimeMillis() - start > maxTime) {
                logger.info(name + ": time is up, " + node.getNode() + " not evaluated");
                break;
            }
            // May return a cached result without training, as the context's cache rule allows.
            FitnessContainer fitness = context.evaluate(node.getNode());
            logger.info(name + ": " + fitness.validFitness + " for " + node.getNode());
        }
    }

    public void printTemplateResults(HashTableContainer template, boolean printConfig) {
        // The template must have been evaluated; otherwise getIndividual returns null and
        // printResult fails on it.
        printResult(context.getIndividual(template.node.getNode().toString()), printConfig);
    }

    /** A line for every individual the context holds. */
    public void printExtensiveTestResults(boolean printConfig) {
        for (FitnessContainer individual : context.getIndividuals()) {
            printResult(individual, printConfig);
        }
    }

    private void printResult(FitnessContainer individual, boolean printConfig) {
        // With printConfig and an optional output set, a line reads like "0.5;1.0;config;extra",
        // where config is the template's toString().
        System.out.println(individual.validFitness + ";" + individual.validError + (printConfig ? ";" + individual.node : "")
                + (optionalOutput != null ? ";" + optionalOutput : ""));
    }
}
