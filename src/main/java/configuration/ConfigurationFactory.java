/*
 * Builds an XStream that accepts only types under the configuration, game and org.ytoh packages
 * and their subpackages, then reads the named file into an object.
 */
package configuration;

import com.thoughtworks.xstream.XStream;

import java.io.File;

/**
 * Reads template files written as XStream XML.
 */
public class ConfigurationFactory {

    public static Object getConfiguration(String file) {
        XStream xstream = new XStream();
        xstream.allowTypesByWildcard(new String[] {"configuration.**", "game.**", "org.ytoh.**"});
        return xstream.fromXML(new File(file));
    }
}
