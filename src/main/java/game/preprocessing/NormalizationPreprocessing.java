/*
 * Applies min-max scaling, fitted once from the ranges of each input and output column, either on
 * the first learn call or through an explicit init. Inputs are rescaled in place to (x - min) /
 * (max - min), both during learning and through queryProcessing. The single-output learning path
 * also rescales the targets, and outputProcessing maps a model's answer back to the original
 * scale. The same minima and ranges are written into C functions that repeat both mappings.
 */
package game.preprocessing;

import game.cSerialization.CCodeUtils;

public class NormalizationPreprocessing implements ClassifierLearnProcessing, ClassifierQueryProcessing,
        ModelLearnProcessing, ModelQueryProcessing, ModelOutputProcessing {

    protected double[] imins;
    protected double[] imaxs;
    protected double[] omins;
    protected double[] omaxs;
    protected double[] iMaxMinusMin;
    protected double[] oMaxMinusMin;

    /**
     * Each array needs at least one row, since the column counts are read from row 0.
     */
    public void init(double[][] inputs, double[][] outputs) {
        imins = new double[inputs[0].length];
        imaxs = new double[inputs[0].length];
        omins = new double[outputs[0].length];
        omaxs = new double[outputs[0].length];
        iMaxMinusMin = new double[inputs[0].length];
        oMaxMinusMin = new double[outputs[0].length];

        countRanges(inputs, imins, imaxs, iMaxMinusMin);
        countRanges(outputs, omins, omaxs, oMaxMinusMin);
    }

    @Override
    public NormalizationPreprocessing clone() {
        try {
            // The copy shares the range arrays with the original.
            return (NormalizationPreprocessing) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    private void countRanges(double[][] data, double[] rangeMin, double[] rangeMax, double[] maxMinusMin) {
        int instances = data.length;
        int columns = data[0].length;
        for (int i = 0; i < columns; i++) {
            rangeMin[i] = Double.MAX_VALUE;
            rangeMax[i] = -Double.MAX_VALUE;
        }
        for (int i = 0; i < instances; i++) {
            for (int j = 0; j < columns; j++) {
                if (data[i][j] < rangeMin[j]) {
                    rangeMin[j] = data[i][j];
                }
                if (data[i][j] > rangeMax[j]) {
                    rangeMax[j] = data[i][j];
                }
            }
        }
        for (int i = 0; i < columns; i++) {
            // A constant column would give a zero range, so raising its max by one makes the range
            // 1. A column of all 5s then maps 5 to 0 instead of dividing by zero.
            if (rangeMin[i] == rangeMax[i]) {
                rangeMax[i]++;
            }
        }
        for (int i = 0; i < maxMinusMin.length; i++) {
            maxMinusMin[i] = rangeMax[i] - rangeMin[i];
        }
    }

    @Override
    public SimpleData learnProcessing(double[][] inputData, double[][] outputData) {
        if (imins == null) {
            init(inputData, outputData);
        }
        for (int i = 0; i < inputData.length; i++) {
            // Rows are rescaled in place. Output ranges are computed in init, but this overload
            // leaves the outputs as they are.
            queryProcessing(inputData[i]);
        }
        return new SimpleData(inputData, outputData);
    }

    @Override
    public SimpleData learnProcessing(double[][] inputData, double[] outputData) {
        if (imins == null) {
            // one row per instance, so the range is taken over all outputs
            double[][] outputColumn = new double[outputData.length][];
            for (int i = 0; i < outputData.length; i++) {
                outputColumn[i] = new double[] { outputData[i] };
            }
            init(inputData, outputColumn);
        }
        for (int i = 0; i < inputData.length; i++) {
            queryProcessing(inputData[i]);
            // For targets from 10 to 30 the range is 20, so 25 becomes 0.75, and outputData is
            // overwritten.
            outputData[i] = (outputData[i] - omins[0]) / oMaxMinusMin[0];
        }
        // The targets come back as a single row that holds all instances.
        return new SimpleData(inputData, new double[][] { outputData });
    }

    @Override
    public double outputProcessing(double modelOutput) {
        // Inverts the target scaling: with min 10 and range 20, an output of 0.75 maps back to 25.
        return omins[0] + oMaxMinusMin[0] * modelOutput;
    }

    @Override
    public double[] queryProcessing(double[] inputVector) {
        for (int i = 0; i < inputVector.length; i++) {
            // Values outside the fitted range land outside 0..1. The caller's array is changed and
            // returned.
            inputVector[i] = (inputVector[i] - imins[i]) / iMaxMinusMin[i];
        }
        return inputVector;
    }

    @Override
    public String queryToCCode(StringBuilder code) {
        code.append("#include \"InputNormalization.h\"\n");
        String functionName = CCodeUtils.getUniqueFunctionName(getClass());
        // The emitted function takes an input array as long as the fitted input count and embeds
        // the minima and ranges as arrays.
        code.append("\ndouble* ").append(functionName).append("(double input[").append(imins.length).append("]) {\n");

        CCodeUtils.convertArray(imins, "imins", code);
        CCodeUtils.convertArray(iMaxMinusMin, "iMaxMinusMin", code);

        code.append("return inputNormalization<").append(imins.length).append(">(input,imins,iMaxMinusMin);\n");
        code.append("}\n");
        return functionName;
    }

    @Override
    public String outputToCCode(StringBuilder code) {
        code.append("#include \"OutputNormalization.h\"\n");
        String functionName = CCodeUtils.getUniqueFunctionName(getClass());
        code.append("\ndouble ").append(functionName).append("(double input) {\n");
        // The target minimum and range are written as literals, so the C function reproduces
        // outputProcessing.
        code.append("return outputNormalization(input,").append(omins[0]).append(",").append(oMaxMinusMin[0]).append(");\n");
        code.append("}\n");
        return functionName;
    }
}
