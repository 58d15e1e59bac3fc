package game.preprocessing;

/**
 * Interfejs algorytmow preprocessingu danych.
 */
public interface PreprocessingAlgorithm extends Cloneable {
    /**
     * Covariant clone. The implementations shown return null if Object.clone fails and share array
     * fields unless they copy them.
     */
    PreprocessingAlgorithm clone();
}
