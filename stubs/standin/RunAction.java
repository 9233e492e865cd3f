// Stand-in for the installer host's API, written from the callers in this project; the real host brings its own.
package standin;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;

import java.util.Map;

/**
 * Does the host's part and no more: java standin.RunAction <action class> NAME=VALUE...
 * sets the variables, creates the action from its class name, calls install, then prints every
 * variable sorted by name, one NAME=VALUE a line.
 */
public class RunAction {

    public static void main(String[] args) throws Exception {
        InstallerProxy installerProxy = new InstallerProxy();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            installerProxy.setVariable(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        CustomCodeAction action = (CustomCodeAction) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        action.install(installerProxy);
        for (Map.Entry<String, Object> variable : installerProxy.getVariables().entrySet()) {
            System.out.println(variable.getKey() + "=" + variable.getValue());
        }
    }
}
