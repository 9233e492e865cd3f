package com.ibm.tivoli.itm.install.logger;

import java.util.logging.Logger;

/**
 * Gives the one trace logger that every installer action writes to. It adds no handler of its
 * own: the JVM's logging configuration decides where the trace goes.
 */
public class LPInstallLogUtils {

    private static final LPInstallLogUtils singleton = new LPInstallLogUtils();

    // Named after the install package, the parent of this one.
    private final Logger traceLogger = Logger.getLogger("com.ibm.tivoli.itm.install");

    private LPInstallLogUtils() {
    }

    public static LPInstallLogUtils getSingleton() {
        return singleton;
    }

    public Logger getTraceLogger() {
        return traceLogger;
    }
}
