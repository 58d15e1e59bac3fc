package libsvm;

/**
 * The served libsvm under the name the project imports. Regression and one-class models get
 * empty label and nSV arrays instead of null, so their C export can read the lengths.
 */
public class Svm extends svm {

    public static svm_model svm_train(svm_problem problem, svm_parameter param) {
        svm_model model = svm.svm_train(problem, param);
        if (model.label == null) {
            model.label = new int[0];
        }
        if (model.nSV == null) {
            model.nSV = new int[0];
        }
        return model;
    }
}
