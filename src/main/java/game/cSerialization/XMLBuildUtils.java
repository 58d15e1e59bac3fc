package game.cSerialization;

public class XMLBuildUtils {

    /** One element naming the model's class and the C function that computes it. */
    public static void outputXML(StringBuilder xml, Object model, String functionName) {
        xml.append("<model class=\"").append(model.getClass().getName()).append("\" function=\"")
                .append(functionName).append("\"/>\n");
    }
}
