// Maps a normalized model output back, as NormalizationPreprocessing.outputProcessing.
#pragma once

inline double outputNormalization(double output, double omin, double oMaxMinusMin) {
    return omin + oMaxMinusMin * output;
}
