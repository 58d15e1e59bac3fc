package game.cSerialization;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Helpers for writing models as C++ code that includes the headers under src/main/c.
 */
public class CCodeUtils {

    private static int functionCounter;

    /** The class's simple name followed by a counter, unique in this run. */
    public static synchronized String getUniqueFunctionName(Class modelClass) {
        return modelClass.getSimpleName() + functionCounter++;
    }

    /** Folder of the regression model headers, relative to the include path. */
    public static String getRegressionModelPath() {
        return "regression/";
    }

    public static void getCRegressionHeader(String name, int inputsNumber, StringBuilder code) {
        getCRegressionHeader(name, inputsNumber, code, "input");
    }

    public static void getCRegressionHeader(String name, int inputsNumber, StringBuilder code, String inputName) {
        code.append("\ndouble ").append(name).append("(double ").append(inputName).append("[")
                .append(inputsNumber).append("]) {\n");
    }

    public static void convertArray(double[] array, String name, StringBuilder code) {
        define("double", name, "[" + array.length + "]", Arrays.toString(array), code);
    }

    public static void convertArray(int[] array, String name, StringBuilder code) {
        define("int", name, "[" + array.length + "]", Arrays.toString(array), code);
    }

    public static void convertArray(double[][] array, String name, StringBuilder code) {
        define("double", name, dimensions(array), Arrays.deepToString(array), code);
    }

    public static void convertArray(int[][] array, String name, StringBuilder code) {
        define("int", name, dimensions(array), Arrays.deepToString(array), code);
    }

    private static String dimensions(Object[] rows) {
        return "[" + rows.length + "][" + (rows.length == 0 ? 0 : Array.getLength(rows[0])) + "]";
    }

    /** A static definition, so that pointers to the array outlive the call. */
    private static void define(String type, String name, String dimensions, String values, StringBuilder code) {
        code.append("static ").append(type).append(" ").append(name).append(dimensions).append(" = ")
                .append(values.replace('[', '{').replace(']', '}')).append(";\n");
    }
}
