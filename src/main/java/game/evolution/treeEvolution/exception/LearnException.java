package game.evolution.treeEvolution.exception;

/**
 * Thrown when a model cannot be learned.
 */
public class LearnException extends RuntimeException {
    public LearnException(String message) {
        super(message);
    }
}
