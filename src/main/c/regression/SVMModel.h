// Output of a libsvm model with the RBF kernel, as written by SVMModel.toCCode: one-against-one
// voting for C_SVC and NU_SVC, the sign for ONE_CLASS, the value for EPSILON_SVR and NU_SVR.
#pragma once

#include <cmath>
#include <cstddef>
#include <vector>

struct SvmParams {
    int svmType, kernelType, degree, nr_class, total_sv;
    double gamma, coef0;
};

struct svm_model {
    SvmParams params;
    const double *rho, *sv_coef, *sv_values;
    const int *label, *nSV, *sv_indexes;
    int svLength;
};

// Keeps pointers to the generated static arrays; the template numbers are their lengths.
template<int RHO, int LABEL, int NSV, int COEF, int COEF2, int SV, int SV2, class C, class V, class I>
svm_model* initSVMModel(const SvmParams& params, const double* rho, const int* label, const int* nSV,
                        const C& sv_coef, const V& sv_values, const I& sv_indexes) {
    svm_model* model = new svm_model;
    model->params = params;
    model->rho = rho;
    model->label = label;
    model->nSV = nSV;
    model->sv_coef = (const double*) (const void*) &sv_coef;
    model->sv_values = (const double*) (const void*) &sv_values;
    model->sv_indexes = (const int*) (const void*) &sv_indexes;
    model->svLength = SV2;
    return model;
}

template<int N>
double svmModelOutput(const double* input, const svm_model* model) {
    const SvmParams& p = model->params;
    int l = p.total_sv;
    std::vector<double> kvalue(l);
    for (int i = 0; i < l; i++) {
        double sum = 0;
        for (int j = 0; j < model->svLength; j++) {
            double d = input[model->sv_indexes[i * model->svLength + j]] - model->sv_values[i * model->svLength + j];
            sum += d * d;
        }
        kvalue[i] = exp(-p.gamma * sum);
    }
    if (p.svmType >= 2) {
        double sum = 0;
        for (int i = 0; i < l; i++) {
            sum += model->sv_coef[i] * kvalue[i];
        }
        sum -= model->rho[0];
        return p.svmType == 2 ? (sum > 0 ? 1 : -1) : sum;
    }
    std::vector<int> start(p.nr_class, 0), vote(p.nr_class, 0);
    for (int i = 1; i < p.nr_class; i++) {
        start[i] = start[i - 1] + model->nSV[i - 1];
    }
    int pair = 0;
    for (int i = 0; i < p.nr_class; i++) {
        for (int j = i + 1; j < p.nr_class; j++) {
            double sum = 0;
            for (int k = 0; k < model->nSV[i]; k++) {
                sum += model->sv_coef[(j - 1) * l + start[i] + k] * kvalue[start[i] + k];
            }
            for (int k = 0; k < model->nSV[j]; k++) {
                sum += model->sv_coef[i * l + start[j] + k] * kvalue[start[j] + k];
            }
            sum -= model->rho[pair++];
            ++vote[sum > 0 ? i : j];
        }
    }
    int best = 0;
    for (int i = 1; i < p.nr_class; i++) {
        if (vote[i] > vote[best]) {
            best = i;
        }
    }
    return model->label[best];
}
