/*
 * Installs language-pack resources for agents from package zip files chosen in the installer.
 * install reads the selected package paths and language codes from installer variables, loads each
 * package's manifest, checks the disk to set the desktop, browser and help-server variables, and
 * keeps only the languages the package lists. It then hands off to the Unix or Windows routine,
 * which uses those variables and a marker file to decide what to copy, extracts nested jars into
 * the install tree, and updates the agent's registry file, its .inf jar lists and its
 * agentsearch.htm pages. The variables set by SetClientVariables are state the later steps read
 * back, so for each package that call must come first.
 */
package com.ibm.tivoli.itm.install.ia;

import com.ibm.tivoli.itm.install.logger.LPInstallLogUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.text.ChangedCharSetException;

public class IAInstallAction extends CustomCodeAction {

    /**
     * Shared by every instance. Caught exceptions in this class are logged here and not rethrown,
     * except in getLPRegistryInfo, which prints its IOException and passes it on to the caller.
     */
    private static Logger traceLogger = LPInstallLogUtils.getSingleton().getTraceLogger();

    // File Seperator
    private final String fileSeparator = System.getProperty("file.separator");

    // End Line
    private final String endLine = System.getProperty("line.separator");

    /**
     * Set once, by the constructor. It picks the Unix or the Windows directory layout in install,
     * CreateInfFile, UpdateAgentSearchHtmlFile, SetClientVariables and updateLPRegistryFile, and
     * on Unix it turns on the lower-case locale handling in updateLPRegistryFile.
     */
    private boolean isUnix = false;
    /**
     * getPackageProperties matches this name as a substring of zip entry names, so the manifest is
     * found whether it sits at the top of the package zip or inside a folder.
     */
    private String manifestFile = "ITM_LP.MF";
    /**
     * These component prefixes are joined with "_SUPPORT" to form manifest keys, so "CLIENT" gives
     * CLIENT_SUPPORT. The copy routines treat a component as enabled only when that key holds
     * exactly the string "true".
     */
    private String clientComp = "CLIENT";
    private String eclipseComp = "ECLIPSE";
    private String adviceComp = "ADVICE";
    private String configComp = "CONFIG";
    private String webhelpComp = "WEBHELP";

    /**
     * The platform is decided once, here, and every later path choice in the instance depends on
     * it.
     */
    public IAInstallAction() {

        // Check whether this is Unix system
        String osName = System.getProperty("os.name");

        // Any os.name without the substring "Windows", such as "Linux", counts as Unix and selects
        // the <itmLoc>/<arch> layout.
        if (osName.indexOf("Windows") == -1) {
            isUnix = true;
        }
    }

    /**
     * Both status callbacks return null, so this action supplies no status text of its own.
     */
    public String getInstallStatusMessage() {
        return null;
    }

    public String getUninstallStatusMessage() {
        return null;
    }

    /**
     * Entry point the installer calls. For each selected package it loads the manifest, refreshes
     * the client variables for that agent, keeps the selected languages the package lists, and
     * passes that subset to the platform routine. Each package is handled on its own, in the order
     * of the selection list, with the same installer variables reset for each agent.
     */
    public void install(InstallerProxy installerProxy) throws InstallException {
        String methodName = "install";
        traceLogger.entering(getClass().getName(), methodName, "entering");
        int i, y;
        // get the selected package and selected languages
        String selPackage = installerProxy.substitute("$PROD_SELECTION_PKG$");
        // The installer variables hold ';'-separated lists. A value with no ';' gives a single
        // element, and an empty value gives one empty element rather than an empty array.
        String selPkg[] = selPackage.split("\\;");
        String selLangCodes = installerProxy.substitute("$LANG_SELECTION_LIST$");
        String language[] = selLangCodes.split("\\;");
        // ITM installation location
        String itmLoc = installerProxy.substitute("$USER_MAGIC_FOLDER_1$");
        String selectedLangs = "";

        traceLogger.log(Level.INFO, "PROD_SELECTION_PKG : " + installerProxy.substitute("$PROD_SELECTION_PKG$"));
        traceLogger.log(Level.INFO, "selLangCodes : " + installerProxy.substitute("$LANG_SELECTION_LIST$"));
        traceLogger.log(Level.INFO, "selPkg       : " + installerProxy.substitute("$BASE_AGENT_FOUND_PKG_LIST$"));
        traceLogger.log(Level.INFO, "installlocation: " + itmLoc);

        // One try wraps the whole loop. An exception that escapes a package stops the loop, so the
        // packages after it are not processed. An example is a null LANG_LIST or PRODUCT_ID when
        // the manifest could not be read.
        try {
            for (i = 0; i < selPkg.length; i++) {
                // Reset for each package, because the language subset depends on that package's
                // LANG_LIST.
                selectedLangs = "";

                traceLogger.log(Level.INFO, "selPackage    \t: " + selPkg[i]);

                // get the properties from the manifest file for the selected
                // package
                Properties tempProps = getPackageProperties(selPkg[i], manifestFile);
                // getPackageProperties returns empty Properties when the zip cannot be opened or
                // has no manifest entry. In that case both lookups here give null.
                String supportedLangs = tempProps.getProperty("LANG_LIST");
                String agentId = tempProps.getProperty("PRODUCT_ID");
                traceLogger.log(Level.INFO, "supportedLangs  \t: " + supportedLangs);

                // This call must come before the copy step. It sets AGENT_DESKTOP_INSTALLED,
                // AGENT_BROWSER_INSTALLED and AGENT_ECLIPSESVR_INSTALLED for this agent, and the
                // platform routines, CreateInfFile and updateLPRegistryFile read those values back
                // with substitute.
                SetClientVariables(installerProxy, agentId);

                // The loop below builds a ';'-terminated list. A package with none of the selected
                // languages in LANG_LIST is skipped, and the packages after it still run.
                traceLogger.log(Level.INFO, "availableLangs1  \t: " + selectedLangs);
                // collect the selected languages which are present in the
                // selected package
                for (y = 0; y < language.length; y++) {
                    traceLogger.log(Level.INFO, "language: " + language[y]);
                    // This is a substring test, not a comparison of tokens. With LANG_LIST
                    // "de;fr;zh_CN", a selected code "zh" also matches, because it occurs inside
                    // "zh_CN".
                    if (supportedLangs.indexOf(language[y]) != -1) {
                        selectedLangs = selectedLangs + language[y] + ";";
                    }
                }
                if (selectedLangs.length() == 0) {
                    continue;
                }
                // drop the trailing separator
                selectedLangs = selectedLangs.substring(0, selectedLangs.lastIndexOf(';'));
                traceLogger.log(Level.INFO, "availableLangs2  \t: " + selectedLangs);
                // The routine gets the package path, not an open zip, and opens the file again
                // itself.
                if (isUnix) {// Unix
                    ProcessZipFileUnix(installerProxy, selPkg[i], selectedLangs, agentId, tempProps);
                } else {
                    ProcessZipFileWindows(installerProxy, selPkg[i], selectedLangs, agentId, tempProps);
                }
            }
        } catch (Exception e) {
            traceLogger.log(Level.INFO, " error during intstall action");
            traceLogger.log(Level.SEVERE, e.toString());
        }
        traceLogger.exiting(getClass().getName(), methodName, "exiting");
    }// end install

    /**
     * Uninstall does nothing here. Files copied by install and the registry entries are left in
     * place by this action.
     */
    public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {
    }

    /**
     * Copies the package's components into the Unix tree under <itmLoc>/<arch>, where arch comes
     * from $ITM_INTERP$. An install status is derived from the client variables and from a
     * per-agent config file, and it selects one of three branches. Each branch reads the zip once,
     * sends each top-level entry to a copy routine by its base name, and then records the result
     * in the registry, the .inf files and the search pages.
     */
    private void ProcessZipFileUnix(InstallerProxy installerProxy, String selPackage, String selectedLangs, String agentId, Properties packageProps) {

        String methodName = "ProcessZipFileUnix";
        traceLogger.entering(getClass().getName(), methodName, "entering");
        String clientJars = "";
        String clientSupport = "";
        String eclipseSupport = "";
        String adviceSupport = "";
        String configSupport = "";
        String webhelpSupport = "";
        String supportedLangs = "";
        String pkgDate = "";
        String checkBaseProd = "";
        // These flags are kept as the strings "yes"/"no" and "true"/"false" because
        // updateLPRegistryFile writes the install flags as they are into the registry file.
        String clientFound = "no";
        String clientResourcesCopied = "false";
        String adviceInstalled = "false";
        String webhelpInstalled = "false";
        String eclipseHelpInstalled = "false";
        String configInstalled = "false";
        String kM1ConsoleInstalled = "false";
        // SetClientVariables has just set these three for this agent. Each is compared with the
        // exact string "true".
        String agentBrowserInstalled = installerProxy.substitute("$AGENT_BROWSER_INSTALLED$");
        String agentDesktopInstalled = installerProxy.substitute("$AGENT_DESKTOP_INSTALLED$");
        String agentEclipseSvrInstalled = installerProxy.substitute("$AGENT_ECLIPSESVR_INSTALLED$");
        String itmVersion = installerProxy.substitute("$ITM_VERSION$");
        String itmLoc = installerProxy.substitute("$USER_MAGIC_FOLDER_1$");
        String itmArch = installerProxy.substitute("$ITM_INTERP$");

        // The destinations below hang off <itmLoc>/<arch>, and "k" plus agentId forms the agent's
        // folder name. For example, agentId "xy" gives
        // <itmLoc>/<arch>/cw/classes/candle/kxy/resources/help.
        String agentHelpFilesDir = itmLoc + fileSeparator + itmArch + fileSeparator + "cw" + fileSeparator + "classes" + fileSeparator + "candle" + fileSeparator + "k" + agentId + fileSeparator
                + "resources" + fileSeparator + "help";
        String agentAdviceFilesDir = itmLoc + fileSeparator + itmArch + fileSeparator + "cw" + fileSeparator + "classes" + fileSeparator + "candle" + fileSeparator + "k" + agentId + fileSeparator
                + "resources" + fileSeparator + "advice";
        String agentCjJarFilesDir = itmLoc + fileSeparator + itmArch + fileSeparator + "cj" + fileSeparator + "lib";
        String agentCwJarFilesDir = itmLoc + fileSeparator + itmArch + fileSeparator + "cw" + fileSeparator + "classes";
        String agentKfJarFilesDir = itmLoc + fileSeparator + itmArch + fileSeparator + "kf" + fileSeparator + "eclipse" + fileSeparator + "plugins";
        String agentConfigFilesDir = itmLoc + fileSeparator + "config";
        String agentCanleFilesDir = itmLoc + fileSeparator + itmArch + fileSeparator + "cw" + fileSeparator + "classes" + fileSeparator + "candle" + fileSeparator + "k" + agentId + fileSeparator
                + "resources" + fileSeparator + "config";

        // The km1console case uses this folder only when it already exists. It tests
        // km1NlsFolder.exists() and never creates the folder.
        String agentKM1NlsFilesDir = itmLoc + fileSeparator + itmArch + fileSeparator + "cq" + fileSeparator + "Products" + fileSeparator + "KM1" + fileSeparator + "resources" + fileSeparator +
            "nls";

        File km1NlsFolder = new File(agentKM1NlsFilesDir);
        
        // The omcics help and advice folders get a second copy of help and advice only when the
        // folder already exists and agentId is exactly "cp".
        String omcicsHelpFilesDir = itmLoc + fileSeparator + itmArch + fileSeparator + "cw" + fileSeparator + "classes" + fileSeparator + "candle" + fileSeparator + "omcics" + fileSeparator
                + "resources" + fileSeparator + "help";

        File omcicsHelpFolder = new File(omcicsHelpFilesDir);

        String omcicsAdviceFilesDir = itmLoc + fileSeparator + itmArch + fileSeparator + "cw" + fileSeparator + "classes" + fileSeparator + "candle" + fileSeparator + "omcics" + fileSeparator
                + "resources" + fileSeparator + "advice";

        File omcicsAdviceFolder = new File(omcicsAdviceFilesDir);

        traceLogger.log(Level.INFO, "browserInstalled  \t: " + agentBrowserInstalled);
        traceLogger.log(Level.INFO, "clientInstalled \t\t: " + agentDesktopInstalled);
        traceLogger.log(Level.INFO, "eclipseSvrInstalled: " + agentEclipseSvrInstalled);
        traceLogger.log(Level.INFO, "itmLoc\t\t\t\t\t\t\t: " + itmLoc);
        traceLogger.log(Level.INFO, "Unix arch\t\t\t\t\t: " + itmArch);
        traceLogger.log(Level.INFO, "itm Version\t\t\t\t: " + itmVersion);

        try {
            // getProperty does not throw for a missing key; it returns null. A null flag only
            // fails later, at the first equals called on it, such as webhelpSupport when a webhelp
            // entry is reached, and the branch's own catch then handles it.
            clientSupport = packageProps.getProperty(clientComp + "_SUPPORT");
            eclipseSupport = packageProps.getProperty(eclipseComp + "_SUPPORT");
            adviceSupport = packageProps.getProperty(adviceComp + "_SUPPORT");
            configSupport = packageProps.getProperty(configComp + "_SUPPORT");
            webhelpSupport = packageProps.getProperty(webhelpComp + "_SUPPORT");
            supportedLangs = packageProps.getProperty("LANG_LIST");
            pkgDate = packageProps.getProperty("PKG_DATE");
            checkBaseProd = packageProps.getProperty("CHECK_BASE_PROD");
            traceLogger.log(Level.INFO, "clientSupport  : " + clientSupport);
            traceLogger.log(Level.INFO, "eclipseSupport : " + eclipseSupport);
            traceLogger.log(Level.INFO, "adviceSupport  : " + adviceSupport);
            traceLogger.log(Level.INFO, "configSupport  : " + configSupport);
            traceLogger.log(Level.INFO, "webhelpSupport : " + webhelpSupport);
        } catch (Exception e) {
            traceLogger.log(Level.INFO, "error getting packageProps");
            traceLogger.log(Level.SEVERE, e.toString());
        }

        // to understand the status of the agent base installation
        String agentInstallStatus = "none";
        // agentId is lower-cased here, so "XY" checks <itmLoc>/config/xy.config. A null agentId
        // throws at this point, outside any try in this method, and ends install's loop.
        String temaFileOnUnix = itmLoc + fileSeparator + "config" + fileSeparator + agentId.toLowerCase() + ".config";
        traceLogger.log(Level.INFO, "temafileonunix\t: " + temaFileOnUnix);
        File temaFile = new File(temaFileOnUnix);

        // Either client marker alone is enough for "baseagent". The tema file test below can only
        // change that status to "baseagenttema", which is treated the same way.
        if (agentBrowserInstalled.equals("true") || agentDesktopInstalled.equals("true")) {
            agentInstallStatus = "baseagent";
        }

        // The file must be a regular file. If it exists and no client flag is "true", the status
        // becomes "temaonly", and that branch copies every recognised component.
        if (temaFile.exists() && temaFile.isFile()) {
            if (agentBrowserInstalled.equals("true") || agentDesktopInstalled.equals("true")) {
                agentInstallStatus = "baseagenttema";
            } else {
                agentInstallStatus = "temaonly";
            }
        }

        // In the base-agent branch, each component needs its <X>_SUPPORT key to be "true". Help,
        // advice and client also need the matching client flag, or CHECK_BASE_PROD set to "false".
        if (agentInstallStatus.equals("baseagent") || agentInstallStatus.equals("baseagenttema")) {
            traceLogger.log(Level.INFO, "install agent status on unix :baseagent or baseagenttema");
            // try-with-resources closes the package zip on every exit from the block, including
            // when a copy call or a flag comparison throws.
            try (ZipFile zipfile = new ZipFile(selPackage)) {
                Enumeration all = zipfile.entries();
                while (all.hasMoreElements()) {
                    ZipEntry zipentry = (ZipEntry) all.nextElement();
                    // Only an entry whose whole name, without its extension, equals a component
                    // name is used. A component must therefore be a top-level file such as
                    // "webhelp.jar"; a name like "x/webhelp.jar" falls through to the final else
                    // and is only logged.
                    if (zipentry.isDirectory()) {
                        continue;
                    }
                    String tmpfile = zipentry.getName();
                    // This strips the last extension: "webhelp.jar" gives "webhelp", and
                    // "config.tar.gz" gives "config.tar". For a name with no '.', lastIndexOf
                    // returns -1 and substring throws. The branch's catch then ends the walk, and
                    // the registry update after the loop does not happen.
                    String compName = tmpfile.substring(0, tmpfile.lastIndexOf('.'));
                    if (compName.equals("webhelp") && (webhelpSupport.equals("true"))) {
                        // With CHECK_BASE_PROD set to "false", help is copied even when no browser
                        // client marker was found.
                        if (agentBrowserInstalled.equals("true") || checkBaseProd.equals("false")) {
                            // Each copy call opens the nested jar again with getInputStream on the
                            // same ZipFile, so one entry can be extracted into two destinations in
                            // turn.
                            CopyComponentResources(zipfile, zipentry, agentHelpFilesDir, selectedLangs);
                            if (omcicsHelpFolder.exists()) {
                                // The extra copy goes to the omcics folder only for agent "cp",
                                // and only when that folder is already present.
                                if (agentId.equals("cp")) {
                                    CopyComponentResources(zipfile, zipentry, omcicsHelpFilesDir, selectedLangs);
                                    traceLogger.log(Level.INFO, "Copy help files into  cw\\classes\\candle\\omcics\\resources\\help for OMXE for cics5.1.0 above ");
                                }
                            }
                            // This records that the copy ran. CopyComponentResources logs its own
                            // errors and does not report them back, so the flag does not show
                            // whether every file was written.
                            webhelpInstalled = "true";
                        }
                    } else if (compName.equals("advice") && (adviceSupport.equals("true"))) {
                        if (agentBrowserInstalled.equals("true") || checkBaseProd.equals("false")) {
                            CopyComponentResources(zipfile, zipentry, agentAdviceFilesDir, selectedLangs);
                            if (omcicsAdviceFolder.exists()) {
                                if (agentId.equals("cp")) {
                                    CopyComponentResources(zipfile, zipentry, omcicsAdviceFilesDir, selectedLangs);
                                    traceLogger.log(Level.INFO, "Copy advice files into  cw\\classes\\candle\\omcics\\resources\\advice for OMXE for cics5.1.0 above ");
                                }
                            }
                            adviceInstalled = "true";
                        }
                    } else if (compName.equals("client") && (clientSupport.equals("true"))) {
                        // clientFound is set as soon as a supported client entry is seen, even
                        // when neither client flag allows a copy. It later decides whether
                        // CreateInfFile runs and whether the jar names are lower-cased.
                        clientFound = "yes";
                        // The desktop copy (cj/lib) and the browser copy (cw/classes) are tested
                        // separately, so one package can fill both.
                        if (agentDesktopInstalled.equals("true") || checkBaseProd.equals("false")) {
                            // For CJ,copy all.jar from cj/lib file
                            clientJars = CopyClientResources(zipfile, zipentry, agentCjJarFilesDir, selectedLangs, supportedLangs);
                            clientResourcesCopied = "true";
                            // cjKM1_resources_zh_CN.jar need to be renamed for
                            // zh_cn
                            String filePath = itmLoc + fileSeparator + itmArch + fileSeparator + "cj" + fileSeparator + "lib" + fileSeparator + "k" + agentId + "_resources_zh_CN.jar";
                            String filePathLC = itmLoc + fileSeparator + itmArch + fileSeparator + "cj" + fileSeparator + "lib" + fileSeparator + "k" + agentId + "_resources_zh_cn.jar";
                            // The rename depends only on the selection. For agentId "xy" with
                            // zh_CN selected, <arch>/cj/lib/kxy_resources_zh_CN.jar becomes
                            // kxy_resources_zh_cn.jar. If the source file is absent, uppertolower
                            // only logs it.
                            if (selectedLangs.indexOf("zh_CN") != -1) {
                                traceLogger.log(Level.INFO, "k" + agentId + "_resources_zh_CN.jar will be changed");
                                uppertolower(filePath, filePathLC);
                            }
                            // cjKM1_resources_zh_TW.jar need to be renamed for
                            // zh_tw
                            filePath = itmLoc + fileSeparator + itmArch + fileSeparator + "cj" + fileSeparator + "lib" + fileSeparator + "k" + agentId + "_resources_zh_TW.jar";
                            filePathLC = itmLoc + fileSeparator + itmArch + fileSeparator + "cj" + fileSeparator + "lib" + fileSeparator + "k" + agentId + "_resources_zh_tw.jar";
                            if (selectedLangs.indexOf("zh_TW") != -1) {
                                traceLogger.log(Level.INFO, "k" + agentId + "_resources_zh_TW.jar will be changed");
                                uppertolower(filePath, filePathLC);
                            }
                            // cjKM1_resources_pt_BR.jar need to be renamed for
                            // pt_br
                            filePath = itmLoc + fileSeparator + itmArch + fileSeparator + "cj" + fileSeparator + "lib" + fileSeparator + "k" + agentId + "_resources_pt_BR.jar";
                            filePathLC = itmLoc + fileSeparator + itmArch + fileSeparator + "cj" + fileSeparator + "lib" + fileSeparator + "k" + agentId + "_resources_pt_br.jar";
                            if (selectedLangs.indexOf("pt_BR") != -1) {
                                traceLogger.log(Level.INFO, "k" + agentId + "_resources_pt_BR.jar will be changed");
                                uppertolower(filePath, filePathLC);
                            }
                        }
                        // If this copy also runs, its return value replaces the cj/lib list.
                        // clientJars then names the jars of the last copy made, which is normally
                        // the same set of jar names.
                        if (agentBrowserInstalled.equals("true") || checkBaseProd.equals("false")) {
                            // for CW,copy all.jar from cw/classes
                            clientJars = CopyClientResources(zipfile, zipentry, agentCwJarFilesDir, selectedLangs, supportedLangs);
                            clientResourcesCopied = "true";
                            // kM1_resources_zh_CN.jar need to be renamed for
                            // zh_cn
                            String filePath = itmLoc + fileSeparator + itmArch + fileSeparator + "cw" + fileSeparator + "classes" + fileSeparator + "k" + agentId + "_resources_zh_CN.jar";
                            String filePathLC = itmLoc + fileSeparator + itmArch + fileSeparator + "cw" + fileSeparator + "classes" + fileSeparator + "k" + agentId + "_resources_zh_cn.jar";
                            if (selectedLangs.indexOf("zh_CN") != -1) {
                                traceLogger.log(Level.INFO, "k" + agentId + "_resources_zh_CN.jar will be changed");
                                uppertolower(filePath, filePathLC);
                            }
                            // kM1_resources_zh_TW need to be renamed for zh_tw
                            filePath = itmLoc + fileSeparator + itmArch + fileSeparator + "cw" + fileSeparator + "classes" + fileSeparator + "k" + agentId + "_resources_zh_TW.jar";
                            filePathLC = itmLoc + fileSeparator + itmArch + fileSeparator + "cw" + fileSeparator + "classes" + fileSeparator + "k" + agentId + "_resources_zh_tw.jar";
                            if (selectedLangs.indexOf("zh_TW") != -1) {
                                traceLogger.log(Level.INFO, "k" + agentId + "_resources_zh_TW.jar will be changed");
                                uppertolower(filePath, filePathLC);
                            }
                            // kM1_resources_pt_BR.jar need to be renamed for
                            // pt_br
                            filePath = itmLoc + fileSeparator + itmArch + fileSeparator + "cw" + fileSeparator + "classes" + fileSeparator + "k" + agentId + "_resources_pt_BR.jar";
                            filePathLC = itmLoc + fileSeparator + itmArch + fileSeparator + "cw" + fileSeparator + "classes" + fileSeparator + "k" + agentId + "_resources_pt_br.jar";
                            if (selectedLangs.indexOf("pt_BR") != -1) {
                                traceLogger.log(Level.INFO, "k" + agentId + "_resources_pt_BR.jar will be changed");
                                uppertolower(filePath, filePathLC);
                            }
                        }
                    } else if (compName.equals("eclipsehelp") && (eclipseSupport.equals("true"))) {
                        // Eclipse help does not look at CHECK_BASE_PROD. It needs the help server
                        // flag itself, because its target is the help server's plugins folder.
                        if (agentEclipseSvrInstalled.equals("true")) {
                            CopyEclipseResources(zipfile, zipentry, agentKfJarFilesDir, selectedLangs);
                            eclipseHelpInstalled = "true";
                        }
                    } else if (compName.equals("config") && (configSupport.equals("true"))) {
                        // Config goes to two places: the shared <itmLoc>/config, which is not
                        // under <arch>, and the agent's candle resources/config folder.
                        CopyComponentResources(zipfile, zipentry, agentConfigFilesDir, selectedLangs);
                        CopyComponentResources(zipfile, zipentry, agentCanleFilesDir, selectedLangs);
                        configInstalled = "true";
                    } else if (compName.equals("km1console") && km1NlsFolder.exists()) {
                        CopyComponentResources(zipfile, zipentry, agentKM1NlsFilesDir, selectedLangs);
                        kM1ConsoleInstalled = "true";
                    } else {
                        traceLogger.log(Level.INFO, " no component resources found. Please check the packag");
                    }
                }// end while

                zipfile.close();
                traceLogger.log(Level.INFO, "The old clientJars on  baseagent unix  : " + clientJars);
                String newClientJarsUnix = clientJars;
                // Lower-cases the locale tags in the jar list to match the files renamed above.
                // For example, "kxy_resources_pt_BR.jar;kxy_resources_de.jar" becomes
                // "kxy_resources_pt_br.jar;kxy_resources_de.jar". With no client entry, clientJars
                // is still the empty string.
                if (clientFound.equals("yes")) {
                    traceLogger.log(Level.INFO, "client found ");
                    // change kM1_resources_zh_TW.jar to case sensitive linux
                    // version.

                    newClientJarsUnix = newClientJarsUnix.replaceAll("pt_BR", "pt_br").replaceAll("zh_CN", "zh_cn").replaceAll("zh_TW", "zh_tw");
                }
                traceLogger.log(Level.INFO, "The clientJars transformed on unix  : " + newClientJarsUnix);
                if (agentBrowserInstalled.equals("true") || agentDesktopInstalled.equals("true") || checkBaseProd.equals("false")) {
                    // The registry update has to come before CreateInfFile. CreateInfFile reads
                    // PRODUCT_VER and CLIENT_JARS back from the k<id>_nls.env file that this call
                    // writes, and it fails if that file does not exist yet.
                    updateLPRegistryFile(installerProxy, clientResourcesCopied, adviceInstalled, webhelpInstalled, eclipseHelpInstalled, configInstalled, kM1ConsoleInstalled, selectedLangs,
                        newClientJarsUnix, selPackage, packageProps);

                    if (clientFound.equals("yes")) {
                        CreateInfFile(installerProxy, newClientJarsUnix, agentId, pkgDate, checkBaseProd);
                    }
                    // The search pages are rewritten here only when $ITM_VERSION$ is exactly "6.1"
                    // and both the browser client and the help server were found.
                    if (itmVersion.equals("6.1") && agentBrowserInstalled.equals("true") && agentEclipseSvrInstalled.equals("true")) {
                        UpdateAgentSearchHtmlFile(installerProxy, selectedLangs, agentId);
                    }
                }
            } catch (Exception e) {
                traceLogger.log(Level.INFO, "ZipFile Exception");
                traceLogger.log(Level.SEVERE, e.toString());
            }
        } else if (agentInstallStatus.equals("temaonly")) {
            traceLogger.log(Level.INFO, "install agent status on unix :temaonly");
            try (ZipFile zipfile = new ZipFile(selPackage)) {
                Enumeration all = zipfile.entries();
                while (all.hasMoreElements()) {
                    ZipEntry zipentry = (ZipEntry) all.nextElement();
                    if (zipentry.isDirectory()) {
                        continue;
                    }
                    String tmpfile = zipentry.getName();
                    String compName = tmpfile.substring(0, tmpfile.lastIndexOf('.'));

                    // Unlike the base-agent branch, no webhelpSupport or browser test guards this
                    // copy.
                    if (compName.equals("webhelp")) {
                        CopyComponentResources(zipfile, zipentry, agentHelpFilesDir, selectedLangs);
                        if (omcicsHelpFolder.exists()) {
                            if (agentId.equals("cp")) {
                                CopyComponentResources(zipfile, zipentry, omcicsHelpFilesDir, selectedLangs);
                                traceLogger.log(Level.INFO, "Copy help files into  cw\\classes\\candle\\omcics\\resources\\help for OMXE for cics5.1.0 above ");
                            }
                        }
                        webhelpInstalled = "true";
                    } else if (compName.equals("advice")) {
                        CopyComponentResources(zipfile, zipentry, agentAdviceFilesDir, selectedLangs);
                        if (omcicsAdviceFolder.exists()) {
                            if (agentId.equals("cp")) {
                                CopyComponentResources(zipfile, zipentry, omcicsAdviceFilesDir, selectedLangs);
                                traceLogger.log(Level.INFO, "Copy advice files into  cw\\classes\\candle\\omcics\\resources\\advice for OMXE for cics5.1.0 above ");
                            }
                        }
                        adviceInstalled = "true";
                    } else if (compName.equals("client")) {
                        // Client jars go to both cj/lib and cw/classes. The list returned by the
                        // cj/lib copy is discarded, so clientJars holds the cw/classes list that
                        // is copied further down.
                        clientFound = "yes";
                        // For CJ, copy all.jar from cj/lib
                        CopyClientResources(zipfile, zipentry, agentCjJarFilesDir, selectedLangs, supportedLangs);
                        // rename the cjKM1_resources_zh_CN as cjKM1_resources_zh_cn
                        String filePath = itmLoc + fileSeparator + itmArch + fileSeparator + "cj" + fileSeparator + "lib" + fileSeparator + "k" + agentId + "_resources_zh_CN.jar";
                        String filePathLC = itmLoc + fileSeparator + itmArch + fileSeparator + "cj" + fileSeparator + "lib" + fileSeparator + "k" + agentId + "_resources_zh_cn.jar";
                        if (selectedLangs.indexOf("zh_CN") != -1) {
                            traceLogger.log(Level.INFO, "k" + agentId + "_resources_zh_CN.jar will be changed");
                            uppertolower(filePath, filePathLC);
                        }
                        // rename the cjKM1_resources_zh_TW as cjKM1_resources_zh_tw
                        filePath = itmLoc + fileSeparator + itmArch + fileSeparator + "cj" + fileSeparator + "lib" + fileSeparator + "k" + agentId + "_resources_zh_TW.jar";
                        filePathLC = itmLoc + fileSeparator + itmArch + fileSeparator + "cj" + fileSeparator + "lib" + fileSeparator + "k" + agentId + "_resources_zh_tw.jar";
                        if (selectedLangs.indexOf("zh_TW") != -1) {
                            traceLogger.log(Level.INFO, "k" + agentId + "_resources_zh_TW.jar will be changed");
                            uppertolower(filePath, filePathLC);
                        }
                        // rename the cjKM1_resources_pt_BR as cjKM1_resources_pt_br
                        filePath = itmLoc + fileSeparator + itmArch + fileSeparator + "cj" + fileSeparator + "lib" + fileSeparator + "k" + agentId + "_resources_pt_BR.jar";
                        filePathLC = itmLoc + fileSeparator + itmArch + fileSeparator + "cj" + fileSeparator + "lib" + fileSeparator + "k" + agentId + "_resources_pt_br.jar";
                        if (selectedLangs.indexOf("pt_BR") != -1) {
                            traceLogger.log(Level.INFO, "k" + agentId + "_resources_pt_BR.jar will be changed");
                            uppertolower(filePath, filePathLC);
                        }
                        // For CW,copy all.jar from cw/classes
                        clientJars = CopyClientResources(zipfile, zipentry, agentCwJarFilesDir, selectedLangs, supportedLangs);
                        // Set only after both copies. An exception in the cj/lib step would escape
                        // to the catch before this line and skip the registry update.
                        clientResourcesCopied = "true";
                        // rename the kmk_resources_zh_CN as kmk_resources_zh_cn
                        filePath = itmLoc + fileSeparator + itmArch + fileSeparator + "cw" + fileSeparator + "classes" + fileSeparator + "k" + agentId + "_resources_zh_CN.jar";
                        filePathLC = itmLoc + fileSeparator + itmArch + fileSeparator + "cw" + fileSeparator + "classes" + fileSeparator + "k" + agentId + "_resources_zh_cn.jar";
                        if (selectedLangs.indexOf("zh_CN") != -1) {
                            traceLogger.log(Level.INFO, "k" + agentId + "_resources_zh_CN.jar will be changed");
                            uppertolower(filePath, filePathLC);
                        }
                        // rename the kmk_resources_zh_TW as kmk_resources_zh_tw
                        filePath = itmLoc + fileSeparator + itmArch + fileSeparator + "cw" + fileSeparator + "classes" + fileSeparator + "k" + agentId + "_resources_zh_TW.jar";
                        filePathLC = itmLoc + fileSeparator + itmArch + fileSeparator + "cw" + fileSeparator + "classes" + fileSeparator + "k" + agentId + "_resources_zh_tw.jar";
                        if (selectedLangs.indexOf("zh_TW") != -1) {
                            traceLogger.log(Level.INFO, "k" + agentId + "_resources_zh_TW.jar will be changed");
                            uppertolower(filePath, filePathLC);
                        }
                        // rename the kmk_resources_pt_BR.jar as kmk_resources_pt_br.jar
                        filePath = itmLoc + fileSeparator + itmArch + fileSeparator + "cw" + fileSeparator + "classes" + fileSeparator + "k" + agentId + "_resources_pt_BR.jar";
                        filePathLC = itmLoc + fileSeparator + itmArch + fileSeparator + "cw" + fileSeparator + "classes" + fileSeparator + "k" + agentId + "_resources_pt_br.jar";
                        if (selectedLangs.indexOf("pt_BR") != -1) {
                            traceLogger.log(Level.INFO, "k" + agentId + "_resources_pt_BR.jar will be changed");
                            uppertolower(filePath, filePathLC);
                        }
                    } else if (compName.equals("eclipsehelp")) {

                        // Eclipse help is copied here even when the help server flag is not
                        // "true".
                        CopyEclipseResources(zipfile, zipentry, agentKfJarFilesDir, selectedLangs);
                        eclipseHelpInstalled = "true";
                    } else if (compName.equals("config")) {
                        CopyComponentResources(zipfile, zipentry, agentConfigFilesDir, selectedLangs);
                        CopyComponentResources(zipfile, zipentry, agentCanleFilesDir, selectedLangs);
                        configInstalled = "true";
                    } else if (compName.equals("km1console") && km1NlsFolder.exists()) {
                        CopyComponentResources(zipfile, zipentry, agentKM1NlsFilesDir, selectedLangs);
                        kM1ConsoleInstalled = "true";
                    } else {
                        traceLogger.log(Level.INFO, " no component resources found. Please check the packag");
                    }
                }// end while

                zipfile.close();
                traceLogger.log(Level.INFO, "The old clientJars on  baseagent unix  : " + clientJars);

                String newClientJarsUnix = clientJars;
                if (clientFound.equals("yes")) {
                    traceLogger.log(Level.INFO, "client found ");
                    // change kM1_resources_zh_TW.jar to case sensitive linux
                    // version.
                    newClientJarsUnix = newClientJarsUnix.replaceAll("pt_BR", "pt_br").replaceAll("zh_CN", "zh_cn").replaceAll("zh_TW", "zh_tw");
                }
                traceLogger.log(Level.INFO, "The clientJars transformed on unix  : " + newClientJarsUnix);
                // Always called in this branch, because a tema file was found. It records which
                // components were copied for the agent.
                updateLPRegistryFile(installerProxy, clientResourcesCopied, adviceInstalled, webhelpInstalled, eclipseHelpInstalled, configInstalled, kM1ConsoleInstalled, selectedLangs, newClientJarsUnix,
                    selPackage, packageProps);
                if (clientFound.equals("yes")) {
                    CreateInfFile(installerProxy, newClientJarsUnix, agentId, pkgDate, checkBaseProd);
                }
                // No version or client check guards this call. It only rewrites agentsearch.htm
                // files that already exist for the selected languages.
                UpdateAgentSearchHtmlFile(installerProxy, selectedLangs, agentId);
                traceLogger.log(Level.INFO, "clientjar=" + clientFound);
            } catch (Exception e) {
                traceLogger.log(Level.INFO, "ZipFile Exception");
                traceLogger.log(Level.SEVERE, e.toString());
            }
        } else {
            traceLogger.log(Level.INFO, "install agent status on unix:none ");
            // With no client flags and no tema file, nothing is installed unless the manifest sets
            // CHECK_BASE_PROD to "false". A null value throws here, outside the zip try, and the
            // exception reaches install.
            if (checkBaseProd.equals("false")) {
                traceLogger.log(Level.INFO, "install agent status on unix:none ,check_base_prod=false");
                try (ZipFile zipfile = new ZipFile(selPackage)) {
                    Enumeration all = zipfile.entries();
                    while (all.hasMoreElements()) {
                        ZipEntry zipentry = (ZipEntry) all.nextElement();
                        if (zipentry.isDirectory()) {
                            continue;
                        }
                        String tmpfile = zipentry.getName();
                        String compName = tmpfile.substring(0, tmpfile.lastIndexOf('.'));

                        // This branch requires CHECK_BASE_PROD to be "false", so every "||
                        // checkBaseProd.equals("false")" test below is true. Only the _SUPPORT
                        // keys, and the help server flag for eclipse help, decide what is copied.
                        if (compName.equals("webhelp") && (webhelpSupport.equals("true"))) {
                            if (agentBrowserInstalled.equals("true") || checkBaseProd.equals("false")) {
                                CopyComponentResources(zipfile, zipentry, agentHelpFilesDir, selectedLangs);
                                if (omcicsHelpFolder.exists()) {
                                    if (agentId.equals("cp")) {
                                        CopyComponentResources(zipfile, zipentry, omcicsHelpFilesDir, selectedLangs);
                                        traceLogger.log(Level.INFO, "Copy help files into  cw\\classes\\candle\\omcics\\resources\\help for OMXE for cics5.1.0 above ");
                                    }
                                }
                                webhelpInstalled = "true";
                            }
                        } else if (compName.equals("advice") && (adviceSupport.equals("true"))) {
                            if (agentBrowserInstalled.equals("true") || checkBaseProd.equals("false")) {
                                CopyComponentResources(zipfile, zipentry, agentAdviceFilesDir, selectedLangs);
                                if (omcicsAdviceFolder.exists()) {
                                    if (agentId.equals("cp")) {
                                        CopyComponentResources(zipfile, zipentry, omcicsAdviceFilesDir, selectedLangs);
                                        traceLogger.log(Level.INFO, "Copy advice files into  cw\\classes\\candle\\omcics\\resources\\advice for OMXE for cics5.1.0 above ");
                                    }
                                }
                                adviceInstalled = "true";
                            }
                        } else if (compName.equals("client") && (clientSupport.equals("true"))) {
                            // As in the base-agent branch, seeing the entry is enough to make
                            // CreateInfFile run later, even if neither client copy happens.
                            clientFound = "yes";
                            if (agentDesktopInstalled.equals("true") || checkBaseProd.equals("false")) {
                                // For CJ,copy all.jar from cj/lib file
                                clientJars = CopyClientResources(zipfile, zipentry, agentCjJarFilesDir, selectedLangs, supportedLangs);
                                clientResourcesCopied = "true";
                                // cjKM1_resources_zh_CN.jar need to be renamed
                                // for zh_cn
                                String filePath = itmLoc + fileSeparator + itmArch + fileSeparator + "cj" + fileSeparator + "lib" + fileSeparator + "k" + agentId + "_resources_zh_CN.jar";
                                String filePathLC = itmLoc + fileSeparator + itmArch + fileSeparator + "cj" + fileSeparator + "lib" + fileSeparator + "k" + agentId + "_resources_zh_cn.jar";
                                if (selectedLangs.indexOf("zh_CN") != -1) {
                                    traceLogger.log(Level.INFO, "k" + agentId + "_resources_zh_CN.jar will be changed");
                                    uppertolower(filePath, filePathLC);
                                }
                                // cjKM1_resources_zh_TW.jar need to be renamed
                                // for zh_tw
                                filePath = itmLoc + fileSeparator + itmArch + fileSeparator + "cj" + fileSeparator + "lib" + fileSeparator + "k" + agentId + "_resources_zh_TW.jar";
                                filePathLC = itmLoc + fileSeparator + itmArch + fileSeparator + "cj" + fileSeparator + "lib" + fileSeparator + "k" + agentId + "_resources_zh_tw.jar";
                                if (selectedLangs.indexOf("zh_TW") != -1) {
                                    traceLogger.log(Level.INFO, "k" + agentId + "_resources_zh_TW.jar will be changed");
                                    uppertolower(filePath, filePathLC);
                                }
                                // cjKM1_resources_pt_BR.jar need to be renamed
                                // for pt_br
                                filePath = itmLoc + fileSeparator + itmArch + fileSeparator + "cj" + fileSeparator + "lib" + fileSeparator + "k" + agentId + "_resources_pt_BR.jar";
                                filePathLC = itmLoc + fileSeparator + itmArch + fileSeparator + "cj" + fileSeparator + "lib" + fileSeparator + "k" + agentId + "_resources_pt_br.jar";
                                if (selectedLangs.indexOf("pt_BR") != -1) {
                                    traceLogger.log(Level.INFO, "k" + agentId + "_resources_pt_BR.jar will be changed");
                                    uppertolower(filePath, filePathLC);
                                }
                            }
                            if (agentBrowserInstalled.equals("true") || checkBaseProd.equals("false")) {
                                // for CW,copy all.jar from cw/classes
                                clientJars = CopyClientResources(zipfile, zipentry, agentCwJarFilesDir, selectedLangs, supportedLangs);
                                clientResourcesCopied = "true";
                                // kM1_resources_zh_CN.jar need to be renamed
                                // for zh_cn
                                String filePath = itmLoc + fileSeparator + itmArch + fileSeparator + "cw" + fileSeparator + "classes" + fileSeparator + "k" + agentId + "_resources_zh_CN.jar";
                                String filePathLC = itmLoc + fileSeparator + itmArch + fileSeparator + "cw" + fileSeparator + "classes" + fileSeparator + "k" + agentId + "_resources_zh_cn.jar";
                                if (selectedLangs.indexOf("zh_CN") != -1) {
                                    traceLogger.log(Level.INFO, "k" + agentId + "_resources_zh_CN.jar will be changed");
                                    uppertolower(filePath, filePathLC);
                                }
                                // kM1_resources_zh_TW need to be renamed for
                                // zh_tw
                                filePath = itmLoc + fileSeparator + itmArch + fileSeparator + "cw" + fileSeparator + "classes" + fileSeparator + "k" + agentId + "_resources_zh_TW.jar";
                                filePathLC = itmLoc + fileSeparator + itmArch + fileSeparator + "cw" + fileSeparator + "classes" + fileSeparator + "k" + agentId + "_resources_zh_tw.jar";
                                if (selectedLangs.indexOf("zh_TW") != -1) {
                                    traceLogger.log(Level.INFO, "k" + agentId + "_resources_zh_TW.jar will be changed");
                                    uppertolower(filePath, filePathLC);
                                }
                                // kM1_resources_pt_BR.jar need to be renamed
                                // for pt_br
                                filePath = itmLoc + fileSeparator + itmArch + fileSeparator + "cw" + fileSeparator + "classes" + fileSeparator + "k" + agentId + "_resources_pt_BR.jar";
                                filePathLC = itmLoc + fileSeparator + itmArch + fileSeparator + "cw" + fileSeparator + "classes" + fileSeparator + "k" + agentId + "_resources_pt_br.jar";
                                if (selectedLangs.indexOf("pt_BR") != -1) {
                                    traceLogger.log(Level.INFO, "k" + agentId + "_resources_pt_BR.jar will be changed");
                                    uppertolower(filePath, filePathLC);
                                }
                            }
                        } else if (compName.equals("eclipsehelp") && (eclipseSupport.equals("true"))) {
                            if (agentEclipseSvrInstalled.equals("true")) {
                                CopyEclipseResources(zipfile, zipentry, agentKfJarFilesDir, selectedLangs);
                                eclipseHelpInstalled = "true";
                            }
                        } else if (compName.equals("config") && (configSupport.equals("true"))) {
                            CopyComponentResources(zipfile, zipentry, agentConfigFilesDir, selectedLangs);
                            CopyComponentResources(zipfile, zipentry, agentCanleFilesDir, selectedLangs);
                            configInstalled = "true";
                        } else if (compName.equals("km1console") && km1NlsFolder.exists()) {
                            CopyComponentResources(zipfile, zipentry, agentKM1NlsFilesDir, selectedLangs);
                            kM1ConsoleInstalled = "true";
                        } else {
                            traceLogger.log(Level.INFO, " no component resources found. Please check the packag");
                        }
                    }// end while

                    zipfile.close();
                    traceLogger.log(Level.INFO, "The old clientJars on  baseagent unix  : " + clientJars);

                    String newClientJarsUnix = clientJars;
                    if (clientFound.equals("yes")) {
                        traceLogger.log(Level.INFO, "client found ");
                        // change kM1_resources_zh_TW.jar to case sensitive
                        // linux version.
                        newClientJarsUnix = newClientJarsUnix.replaceAll("pt_BR", "pt_br").replaceAll("zh_CN", "zh_cn").replaceAll("zh_TW", "zh_tw");
                    }
                    traceLogger.log(Level.INFO, "The clientJars transformed on unix  : " + newClientJarsUnix);
                    if (agentBrowserInstalled.equals("true") || agentDesktopInstalled.equals("true") || checkBaseProd.equals("false")) {
                        updateLPRegistryFile(installerProxy, clientResourcesCopied, adviceInstalled, webhelpInstalled, eclipseHelpInstalled, configInstalled, kM1ConsoleInstalled, selectedLangs,
                            newClientJarsUnix, selPackage, packageProps);

                        if (clientFound.equals("yes")) {
                            CreateInfFile(installerProxy, newClientJarsUnix, agentId, pkgDate, checkBaseProd);
                        }
                        if (itmVersion.equals("6.1") && agentBrowserInstalled.equals("true") && agentEclipseSvrInstalled.equals("true")) {
                            UpdateAgentSearchHtmlFile(installerProxy, selectedLangs, agentId);
                        }
                    }
                } catch (Exception e) {
                    traceLogger.log(Level.INFO, "ZipFile Exception");
                    traceLogger.log(Level.SEVERE, e.toString());
                }
            }
        }
        traceLogger.exiting(getClass().getName(), methodName, "exiting");
    }// end ProcessZipFileUnix

    /**
     * Renames filePath to filePathLC when filePath exists as a regular file; otherwise it only
     * logs. The callers use it to give the Unix locale jars their lower-case names after
     * extraction.
     */
    private void uppertolower(String filePath, String filePathLC) {
        File oldFile = new File(filePath);
        // Without this check, a language that was selected but whose jar was not in the package
        // would still reach renameTo.
        if (oldFile.exists() && oldFile.isFile()) {
            oldFile.renameTo(new File(filePathLC));
            traceLogger.log(Level.INFO, "kkkkkkkkk");
        } else {
            traceLogger.log(Level.INFO, "File does not exist");
        }
    }

    /**
     * Windows version of the Unix routine, with the same three-way status logic and component
     * dispatch. Destinations are fixed folders under itmLoc (CNB, CNP, HELPSVR, CNPS, TMAITM6)
     * rather than <arch> subfolders. There is no renaming of locale tags, and config is also
     * copied into the TMAITM6 config folders.
     */
    private void ProcessZipFileWindows(InstallerProxy installerProxy, String selPackage, String selectedLangs, String agentId, Properties packageProps) {
        ZipEntry zipentry;
        String tmpfile = "";
        String clientFlag = "no";
        String methodName = "ProcessZipFileWindows";
        traceLogger.entering(getClass().getName(), methodName, "entering");
        String clientJars = "";
        String clientSupport = "";
        String eclipseSupport = "";
        String adviceSupport = "";
        String configSupport = "";
        String webhelpSupport = "";
        String supportedLangs = "";
        String pkgDate = "";
        String checkBaseProd = "";
        String clientResourcesCopied = "false";
        String adviceInstalled = "false";
        String webhelpInstalled = "false";
        String eclipseHelpInstalled = "false";
        String configInstalled = "false";
        String kM1ConsoleInstalled = "false";
        String itmLoc = installerProxy.substitute("$USER_MAGIC_FOLDER_1$");
        String itmVersion = installerProxy.substitute("$ITM_VERSION$");
        String agentHelpFilesDir = itmLoc + fileSeparator + "CNB" + fileSeparator + "classes" + fileSeparator + "candle" + fileSeparator + "k" + agentId + fileSeparator + "resources" + fileSeparator
                + "help";
        String agentAdviceFilesDir = itmLoc + fileSeparator + "CNB" + fileSeparator + "classes" + fileSeparator + "candle" + fileSeparator + "k" + agentId + fileSeparator + "resources" + fileSeparator
                + "advice";
        // Desktop client jars go straight into <itmLoc>/CNP, with no lib subfolder as on Unix.
        String agentCjJarFilesDir = itmLoc + fileSeparator + "CNP";
        String agentCwJarFilesDir = itmLoc + fileSeparator + "CNB" + fileSeparator + "classes";
        String agentKfJarFilesDir = itmLoc + fileSeparator + "HELPSVR" + fileSeparator + "eclipse" + fileSeparator + "plugins";
        String agentConfigFilesDir = itmLoc + fileSeparator + "config";
        String agentCanleFilesDir = itmLoc + fileSeparator + "CNB" + fileSeparator + "classes" + fileSeparator + "candle" + fileSeparator + "k" + agentId + fileSeparator + "resources" + fileSeparator
                + "config";
        // Config is also copied to TMAITM6/config, and to TMAITM6_x64/config only when the
        // TMAITM6_x64 folder already exists.
        String agentOsConfigFilesDir = itmLoc + fileSeparator + "TMAITM6" + fileSeparator + "config";
        String agentOsConfigFilesDir64 = itmLoc + fileSeparator + "TMAITM6_x64" + fileSeparator + "config";
        String agentOs64Dir = itmLoc + fileSeparator + "TMAITM6_x64";

        // Tested once per config entry inside the loops. The folder is never created here.
        File agentOs64FilesDir = new File(agentOs64Dir);

        String agentKM1NlsFilesDir = itmLoc + fileSeparator + "CNPS" + fileSeparator + "Products" + fileSeparator + "KM1" + fileSeparator + "resources" + fileSeparator + "nls";

        File km1NlsFolder = new File(agentKM1NlsFilesDir);
        String omcicsHelpFilesDir = itmLoc + fileSeparator + "CNB" + fileSeparator + "classes" + fileSeparator + "candle" + fileSeparator + "omcics" + fileSeparator + "resources" + fileSeparator + "help";

        File omcicsHelpFolder = new File(omcicsHelpFilesDir);

        String omcicsAdviceFilesDir = itmLoc + fileSeparator + "CNB" + fileSeparator + "classes" + fileSeparator + "candle" + fileSeparator + "omcics" + fileSeparator + "resources" + fileSeparator
                + "advice";

        File omcicsAdviceFolder = new File(omcicsAdviceFilesDir);

        String agentBrowserInstalled = installerProxy.substitute("$AGENT_BROWSER_INSTALLED$");
        String agentDesktopInstalled = installerProxy.substitute("$AGENT_DESKTOP_INSTALLED$");
        String agentEclipseSvrInstalled = installerProxy.substitute("$AGENT_ECLIPSESVR_INSTALLED$");

        traceLogger.log(Level.INFO, "browserInstalled  \t: " + agentBrowserInstalled);
        traceLogger.log(Level.INFO, "clientInstalled \t\t: " + agentDesktopInstalled);
        traceLogger.log(Level.INFO, "eclipseSvrInstalled: " + agentEclipseSvrInstalled);
        traceLogger.log(Level.INFO, "itmLoc\t\t\t\t\t\t\t: " + itmLoc);
        traceLogger.log(Level.INFO, "itm Version\t\t\t\t: " + itmVersion);

        try {
            clientSupport = packageProps.getProperty(clientComp + "_SUPPORT");
            eclipseSupport = packageProps.getProperty(eclipseComp + "_SUPPORT");
            adviceSupport = packageProps.getProperty(adviceComp + "_SUPPORT");
            configSupport = packageProps.getProperty(configComp + "_SUPPORT");
            webhelpSupport = packageProps.getProperty(webhelpComp + "_SUPPORT");
            supportedLangs = packageProps.getProperty("LANG_LIST");
            pkgDate = packageProps.getProperty("PKG_DATE");
            checkBaseProd = packageProps.getProperty("CHECK_BASE_PROD");

            traceLogger.log(Level.INFO, "clientSupport  : " + clientSupport);
            traceLogger.log(Level.INFO, "eclipseSupport : " + eclipseSupport);
            traceLogger.log(Level.INFO, "adviceSupport  : " + adviceSupport);
            traceLogger.log(Level.INFO, "configSupport  : " + configSupport);
            traceLogger.log(Level.INFO, "webhelpSupport : " + webhelpSupport);
        } catch (Exception e) {
            traceLogger.log(Level.INFO, "error getting packageProps");
            traceLogger.log(Level.SEVERE, e.toString());
        }
        traceLogger.log(Level.INFO, "selectd Languages for selected agent " + agentId + " is : " + selectedLangs);

        // check if base agent existing
        // to understand the status of the agent base installation
        String agentInstallStatus = "none";
        // agentId is upper-cased here, so "xy" checks <itmLoc>/InstallITM/ver/KXYWICMA.ver. A null
        // agentId throws before any try in this method and ends install's loop.
        String temaFileOnWin32 = itmLoc + fileSeparator + "InstallITM" + fileSeparator + "ver" + fileSeparator + "K" + agentId.toUpperCase() + "WICMA.ver";
        traceLogger.log(Level.INFO, "temafileonwin32\t: " + temaFileOnWin32);

        File temaFile = new File(temaFileOnWin32);
        if (agentBrowserInstalled.equals("true") || agentDesktopInstalled.equals("true")) {
            agentInstallStatus = "baseagent";
        }
        // TEMA version file exists
        if (temaFile.exists() && temaFile.isFile()) {
            if (agentBrowserInstalled.equals("true") || agentDesktopInstalled.equals("true")) {
                agentInstallStatus = "baseagenttema";
            } else {
                agentInstallStatus = "temaonly";
            }
        }

        // Same gating as on Unix: the _SUPPORT keys, plus the client flags or CHECK_BASE_PROD
        // "false", decide each copy.
        if (agentInstallStatus.equals("baseagent") || agentInstallStatus.equals("baseagenttema")) {
            traceLogger.log(Level.INFO, "install agent  status on windows :baseagent or baseagenttema");
            try (ZipFile zipfile = new ZipFile(selPackage)) {
                Enumeration all = zipfile.entries();

                while (all.hasMoreElements()) {
                    zipentry = (ZipEntry) all.nextElement();
                    if (zipentry.isDirectory()) {
                        continue;
                    }
                    tmpfile = zipentry.getName();
                    String compName = tmpfile.substring(0, tmpfile.lastIndexOf('.'));
                    if ((compName.equals("webhelp")) && (webhelpSupport.equals("true"))) {
                        if (agentBrowserInstalled.equals("true") || checkBaseProd.equals("false")) {
                            CopyComponentResources(zipfile, zipentry, agentHelpFilesDir, selectedLangs);
                            if (omcicsHelpFolder.exists()) {
                                if (agentId.equals("cp")) {
                                    CopyComponentResources(zipfile, zipentry, omcicsHelpFilesDir, selectedLangs);
                                    traceLogger.log(Level.INFO, "Copy help files into  CNB\\classes\\candle\\omcics\\resources\\help for OMXE for cics5.1.0 above ");
                                }
                            }
                            webhelpInstalled = "true";
                        }
                    } else if (compName.equals("advice") && (adviceSupport.equals("true"))) {
                        if (agentBrowserInstalled.equals("true") || checkBaseProd.equals("false")) {
                            CopyComponentResources(zipfile, zipentry, agentAdviceFilesDir, selectedLangs);
                            if (omcicsAdviceFolder.exists()) {
                                if (agentId.equals("cp")) {
                                    CopyComponentResources(zipfile, zipentry, omcicsAdviceFilesDir, selectedLangs);
                                    traceLogger.log(Level.INFO, "Copy advice files into  CNB\\classes\\candle\\omcics\\resources\\advice for OMXE for cics5.1.0 above ");
                                }
                            }
                            adviceInstalled = "true";
                        }
                    } else if (compName.equals("client") && (clientSupport.equals("true"))) {
                        clientFlag = "yes";
                        if (agentDesktopInstalled.equals("true") || checkBaseProd.equals("false")) {
                            // If the CNB copy below also runs, clientJars ends up holding its
                            // list, and that list is passed on unchanged to the registry and the
                            // .inf files.
                            clientJars = CopyClientResources(zipfile, zipentry, agentCjJarFilesDir, selectedLangs, supportedLangs);
                            clientResourcesCopied = "true";
                        }
                        if (agentBrowserInstalled.equals("true") || checkBaseProd.equals("false")) {
                            // copy CNB resources
                            clientJars = CopyClientResources(zipfile, zipentry, agentCwJarFilesDir, selectedLangs, supportedLangs);
                            clientResourcesCopied = "true";
                        }
                    } else if (compName.equals("eclipsehelp") && (eclipseSupport.equals("true"))) {
                        if (agentEclipseSvrInstalled.equals("true")) {
                            CopyEclipseResources(zipfile, zipentry, agentKfJarFilesDir, selectedLangs);
                            eclipseHelpInstalled = "true";
                        }
                    } else if (compName.equals("config") && (configSupport.equals("true"))) {

                        CopyComponentResources(zipfile, zipentry, agentConfigFilesDir, selectedLangs);
                        CopyComponentResources(zipfile, zipentry, agentCanleFilesDir, selectedLangs);
                        // The TMAITM6 config folder receives config on every Windows install that
                        // reaches this case. The x64 folder receives it only when present.
                        CopyComponentResources(zipfile, zipentry, agentOsConfigFilesDir, selectedLangs);
                        if (agentOs64FilesDir.exists()) {
                            CopyComponentResources(zipfile, zipentry, agentOsConfigFilesDir64, selectedLangs);
                        }
                        configInstalled = "true";
                    } else if (compName.equals("km1console") && km1NlsFolder.exists()) {
                        CopyComponentResources(zipfile, zipentry, agentKM1NlsFilesDir, selectedLangs);
                        kM1ConsoleInstalled = "true";
                    } else {
                        System.out.println("no component resources found. Please check the package");
                    }
                } // End while
                zipfile.close();
                traceLogger.log(Level.INFO, "installed clientJars : " + clientJars);
                // The jar names pass to updateLPRegistryFile and CreateInfFile in their original
                // case, because on Windows the files keep their upper-case locale tags.
                if (agentBrowserInstalled.equals("true") || agentDesktopInstalled.equals("true") || checkBaseProd.equals("false")) {
                    updateLPRegistryFile(installerProxy, clientResourcesCopied, adviceInstalled, webhelpInstalled, eclipseHelpInstalled, configInstalled, kM1ConsoleInstalled, selectedLangs,
                        clientJars, selPackage, packageProps);

                    if (clientFlag.equals("yes")) {
                        CreateInfFile(installerProxy, clientJars, agentId, pkgDate, checkBaseProd);
                    }
                    if (itmVersion.equals("6.1") && agentBrowserInstalled.equals("true") && agentEclipseSvrInstalled.equals("true")) {
                        UpdateAgentSearchHtmlFile(installerProxy, selectedLangs, agentId);
                    }
                }
                traceLogger.log(Level.INFO, "clientfound1=" + clientFlag);
            } catch (Exception e) {
                traceLogger.log(Level.INFO, "ZipFile Exception");
                traceLogger.log(Level.SEVERE, e.toString());
            }
        } else if (agentInstallStatus.equals("temaonly")) {
            // As on Unix, the tema-only branch copies every recognised component without checking
            // _SUPPORT keys or client flags.
            traceLogger.log(Level.INFO, "install agent  status on windows :temaonly");
            try (ZipFile zipfile = new ZipFile(selPackage)) {
                Enumeration all = zipfile.entries();
                while (all.hasMoreElements()) {
                    zipentry = (ZipEntry) all.nextElement();
                    if (zipentry.isDirectory()) {
                        continue;
                    }
                    tmpfile = zipentry.getName();
                    String compName = tmpfile.substring(0, tmpfile.lastIndexOf('.'));

                    if (compName.equals("webhelp")) {
                        CopyComponentResources(zipfile, zipentry, agentHelpFilesDir, selectedLangs);
                        if (omcicsHelpFolder.exists()) {
                            if (agentId.equals("cp")) {
                                CopyComponentResources(zipfile, zipentry, omcicsHelpFilesDir, selectedLangs);
                                traceLogger.log(Level.INFO, "Copy help files into  CNB\\classes\\candle\\omcics\\resources\\help for OMXE for cics5.1.0 above ");
                            }
                        }
                        webhelpInstalled = "true";
                    } else if (compName.equals("advice")) {
                        CopyComponentResources(zipfile, zipentry, agentAdviceFilesDir, selectedLangs);
                        if (omcicsAdviceFolder.exists()) {
                            if (agentId.equals("cp")) {
                                CopyComponentResources(zipfile, zipentry, omcicsAdviceFilesDir, selectedLangs);
                                traceLogger.log(Level.INFO, "Copy advice files into  CNB\\classes\\candle\\omcics\\resources\\advice for OMXE for cics5.1.0 above ");
                            }
                        }
                        adviceInstalled = "true";
                    } else if (compName.equals("client")) {
                        clientFlag = "yes";
                        // The CNP copy's returned list is dropped. clientJars is the CNB list from
                        // the second call.
                        CopyClientResources(zipfile, zipentry, agentCjJarFilesDir, selectedLangs, supportedLangs);
                        clientJars = CopyClientResources(zipfile, zipentry, agentCwJarFilesDir, selectedLangs, supportedLangs);
                        clientResourcesCopied = "true";
                    } else if (compName.equals("eclipsehelp")) {
                        CopyEclipseResources(zipfile, zipentry, agentKfJarFilesDir, selectedLangs);
                        eclipseHelpInstalled = "true";
                    } else if (compName.equals("config")) {
                        CopyComponentResources(zipfile, zipentry, agentConfigFilesDir, selectedLangs);
                        CopyComponentResources(zipfile, zipentry, agentCanleFilesDir, selectedLangs);
                        CopyComponentResources(zipfile, zipentry, agentOsConfigFilesDir, selectedLangs);
                        traceLogger.log(Level.INFO, "TMAITM6_x64 exists?      : " + agentOs64FilesDir.exists());
                        if (agentOs64FilesDir.exists()) {
                            CopyComponentResources(zipfile, zipentry, agentOsConfigFilesDir64, selectedLangs);
                        }
                        configInstalled = "true";
                    } else if (compName.equals("km1console") && km1NlsFolder.exists()) {
                        CopyComponentResources(zipfile, zipentry, agentKM1NlsFilesDir, selectedLangs);
                        kM1ConsoleInstalled = "true";
                    } else {
                        traceLogger.log(Level.INFO, " no component resources found. Please check the packag");
                    }
                } // End while
                zipfile.close();

                updateLPRegistryFile(installerProxy, clientResourcesCopied, adviceInstalled, webhelpInstalled, eclipseHelpInstalled, configInstalled, kM1ConsoleInstalled, selectedLangs, clientJars,
                    selPackage, packageProps);

                if (clientFlag.equals("yes")) {
                    CreateInfFile(installerProxy, clientJars, agentId, pkgDate, checkBaseProd);
                }
                UpdateAgentSearchHtmlFile(installerProxy, selectedLangs, agentId);
                traceLogger.log(Level.INFO, "clientjar=" + clientFlag);
            } catch (Exception e) {
                traceLogger.log(Level.INFO, "ZipFile Exception");
                traceLogger.log(Level.SEVERE, e.toString());
            }
        } else {
            traceLogger.log(Level.INFO, "install agent  status on windows :none ");
            // With no client markers and no tema file, work is done only when the manifest sets
            // CHECK_BASE_PROD to "false".
            if (checkBaseProd.equals("false")) {
                traceLogger.log(Level.INFO, "install agent  status on windows:none ,check_base_prod=false");
                try (ZipFile zipfile = new ZipFile(selPackage)) {
                    Enumeration all = zipfile.entries();
                    while (all.hasMoreElements()) {
                        zipentry = (ZipEntry) all.nextElement();
                        if (zipentry.isDirectory()) {
                            continue;
                        }
                        tmpfile = zipentry.getName();
                        String compName = tmpfile.substring(0, tmpfile.lastIndexOf('.'));
                        // Within this branch CHECK_BASE_PROD is "false", so the inner client-flag
                        // tests always pass, and only the _SUPPORT keys and the help server flag
                        // matter.
                        if ((compName.equals("webhelp")) && (webhelpSupport.equals("true"))) {
                            if (agentBrowserInstalled.equals("true") || checkBaseProd.equals("false")) {
                                CopyComponentResources(zipfile, zipentry, agentHelpFilesDir, selectedLangs);
                                if (omcicsHelpFolder.exists()) {
                                    if (agentId.equals("cp")) {
                                        CopyComponentResources(zipfile, zipentry, omcicsHelpFilesDir, selectedLangs);
                                        traceLogger.log(Level.INFO, "Copy help files into  CNB\\classes\\candle\\omcics\\resources\\help for OMXE for cics5.1.0 above ");
                                    }
                                }
                                webhelpInstalled = "true";
                            }
                        } else if (compName.equals("advice") && (adviceSupport.equals("true"))) {
                            if (agentBrowserInstalled.equals("true") || checkBaseProd.equals("false")) {
                                CopyComponentResources(zipfile, zipentry, agentAdviceFilesDir, selectedLangs);
                                if (omcicsAdviceFolder.exists()) {
                                    if (agentId.equals("cp")) {
                                        CopyComponentResources(zipfile, zipentry, omcicsAdviceFilesDir, selectedLangs);
                                        traceLogger.log(Level.INFO, "Copy advice files into  CNB\\classes\\candle\\omcics\\resources\\advice for OMXE for cics5.1.0 above ");
                                    }
                                }
                                adviceInstalled = "true";
                            }
                        } else if (compName.equals("client") && (clientSupport.equals("true"))) {
                            clientFlag = "yes";
                            if (agentDesktopInstalled.equals("true") || checkBaseProd.equals("false")) {
                                clientJars = CopyClientResources(zipfile, zipentry, agentCjJarFilesDir, selectedLangs, supportedLangs);
                                clientResourcesCopied = "true";
                            }
                            if (agentBrowserInstalled.equals("true") || checkBaseProd.equals("false")) {
                                // copy client resources from CNB
                                clientJars = CopyClientResources(zipfile, zipentry, agentCwJarFilesDir, selectedLangs, supportedLangs);
                                clientResourcesCopied = "true";
                            }
                        } else if (compName.equals("eclipsehelp") && (eclipseSupport.equals("true"))) {
                            if (agentEclipseSvrInstalled.equals("true")) {
                                CopyEclipseResources(zipfile, zipentry, agentKfJarFilesDir, selectedLangs);
                                eclipseHelpInstalled = "true";
                            }
                        } else if (compName.equals("config") && (configSupport.equals("true"))) {

                            CopyComponentResources(zipfile, zipentry, agentConfigFilesDir, selectedLangs);
                            CopyComponentResources(zipfile, zipentry, agentCanleFilesDir, selectedLangs);
                            CopyComponentResources(zipfile, zipentry, agentOsConfigFilesDir, selectedLangs);
                            if (agentOs64FilesDir.exists()) {
                                CopyComponentResources(zipfile, zipentry, agentOsConfigFilesDir64, selectedLangs);
                            }
                            configInstalled = "true";
                        } else if (compName.equals("km1console") && km1NlsFolder.exists()) {
                            CopyComponentResources(zipfile, zipentry, agentKM1NlsFilesDir, selectedLangs);
                            kM1ConsoleInstalled = "true";
                        } else {
                            System.out.println("no component resources found. Please check the package");
                        }
                    } // End while
                    zipfile.close();
                    traceLogger.log(Level.INFO, "installed clientJars : " + clientJars);
                    if (agentBrowserInstalled.equals("true") || agentDesktopInstalled.equals("true") || checkBaseProd.equals("false")) {
                        updateLPRegistryFile(installerProxy, clientResourcesCopied, adviceInstalled, webhelpInstalled, eclipseHelpInstalled, configInstalled, kM1ConsoleInstalled, selectedLangs,
                            clientJars, selPackage, packageProps);

                        if (clientFlag.equals("yes")) {
                            CreateInfFile(installerProxy, clientJars, agentId, pkgDate, checkBaseProd);
                        }
                        if (itmVersion.equals("6.1") && agentBrowserInstalled.equals("true") && agentEclipseSvrInstalled.equals("true")) {
                            UpdateAgentSearchHtmlFile(installerProxy, selectedLangs, agentId);
                        }
                    }
                    traceLogger.log(Level.INFO, "clientfound1=" + clientFlag);
                } catch (Exception e) {
                    traceLogger.log(Level.INFO, "ZipFile Exception");
                    traceLogger.log(Level.SEVERE, e.toString());
                }
            }
        }
        traceLogger.exiting(getClass().getName(), methodName, "exiting");
    }// end ProcessZipFileWindows

    // Writes the .inf files for the browser and desktop clients,
    // one line per jar: <jar> <version number>
    private void CreateInfFile(InstallerProxy installerProxy, String clientJars, String agentId, String pkgDate, String checkBaseProd) {
        // The browser and desktop .inf files share one registry snapshot and one jar list. Each is
        // written only when its client flag is "true" or CHECK_BASE_PROD is "false", the same gate
        // the copy step used.
        String methodName = "CreateINFFile";
        traceLogger.entering(getClass().getName(), methodName, "entering");
        String agentBrowserInstalled = installerProxy.substitute("$AGENT_BROWSER_INSTALLED$");
        String agentDesktopInstalled = installerProxy.substitute("$AGENT_DESKTOP_INSTALLED$");
        String itmLoc = installerProxy.substitute("$USER_MAGIC_FOLDER_1$");
        String infBrowserLoc = "";
        String infClientLoc = "";

        if (isUnix) {// Unix
            String itmArch = installerProxy.substitute("$ITM_INTERP$");
            // On Unix the .inf files sit directly in <arch>/cw and <arch>/cj, for example
            // <itmLoc>/<arch>/cw/kxy_nls.inf. On Windows they go in CNB/classes and CNP.
            infBrowserLoc = itmLoc + fileSeparator + itmArch + fileSeparator + "cw" + fileSeparator + "k" + agentId + "_nls.inf";
            infClientLoc = itmLoc + fileSeparator + itmArch + fileSeparator + "cj" + fileSeparator + "k" + agentId + "_nls.inf";
        } else {// Windows
            infBrowserLoc = itmLoc + fileSeparator + "CNB" + fileSeparator + "classes" + fileSeparator + "k" + agentId + "_nls.inf";
            infClientLoc = itmLoc + fileSeparator + "CNP" + fileSeparator + "k" + agentId + "_nls.inf";
        }
        // This is the registry file that updateLPRegistryFile writes just before this call. Its
        // CLIENT_JARS value already includes the jars from this run.
        String lpRegFile = itmLoc + fileSeparator + "_nls" + fileSeparator + "registry" + fileSeparator + "k" + agentId + "_nls.env";
        traceLogger.log(Level.INFO, "infBrowserLoc  : " + infBrowserLoc);
        traceLogger.log(Level.INFO, "infClientLoc   : " + infClientLoc);
        traceLogger.log(Level.INFO, "lpRegFile      : " + lpRegFile);
        try {
            // A missing registry file makes getLPRegistryInfo throw FileNotFoundException. The
            // catch below logs it, and neither .inf file is written.
            Properties registryInfo = getLPRegistryInfo(lpRegFile);
            // The old browser .inf is deleted before writing. If WriteInfFile then fails before it
            // opens the file, no .inf is left rather than the old one.
            if (agentBrowserInstalled.equals("true") || checkBaseProd.equals("false")) {
                // for Browser inf
                if ((new File(infBrowserLoc)).exists()) {
                    (new File(infBrowserLoc)).delete();
                }

                // WriteInfFile takes PRODUCT_VER and CLIENT_JARS from registryInfo, and the date
                // suffix from pkgDate.
                traceLogger.log(Level.INFO, "infBrowserLoc  : before calling WriteInfFile");
                WriteInfFile(installerProxy, registryInfo, clientJars, infBrowserLoc, pkgDate);
            }
            // Checked separately from the browser gate, so both .inf files can be written with the
            // same content.
            if (agentDesktopInstalled.equals("true") || checkBaseProd.equals("false")) {
                // for client inf
                if ((new File(infClientLoc)).exists()) {
                    (new File(infClientLoc)).delete();
                }

                traceLogger.log(Level.INFO, "infCleintLoc  : before calling WriteteInfFile");
                WriteInfFile(installerProxy, registryInfo, clientJars, infClientLoc, pkgDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
            traceLogger.log(Level.INFO, "Create .inf File exception");
            traceLogger.log(Level.SEVERE, e.toString());
        }
        traceLogger.exiting(getClass().getName(), methodName, "exiting");
    }

    /**
     * Builds one "<jar> <version>" line for every jar in the registry's CLIENT_JARS plus any in
     * clientJars not already listed. It then overwrites infFileName with those lines.
     */
    public void WriteInfFile(InstallerProxy installerProxy, Properties regInfo, String clientJars, String infFileName, String pkgDate) {
        String methodName = "WriteInfFile";
        traceLogger.entering(getClass().getName(), methodName, "entering");
        StringBuffer sb = new StringBuffer(1000);
        String blank = " ";
        String defaultVersion = "1.1.1.1";
        String productVerDigits = "";
        try {
            int token;
            // A missing PRODUCT_VER gives null, and split throws. The catch then logs it, and no
            // file is written.
            String productVer = regInfo.getProperty("PRODUCT_VER");
            // The dots are removed from the product version, so "X.Y.Z" becomes "XYZ".
            String productVerArray[] = productVer.split("\\.");
            for (token = 0; token < productVerArray.length; token++) {
                productVerDigits = productVerDigits + productVerArray[token];
            }
            // Add the version extension
            String verNo = productVerDigits + "." + pkgDate.trim().substring(0, 4) + "." + pkgDate.trim().substring(4, 8) + "." + pkgDate.trim().substring(8);
            String registryJars = regInfo.getProperty("CLIENT_JARS");
            // Check if version no is valid else use default one
            int noOfVerToken = new StringTokenizer(verNo, ".").countTokens();
            traceLogger.log(Level.INFO, "Number of tokens found in version number: " + noOfVerToken);
            if (noOfVerToken != 4) {
                verNo = defaultVersion;
            }
            String clientJarsPresent = registryJars;
            traceLogger.log(Level.INFO, "verNo        : " + verNo);
            traceLogger.log(Level.INFO, "infFileName  : " + infFileName);
            traceLogger.log(Level.INFO, "existingJars : " + registryJars);
            // Jars already in the registry keep their order, and each new name is appended after
            // them.
            String tmpToken[] = clientJars.split("\\;");
            int tmpSize = tmpToken.length;
            for (int a = 0; a < tmpSize; a++) {
                traceLogger.log(Level.INFO, "jar list : " + tmpToken[a]);
                // The merge uses a substring test. A jar whose name appears inside an existing
                // entry is treated as already present and is not added again.
                if (clientJarsPresent.indexOf(tmpToken[a]) == -1) {
                    clientJarsPresent = clientJarsPresent + ";" + tmpToken[a];
                }
            }
            traceLogger.log(Level.INFO, "New jars : " + clientJarsPresent);
            String eleToken[] = clientJarsPresent.split("\\;");
            int numberOfElements = eleToken.length;
            for (token = 0; token < numberOfElements; token++) {
                // Each line is the jar name, one space, the shared version and the platform line
                // separator, for example "kxy_resources_de.jar XYZ.1234.5678.9".
                sb.append(eleToken[token]).append(blank).append(verNo).append(endLine);
            }
            // FileWriter truncates any existing file and writes in the platform default charset.
            BufferedWriter bw = new BufferedWriter(new FileWriter(infFileName));
            bw.write(sb.toString());
            bw.close();
        } catch (Exception e) {
            traceLogger.log(Level.INFO, "Write .inf File exception");
            traceLogger.log(Level.SEVERE, e.toString());
        }
        traceLogger.exiting(getClass().getName(), methodName, "exiting");
    }

    // Points the agentsearch.htm pages at this host and the configured Eclipse port
    public void UpdateAgentSearchHtmlFile(InstallerProxy installerProxy, String selectedLangs, String agentId) {
        // For each selected language it rewrites help/<lang>/agentsearch.htm in the Unix or
        // Windows help tree. Lines that contain the loopback address literal get the local
        // canonical host name and the $ECLIPSE_PORT$ value.
        String methodName = "UpdateAgentSearchHtmlFile";
        traceLogger.entering(getClass().getName(), methodName, "entering");
        String searchPath = "";
        String prevSearchPath = "";
        StringBuffer sb = new StringBuffer(1000);
        String itmLoc = installerProxy.substitute("$USER_MAGIC_FOLDER_1$");
        String itmArch = installerProxy.substitute("$ITM_INTERP$");
        String eclipsePort = installerProxy.substitute("$ECLIPSE_PORT$");
        String cwHelpDir = itmLoc + fileSeparator + itmArch + fileSeparator + "cw" + fileSeparator + "classes" + fileSeparator + "candle" + fileSeparator + "k" + agentId + fileSeparator + "resources"
                + fileSeparator + "help";
        String cnbHelpDir = itmLoc + fileSeparator + "CNB" + fileSeparator + "classes" + fileSeparator + "candle" + fileSeparator + "k" + agentId + fileSeparator + "resources" + fileSeparator + "help";
        try {
            // getLocalHost can throw UnknownHostException, an IOException. That skips every
            // language and ends in the IOException clause.
            InetAddress host = InetAddress.getLocalHost();
            String hostName = host.getCanonicalHostName();
            traceLogger.log(Level.INFO, "Canonical hostname received: " + hostName);
            // selectedLangs uses the same ';' list format as install produces. A language with no
            // agentsearch.htm is skipped silently.
            String languageToken[] = selectedLangs.split("\\;");
            int numberOfToken = languageToken.length;
            for (int token = 0; token < numberOfToken; token++) {
                if (isUnix) {// Unix
                    searchPath = cwHelpDir + fileSeparator + languageToken[token] + fileSeparator + "agentsearch.htm";
                    prevSearchPath = cwHelpDir + fileSeparator + languageToken[token] + fileSeparator + "agentsearch.save";
                } else {// Windows
                    searchPath = cnbHelpDir + fileSeparator + languageToken[token] + fileSeparator + "agentsearch.htm";
                    prevSearchPath = cnbHelpDir + fileSeparator + languageToken[token] + fileSeparator + "agentsearch.save";
                }
                File eclipseSearchFile = new File(searchPath);
                File eclipseSearchPrevFile = new File(prevSearchPath);
                // The steps are: move the page to agentsearch.save, read the saved copy, write a
                // new agentsearch.htm, then delete the saved copy. Any leftover .save from an
                // earlier run is removed first, so the rename has a free target.
                if (eclipseSearchFile.exists()) {
                    if (eclipseSearchPrevFile.exists()) {
                        eclipseSearchPrevFile.delete();
                    }
                    // Rename agentsearch.htm to agentsearch.save
                    eclipseSearchFile.renameTo(eclipseSearchPrevFile);
                    // The page is read back from the .save file because the .htm name now has no
                    // file behind it until it is written again below.
                    FileInputStream fis = new FileInputStream(prevSearchPath);
                    InputStreamReader isr = new InputStreamReader(fis, "UTF8");
                    BufferedReader br = new BufferedReader(isr);
                    String oneline;
                    // sb is shared across languages. Without clearing it, the previous language's
                    // page would be written again in front of this one.
                    sb.delete(0, sb.capacity());
                    while ((oneline = br.readLine()) != null) {
                        // Only lines that contain the loopback literal are changed. All other
                        // lines are copied through unchanged.
                        if (oneline.indexOf("127.0.0.1") != -1) {
                            // The search for ':' starts just after "http:", so it finds the port
                            // separator that follows the host, not the scheme colon.
                            int colonIndex = oneline.indexOf(":", oneline.indexOf("http:") + 5);
                            String oldPort = oneline.substring(colonIndex + 1, colonIndex + 5);
                            traceLogger.log(Level.INFO, "Existing Eclipse Port : " + oldPort);
                            // replaceAll treats both arguments as regular expressions, and it
                            // replaces every occurrence of the old port text anywhere in the line,
                            // not only in the URL.
                            oneline = oneline.replaceAll("127.0.0.1", hostName).replaceAll(oldPort, eclipsePort);
                            traceLogger.log(Level.INFO, "line: " + oneline);
                        }
                        // readLine drops the original line endings, so each line is rewritten with
                        // the platform line separator.
                        sb.append(oneline).append(endLine);
                    }

                    // write back to agentsearch.htm from buffer
                    FileOutputStream fos = new FileOutputStream(searchPath);
                    // The page is both read and written as UTF-8, so characters in translated help
                    // survive the rewrite.
                    Writer w = new OutputStreamWriter(fos, "UTF8");
                    w.write(sb.toString());
                    w.close();
                    fis.close();
                    // delete agentsearch.save file created
                    if (eclipseSearchPrevFile.exists()) {
                        // Removed only after the new page has been written and closed. If an
                        // exception occurs earlier, agentsearch.save stays on disk.
                        eclipseSearchPrevFile.delete();
                    }
                } // End if
            } // End for
        } catch (ChangedCharSetException el) {
            // ChangedCharSetException extends IOException, so its clause has to come before the
            // IOException one to be reachable. All three clauses only log.
            el.printStackTrace();
            traceLogger.log(Level.SEVERE, el.toString());
            traceLogger.log(Level.INFO, "Error ChangedCharSetException");
        } catch (IOException ec) {
            ec.printStackTrace();
            traceLogger.log(Level.INFO, "Error exception opening agentsearch.htm file..");
            traceLogger.log(Level.SEVERE, ec.toString());
        } catch (Exception es) {
            es.printStackTrace();
            traceLogger.log(Level.INFO, "Error exception opening agentsearch.htm file..");
            traceLogger.log(Level.SEVERE, es.toString());
        }
        traceLogger.exiting(getClass().getName(), methodName, "exiting");
    }

    /**
     * Loads a properties file. A missing or unreadable file prints its exception and rethrows it
     * to the caller; it is not swallowed as in the rest of this class.
     */
    private Properties getLPRegistryInfo(String registryFile) throws IOException {
        String methodName = "getLPRegistryInfo";
        traceLogger.entering(getClass().getName(), methodName, "entering");
        FileInputStream fis = null;
        try {
            // If the constructor throws, fis stays null, so the finally block skips both close and
            // the exiting trace.
            fis = new FileInputStream(registryFile);
            Properties props = new Properties();
            props.load(fis);
            return props;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closes the stream after loading whether or not loading succeeded. The returned
            // Properties keep no reference to the file.
            if (fis != null) {
                fis.close();
                traceLogger.exiting(getClass().getName(), methodName, "exiting");
            }
        }
    }

    /**
     * Looks for marker files for the agent's desktop and browser clients and for the help server,
     * then stores "true" or "false" in the three installer variables. The rest of the install
     * reads its gating decisions from those variables.
     */
    private void SetClientVariables(InstallerProxy installerProxy, String agentId) {
        String desktopLoc = "";
        String browserLoc = "";
        String eclipsePath = "";
        String tmpEclipsePath;
        String itmLoc = installerProxy.substitute("$USER_MAGIC_FOLDER_1$");
        String itmArch = installerProxy.substitute("$ITM_INTERP$");

        // On Windows, eclipsePath and tmpEclipsePath are the same kkfhelpsvr.exe path, so the
        // either-or test below has one candidate.
        if (!isUnix) {// Windows
            eclipsePath = itmLoc + fileSeparator + "HELPSVR" + fileSeparator + "kkfhelpsvr.exe";
            String tmpId = "K" + agentId.toUpperCase();
            desktopLoc = itmLoc + fileSeparator + "InstallITM" + fileSeparator + "ver" + fileSeparator + tmpId + "WIXEW.ver";
            browserLoc = itmLoc + fileSeparator + "InstallITM" + fileSeparator + "ver" + fileSeparator + tmpId + "WICNS.ver";
            tmpEclipsePath = itmLoc + fileSeparator + "HELPSVR" + fileSeparator + "kkfhelpsvr.exe";
        } else {// Unix
            // On Unix, the first candidate is kkfconfig.sh in the directory returned by
            // GetItmEclipseInfo.runEclipseUnixKkfCheck for config/kf.config. The second candidate
            // is <arch>/kf/kkfconfig.sh.
            String tmpKf64ConfigFileLocation = itmLoc + fileSeparator + "config" + fileSeparator + "kf.config";
            GetItmEclipseInfo eclipseInfo = new GetItmEclipseInfo();
            try {
                // If this lookup throws IOException, eclipsePath keeps its initial empty value,
                // and only the second candidate can make the help server flag "true".
                eclipsePath = eclipseInfo.runEclipseUnixKkfCheck(tmpKf64ConfigFileLocation) + fileSeparator + "kkfconfig.sh";
            } catch (IOException e) {
                traceLogger.log(Level.INFO, "Error in retrieving the path of kkfconfig.sh");
            }
            tmpEclipsePath = itmLoc + fileSeparator + itmArch + fileSeparator + "kf" + fileSeparator + "kkfconfig.sh";
            // The Unix markers use the lower-cased agentId under <itmLoc>/registry, so "XY" checks
            // registry/xytpd.ver and registry/xytpw.ver.
            desktopLoc = itmLoc + fileSeparator + "registry" + fileSeparator + agentId.toLowerCase() + "tpd.ver";
            browserLoc = itmLoc + fileSeparator + "registry" + fileSeparator + agentId.toLowerCase() + "tpw.ver";
        }
        traceLogger.log(Level.INFO, "Looking for eclipseSvrFile\t: " + eclipsePath);
        traceLogger.log(Level.INFO, "Looking for desktop file\t  : " + desktopLoc);
        traceLogger.log(Level.INFO, "Looking for browser file\t  : " + browserLoc);

        try {
            File desktopFile = new File(desktopLoc);
            File browserFile = new File(browserLoc);
            File eclipseSvr64File = new File(eclipsePath);
            File eclipseSvr32File = new File(tmpEclipsePath);
            // A marker must be a regular file. A directory with the marker's name counts as not
            // installed.
            if (desktopFile.exists() && desktopFile.isFile()) {
                installerProxy.setVariable("AGENT_DESKTOP_INSTALLED", "true");
            } else {
                installerProxy.setVariable("AGENT_DESKTOP_INSTALLED", "false");
            }
            if (browserFile.exists() && browserFile.isFile()) {
                installerProxy.setVariable("AGENT_BROWSER_INSTALLED", "true");
            } else {
                installerProxy.setVariable("AGENT_BROWSER_INSTALLED", "false");
            }
            // Either help server candidate is enough. Both are checked only for existence as
            // files.
            if ((eclipseSvr64File.exists() && eclipseSvr64File.isFile()) || eclipseSvr32File.exists() && eclipseSvr32File.isFile()) {
                installerProxy.setVariable("AGENT_ECLIPSESVR_INSTALLED", "true");
            } else {
                installerProxy.setVariable("AGENT_ECLIPSESVR_INSTALLED", "false");
            }
        } catch (Exception e) {
            traceLogger.log(Level.INFO, "Error setting ITM client variables");
            traceLogger.log(Level.SEVERE, e.toString());
        }
    }

    /**
     * Extracts the nested jar stored in targetEntry into location, keeping each entry's relative
     * path. Only entries whose first path segment is a selected language are extracted. Errors are
     * logged and end the rest of this entry's extraction.
     */
    private void CopyComponentResources(ZipFile targetFile, ZipEntry targetEntry, String location, String selectedLangs) {
        String methodName = "CopyComponentResources";
        traceLogger.entering(getClass().getName(), methodName, "entering");
        try {
            // JarInputStream reads the nested jar straight from the package zip, one entry after
            // another, without a temporary file.
            JarInputStream all = new JarInputStream(targetFile.getInputStream(targetEntry));
            JarEntry jarfile;
            while ((jarfile = all.getNextJarEntry()) != null) {
                String tmpfile1 = jarfile.getName();
                traceLogger.log(Level.INFO, " file : " + tmpfile1);
                // The language is the text before the first '/', so "de/help/a.htm" gives "de". An
                // entry with no '/' makes substring throw, and the catch ends this component's
                // extraction.
                String langStr = tmpfile1.substring(0, tmpfile1.indexOf("/"));
                traceLogger.log(Level.INFO, " langStr: " + langStr);
                // A substring test against the ';' list: "zh" would match a selection of "zh_CN".
                if (selectedLangs.indexOf(langStr) != -1) {
                    // Entries whose canonical target falls outside location are skipped one by
                    // one, and extraction goes on with the next entry.
                    if (!isWithinDirectory(location, location + fileSeparator + tmpfile1)) {
                        traceLogger.log(Level.INFO, "Skipping entry outside target directory: " + tmpfile1);
                        continue;
                    }
                    int x = 0;
                    // A directory is created only when the entry has a slash after its first
                    // character. A directory entry such as "de/help/" creates "de/help".
                    if ((x = tmpfile1.lastIndexOf('/')) > 0) {
                        String dirName = tmpfile1.substring(0, x);
                        traceLogger.log(Level.INFO, "Dirname : " + dirName);
                        new File(location + fileSeparator + dirName).mkdirs();
                    }
                    // Directory entries end with '/'. They only create folders, and
                    // copyJarInputStream is never called for them.
                    if (!tmpfile1.endsWith("/")) {
                        OutputStream os = new BufferedOutputStream(new FileOutputStream(location + fileSeparator + tmpfile1));
                        copyJarInputStream(all, os);
                    }
                }
            } // while
            // Closing the last entry does not close the JarInputStream itself.
            all.closeEntry();
        } catch (Exception e) {
            traceLogger.log(Level.INFO, " Error- ZipFile Exception");
            traceLogger.log(Level.SEVERE, e.toString());
        }
        traceLogger.exiting(getClass().getName(), methodName, "exiting");
    }

    /**
     * Extracts the client jars in the nested jar whose language suffix is selected, writing each
     * one flat into location under its entry name. It returns their names joined by ';', or the
     * empty string if none were copied.
     */
    private String CopyClientResources(ZipFile targetFile, ZipEntry targetEntry, String location, String selectedLangs, String supportedLangs) {
        String methodName = "CopyClientResources";
        traceLogger.entering(getClass().getName(), methodName, "entering");
        JarInputStream all;
        String tmpfile1 = "";
        String installedClientJars = "";
        String langStr = "";
        try {
            // The list of supported languages is split again for every entry in the loop below.
            // Only the first match decides an entry's language.
            all = new JarInputStream(targetFile.getInputStream(targetEntry));
            JarEntry jarfile;
            while ((jarfile = all.getNextJarEntry()) != null) {
                tmpfile1 = jarfile.getName();
                traceLogger.log(Level.INFO, "tmpfile : " + tmpfile1);
                langStr = "";
                // A language is recognised by "<lang>." anywhere in the name. With LANG_LIST
                // "de;fr", "kxy_resources_de.jar" contains "de." and so belongs to "de".
                String langs[] = supportedLangs.split("\\;");
                for (int y = 0; y < langs.length; y++) {
                    traceLogger.log(Level.INFO, "language: " + langs[y]);
                    // The test needs the '.', so "pt" does not match "kxy_resources_pt_BR.jar".
                    // For that jar, "pt_BR." does.
                    if (tmpfile1.indexOf(langs[y] + ".") != -1) {
                        langStr = langs[y];
                        break;
                    }
                }
                traceLogger.log(Level.INFO, "langStr : " + langStr);
                // An entry that matches no language is excluded by the length check.
                if (selectedLangs.indexOf(langStr) != -1 && langStr.length() != 0) {
                    // The bounds check joins location and the entry name exactly as the write
                    // below does, so it tests the same path that would be opened.
                    if (!isWithinDirectory(location, location + fileSeparator + tmpfile1)) {
                        traceLogger.log(Level.INFO, "Skipping entry outside target directory: " + tmpfile1);
                        continue;
                    }

                    // No folders are created here. An entry name with a subfolder that does not
                    // exist under location makes FileOutputStream throw, and that ends the loop.
                    OutputStream os = new BufferedOutputStream(new FileOutputStream(location + fileSeparator + tmpfile1));
                    copyJarInputStream(all, os);
                    // Every copied name is added with a trailing ';'. Two copied jars give
                    // "a.jar;b.jar;" before the final trim.
                    installedClientJars = installedClientJars + tmpfile1 + ";";
                    traceLogger.log(Level.INFO, "installedClientJars : " + installedClientJars);

                }
            } // While
            // If nothing was copied, lastIndexOf returns -1 and substring throws. The catch logs
            // this, and the method returns the empty string.
            installedClientJars = installedClientJars.substring(0, installedClientJars.lastIndexOf(';'));
            traceLogger.log(Level.INFO, "installedClientJars111 : " + installedClientJars);
            all.closeEntry();
        } catch (Exception e) {
            traceLogger.log(Level.INFO, "Error - ZipFile Exception");
            traceLogger.log(Level.SEVERE, e.toString());
        }
        traceLogger.exiting(getClass().getName(), methodName, "exiting");
        return installedClientJars;
    }

    /**
     * Extracts help plugin files into the help server's plugins folder, dropping the leading
     * language folder. "de/org.x.doc/toc.xml" is written to location/org.x.doc/toc.xml, so every
     * selected language writes into the same plugin folders.
     */
    private void CopyEclipseResources(ZipFile targetFile, ZipEntry targetEntry, String location, String selectedLangs) {
        String methodName = "CopyEclipseResources";
        traceLogger.entering(getClass().getName(), methodName, "entering");
        int x = 0;
        String dirName = "";
        try {
            JarInputStream all = new JarInputStream(targetFile.getInputStream(targetEntry));
            JarEntry jarfile;
            while ((jarfile = all.getNextJarEntry()) != null) {
                String tmpfile1 = jarfile.getName();
                traceLogger.log(Level.INFO, "tmpfile : " + tmpfile1);
                // The language is the first path segment, as in CopyComponentResources. A name
                // with no '/' makes substring throw, and the catch ends the extraction.
                String langStr = tmpfile1.substring(0, tmpfile1.indexOf("/"));
                traceLogger.log(Level.INFO, "langStr : " + langStr);
                if (selectedLangs.indexOf(langStr) != -1) {
                    // The bounds check uses the path after the language folder, the same relative
                    // path the write below uses.
                    if (!isWithinDirectory(location, location + fileSeparator + tmpfile1.substring(tmpfile1.indexOf('/') + 1))) {
                        traceLogger.log(Level.INFO, "Skipping entry outside target directory: " + tmpfile1);
                        continue;
                    }
                    // ensure the directory for the file exists
                    if ((x = tmpfile1.lastIndexOf('/')) > langStr.length()) {
                        // Cuts out the path between the language folder and the file name. In
                        // "de/org.x.doc/toc.xml" the last '/' is at 12, giving "org.x.doc". For
                        // "pt_BR/x.htm" the slash ends the language folder, so no folder is
                        // created and the file goes straight into location.
                        dirName = tmpfile1.substring(langStr.length() + 1, x);
                        traceLogger.log(Level.INFO, "dirName : " + dirName);
                        // The folder path gets its own bounds check before mkdirs, so a folder
                        // outside location is not created even if the file test above passed.
                        if (!isWithinDirectory(location, location + fileSeparator + dirName)) {
                            traceLogger.log(Level.INFO, "Skipping entry outside target directory: " + tmpfile1);
                            continue;
                        }
                        new File(location + fileSeparator + dirName).mkdirs();
                    }
                    // Directory entries only create folders. An entry such as "de/" has its last
                    // '/' at the end of the language folder, so it creates nothing at all.
                    if (!tmpfile1.endsWith("/")) {
                        // dirName is reused here for the file path after the language folder. It
                        // is no longer a folder name.
                        dirName = tmpfile1.substring(tmpfile1.indexOf('/') + 1);
                        traceLogger.log(Level.INFO, "destFile : " + dirName);
                        OutputStream os = new BufferedOutputStream(new FileOutputStream(location + fileSeparator + dirName));
                        copyJarInputStream(all, os);
                    }
                }
            } // While
            all.closeEntry();
        } catch (Exception e) {
            traceLogger.log(Level.INFO, " Error - ZipFile Exception");
            traceLogger.log(Level.SEVERE, e.toString());
        }
        traceLogger.exiting(getClass().getName(), methodName, "exiting");
    }

    /**
     * Both paths are made canonical, which resolves "..", "." and, where the file system allows,
     * symbolic links. path must then equal location or lie under it. The IOException from
     * getCanonicalPath reaches the caller's catch.
     */
    private boolean isWithinDirectory(String location, String path) throws IOException {
        String base = new File(location).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // The separator is appended before the prefix test so that a sibling name does not pass.
        // With base "/opt/x/help", "/opt/x/helpers/a" fails and "/opt/x/help/a" passes, while
        // "/opt/x/help/../y" becomes "/opt/x/y" and fails.
        return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Copies only the current JarInputStream entry. read returns -1 at the end of that entry, and
     * the caller's next getNextJarEntry then moves on to the next entry.
     */
    private void copyJarInputStream(JarInputStream jStream, OutputStream os) {
        String methodName = "copyJarInputStream";
        traceLogger.entering(getClass().getName(), methodName, "entering");
        byte buffer[] = new byte[1024];
        int length;
        try {
            // The 1024-byte buffer limits how much is read per call, not the size of a file. A
            // read of 0 bytes just loops again.
            while ((length = jStream.read(buffer)) >= 0) {
                os.write(buffer, 0, length);
            }
            // The caller hands over os, and this method owns closing it. Closing a
            // BufferedOutputStream flushes the rest of the buffer to the file.
            os.close();
        } catch (Exception e) {
            traceLogger.log(Level.INFO, "Error - file Exception");
            traceLogger.log(Level.SEVERE, e.toString());
        }
        traceLogger.exiting(getClass().getName(), methodName, "exiting");
    }

    /**
     * Keeps the per-agent file <itmLoc>/_nls/registry/k<id>_nls.env. If it exists, the new
     * languages and jars are merged into its lists and the other keys are overwritten with this
     * run's values. Otherwise the folder and file are created and every key is written once.
     */
    private void updateLPRegistryFile(InstallerProxy installerProxy, String clientInstalled, String adviceInstalled, String webhelpInstalled, String eclipseHelpInstalled, String configInstalled,
            String kM1ConsoleInstalled, String selectedLangs, String clientJars, String selPackage, Properties packageProps) {
        String methodName = "updateLPRegistryFile";
        traceLogger.entering(getClass().getName(), methodName, "entering");
        String agentBrowserInstalled = installerProxy.substitute("$AGENT_BROWSER_INSTALLED$");
        String agentDesktopInstalled = installerProxy.substitute("$AGENT_DESKTOP_INSTALLED$");
        String agentEclipseSvrInstalled = installerProxy.substitute("$AGENT_ECLIPSESVR_INSTALLED$");

        String itmLoc = installerProxy.substitute("$USER_MAGIC_FOLDER_1$");

        try {
            // Product details come from the package manifest, not the caller, so every package
            // keeps its own registry file keyed by PRODUCT_ID.
            String productName = packageProps.getProperty("PRODUCT_NAME");
            String agentId = packageProps.getProperty("PRODUCT_ID");
            String productVer = packageProps.getProperty("PRODUCT_VER");
            String pkgDate = packageProps.getProperty("PKG_DATE");
            String supportedLangs = packageProps.getProperty("LANG_LIST");
            String checkBaseProd = packageProps.getProperty("CHECK_BASE_PROD");
            traceLogger.log(Level.INFO, "productName  : " + productName);
            traceLogger.log(Level.INFO, "agentId : " + agentId);
            traceLogger.log(Level.INFO, "productVer  : " + productVer);
            traceLogger.log(Level.INFO, "supportedLangs  : " + supportedLangs);

            // For PRODUCT_ID "xy" this is <itmLoc>/_nls/registry/kxy_nls.env, the same path
            // CreateInfFile reads afterwards.
            String registryLocation = itmLoc + fileSeparator + "_nls" + fileSeparator + "registry" + fileSeparator + "k" + agentId + "_nls.env";

            // An existing file is updated in place. Keys this method does not set, and languages
            // or jars from earlier runs, are kept.
            if ((new File(registryLocation)).exists()) {
                Properties props = null;
                FileInputStream fis = new FileInputStream(registryLocation);
                props = new Properties();
                props.load(fis);
                if (fis != null) {
                    fis.close();
                }
                // Update the property file with new data
                String installedLangs = props.getProperty("INSTALLED_LANGUAGES");
                traceLogger.log(Level.INFO, "Already installed Languages  : " + installedLangs);
                traceLogger.log(Level.INFO, "installedLanguages  : " + selectedLangs);

                // Languages are appended with ';' only when not already a substring. Stored
                // "de;fr" plus selection "fr;it" becomes "de;fr;it". A missing INSTALLED_LANGUAGES
                // key makes indexOf throw, and nothing is stored.
                String languageToken[] = selectedLangs.split("\\;");
                int numberOfToken = languageToken.length;
                for (int i = 0; i < numberOfToken; i++) {
                    if (installedLangs.indexOf(languageToken[i]) == -1) {
                        installedLangs = installedLangs + ";" + languageToken[i];
                    }
                }
                traceLogger.log(Level.INFO, "remaining languages  : " + installedLangs);
                // put replaces only this key. The loaded values of keys not named below are
                // written back unchanged.
                props.put("INSTALLED_LANGUAGES", installedLangs);

                // On Unix the new jar names arrive already lower-cased. The stored list may still
                // have upper-case tags from an earlier Windows-style write.
                String installedClientJars = props.getProperty("CLIENT_JARS");
                traceLogger.log(Level.INFO, "Already existing client jar  : " + installedClientJars);
                traceLogger.log(Level.INFO, "clientJars : " + clientJars);
                String tmpInstalledJars = installedClientJars;
                if (isUnix) {// change the kmk_ path starting from uppercase to
                               // lowercase letter
                    traceLogger.log(Level.INFO, "Ignore the uppercase and lowercase in existingClientJars");
                    // A lower-cased copy of the stored list is used only for the test below, so
                    // that "kxy_resources_zh_CN.jar" and "kxy_resources_zh_cn.jar" count as the
                    // same jar.
                    tmpInstalledJars = tmpInstalledJars.replaceAll("pt_BR", "pt_br").replaceAll("zh_CN", "zh_cn").replaceAll("zh_TW", "zh_tw");
                }

                String clientJarsToken[] = clientJars.split("\\;");
                int numberOfTokenClientJars = clientJarsToken.length;
                // A jar missing on Unix is appended. If its lower-cased form is already stored,
                // the tag in the stored list is lower-cased instead. For example, stored
                // "kxy_resources_zh_CN.jar" with new "kxy_resources_zh_cn.jar" becomes
                // "kxy_resources_zh_cn.jar".
                for (int x = 0; x < numberOfTokenClientJars; x++) {
                    if (isUnix) {// change the kmk_ path starting from
                                   // uppercase to lowercase letter
                        if (tmpInstalledJars.indexOf(clientJarsToken[x]) == -1) {
                            installedClientJars = installedClientJars + ";" + clientJarsToken[x];
                        } else { // one is with starting from uppercase letter
                                   // intstalledClientJars, the other one is with
                                   // starting from lowercase letter
                            if (installedClientJars.indexOf("pt_BR") != -1 && clientJarsToken[x].indexOf("pt_br") != -1) {
                                // This rewrites every "pt_BR" in the whole stored list, not just
                                // in the matching jar.
                                installedClientJars = installedClientJars.replaceAll("pt_BR", "pt_br");
                            }
                            if (installedClientJars.indexOf("zh_CN") != -1 && clientJarsToken[x].indexOf("zh_cn") != -1) {
                                installedClientJars = installedClientJars.replaceAll("zh_CN", "zh_cn");
                            }
                            if (installedClientJars.indexOf("zh_TW") != -1 && clientJarsToken[x].indexOf("zh_tw") != -1) {
                                installedClientJars = installedClientJars.replaceAll("zh_TW", "zh_tw");
                            }
                        }
                    } else {
                        // On Windows the test is case-sensitive substring matching, so a jar
                        // already listed is not added twice.
                        if (installedClientJars.indexOf(clientJarsToken[x]) == -1) {
                            installedClientJars = installedClientJars + ";" + clientJarsToken[x];
                        }
                    }
                }
                traceLogger.log(Level.INFO, "added client jars : " + installedClientJars);
                props.put("CLIENT_JARS", installedClientJars);

                // Properties is a Hashtable, so a null value from a missing manifest key makes put
                // throw NullPointerException. The catch logs it, and the file is not rewritten.
                props.put("PRODUCT_NAME", productName);
                props.put("PRODUCT_ID", agentId);
                props.put("PRODUCT_VER", productVer);
                props.put("PKG_DATE", pkgDate);
                props.put("CLIENT_INSTALLED", clientInstalled);
                props.put("CONFIG_INSTALLED", configInstalled);
                props.put("WEBHELP_INSTALLED", webhelpInstalled);
                // KM1_CONSOLE_INSTALLED is recorded only when PRODUCT_ID is exactly "m1". Other
                // agents never get this key.
                if (agentId.equals("m1")) {
                    props.put("KM1_CONSOLE_INSTALLED", kM1ConsoleInstalled);
                }
                props.put("ADVICE_INSTALLED", adviceInstalled);
                props.put("ECLIPSEHELP_INSTALLED", eclipseHelpInstalled);
                props.put("AGENT_DESKTOP_INSTALLED", agentDesktopInstalled);
                props.put("AGENT_BROWSER_INSTALLED", agentBrowserInstalled);
                props.put("AGENT_ECLIPSESVR_INSTALLED", agentEclipseSvrInstalled);
                props.put("SUPPORTED_LANGUAGES", supportedLangs);
                props.put("CHECK_BASE_PROD", checkBaseProd);
                FileOutputStream fos = null;
                fos = new FileOutputStream(registryLocation);
                // store rewrites the whole file: it escapes the values, adds the given comment and
                // a timestamp line, and does not keep the original key order.
                props.store(fos, "agent lp Registry file");
                if (fos != null) {
                    fos.close();
                }
            } else {// Not exist
                File registryFile = new File(registryLocation);
                File parentDir = new File(registryFile.getParent());
                // mkdirs returns false when the folder already exists. That case is not an error,
                // and the file is still created below.
                boolean directoryCreated = parentDir.mkdirs();
                if (directoryCreated) {
                    traceLogger.log(Level.INFO, "LP Registry directoy is created successfully");
                }
                // createNewFile returns false if the file appeared after the exists() test.
                // Nothing is written then, and the registry keeps the other writer's content.
                boolean newFileCreated = registryFile.createNewFile();
                // The new file is written as plain key=value text, not with Properties.store.
                // Values are not escaped, and a null value appears as the text "null".
                if (newFileCreated) {
                    BufferedWriter writer = new BufferedWriter(new FileWriter(registryLocation));
                    StringBuffer buffer = new StringBuffer(1000);
                    buffer.append("PRODUCT_NAME=").append(productName).append(endLine);
                    buffer.append("PRODUCT_ID=").append(agentId).append(endLine);
                    buffer.append("PRODUCT_VER=").append(productVer).append(endLine);
                    buffer.append("PKG_DATE=").append(pkgDate).append(endLine);
                    buffer.append("CLIENT_INSTALLED=").append(clientInstalled).append(endLine);
                    if (agentId.equals("m1")) {
                        buffer.append("KM1_CONSOLE_INSTALLED=").append(kM1ConsoleInstalled).append(endLine);
                    }
                    buffer.append("CONFIG_INSTALLED=").append(configInstalled).append(endLine);
                    buffer.append("WEBHELP_INSTALLED=").append(webhelpInstalled).append(endLine);
                    buffer.append("ADVICE_INSTALLED=").append(adviceInstalled).append(endLine);
                    buffer.append("ECLIPSEHELP_INSTALLED=").append(eclipseHelpInstalled).append(endLine);
                    buffer.append("AGENT_DESKTOP_INSTALLED=").append(agentDesktopInstalled).append(endLine);
                    buffer.append("AGENT_BROWSER_INSTALLED=").append(agentBrowserInstalled).append(endLine);
                    buffer.append("AGENT_ECLIPSESVR_INSTALLED=").append(agentEclipseSvrInstalled).append(endLine);
                    // On first install the language and jar lists are written as received, with no
                    // merging.
                    buffer.append("INSTALLED_LANGUAGES=").append(selectedLangs).append(endLine);
                    buffer.append("SUPPORTED_LANGUAGES=").append(supportedLangs).append(endLine);
                    buffer.append("CHECK_BASE_PROD=").append(checkBaseProd).append(endLine);
                    buffer.append("CLIENT_JARS=").append(clientJars).append(endLine);
                    writer.write(buffer.toString());
                    writer.close();
                }
            }// end else
        } catch (Exception e) {
            traceLogger.log(Level.INFO, "Error - file Exception");
            traceLogger.log(Level.SEVERE, e.toString());
        } // catch
        traceLogger.exiting(getClass().getName(), methodName, "exiting");
    }// end LP Register

    /**
     * Opens the package zip, loads the first entry whose name contains fileName as a properties
     * file, and closes the zip. Any error is logged, and whatever was loaded is returned; that is
     * empty Properties when no matching entry exists.
     */
    public Properties getPackageProperties(String packageFile, String fileName) {
        String methodName = "getPackageProperties";
        traceLogger.entering(getClass().getName(), methodName, "entering");
        Properties props = new Properties();
        InputStream inputStream = null;
        try {
            traceLogger.log(Level.INFO, "Package manifest file: " + fileName);
            // A fresh ZipFile is opened for this lookup alone. The platform routines open the
            // package again for copying.
            ZipFile productZipFile = new ZipFile(packageFile);
            Enumeration all = productZipFile.entries();
            while (all.hasMoreElements()) {
                ZipEntry zipentry = (ZipEntry) all.nextElement();
                String tmpfile = zipentry.getName();
                // A substring match, so the first entry in zip order whose name contains
                // "ITM_LP.MF" is used, and the loop stops there because of the break below.
                if (tmpfile.indexOf(fileName) != -1) {
                    inputStream = productZipFile.getInputStream(zipentry);
                    props.load(inputStream);
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    // Stopping after the first match means a second manifest further on in the zip
                    // is never read.
                    break;
                }
            }
            productZipFile.close();
        } catch (Exception e) {
            traceLogger.log(Level.INFO, "Error - file Exception");
            traceLogger.log(Level.SEVERE, e.toString());
        }
        traceLogger.exiting(getClass().getName(), methodName, "exiting");
        // Never null. Callers see missing keys as null values from getProperty, not as an
        // exception from this method.
        return props;
    }// getPackageProperties
}// end class
