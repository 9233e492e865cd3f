/*
 * Estimates how many bytes the selected language packs will take, compares that with free space on
 * the partition holding the install location, and publishes the result as installer variables.
 * install splits the selected package list and language list, and reads each package's manifest
 * through getPackageProperties. It keeps the selected languages that the manifest lists and asks
 * GetLpSize for that package's share. The sums and the free space then set NO_SPACE_FLAG and three
 * text forms of required versus available bytes for later panels. uninstall does nothing.
 */
package com.ibm.tivoli.itm.install.ia;

import com.ibm.tivoli.itm.install.logger.LPInstallLogUtils;
import com.installshield.wizard.service.file.FileService;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.InstallerResources;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class GetInstallSize extends CustomCodeAction
{

	private static Logger traceLogger=
		LPInstallLogUtils.getSingleton().getTraceLogger();

	/**
	 * Matched as a substring against zip entry names to find each package's manifest.
	 */
	private String manifestFile = "ITM_LP.MF";

	/**
	 * Each prefix is joined with "_SUPPORT" to form the manifest keys GetLpSize reads, e.g.
	 * "CLIENT_SUPPORT".
	 */
	private String clientComp  = "CLIENT";
	private String eclipseComp = "ECLIPSE";
	private String adviceComp  = "ADVICE";
	private String configComp  = "CONFIG";
	private String webhelpComp = "WEBHELP";

	/**
	 * Used to turn the HTML "<br>" into a platform line break for the console text.
	 */
	private String lineFeed = System.getProperty("line.separator");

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
		String tname = "install";

		// Sum of the per-package estimates; GetLpSize casts its long total to int before it is
		// added here.
		int totalSize = 0;
		traceLogger.entering(getClass().getName(),tname,"entering");

		// Both selection variables are ";"-separated, and each package item is a zip path opened
		// by getPackageProperties and GetLpSize.
		String packagelist = ip.substitute("$PROD_SELECTION_PKG$");
		String[] packages = packagelist.split("\\;");

		String langlist = ip.substitute("$LANG_SELECTION_LIST$");
		String[] selLangCodes = langlist.split("\\;");
		
		String installlocation = ip.substitute("$USER_MAGIC_FOLDER_1$");

		traceLogger.log(Level.INFO, "selLangCodes : " + ip.substitute("$LANG_SELECTION_LIST$"));  
		traceLogger.log(Level.INFO, "installlocation: " + installlocation);
		
		try
		{
			for (int i=0; i<packages.length; i++)
			{
				String availableLangs = "";			//root string which put all the language support by both package and user selection
				String availableLangs2 = "";

				traceLogger.log(Level.INFO,"selPackage    \t: " + packages[i]);

				// Comes back empty if the package has no matching manifest entry or cannot be
				// read.
				Properties packageProperties = getPackageProperties(packages[i],manifestFile);

				String supportedLangTmpList =  packageProperties.getProperty("LANG_LIST");

				for (int j=0;j<selLangCodes.length;j++)
				{
					traceLogger.log(Level.INFO, "language: " + selLangCodes[j]);

					// This is a substring test, so a selected code counts whenever it occurs
					// anywhere inside LANG_LIST, not only as a whole ";" item.
					if (supportedLangTmpList.indexOf(selLangCodes[j]) !=-1)
						availableLangs = availableLangs + selLangCodes[j] + ";";                //put available lang codes into root value
				}

				// A package that supports none of the selected languages adds nothing.
				if (availableLangs.length() == 0)
					continue;
				// Drops the trailing separator, e.g. "de;fr;" becomes "de;fr", so GetLpSize counts
				// 2 selected languages.
				availableLangs2 = availableLangs.substring(0, availableLangs.lastIndexOf(';'));

				traceLogger.log(Level.INFO,"availableLangs2  \t: " + availableLangs2);
				int lpsize = GetLpSize(availableLangs2,packages[i],packageProperties);
				totalSize +=  lpsize;

			}
		}
		catch(Exception e)
		{
			// Any failure ends the loop; totalSize keeps what earlier packages added, and the flow
			// still reaches the space check.
			traceLogger.log(Level.INFO," error during intstall action");
			traceLogger.log(Level.SEVERE,e.toString());
		}
		
		String lang_str = ip.substitute("$INSTALLER_LOCALE$");
		// The installer's locale code picks the grouping separators used when the byte counts are
		// formatted.
		Locale locale = new Locale(lang_str);  
		NumberFormat nf = NumberFormat.getInstance(locale); 
		String str_totalSize = "";  
		String str_freeSpace = ""; 

		InstallerResources resources = (InstallerResources) ip.getService(InstallerResources.class);
		
		long freeAvailSpace = 0;
		
		traceLogger.log(Level.INFO, "freeAvail start");
		try 
		{
			// Prefers the free space of the partition that holds installlocation, and falls back
			// to InstallerResources when no FileService is available.
			FileService fss = (FileService) ip.getService(FileService.class);
	
			if (fss == null)
			{
				traceLogger.log(Level.INFO, "The FileService returned is null");
				freeAvailSpace = resources.getAvailableDiskSpace();
				traceLogger.log(Level.INFO, "freeAvailSpace got by InstallerResource method getAvailableDiskSpace: " + freeAvailSpace);
			}
			else
			{
				traceLogger.log(Level.INFO, "Successfully loaded FileService");
				String[] parts = fss.getPartitionNames();
				String partitionName = fss.getPartitionName( installlocation, parts );
				traceLogger.log(Level.INFO, "Partition name got by FileService: " + partitionName);
				freeAvailSpace = fss.getPartitionFreeSpace(partitionName);
				traceLogger.log(Level.INFO, "freeAvailSpace got by FileService method getPartitionFreeSpace: " + freeAvailSpace);
			}
		} catch (Exception e){
			// freeAvailSpace stays 0 after a failure, so any positive total then sets
			// NO_SPACE_FLAG to "true".
			traceLogger.log(Level.SEVERE, "freeAvailSpace error: " + e.toString());
			}
		traceLogger.log(Level.INFO, "freeAvail end");

		// If the locale's formatter is not a DecimalFormat, both strings stay empty and the
		// messages show no numbers.
		if (nf instanceof DecimalFormat) 
		{
			str_totalSize = nf.format(totalSize); 
			str_freeSpace = nf.format(freeAvailSpace);
		}

		String diskInfo = "";
		String diskInfoC = "";
		String diskDisp = "";
		

		// Example: a total of 5000000 with 4000000 free sets "true"; equal values set "false".
		if (totalSize > freeAvailSpace )
		{
			ip.setVariable("NO_SPACE_FLAG", "true");
			traceLogger.log(Level.INFO, "Could not continue installing the selected language packs because of no enough space on target machine");
			traceLogger.log(Level.INFO, "NO_ENOUGH_SPACE flag is : " + ip.substitute("$NO_SPACE_FLAG$"));
		}
		else
		{
			ip.setVariable("NO_SPACE_FLAG", "false");
			traceLogger.log(Level.INFO, "NO_ENOUGH_SPACE flag is : " + ip.substitute("$NO_SPACE_FLAG$"));
		}

		// HTML form: &nbsp; spacing and a <br> between the required and available lines.
		diskInfo = ip.substitute("$REQUIRED$") + "&nbsp;" + str_totalSize + "&nbsp;" + ip.substitute("$BYTES$") + "<br>&nbsp;&nbsp;&nbsp;&nbsp;" + ip.substitute("$AVAILABLE$") + "&nbsp;" + str_freeSpace + "&nbsp;" + ip.substitute("$BYTES$");
		traceLogger.log(Level.INFO, " diskInfo : " + diskInfo);
		ip.setVariable("DISK_DETAIL_INFO", diskInfo);
		
		// Console variant: "&nbsp;" becomes a space and "<br>" the line separator, so the
		// available line starts with four spaces.
		diskInfoC = diskInfo.replaceAll("&nbsp;"," ").replaceAll("<br>",lineFeed);
		traceLogger.log(Level.INFO, " diskInfoC : " + diskInfoC);
		ip.setVariable("DISK_DETAIL_INFO_C", diskInfoC);

		// A separate plain-text form, with two spaces after each label and no indent on the second
		// line.
		diskDisp = ip.substitute("$REQUIRED$") + "  " + str_totalSize + " " + ip.substitute("$BYTES$") + " " + lineFeed + ip.substitute("$AVAILABLE$") + "  " + str_freeSpace + " " + ip.substitute("$BYTES$");
		ip.setVariable("DISK_DETAIL_DISP", diskDisp);
		traceLogger.log(Level.INFO, " DISK_DETAIL_DISP : " + diskDisp);
		
		traceLogger.exiting(getClass().getName(),tname,"exiting");

	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {
	}

	/**
	 * Estimates a package's installed bytes by scaling each component entry's uncompressed size by
	 * the share of its languages that were selected; langs is the ";"-list already filtered by
	 * install. The name before an entry's last dot picks the component, which counts only when the
	 * manifest's matching _SUPPORT value is "true". Example: 2 of 6 languages and a 9000-byte
	 * entry give 9000*2/6 = 3000, while the client entry counts twice, 2*9000*2/6 = 6000. Long
	 * division truncates, and on error the partial total is returned.
	 */
	public int GetLpSize(String langs,String packagename,Properties manifestProperties)
	{
		String tname = "GetLpSize";

		long lpsize = 0;

		traceLogger.entering(getClass().getName(),tname,"entering");
		
		String langListAll = manifestProperties.getProperty("LANG_LIST");     //Obtain language list of the package

		int langLengthAll = langListAll.split("\\;").length;
		int langLengthCur = langs.split("\\;").length;
		traceLogger.log(Level.INFO, "supportedLangs  \t: " + langListAll);
		traceLogger.log(Level.INFO, "selectedLangs  \t: " + langs);
		
		String clientCompStatus = manifestProperties.getProperty(clientComp + "_SUPPORT");
		String eclipseCompStatus = manifestProperties.getProperty(eclipseComp + "_SUPPORT");
		String adviceCompStatus = manifestProperties.getProperty(adviceComp + "_SUPPORT"); 
		String configCompStatus = manifestProperties.getProperty(configComp + "_SUPPORT"); 
		String webhelpCompStatus = manifestProperties.getProperty(webhelpComp + "_SUPPORT");
		
		traceLogger.log(Level.INFO, "clientSupport  : " + clientCompStatus);
		traceLogger.log(Level.INFO, "eclipseSupport : " + eclipseCompStatus);
		traceLogger.log(Level.INFO, "adviceSupport  : " + adviceCompStatus);
		traceLogger.log(Level.INFO, "configSupport  : " + configCompStatus);
		traceLogger.log(Level.INFO, "webhelpSupport : " + webhelpCompStatus);

		try (ZipFile zfile = new ZipFile(packagename))
		{
			Enumeration e = zfile.entries();

			while(e.hasMoreElements())
			{
				ZipEntry entry = (ZipEntry) e.nextElement();
				if (entry.isDirectory())
				{}
				else
				{
					String entryName = entry.getName();
					// E.g. "webhelp.xyz" gives "webhelp"; entries inside folders keep their path
					// prefix and so match none of the five names.
					String compName = entryName.substring(0,entryName.lastIndexOf('.'));
					
					if (compName.equals("webhelp") && webhelpCompStatus.equals("true"))
					{
						lpsize = lpsize + (entry.getSize() * langLengthCur/langLengthAll);
					}
					else if(compName.equals("advice") && adviceCompStatus.equals("true"))
					{
						lpsize = lpsize + (entry.getSize() * langLengthCur/langLengthAll);
					}
					else if(compName.equals("client") && clientCompStatus.equals("true"))
					{
						lpsize = lpsize + (2 * entry.getSize() * langLengthCur/langLengthAll);
					}
					else if(compName.equals("eclipsehelp") && eclipseCompStatus.equals("true"))
					{
						lpsize = lpsize + (entry.getSize() * langLengthCur/langLengthAll);
					}
					else if(compName.equals("config") && configCompStatus.equals("true"))
					{
						lpsize = lpsize + (entry.getSize() * langLengthCur/langLengthAll);
					}
					else
					{
						// Unmatched entries, including components whose support value is not
						// "true", only print this notice and add nothing.
						System.out.println("no component resources found. Please check the package");
					}
				}
			}

			zfile.close();

		}
		catch (Exception err)
		{
			traceLogger.log(Level.INFO, "ZipFile Exception");
			traceLogger.log(Level.SEVERE,err.toString());
		}

		traceLogger.exiting(getClass().getName(),tname,"exiting");
		traceLogger.log(Level.INFO, "package Size : " + lpsize);

		return (int) lpsize;
	}

	//-----------------------------------------  Get Package Properties from zipfile directly
	public Properties getPackageProperties(String packagename,String manifestProFile)
	{
		// Loads the first entry whose name contains manifestProFile into a new Properties. If
		// nothing matches, or the zip cannot be opened or read, the error is only logged and the
		// returned object is empty or partly filled.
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
					// Stops at the first match, so a later entry with the same name part cannot
					// override it.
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
