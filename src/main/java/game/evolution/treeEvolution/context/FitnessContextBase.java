/*
 * Each evaluate call first checks a cache of results keyed by template toString(), then runs the
 * repeats on a new fixed thread pool and averages the repeats that finished in time. All repeats
 * of a call share the start time, and a repeat that begins after maxTime ms yields null and is
 * left out of the means. The pool threads share the data, the Random and the trainedModels
 * counter, which decides when the cache may answer.
 */
package game.evolution.treeEvolution.context;

import configuration.classifiers.ConnectableClassifierConfig;
import configuration.models.ModelConfig;

import game.data.AbstractGameData;
import game.evolution.treeEvolution.FitnessNode;
import game.evolution.treeEvolution.exception.LearnException;
import game.evolution.treeEvolution.supportClasses.FitnessContainer;
import game.models.ModelLearnableBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

/**
 * Evaluates templates on data: each of evalTimes repeats trains a new model on the learning part
 * and scores its RMSE on the validation part. With crossValidation the repeats are the folds of an
 * evalTimes-fold split, else each repeat holds out a random fifth.
 */
public class FitnessContextBase {

    /**
     * Static, so one setNumberOfThreads call sets the pool size for every context; each evaluate
     * call makes its own pool of this size.
     */
    private static int numberOfThreads = 1;
    private static final Logger logger = Logger.getLogger(FitnessContextBase.class);

    protected AbstractGameData data;
    protected long maxTime;
    protected int evalTimes;
    protected boolean crossValidation;
    /**
     * With the default 0, trainedModels >= 0 always holds, so any template already held is
     * answered from the cache at once.
     */
    protected int modelsBeforeCacheUse;
    /**
     * Counts models across all evaluate calls, including models whose learning failed.
     */
    protected int trainedModels;
    /**
     * Insertion order is kept, so getIndividuals lists templates in the order they were first
     * stored; putting an existing key again keeps its place.
     */
    protected Map<String, FitnessContainer> individuals = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * Unseeded, so the random splits differ from run to run.
     */
    protected Random random = new Random();

    public FitnessContextBase(AbstractGameData data, long maxTime, int evalTimes, boolean crossValidation) {
        this.data = data;
        this.maxTime = maxTime;
        this.evalTimes = evalTimes;
        this.crossValidation = crossValidation;
    }

    public static void setNumberOfThreads(int threads) {
        numberOfThreads = threads;
    }

    /** A held individual is returned untrained only once this many models were trained. */
    public void setModelsBeforeCacheUse(int models) {
        modelsBeforeCacheUse = models;
    }

    public FitnessContainer getIndividual(String key) {
        return individuals.get(key);
    }

    public Collection<FitnessContainer> getIndividuals() {
        return new ArrayList<>(individuals.values());
    }

    /**
     * Evaluates a ConnectableClassifierConfig whose node 0 is a ModelConfig; the result is kept
     * under the template's toString().
     */
    public FitnessContainer evaluate(FitnessNode template) {
        String key = template.toString();
        FitnessContainer cached = individuals.get(key);
        if (cached != null && trainedModels >= modelsBeforeCacheUse) {
            return cached;
        }
        long start = System.currentTimeMillis();
        // In cross-validation one split is shared and repeat r validates on fold r: with evalTimes
        // 5, repeat 2 holds out the instances marked 2. Otherwise each repeat draws its own 5-part
        // split and holds out part 0, about a fifth.
        int[] fold = crossValidation ? folds(evalTimes) : null;
        ExecutorService pool = Executors.newFixedThreadPool(numberOfThreads);
        List<Future<Double>> repeats = new ArrayList<>();
        for (int r = 0; r < evalTimes; r++) {
            int repeat = r;
            // The time check runs when a task starts, not while it runs, so a repeat already
            // learning is not stopped; with one thread, every repeat queued behind the limit is
            // skipped.
            repeats.add(pool.submit(() -> System.currentTimeMillis() - start > maxTime ? null
                    : rmse((ConnectableClassifierConfig) template, crossValidation ? repeat : 0,
                    crossValidation ? fold : folds(5))));
        }
        // Lets the queued repeats finish while accepting no new ones; the loop below waits on each
        // result.
        pool.shutdown();
        FitnessContainer fitness = new FitnessContainer();
        fitness.node = template;
        int done = 0;
        for (Future<Double> repeat : repeats) {
            // Blocks until the repeat ends; an exception thrown inside rmse comes back wrapped in
            // IllegalStateException.
            Double error = getResult(repeat);
            if (error != null) {
                // An infinite error makes validError infinite and adds 1/(1+Infinity) = 0 to the
                // fitness. Example: errors 1 and 3 give validError 2 and validFitness (0.5 + 0.25)
                // / 2 = 0.375.
                fitness.validError += error;
                fitness.validFitness += 1 / (1 + error);
                done++;
            }
        }
        // When no repeat ran, done is 0 and both means become NaN.
        fitness.validError /= done;
        fitness.validFitness /= done;
        // Overwrites an earlier entry under the same key, which happens when a held template is
        // evaluated again before the cache is in use.
        individuals.put(key, fitness);
        return fitness;
    }

    private static Double getResult(Future<Double> repeat) {
        try {
            return repeat.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A fold number for each instance, of a random split into that many folds. */
    private int[] folds(int parts) {
        // Fold numbers follow shuffled positions: 7 instances in 3 parts give positions 0 to 6 the
        // folds 0, 1, 2, 0, 1, 2, 0, so the folds hold 3, 2 and 2 instances.
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < data.getInstanceNumber(); i++) {
            order.add(i);
        }
        Collections.shuffle(order, random);
        int[] fold = new int[order.size()];
        for (int i = 0; i < fold.length; i++) {
            fold[order.get(i)] = i % parts;
        }
        return fold;
    }

    /** RMSE on the instances of fold validFold; infinite, so fitness 0, when the model cannot learn. */
    private double rmse(ConnectableClassifierConfig template, int validFold, int[] fold) throws Exception {
        // The template must be a ConnectableClassifierConfig whose node 0 is a ModelConfig; any
        // other shape fails with ClassCastException.
        ModelConfig cfg = (ModelConfig) template.getNode(0);
        // The live array; null stands for all inputs, as select handles.
        boolean[] selected = template.getSelectedInputs();
        List<double[]> learnInputs = new ArrayList<>();
        List<Double> learnTargets = new ArrayList<>();
        List<Integer> validation = new ArrayList<>();
        for (int i = 0; i < fold.length; i++) {
            if (fold[i] == validFold) {
                validation.add(i);
            } else {
                learnInputs.add(select(data.getInputVector(i), selected));
                learnTargets.add(data.getOutput(i));
            }
        }
        // The model class needs a no-argument constructor and must extend ModelLearnableBase.
        ModelLearnableBase model = (ModelLearnableBase) cfg.getClassRef().getDeclaredConstructor().newInstance();
        // init comes before setLearningData because the base init clears the learning arrays.
        model.init(cfg);
        model.setLearningData(learnInputs.toArray(new double[0][]),
                learnTargets.stream().mapToDouble(Double::doubleValue).toArray());
        // Repeats run on pool threads, so the count is raised under the context's lock; it rises
        // before learning, so failed models count too.
        synchronized (this) {
            trainedModels++;
        }
        try {
            model.learn();
        } catch (LearnException e) {
            logger.warn("Model " + cfg + " not learned: " + e.getMessage());
            return Double.POSITIVE_INFINITY;
        }
        double error = 0;
        for (int i : validation) {
            double difference = model.getOutput(select(data.getInputVector(i), selected)) - data.getOutput(i);
            error += difference * difference;
        }
        // A fold with no instances gives 0/0 and so NaN; in cross-validation this occurs when
        // evalTimes exceeds the instance count, for example 3 instances in 5 folds.
        return Math.sqrt(error / validation.size());
    }

    /**
     * Keeps the selected inputs in order: inputs [a, b, c] with selected [true, false, true] give
     * [a, c]. Both paths return a new array, and selected must be at least as long as inputs.
     */
    private static double[] select(double[] inputs, boolean[] selected) {
        if (selected == null) {
            return inputs.clone();
        }
        double[] result = new double[inputs.length];
        int count = 0;
        for (int i = 0; i < inputs.length; i++) {
            if (selected[i]) {
                result[count++] = inputs[i];
            }
        }
        return Arrays.copyOf(result, count);
    }
}
