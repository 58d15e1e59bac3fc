package configuration.models.single.weka;

import configuration.models.single.DecisionTreeModelConfig;

/**
 * The REPTree settings under the name that templates use; its model is DecisionTreeModel.
 */
public class WekaRepTreeModelConfig extends DecisionTreeModelConfig {
}
