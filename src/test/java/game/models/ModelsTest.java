/*
 * Tests SVM and decision tree models trained on 60 seeded random points in the unit square, with
 * the linear target 2x + y and three classes. One test generates C code for the models and for a
 * normalization, compiles it with g++ against src/main/c, runs it and compares each printed value
 * with the Java output. Another counts REP tree leaves through the tree's generated C code.
 */
package game.models;

import static org.junit.Assert.*;

import configuration.models.single.DecisionTreeModelConfig;
import configuration.models.single.SVMModelConfig;
import configuration.models.single.SVMTypes;
import game.models.single.SVMModel;
import game.models.single.dt.DecisionTreeModel;
import game.models.single.dt.REPTree;
import game.models.single.weka.WekaModel;
import game.preprocessing.NormalizationPreprocessing;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class ModelsTest {

    private static final double[][] QUERIES = {{0.1, 0.2}, {0.8, 0.3}, {0.5, 0.9}};
    private final double[][] inputs = new double[60][];
    private final double[] target = new double[60];
    private final double[] classes = new double[60];

    public ModelsTest() {
        Random random = new Random(1);
        for (int i = 0; i < inputs.length; i++) {
            inputs[i] = new double[] {random.nextDouble(), random.nextDouble()};
            target[i] = 2 * inputs[i][0] + inputs[i][1];
            // The class is 2 when x > 0.6, otherwise 1 when y > 0.5, otherwise 0. So (0.1, 0.2) is
            // class 0 and (0.8, 0.3) is class 2, which the C_SVC checks expect.
            classes[i] = inputs[i][0] > 0.6 ? 2 : inputs[i][1] > 0.5 ? 1 : 0;
        }
    }

    private SVMModel svm(SVMTypes type, double[] outputs) {
        SVMModelConfig cfg = new SVMModelConfig();
        // Clearing first makes the requested type the only enabled one, since enableElementIndices
        // only adds indices.
        cfg.getSvmType().disableAllElements();
        cfg.getSvmType().enableElementIndices(new int[] {type.ordinal()});
        cfg.setParamC(5);
        cfg.setGamma(1);
        SVMModel model = new SVMModel();
        model.init(cfg);
        model.setLearningData(inputs, outputs);
        model.learn();
        return model;
    }

    private DecisionTreeModel tree() {
        DecisionTreeModel model = new DecisionTreeModel();
        model.init(new DecisionTreeModelConfig());
        model.setLearningData(inputs, target);
        model.learn();
        return model;
    }

    @Test
    public void svmLearnsRegressionAndClasses() {
        SVMModel model = svm(SVMTypes.EPSILON_SVR, target);
        for (double[] query : QUERIES) {
            // The prediction must come within 0.2 of the exact target; for example, (0.5, 0.9)
            // should give about 1.9.
            assertEquals(2 * query[0] + query[1], model.getOutput(query), 0.2);
        }
        // The stored configuration must still report the C, gamma and SVM type that were set.
        SVMModelConfig cfg = (SVMModelConfig) model.getConfig();
        assertEquals(5, cfg.getParamC());
        assertEquals(1, cfg.getGamma());
        assertArrayEquals(new SVMTypes[] {SVMTypes.EPSILON_SVR}, cfg.getSvmType().getEnabledElements(SVMTypes.class));
        assertEquals(0, svm(SVMTypes.C_SVC, classes).getOutput(QUERIES[0]), 0);
        assertEquals(2, svm(SVMTypes.C_SVC, classes).getOutput(QUERIES[1]), 0);
    }

    @Test
    public void treeLearnsRegression() {
        DecisionTreeModel model = tree();
        double error = 0;
        for (int i = 0; i < inputs.length; i++) {
            error += Math.pow(model.getOutput(inputs[i]) - target[i], 2);
        }
        // The RMS error over the training points must stay below 0.35.
        assertTrue(Math.sqrt(error / inputs.length) < 0.35);
    }

    @Test
    public void exportedCodeGivesJavaOutputs() throws Exception {
        NormalizationPreprocessing normalization = new NormalizationPreprocessing();
        // Input column 0 spans 1 to 3, column 1 is constant at 5, and the outputs span 10 to 50,
        // which fixes the mappings exported below.
        normalization.learnProcessing(new double[][] {{1, 5}, {3, 5}}, new double[] {10, 50});
        List<ModelLearnableBase> models = List.of(svm(SVMTypes.EPSILON_SVR, target), svm(SVMTypes.C_SVC, classes), tree());
        StringBuilder code = new StringBuilder("#include <cstdio>\n");
        StringBuilder main = new StringBuilder("int main() {\ndouble q[2];\n");
        List<Double> expected = new ArrayList<>();
        for (ModelLearnableBase model : models) {
            // toCCode appends the model's C function to code and returns the function's name,
            // which main then calls on q.
            String function = model.toCCode(code, new StringBuilder());
            for (double[] query : QUERIES) {
                main.append("q[0] = ").append(query[0]).append("; q[1] = ").append(query[1]).append(";\n");
                // %.17g prints enough digits to round-trip a double, so the 1e-9 comparison
                // measures arithmetic differences, not formatting.
                main.append("printf(\"%.17g\\n\", ").append(function).append("(q));\n");
                expected.add(model.getOutput(query));
            }
        }
        String query = normalization.queryToCCode(code);
        String output = normalization.outputToCCode(code);
        main.append("q[0] = 2; q[1] = 7;\nprintf(\"%.17g\\n%.17g\\n\", ").append(query).append("(q)[0], ")
                .append(output).append("(0.25));\n}\n");
        expected.add(normalization.queryProcessing(new double[] {2, 7})[0]);
        expected.add(normalization.outputProcessing(0.25));
        File dir = Files.createTempDirectory("ccode").toFile();
        // main is appended after all generated functions, so every function is defined before main
        // calls it.
        Files.writeString(new File(dir, "model.cpp").toPath(), code.append(main));
        // This needs g++ on the PATH and the working directory at the project root, so that
        // src/main/c resolves for the generated includes.
        Process gpp = new ProcessBuilder("g++", "-I", new File("src/main/c").getAbsolutePath(), "-o", "model", "model.cpp")
                .directory(dir).inheritIO().start();
        assertEquals(0, gpp.waitFor());
        Process run = new ProcessBuilder(new File(dir, "model").getPath()).start();
        String[] printed = new String(run.getInputStream().readAllBytes()).trim().split("\n");
        // One printed line is expected per value: 3 models times 3 queries plus 2 normalization
        // values, 11 in all.
        assertEquals(expected.size(), printed.length);
        for (int i = 0; i < printed.length; i++) {
            assertEquals(expected.get(i), Double.parseDouble(printed[i]), 1e-9);
        }
    }

    /**
     * Trains a REPTree on one input column and counts its leaves as the occurrences of "return" in
     * the exported C code. Splitting yields one more piece than there are occurrences, hence the
     * minus one.
     */
    private static int leaves(double[] x, double[] y, boolean noPruning, int minNum, int maxDepth) throws Exception {
        REPTree tree = new REPTree();
        tree.setNoPruning(noPruning);
        tree.setMinNum(minNum);
        // A variance proportion of 0 keeps variance from stopping any split, so only minNum, depth
        // and pruning limit the tree.
        tree.setMinVarianceProp(0);
        tree.setMaxDepth(maxDepth);
        double[][] inputs = new double[x.length][];
        for (int i = 0; i < x.length; i++) {
            inputs[i] = new double[] {x[i]};
        }
        tree.buildClassifier(WekaModel.convertData(inputs, y));
        StringBuilder code = new StringBuilder();
        tree.toCCode(code);
        return code.toString().split("return").length - 1;
    }

    @Test
    public void repTreeRules() throws Exception {
        double[] x = new double[40];
        double[] noise = new double[40];
        Random random = new Random(2);
        for (int i = 0; i < x.length; i++) {
            x[i] = i;
            noise[i] = random.nextGaussian();
        }
        // Learning x from itself unpruned with minNum 1 gives one leaf per point, 40 in all.
        assertEquals(40, leaves(x, x, true, 1, -1));
        // minNum 10 on 40 points allows at most 40 / 10 = 4 leaves.
        assertTrue(leaves(x, x, true, 10, -1) <= 4);
        // Depth 2 allows at most 2 * 2 = 4 leaves, and this data fills all of them.
        assertEquals(4, leaves(x, x, true, 1, 2));
        // On Gaussian noise, pruning must remove more than half of the leaves that the unpruned
        // tree grows.
        assertTrue(2 * leaves(x, noise, false, 1, -1) < leaves(x, noise, true, 1, -1));
    }
}
