/*
 * Runs model experiments on one data file and prints semicolon-separated results to standard
 * output. main sets log4j console logging and reads defaults that command-line flags can override.
 * It then loads the data and the template configuration, sets a static thread count and calls
 * parameterOptimization. The other experiment methods follow the same pattern: reset logging to
 * error, build an experiment context with ExperimentControl, change the configuration in place,
 * and print a result line after each change.
 */
package game.evolution.treeEvolution.run;

import configuration.ConfigurationFactory;
import configuration.classifiers.ConnectableClassifierConfig;
import configuration.models.single.weka.WekaRepTreeModelConfig;

import game.data.AbstractGameData;
import game.evolution.treeEvolution.FitnessNode;
import game.evolution.treeEvolution.HashTableContainer;
import game.evolution.treeEvolution.InnerFitnessNode;
import game.evolution.treeEvolution.TreeNode;
import game.evolution.treeEvolution.context.FitnessContextBase;
import game.evolution.treeEvolution.evolutionControl.EvolutionUtils;
import game.evolution.treeEvolution.evolutionControl.ExperimentControl;
import game.evolution.treeEvolution.evolutionControl.PreprocessingControl;
import game.evolution.treeEvolution.supportClasses.FitnessContainer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class ParameterOptimization {
    public static void main (String[] args) throws IOException {
        String template = "./evolution/reptree.txt";
        String dataPath = "./data/bosthouse.txt";
        int repeat = 2;
        double testPercent = 0.2;
        int threads = 1;
        String logLevel = "warn";
        Logger logger = Logger.getLogger("AutomatedDataMining");
        Properties p = new Properties();
        p.setProperty("log4j.rootLogger", logLevel + ", A1");
        p.setProperty("log4j.appender.A1", "org.apache.log4j.ConsoleAppender");
        p.setProperty("log4j.appender.A1.layout", "org.apache.log4j.PatternLayout");
        p.setProperty("log4j.appender.A1.layout.ConversionPattern", "%d{ABSOLUTE};%m%n");
        PropertyConfigurator.configure(p);
        // Each flag replaces its default only when present; the numeric flags go through parseInt
        // or parseDouble, so a non-numeric value throws NumberFormatException before any data is
        // read.
        CommandParse cmd = parseInput(args);
        if (cmd.getFlagValue("-template") != null) {
            template = cmd.getFlagValue("-template");
        }
        if (cmd.getFlagValue("-data") != null) {
            dataPath = cmd.getFlagValue("-data");
        }
        if (cmd.getFlagValue("-repeat") != null) {
            repeat = Integer.parseInt(cmd.getFlagValue("-repeat"));
        }
        if (cmd.getFlagValue("-testPercent") != null) {
            testPercent = Double.parseDouble(cmd.getFlagValue("-testPercent"));
        }
        if (cmd.getFlagValue("-threads") != null) {
            threads = Integer.parseInt(cmd.getFlagValue("-threads"));
        }
        AbstractGameData data = EvolutionUtils.readDataFromFile(dataPath);

        // The template file is turned into a configuration object. It is cast to FitnessNode here
        // and to InnerFitnessNode below, so any other root type fails with ClassCastException.
        FitnessNode cfg = (FitnessNode) ConfigurationFactory.getConfiguration(template);
        // The thread count is set statically before parameterOptimization creates its context, so
        // every context built afterwards sees it.
        FitnessContextBase.setNumberOfThreads(threads);
        parameterOptimization((InnerFitnessNode) cfg, data, repeat);
    }

    /**
     * Testuje model na zbiorze danych zmniejszanym do roznych wielkosci.
     *
     * @param cfg - szablon drzewa lub konfiguracja modelu.
     * @param originalData - zbior danych.
     * @param evalTimes - tyle razy cwiczy i testuje dla danego zbioru danych.
     */
    private static void dataSizeOptimization (InnerFitnessNode cfg, AbstractGameData originalData, int evalTimes) {
        // The data size starts at 500 and doubles, for at most ten rounds. With 1800 instances,
        // rounds run at 500 and 1000; doubling to 2000 exceeds 1800 and stops the loop. The full
        // data set is then run once more below.
        setupLogger("error");
        FitnessContainer fit = new FitnessContainer();
        fit.node = cfg;
        int dataSize = 500;
        for (int i = 0; i < 10; i++) {
            AbstractGameData data = reduceData(originalData, dataSize);
            FitnessContextBase experimentContext = EvolutionUtils.getExperimentContext(data, 10000000L, evalTimes, false);
            ExperimentControl exp = new ExperimentControl(data, experimentContext, "data", 10000000L);
            System.out.print(dataSize + ";");   //dataSize
            exp.printExtensiveTestResults(false);
            dataSize *= 2;
            // The check comes after the run, so the 500-instance round always runs, even on
            // smaller data.
            if (dataSize > originalData.getInstanceNumber()) {
                break;
            }
        }
        // The final run uses the unreduced data and tags its output as original.
        FitnessContextBase experimentContext = EvolutionUtils.getExperimentContext(originalData, 10000000L, evalTimes, false);
        ExperimentControl exp = new ExperimentControl(originalData, experimentContext, "data", 10000000L);
        exp.setOptionalOutput("original");
        System.out.print(originalData.getInstanceNumber() + ";");   //dataSize
        exp.printExtensiveTestResults(false);
    }

    /**
     * Delegates the reduction to PreprocessingControl.run with the target instance count and a
     * fixed second argument of 1000.
     */
    public static AbstractGameData reduceData(AbstractGameData data, int reduceTo) {
        PreprocessingControl preprocessing = new PreprocessingControl();
        return preprocessing.run(data, reduceTo, 1000);
    }

    /**
     * Zachlannie dobiera zbior wejsc, kazdorazowo dodajac wejscie o najwiekszym zysku fitness. Wypisuje przy okazji wyniki testow.
     * @param cfg - szablon drzewa lub konfiguracja modelu.
     * @param data - zbior danych.
     * @param evalTimes - tyle razy cwiczy i testuje dla danego zbioru danych.
     */
    private static void inputWeighting (InnerFitnessNode cfg, AbstractGameData data, int evalTimes) {
        // Greedy forward selection: each round tries adding every unselected input, keeps the one
        // with the largest fitness gain, and stops once the best gain is negative.
        setupLogger("error");
        FitnessContextBase experimentContext = EvolutionUtils.getExperimentContext(data, 10000000L, evalTimes, false);
        ExperimentControl exp = new ExperimentControl(data, experimentContext, "data", 10000000L);
        int inputsNumber = data.getINumber();
        ConnectableClassifierConfig config = new ConnectableClassifierConfig(inputsNumber);
        config.addNode(cfg.getNode(0));
        FitnessContainer fit = new FitnessContainer();
        fit.node = config;
        // The loops switch entries of this array and then look up results by config.toString(), so
        // each trial depends on these switches reaching the config.
        boolean[] inputs = config.getSelectedInputs();
        for (int i = 0; i < inputs.length; i++) {
            inputs[i] = false;
        }
        FitnessContextBase context = exp.getContext();
        double[] maxFitnessGain = new double[inputsNumber];
        Arrays.fill(maxFitnessGain, Double.NEGATIVE_INFINITY);
        // maxPreviousFitness starts at 0, so in the first round the gain equals the candidate's
        // fitness.
        double maxPreviousFitness = 0, fitness, maxFitness = 0;
        int[] maxFitnessIndex = new int[inputsNumber];
        for (int j = 0; j < inputsNumber; j++) {
            for (int i = 0; i < inputsNumber; i++) {
                if (!inputs[i]) {
                    inputs[i] = true;
                    System.out.print(i + ";");   //index inputu
                    exp.printExtensiveTestResults(false);
                    // The fitness is read back from the context's stored individual for the
                    // configuration string printed just above.
                    fitness = context.getIndividual(config.toString()).validFitness;
                    // The comparison is strict, so on equal gains the lower input index is kept.
                    if (fitness - maxPreviousFitness > maxFitnessGain[j]) {
                        maxFitnessGain[j] = fitness - maxPreviousFitness;
                        maxFitnessIndex[j] = i;
                        maxFitness = fitness;
                    }
                    inputs[i] = false;
                }
            }
            // A gain of exactly zero still adds the input. With previous fitness 0.8 and a best
            // candidate of 0.78, the gain is -0.02 and selection stops.
            if (maxFitnessGain[j] < 0) {
                break;
            }
            maxPreviousFitness = maxFitness;
            inputs[maxFitnessIndex[j]] = true;
            System.out.println("-----------------------------");
            for (int i = 0; i < j + 1; i++) {
                System.out.println( maxFitnessIndex[i] + ";" + maxFitnessGain[i]);   //istotnosc
            }
            System.out.println("-----------------------------");
        }
        // After an early break, the unfilled rounds still hold NEGATIVE_INFINITY and index 0, and
        // they are printed that way.
        for (int i = 0; i < inputsNumber; i++) {
            System.out.println(maxFitnessIndex[i] + ";" + maxFitnessGain[i]);   //istotnosc
        }
    }

    private static void parameterOptimization (InnerFitnessNode cfg, AbstractGameData data, int evalTimes) {
        setupLogger("error");
        FitnessContextBase experimentContext = EvolutionUtils.getExperimentContext(data, 10000000L, evalTimes, false);
        experimentContext.setModelsBeforeCacheUse(1000);    //nie uzywaj cache'a
        ExperimentControl exp = new ExperimentControl(data, experimentContext, "data", 10000000L);
        FitnessContainer fit = new FitnessContainer();
        fit.node = cfg;
        // The template's first child must be a WekaRepTreeModelConfig; its settings are changed in
        // place for each trial.
        WekaRepTreeModelConfig config = (WekaRepTreeModelConfig) cfg.getNode(0);
        HashTableContainer ht = new HashTableContainer();
        ht.node = new TreeNode(cfg, null);
        // The double counter takes the values 0.0 and 1.0, cast to minNum 0 and 1, so lines are
        // prefixed with "0.0;" and "1.0;".
        for (double i = 0; i < 2; i+= 1) {
            config.setMinNum((int) i);
            System.out.print(i + ";");   //minNum
            // The same TreeNode is re-selected on every pass, so each result reflects the minNum
            // just set on the shared config.
            exp.selectConfigs(new TreeNode[]{ht.node});
            exp.printTemplateResults(ht, false);
        }
    }

    private static void inputOptimization (InnerFitnessNode cfg, AbstractGameData data, int evalTimes) {
        setupLogger("error");
        FitnessContextBase experimentContext = EvolutionUtils.getExperimentContext(data, 10000000L, evalTimes, false);
        ExperimentControl exp = new ExperimentControl(data, experimentContext, "data", 10000000L);
        // Evaluates each input alone: every entry is switched off, then each one is switched on
        // for a single run and switched off again.
        ConnectableClassifierConfig config = new ConnectableClassifierConfig(data.getINumber());
        config.addNode(cfg.getNode(0));
        FitnessContainer fit = new FitnessContainer();
        fit.node = config;
        boolean[] inputs = config.getSelectedInputs();
        for (int i = 0; i < inputs.length; i++) {
            inputs[i] = false;
        }
        for (int i = 0; i < data.getINumber(); i++) {
            inputs[i] = true;
            System.out.print(i + ";");   //index inputu
            exp.printExtensiveTestResults(false);
            inputs[i] = false;
        }
    }
    /**
     * Replaces the whole log4j configuration each time it is called. The experiment methods call
     * it with error, which overrides the warn level set in main.
     */
    private static void setupLogger (String logLevel) {
        Logger logger = Logger.getLogger("AutomatedDataMining");
        Properties p = new Properties();
        p.setProperty("log4j.rootLogger", logLevel + ", A1");
        p.setProperty("log4j.appender.A1", "org.apache.log4j.ConsoleAppender");
        p.setProperty("log4j.appender.A1.layout", "org.apache.log4j.PatternLayout");
        p.setProperty("log4j.appender.A1.layout.ConversionPattern", "%d{ABSOLUTE};%m%n");
        PropertyConfigurator.configure(p);
    }

    /**
     * All five flags are registered as value-taking before parsing, so each can be read afterwards
     * with getFlagValue.
     */
    private static CommandParse parseInput (String[] args) {
        CommandParse cmd = new CommandParse();
        cmd.saveFlagValue("-template");
        cmd.saveFlagValue("-data");
        cmd.saveFlagValue("-repeat");
        cmd.saveFlagValue("-testPercent");
        cmd.saveFlagValue("-threads");
        cmd.parse(args);
        return cmd;
    }
}
