/*
 * Maps each SVM kind to the matching libsvm svm_parameter constant, read through getType;
 * declaration order also fixes the ordinals SVMModelConfig uses as indices.
 */
package configuration.models.single;

import libsvm.svm_parameter;

public enum SVMTypes {
    C_SVC(svm_parameter.C_SVC),
    NU_SVC(svm_parameter.NU_SVC),
    ONE_CLASS(svm_parameter.ONE_CLASS),
    EPSILON_SVR(svm_parameter.EPSILON_SVR),
    NU_SVR(svm_parameter.NU_SVR);

    private final int type;

    SVMTypes(int type) {
        this.type = type;
    }

    /** libsvm's constant for this type. */
    public int getType() {
        return type;
    }
}
