package org.ytoh.configurations.ui;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Stand-in for the configuration library's selection model, which no registry serves: a list of
 * elements, each enabled or not. Holds only the members that the project calls.
 */
public class SelectionSetModel<T> {

    protected T[] elements;
    protected boolean[] enabled;

    /** All elements start disabled. */
    public SelectionSetModel(T[] elements) {
        this.elements = elements;
        enabled = new boolean[elements.length];
    }

    public T[] getAllElements() {
        return elements;
    }

    public void disableAllElements() {
        Arrays.fill(enabled, false);
    }

    public void enableElementIndices(int[] indices) {
        for (int index : indices) {
            enabled[index] = true;
        }
    }

    public int[] getEnableElementIndices() {
        int[] indices = new int[elements.length];
        int count = 0;
        for (int i = 0; i < elements.length; i++) {
            if (enabled[i]) {
                indices[count++] = i;
            }
        }
        return Arrays.copyOf(indices, count);
    }

    /** The enabled elements, in order, as an array of the given type. */
    @SuppressWarnings("unchecked")
    public T[] getEnabledElements(Class<T> type) {
        int[] indices = getEnableElementIndices();
        T[] result = (T[]) Array.newInstance(type, indices.length);
        for (int i = 0; i < indices.length; i++) {
            result[i] = elements[indices[i]];
        }
        return result;
    }
}
