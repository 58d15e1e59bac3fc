package utils;

import org.ytoh.configurations.ui.SelectionSetModel;

public class UtilsCommon {

    /** A new selection set with the same elements and enabled state. */
    public static <T> SelectionSetModel<T> cloneSelectionSet(SelectionSetModel<T> set) {
        SelectionSetModel<T> clone = new SelectionSetModel<T>(set.getAllElements());
        clone.enableElementIndices(set.getEnableElementIndices());
        return clone;
    }
}
