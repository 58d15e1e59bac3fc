/*
 * Holds an SVM's settings: a selectable set of SVMTypes and the integer exponents for C and gamma.
 * getClassRef ties it to SVMModel, and toString() builds the cache key from the enabled types and
 * both exponents.
 */
package configuration.models.single;

import configuration.models.ModelConfig;

import game.models.single.SVMModel;

import java.util.Arrays;

import org.ytoh.configurations.ui.SelectionSetModel;

/**
 * paramC and gamma are base-2 exponents; EPSILON_SVR is the type enabled by default.
 */
public class SVMModelConfig extends ModelConfig {

    protected SelectionSetModel<SVMTypes> svmType;
    /**
     * Both exponents stay 0 unless set, which as base-2 exponents gives C = gamma = 1.
     */
    protected int paramC;
    protected int gamma;

    public SVMModelConfig() {
        // The selection is built from SVMTypes.values() in declaration order, so an ordinal works
        // as the element index; only EPSILON_SVR starts enabled.
        svmType = new SelectionSetModel<SVMTypes>(SVMTypes.values());
        svmType.enableElementIndices(new int[] {SVMTypes.EPSILON_SVR.ordinal()});
    }

    public SelectionSetModel<SVMTypes> getSvmType() {
        return svmType;
    }

    public void setSvmType(SelectionSetModel<SVMTypes> svmType) {
        this.svmType = svmType;
    }

    public int getParamC() {
        return paramC;
    }

    public void setParamC(int paramC) {
        this.paramC = paramC;
    }

    public int getGamma() {
        return gamma;
    }

    public void setGamma(int gamma) {
        this.gamma = gamma;
    }

    @Override
    public Class getClassRef() {
        return SVMModel.class;
    }

    @Override
    public String toString() {
        // Only enabled types enter the key, so two configs that differ in which types are enabled
        // get different keys.
        return "SVMModel{svmType=" + Arrays.toString(svmType.getEnabledElements(SVMTypes.class))
                + ", paramC=" + paramC + ", gamma=" + gamma + "}";
    }
}
