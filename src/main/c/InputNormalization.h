// Min-max normalization of the N inputs in place, as NormalizationPreprocessing.queryProcessing.
#pragma once

template<int N>
double* inputNormalization(double* input, const double* imins, const double* iMaxMinusMin) {
    for (int i = 0; i < N; i++) {
        input[i] = (input[i] - imins[i]) / iMaxMinusMin[i];
    }
    return input;
}
