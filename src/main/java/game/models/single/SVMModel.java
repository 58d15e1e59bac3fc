/*
 * Trains a libsvm RBF-kernel model on the learning vectors held by the base class, serves
 * predictions from it, and can write the trained model out as C code with an XML entry. init
 * stores the configured type selection, C exponent and gamma exponent. learn turns these into an
 * svm_parameter, converts inputs and targets into an svm_problem, checks and trains, then calls
 * postLearnActions. getOutput and toCCode both read the stored svm_model, so learn must run before
 * either.
 */
package game.models.single;

import configuration.models.ModelConfig;
import configuration.models.single.SVMModelConfig;
import configuration.models.single.SVMTypes;

import game.cSerialization.CCodeUtils;
import game.cSerialization.XMLBuildUtils;
import game.evolution.treeEvolution.exception.LearnException;
import game.models.ModelLearnableBase;

import libsvm.svm;
import libsvm.svm_model;
import libsvm.svm_node;
import libsvm.svm_parameter;
import libsvm.svm_problem;

import org.ytoh.configurations.ui.SelectionSetModel;

import utils.UtilsCommon;

public class SVMModel extends ModelLearnableBase {

    private SelectionSetModel<SVMTypes> svmType;
    /**
     * Base-2 exponent of the cost parameter: getParameters uses 2^paramC, so 5 gives C = 32.
     */
    private int paramC;
    /**
     * Base-2 exponent of the RBF gamma, except that 0 selects 1/inputsNumber instead of 2^0.
     */
    private int gamma;

    /**
     * Set only by learn and null until then.
     */
    private svm_model model;

    public SVMModel() {
    }

    @Override
    public void init(ModelConfig cfg) {
        super.init(cfg);
        SVMModelConfig config = (SVMModelConfig) cfg;
        svmType = UtilsCommon.cloneSelectionSet(config.getSvmType());
        paramC = config.getParamC();
        gamma = config.getGamma();
    }

    public void learn() {
        svm_parameter params = getParameters();
        svm_problem problem = getProblem();
        // libsvm returns null when the parameters fit the problem, and otherwise a message that is
        // raised as LearnException before any training.
        String errorMsg = svm.svm_check_parameter(problem, params);
        if (errorMsg != null) {
            throw new LearnException(errorMsg);
        }
        model = svm.svm_train(problem, params);
        // Regression and one-class models come without labels; the C export reads empty arrays.
        if (model.label == null) {
            model.label = new int[0];
            model.nSV = new int[0];
        }

        postLearnActions();
    }

    public double getOutput(double[] input_vector) {
        // Each prediction builds a fresh node array with the same 0-based indexing used in
        // training, so query features line up with trained ones.
        return svm.svm_predict(model, makeNodes(input_vector));
    }

    /**
     * Copies the targets and converts each of the first learning_vectors rows of inputVect into
     * one node row per instance.
     */
    private svm_problem getProblem() {
        svm_problem problem = new svm_problem();
        problem.l = learning_vectors;
        problem.y = new double[target.length];
        System.arraycopy(target, 0, problem.y, 0, target.length);
        problem.x = new svm_node[learning_vectors][];
        for (int i = 0; i < learning_vectors; i++) {
            problem.x[i] = makeNodes(inputVect[i]);
        }
        return problem;
    }

    /**
     * Emits one node per element, zeros included, with indices 0..n-1, so a 3-element vector gets
     * indices 0, 1 and 2.
     */
    protected svm_node[] makeNodes(double[] inputVector) {
        svm_node[] nodeArray = new svm_node[inputVector.length];
        for (int i = 0; i < inputVector.length; i++) {
            nodeArray[i] = new svm_node();
            nodeArray[i].value = inputVector[i];
            nodeArray[i].index = i;
        }
        return nodeArray;
    }

    private svm_parameter getParameters() {
        svm_parameter params = new svm_parameter();
        // The first enabled entry wins, so at least one entry must be enabled or the index 0
        // lookup fails.
        params.svm_type = svmType.getEnabledElements(SVMTypes.class)[0].getType();
        if (gamma == 0) {
            // With 4 inputs this gives gamma = 0.25, while a nonzero setting such as -3 gives 2^-3
            // = 0.125 on the other branch.
            params.gamma = 1.0 / inputsNumber;
        } else {
            params.gamma = Math.pow(2, gamma);
        }
        params.C = Math.pow(2, paramC);
        params.kernel_type = svm_parameter.RBF;
        params.coef0 = 0;
        // nu and p are set for every type, and libsvm reads only the one that the chosen type
        // uses.
        params.nu = 0.5;
        params.cache_size = 128; //MB
        params.eps = 1e-3;
        params.p = 0.1;
        params.shrinking = 1;
        return params;
    }

    @Override
    public ModelConfig getConfig() {
        SVMModelConfig cfg = (SVMModelConfig) super.getConfig();
        cfg.setParamC(paramC);
        cfg.setGamma(gamma);
        // A new selection set with the same elements and enabled indices goes into the returned
        // config, so the config does not hold the model's own selection object.
        SelectionSetModel<SVMTypes> newSvmType = new SelectionSetModel(svmType.getAllElements());
        newSvmType.disableAllElements();
        newSvmType.enableElementIndices(svmType.getEnableElementIndices());
        cfg.setSvmType(newSvmType);
        return cfg;
    }

    @Override
    public Class getConfigClass() {
        return SVMModelConfig.class;
    }

    @Override
    public String toCCode(StringBuilder code, StringBuilder xml) {
        code.append("#include \"").append(CCodeUtils.getRegressionModelPath()).append("SVMModel.h\"\n");

        String functionName = CCodeUtils.getUniqueFunctionName(getClass());
        CCodeUtils.getCRegressionHeader(functionName, inputsNumber, code);
        // Writes the parameter block, the arrays and the one-time model setup into the body, ahead
        // of the return statement.
        getSvmAsString(code);
        code.append("return svmModelOutput<").append(inputsNumber).append(">(input,model);\n");
        code.append("}\n");
        XMLBuildUtils.outputXML(xml, this, functionName);
        return functionName;
    }

    private void getSvmAsString(StringBuilder code) {
        svm_parameter param = model.param;
        // Everything emitted here is static, so the generated C function builds its model on the
        // first call and reuses it afterwards.
        code.append("static SvmParams params;\n");

        code.append("params.svmType=").append(param.svm_type).append(";\n");
        code.append("params.kernelType=").append(param.kernel_type).append(";\n");
        code.append("params.gamma=").append(param.gamma).append(";\n");
        code.append("params.degree=").append(param.degree).append(";\n");
        code.append("params.coef0=").append(param.coef0).append(";\n");
        code.append("params.nr_class=").append(model.nr_class).append(";\n");
        code.append("params.total_sv=").append(model.l).append(";\n");


        CCodeUtils.convertArray(model.rho, "rho", code);
        CCodeUtils.convertArray(model.label, "label", code);
        CCodeUtils.convertArray(model.nSV, "nSV", code);
        CCodeUtils.convertArray(model.sv_coef, "sv_coef", code);


        svm_node[][] SV = model.SV;
        if (SV.length > 0) {
            // Every row is sized from the first support vector, which holds because makeNodes
            // gives every training vector one node per input.
            double[][] values = new double[SV.length][SV[0].length];
            int[][] indexes = new int[SV.length][SV[0].length];

            for (int i = 0; i < SV.length; i++) {
                for (int j = 0; j < SV[0].length; j++) {
                    values[i][j] = SV[i][j].value;
                    indexes[i][j] = SV[i][j].index;
                }
            }
            CCodeUtils.convertArray(values, "sv_values", code);
            CCodeUtils.convertArray(indexes, "sv_indexes", code);
        } else {
            CCodeUtils.convertArray(new double[0][0], "sv_values", code);
            CCodeUtils.convertArray(new double[0][0], "sv_indexes", code);
        }


        // These second dimensions stay 0 for empty arrays, so the template arguments remain valid.
        int SV2Length = 0;
        if (model.SV.length > 0) {
            SV2Length = model.SV[0].length;
        }
        int svCoef2Length = 0;
        if (model.sv_coef.length > 0) {
            svCoef2Length = model.sv_coef[0].length;
        }

        code.append("static svm_model * model = NULL;\n");
        code.append("if (model == NULL) {\n");
        // The template arguments carry the array sizes in the order rho, label, nSV, sv_coef rows
        // and columns, then SV rows and columns. label and nSV are never null here because learn
        // replaces missing ones with empty arrays.
        code.append("model = initSVMModel<").append(model.rho.length).append(",").append(model.label.length).append(",")
                .append(model.nSV.length).append(",").append(model.sv_coef.length).append(",").append(svCoef2Length).append(",")
                .append(model.SV.length).append(",").append(SV2Length).append(
                ">(params,rho,label,nSV,sv_coef,sv_values,sv_indexes);\n");
        code.append("}\n");
    }
}
