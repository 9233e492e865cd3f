// Stand-in for the installer host's API, written from the callers in this project; the real host brings its own.
package com.zerog.ia.api.pub;

import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.file.LocalFileService;

import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the installer variables and serves the host's services to the actions.
 */
public class InstallerProxy {

    private static final Pattern VARIABLE = Pattern.compile("\\$(\\w+)\\$");

    private final SortedMap<String, Object> variables = new TreeMap<String, Object>();

    /**
     * Replaces every $NAME$ with that variable's value as a string, empty when it is unset.
     */
    public String substitute(String text) {
        Matcher m = VARIABLE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object value = variables.get(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Sets one variable. The actions name it either plainly or as $NAME$; both are the same variable.
     */
    public void setVariable(String name, Object value) {
        variables.put(name.replaceAll("^\\$(.*)\\$$", "$1"), value);
    }

    public Object getService(Class serviceClass) {
        return serviceClass == FileService.class ? new LocalFileService() : null;
    }

    /**
     * Every variable, sorted by name, for the host to show what the actions set.
     */
    public SortedMap<String, Object> getVariables() {
        return variables;
    }
}
