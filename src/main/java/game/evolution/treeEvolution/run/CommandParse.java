package game.evolution.treeEvolution.run;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads "-flag value" pairs of the registered flags from the command line.
 */
public class CommandParse {

    protected Map<String, String> values = new HashMap<>();

    /** Registers a flag that takes a value. */
    public void saveFlagValue(String flag) {
        values.put(flag, null);
    }

    public void parse(String[] args) {
        for (int i = 0; i + 1 < args.length; i++) {
            if (values.containsKey(args[i])) {
                values.put(args[i], args[++i]);
            }
        }
    }

    /** The flag's value, or null when it was not given or not registered. */
    public String getFlagValue(String flag) {
        return values.get(flag);
    }
}
