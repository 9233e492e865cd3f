/*
 * Sorts the selected language-pack packages by whether each one's base product is already
 * installed, and publishes the results as installer variables. For each package,
 * getPackageProperties reads the zip's manifest for the product id, the name and CHECK_BASE_PROD.
 * When that flag is "true", marker files derived from the id are looked for under the magic
 * folder, using Windows or Unix naming. Each package then joins a found or not-found list of names
 * and of package paths, in HTML, console and plain forms. uninstall does nothing.
 */
package com.ibm.tivoli.itm.install.ia;

import com.ibm.tivoli.itm.install.logger.LPInstallLogUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class GetItmBaseProductInfo extends CustomCodeAction
{

	private static Logger traceLogger=
		LPInstallLogUtils.getSingleton().getTraceLogger();

	/**
	 * Any os.name without "Windows" takes the Unix path layout.
	 */
	private final boolean isUnix =
		System.getProperty("os.name").indexOf("Windows") == -1;
	private final String fs = System.getProperty("file.separator");
	private String lineFeed = System.getProperty("line.separator");

	/**
	 * Matched as a substring against zip entry names to locate each package's manifest.
	 */
	private String manifestFile = "ITM_LP.MF";

	@Override
	public String getInstallStatusMessage() {
		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	@Override
	public void install(InstallerProxy ip) throws InstallException {
		String registyPath  = "";
		String desktopPath  = "";
		String browserPath = "";
		String temafileonwin32  = "";
		String temafileonUnix = "";

		String productID = "";
		String productName = "";
		String checkBaseString = "";
		String baseAgentFound = ""; 		  //"yes" or "no": whether the base agent was found.
		String baseProdListC = "";        //list of products' name whose base agent was found, for console.
		String baseProdNames = "";         //list of products' name whose base agent was found, one per line.
		String noBaseProducts = "";      //list of products' name whose base agent was not found.
		String baseProdList = "";        //list of products' name whose base agent was found, as HTML.
		String baseProdsWithpkg = "";        //list of packages whose base agent was found.
		String noBaseProdsWithpkg = "";      //list of packages whose base agent was not found.

		// Get the magic folder location where resources were extracted for
		// this installation.
		String magicDir = ip.substitute("$USER_MAGIC_FOLDER_1$");

		String packages = ip.substitute("$PROD_SELECTION_PKG$");
		// ";"-separated package zip paths, each read for its manifest.
		String[] selPkgs = packages.split("\\;");  

		traceLogger.log(Level.INFO, "selPackage getitmbaseproductinfo    \t: " + ip.substitute("$PROD_SELECTION_PKG$"));  
		try
		{
			for (int i=0; i<selPkgs.length; i++)
			{
				traceLogger.log(Level.INFO,"selPackage    \t: " + selPkgs[i]);
				Properties packageProperties = getPackageProperties(selPkgs[i],manifestFile);
				productID =  packageProperties.getProperty("PRODUCT_ID");
				productName = packageProperties.getProperty("PRODUCT_NAME");
				checkBaseString = packageProperties.getProperty("CHECK_BASE_PROD");

				//--------------------------------------------find if the base product is found
				if(!isUnix)
				{
					// Windows example with productID "ab": the markers are KABWIXEW.ver,
					// KABWICNS.ver and KABWICMA.ver under <magic>\InstallITM\ver.
					registyPath = magicDir + fs + "InstallITM" + fs + "ver";
					desktopPath = registyPath + fs + "K" + productID.toUpperCase() + "WIXEW.ver";
					browserPath = registyPath + fs + "K" + productID.toUpperCase() + "WICNS.ver";
					temafileonwin32 = registyPath + fs + "K" + productID.toUpperCase() + "WICMA.ver";
				}
				else
				{
					// Unix example with "ab": <magic>/registry/abtpd.ver and abtpw.ver, plus
					// <magic>/config/ab.config.
					registyPath = magicDir + fs + "registry";
					desktopPath = registyPath + fs + productID.toLowerCase() + "tpd.ver";
					browserPath = registyPath + fs + productID.toLowerCase() + "tpw.ver";
					temafileonUnix = magicDir + fs + "config" + fs + productID.toLowerCase() + ".config";
				}

				traceLogger.log(Level.INFO, "Looking for registry\t\t\t: " + registyPath);
				traceLogger.log(Level.INFO, "Looking for desktop file\t: " + desktopPath);
				traceLogger.log(Level.INFO, "Looking for browser file\t: " + browserPath);
				traceLogger.log(Level.INFO, "temafileonwin32\t: " + temafileonwin32);
				traceLogger.log(Level.INFO, "temafileonUnix\t: " + temafileonUnix);

				File desktopRuntime = new File(desktopPath);
				File browserRuntime = new File(browserPath);
				File temafileonwin32file = new File(temafileonwin32);
				File temafileonUnixfile = new File(temafileonUnix);
				
				boolean baseProdFound = false;
				// Only packages whose manifest sets CHECK_BASE_PROD to "true" are checked; all
				// others count as found in the else branch.
				if (checkBaseString.equals("true"))
				{
					// Stays "yes" once any selected package has its base agent, so the published
					// flag covers the whole selection.
					if (!baseAgentFound.equals("yes"))
						baseAgentFound = "no";
					// The desktop and browser markers must be regular files; the other two markers
					// need only exist.
					if (desktopRuntime.exists() && desktopRuntime.isFile())
					{
						baseProdFound = true;
						baseAgentFound = "yes";
					}

					if (browserRuntime.exists() && browserRuntime.isFile())
					{
						baseProdFound = true;
						baseAgentFound = "yes";
					}

					// Both branches mark the product found, so this marker alone is enough.
					if (temafileonwin32file.exists())
					{
						if (!(desktopRuntime.exists()) && !(browserRuntime.exists()))
						{
							baseProdFound = true;
							baseAgentFound = "yes";

						}
						else
						{
							baseProdFound = true;
							baseAgentFound = "yes";
						}
						traceLogger.log(Level.INFO, productName + "TEMA KxxWICMA.ver exists : " + temafileonwin32);
					}
					if (temafileonUnixfile.exists())
					{
						if (!(desktopRuntime.exists()) && !(browserRuntime.exists()))
						{
							baseProdFound = true;
							baseAgentFound = "yes";

						}
						else
						{
							baseProdFound = true;
							baseAgentFound = "yes";
						}
					}
				}
				else
				{
					baseProdFound = true;
					baseAgentFound = "yes";
				}

				traceLogger.log(Level.INFO, "baseAgentfound  : " + baseProdFound);
				// The not-found and plain name lists use "\n" between names; the HTML list
				// separates names with "<br>" and four "&nbsp;".
				if (!baseProdFound)
				{
					noBaseProducts = noBaseProducts + productName + "\n";
					noBaseProdsWithpkg = noBaseProdsWithpkg + selPkgs[i] + ";";
				}
				else
				{
					baseProdList = baseProdList + productName + "<br>&nbsp;&nbsp;&nbsp;&nbsp;";  
					baseProdNames = baseProdNames + productName + "\n";
					baseProdsWithpkg = baseProdsWithpkg + selPkgs[i] + ";";
				}

			}

		}
		catch(Exception e)
		{
			// An exception stops the loop, and the variables below still publish whatever the
			// earlier packages built.
			traceLogger.log(Level.INFO, "Error - file Exception");
			traceLogger.log(Level.SEVERE,e.toString());
		}

		// Holds "" if no package reached its check, "yes" if any package was found or not checked,
		// and otherwise "no".
		ip.setVariable("$Base_Agent_Found$", baseAgentFound);
		ip.setVariable("NO_BASE_AGENT_FOUND_PROD_LIST", noBaseProducts);
		ip.setVariable("BASE_AGENT_FOUND_PROD_LIST", baseProdList);
		ip.setVariable("BASE_AGENT_FOUND_PROD_NAME", baseProdNames);
			
		// Console form of the HTML list: "A<br>&nbsp;&nbsp;&nbsp;&nbsp;B..." becomes "A", a line
		// break, then "    B".
		baseProdListC = baseProdList.replaceAll("&nbsp;"," ").replaceAll("<br>",lineFeed);
		ip.setVariable("BASE_AGENT_FOUND_PROD_LIST_C", baseProdListC);
		
		// Trims the last separator, e.g. "a.zip;b.zip;" becomes "a.zip;b.zip"; an empty list is
		// left as it is.
		if (!noBaseProdsWithpkg.equals(""))
			noBaseProdsWithpkg = noBaseProdsWithpkg.substring(0, noBaseProdsWithpkg.lastIndexOf(';'));
		if (!baseProdsWithpkg.equals(""))
			baseProdsWithpkg = baseProdsWithpkg.substring(0, baseProdsWithpkg.lastIndexOf(';'));

		ip.setVariable("NO_BASE_AGENT_FOUND_PKG_LIST", noBaseProdsWithpkg);
		ip.setVariable("BASE_AGENT_FOUND_PKG_LIST", baseProdsWithpkg);

		traceLogger.log(Level.INFO, "NO_BASE_AGENT_FOUND_PROD_LIST : " + noBaseProducts);
		traceLogger.log(Level.INFO, "BASE_AGENT_FOUND_PROD_LIST    : " + baseProdList);
		traceLogger.log(Level.INFO, "BASE_AGENT_FOUND_PROD_LIST_C    : " + baseProdListC);
		traceLogger.log(Level.INFO, "BASE_AGENT_FOUND_PROD_NAME    : " + baseProdNames);
		traceLogger.log(Level.INFO, "NO_BASE_AGENT_FOUND_PKG_LIST  : " + noBaseProdsWithpkg);
		traceLogger.log(Level.INFO, "BASE_AGENT_FOUND_PKG_LIST     : " + baseProdsWithpkg);

	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {
	}

	//-----------------------------------------  Get Package Properties from zipfile directly
	public Properties getPackageProperties(String packagename,String manifestProFile)
	{
		// Loads the first entry whose name contains manifestProFile into a new Properties. On a
		// missing entry or a read failure, the error is only logged and an empty or partly filled
		// object is returned.
		String tname = "getPackageProperties";
		traceLogger.entering(getClass().getName(),tname,"entering");

		Properties p = new Properties();
		String packageProp = "";

		try
		{
			traceLogger.log(Level.INFO,"Package manifest file: " + manifestProFile);
			ZipFile zfile = new ZipFile(packagename);
			Enumeration e = zfile.entries();

			while(e.hasMoreElements())
			{
				ZipEntry entry = (ZipEntry) e.nextElement();
				packageProp = entry.getName();
				if (packageProp.indexOf(manifestProFile) != -1)
				{
					InputStream is = null;
					is = zfile.getInputStream(entry);
					p.load(is);

					if (is != null)
						is.close();
					break;
				}
			}

			zfile.close();

		}
		catch (Exception err)
		{
			traceLogger.log(Level.INFO, "Error - file Exception");
			traceLogger.log(Level.SEVERE,err.toString());
		}

		traceLogger.exiting(getClass().getName(),tname,"exiting");
		return p;

	}


}
