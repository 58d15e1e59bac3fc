/*
 * Tests the parameter-optimization command-line run and its helpers: flag parsing, text data
 * reading, cross-validated fitness, evaluation caching and data reduction. REP tree configurations
 * are written as XML into a temporary folder and loaded through ConfigurationFactory. Synthetic
 * data where each output equals its input serves as the learning set. main runs with System.out
 * redirected so that its printed lines can be checked.
 */
package game.evolution.treeEvolution.run;

import static org.junit.Assert.*;

import configuration.ConfigurationFactory;
import game.data.AbstractGameData;
import game.data.ArrayGameData;
import game.evolution.treeEvolution.FitnessNode;
import game.evolution.treeEvolution.context.FitnessContextBase;
import game.evolution.treeEvolution.evolutionControl.EvolutionUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParameterOptimizationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String write(String name, String text) throws IOException {
        File file = folder.newFile(name);
        Files.writeString(file.toPath(), text);
        return file.getPath();
    }

    /**
     * The file name joins minNum and numFolds, so different templates in one test get different
     * files: (1, true, 3) gives "t13.txt" and (2, true, 3) gives "t23.txt".
     */
    private FitnessNode template(int minNum, boolean pruning, int numFolds) throws IOException {
        return (FitnessNode) ConfigurationFactory.getConfiguration(write("t" + minNum + numFolds + ".txt",
                "<configuration.classifiers.ConnectableClassifierConfig><nodes>"
                + "<configuration.models.single.weka.WekaRepTreeModelConfig><pruning>" + pruning + "</pruning><minNum>"
                + minNum + "</minNum><variance>0</variance><numFolds>" + numFolds + "</numFolds>"
                + "</configuration.models.single.weka.WekaRepTreeModelConfig></nodes>"
                + "</configuration.classifiers.ConnectableClassifierConfig>"));
    }

    /**
     * Builds n one-input instances whose input and output are both i, so the outputs 0 to n-1 rise
     * strictly, which the reduceData checks rely on.
     */
    private static AbstractGameData line(int n) {
        double[][] inputs = new double[n][];
        double[] outputs = new double[n];
        for (int i = 0; i < n; i++) {
            inputs[i] = new double[] {i};
            outputs[i] = i;
        }
        return new ArrayGameData(inputs, outputs);
    }

    @Test
    public void mainPrintsFitnessAndErrorForEachMinNum() throws IOException {
        // Writes a header and then 40 rows with a = i % 7, b = i and y = 10 * (i % 7) + i % 2; for
        // example, i = 9 gives "2 9 21". Because y depends mostly on a, a tree can fit it with an
        // error well below 15.
        StringBuilder data = new StringBuilder("a b y\n");
        for (int i = 0; i < 40; i++) {
            data.append(i % 7).append(' ').append(i).append(' ').append(i % 7 * 10 + i % 2).append('\n');
        }
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            ParameterOptimization.main(new String[] {"-data", write("d.txt", data.toString()), "-threads", "2"});
        } finally {
            System.setOut(out);
        }
        // The run must print exactly two lines of the form "n.0;fitness;error", with the fitness
        // in (0, 1] and the error below 15.
        String[] lines = printed.toString().trim().split("\n");
        assertEquals(2, lines.length);
        for (int i = 0; i < 2; i++) {
            String[] fields = lines[i].split(";");
            assertEquals(i + ".0", fields[0]);
            assertTrue(Double.parseDouble(fields[1]) > 0 && Double.parseDouble(fields[1]) <= 1);
            assertTrue(Double.parseDouble(fields[2]) < 15);
        }
    }

    @Test
    public void badArgumentsFail() {
        // A non-numeric -repeat value fails with NumberFormatException even though the data file
        // "none" does not exist, so the flag is parsed before any file is read.
        assertThrows(NumberFormatException.class, () -> ParameterOptimization.main(new String[] {"-data", "none", "-repeat", "x"}));
        IOException e = assertThrows(IOException.class, () -> ParameterOptimization.main(new String[] {"-data", "none.txt"}));
        assertTrue(e.getMessage().contains("none.txt"));
    }

    @Test
    public void commandParseKeepsRegisteredFlags() {
        // Only flags registered through saveFlagValue are kept, so "-other" and its value are
        // ignored.
        CommandParse cmd = new CommandParse();
        cmd.saveFlagValue("-data");
        cmd.parse(new String[] {"-other", "1", "-data", "d.txt"});
        assertEquals("d.txt", cmd.getFlagValue("-data"));
        assertNull(cmd.getFlagValue("-other"));
    }

    @Test
    public void readDataFromFileTakesLastColumnAsOutput() throws IOException {
        // Commas, semicolons, tabs and runs of spaces all separate values, the header and the
        // blank line are skipped, and the last column becomes the output.
        AbstractGameData data = EvolutionUtils.readDataFromFile(write("s.txt", "x y z\n1,2;3\n\n4\t5  6\n"));
        assertEquals(2, data.getInstanceNumber());
        assertEquals(2, data.getINumber());
        assertArrayEquals(new double[] {4, 5}, data.getInputVector(1), 0);
        assertEquals(6, data.getOutput(1), 0);
    }

    @Test
    public void crossValidationValidatesEachInstanceOnce() throws IOException {
        // a single leaf predicts the mean of the other four: errors 2.5, 1.25, 0, 1.25, 2.5
        FitnessContextBase context = EvolutionUtils.getExperimentContext(line(5), 100000, 5, true);
        // minNum 100 is more than the five instances, so every fold's tree stays a single leaf.
        FitnessNode cfg = template(100, false, 3);
        // The mean of the five errors is (2.5 + 1.25 + 0 + 1.25 + 2.5) / 5 = 1.5.
        assertEquals(1.5, context.evaluate(cfg).validError, 1e-12);
        // Each instance scores 1 / (1 + error): 2.5 gives 1/3.5, 1.25 gives 1/2.25 and 0 gives 1,
        // averaged over the five instances.
        assertEquals((2 / 3.5 + 2 / 2.25 + 1) / 5, context.getIndividual(cfg.toString()).validFitness, 1e-12);
    }

    @Test
    public void cacheIsUsedOnlyAfterModelsBeforeCacheUse() throws IOException {
        FitnessContextBase context = EvolutionUtils.getExperimentContext(line(20), 100000, 2, false);
        FitnessNode cfg = template(1, true, 3);
        // Two evaluations of one configuration give distinct results, the third returns the stored
        // second result, and a configuration with another minNum is not served from that entry.
        context.setModelsBeforeCacheUse(4);
        Object first = context.evaluate(cfg);
        Object second = context.evaluate(cfg);
        assertNotSame(first, second);
        assertSame(second, context.evaluate(cfg));
        assertNotSame(second, context.evaluate(template(2, true, 3)));
    }

    @Test
    public void unlearnableModelScoresZero() throws IOException {
        FitnessContextBase context = EvolutionUtils.getExperimentContext(line(10), 100000, 2, false);
        // Pruning with zero folds leaves the tree unable to learn, and the evaluation reports
        // validation fitness 0 instead of throwing.
        assertEquals(0, context.evaluate(template(1, true, 0)).validFitness, 0);
    }

    @Test
    public void reduceDataKeepsOrderedSubset() {
        // Reducing 102 rows to 50 keeps strictly rising outputs, so the original order survives. A
        // set already smaller than the limit (30 rows) is kept whole.
        AbstractGameData reduced = ParameterOptimization.reduceData(line(102), 50);
        assertEquals(50, reduced.getInstanceNumber());
        for (int i = 1; i < 50; i++) {
            assertTrue(reduced.getOutput(i) > reduced.getOutput(i - 1));
        }
        assertEquals(30, ParameterOptimization.reduceData(line(30), 50).getInstanceNumber());
    }
}
