package com.ibm.tivoli.itm.install.ia;

import com.ibm.tivoli.itm.install.logger.LPInstallLogUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Finds the help server on Unix, whatever architecture folder it was installed under.
 */
public class GetItmEclipseInfo {

    private static Logger traceLogger = LPInstallLogUtils.getSingleton().getTraceLogger();

    private final String fileSeparator = System.getProperty("file.separator");

    /**
     * Answers <install folder>/<arch>/kf for the first architecture folder, by name, that holds
     * kf/kkfconfig.sh as a regular file. The install folder is the one above config/kf.config.
     * Throws IOException when kf.config is not a file or when no folder holds kkfconfig.sh.
     */
    public String runEclipseUnixKkfCheck(String kfConfigFile) throws IOException {
        String methodName = "runEclipseUnixKkfCheck";
        traceLogger.entering(getClass().getName(), methodName, "entering");
        File kfConfig = new File(kfConfigFile);
        if (!kfConfig.isFile()) {
            throw new IOException("kf.config not found: " + kfConfigFile);
        }
        File itmLoc = kfConfig.getAbsoluteFile().getParentFile().getParentFile();
        String[] archs = itmLoc.list();
        if (archs != null) {
            Arrays.sort(archs);
            for (int i = 0; i < archs.length; i++) {
                String kfDir = itmLoc.getPath() + fileSeparator + archs[i] + fileSeparator + "kf";
                if (new File(kfDir + fileSeparator + "kkfconfig.sh").isFile()) {
                    traceLogger.log(Level.INFO, "kkfconfig.sh found in : " + kfDir);
                    traceLogger.exiting(getClass().getName(), methodName, "exiting");
                    return kfDir;
                }
            }
        }
        throw new IOException("no kf" + fileSeparator + "kkfconfig.sh under " + itmLoc.getPath());
    }
}
