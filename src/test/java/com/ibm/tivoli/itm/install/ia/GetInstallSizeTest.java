/*
 * Checks that GetInstallSize turns the selected language packages into a required byte count and
 * the disk-detail variables. Each test builds package zips with LangPacks, sets the selection
 * variables on an InstallerProxy through run, calls install once, and reads the results back with
 * substitute. The required figure is worked out again by required, straight from the package zips.
 * The available figure comes from the proxy's FileService or, when that service is null, from
 * InstallerResources.
 */
package com.ibm.tivoli.itm.install.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.installshield.wizard.service.file.FileService;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.InstallerResources;

import java.io.File;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GetInstallSizeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // the format of an unset $INSTALLER_LOCALE$
    private static final NumberFormat FORMAT = NumberFormat.getInstance(new Locale(""));

    /**
     * NAME=VALUE pairs for the label words; the asserted strings start with "Required:" and end
     * with "bytes" because of these values.
     */
    private static final String[] TEXTS = {"REQUIRED=Required:", "AVAILABLE=Available:", "BYTES=bytes"};

    /**
     * Each component entry's size times the selected languages over LANG_LIST's count, client twice.
     */
    private static long required(File pkg, int selected, int all) throws Exception {
        // Only entries ending in .jar are counted, so the ITM_LP.MF manifest adds nothing.
        long size = 0;
        ZipFile zip = new ZipFile(pkg);
        for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
            ZipEntry entry = e.nextElement();
            if (entry.getName().endsWith(".jar")) {
                // Multiplying before dividing keeps the share in long arithmetic: a 300-byte entry
                // with 2 of 3 languages gives 300*2/3 = 200, while 2/3 first would be 0;
                // client.jar counts double.
                size += (entry.getName().equals("client.jar") ? 2 : 1) * entry.getSize() * selected / all;
            }
        }
        // Closed only after the loop, since entries are read from the open file.
        zip.close();
        return size;
    }

    /**
     * Sets the labels, then packages, the de;fr selection and the absolute install folder; returns
     * the same proxy so an overriding subclass keeps its overrides.
     */
    private InstallerProxy run(InstallerProxy ip, File itm, File... pkgs) throws Exception {
        LangPacks.proxy(ip, TEXTS);
        LangPacks.proxy(ip, "PROD_SELECTION_PKG=" + LangPacks.list(pkgs), "LANG_SELECTION_LIST=de;fr",
            "USER_MAGIC_FOLDER_1=" + itm.getAbsolutePath());
        new GetInstallSize().install(ip);
        return ip;
    }

    @Test
    public void requiredSizeIsTheSelectedShareOfEachPackage() throws Exception {
        File dir = tmp.newFolder();
        File ab = LangPacks.pkg(dir, "ab", "true", "true", "de", "fr", "it");
        File ac = LangPacks.pkg(dir, "ac", "true", "true", "de", "es");
        // supports none of de;fr: adds nothing, and ac after it still counts
        File ad = LangPacks.pkg(dir, "ad", "true", "true", "it");
        // ab offers de, fr and it, so 2 of 3 languages count; ac offers de and es, so 1 of 2; ad
        // offers neither and is left out.
        long total = required(ab, 2, 3) + required(ac, 1, 2);
        // ad sits between ab and ac to show that a package with no selected language does not end
        // the loop.
        InstallerProxy ip = run(new InstallerProxy(), tmp.getRoot(), ab, ad, ac);

        // The local file service reports this machine's usable space, expected to exceed these few
        // bytes.
        assertEquals("false", ip.substitute("$NO_SPACE_FLAG$"));
        String figures = "Required:&nbsp;" + FORMAT.format(total)
                + "&nbsp;bytes<br>&nbsp;&nbsp;&nbsp;&nbsp;Available:&nbsp;";
        String info = ip.substitute("$DISK_DETAIL_INFO$");
        // The available figure depends on the machine, so only its shape is checked: digits and
        // commas.
        assertTrue(info, info.startsWith(figures) && info.matches(".*Available:&nbsp;[0-9,]+&nbsp;bytes"));
        String lf = System.getProperty("line.separator");
        // The console form is the same text with each &nbsp; as a space and <br> as the line
        // separator.
        assertEquals(info.replace("&nbsp;", " ").replace("<br>", lf), ip.substitute("$DISK_DETAIL_INFO_C$"));
        // 16 is the length of "Available:&nbsp;" (10 + 6); the last &nbsp; is the one before
        // "bytes".
        String available = info.substring(info.lastIndexOf("Available:&nbsp;") + 16, info.lastIndexOf("&nbsp;"));
        // The display form has two spaces after each label, a space before the line break and no
        // indent.
        assertEquals("Required:  " + FORMAT.format(total) + " bytes " + lf + "Available:  " + available + " bytes",
            ip.substitute("$DISK_DETAIL_DISP$"));
    }

    @Test
    public void withoutFileServiceTheInstallerFigureDecides() throws Exception {
        File ab = LangPacks.pkg(tmp.newFolder(), "ab", "true", "true", "de", "fr");
        // One byte less than the full weighted size of ab (both languages selected), so space must
        // run short.
        final long free = required(ab, 2, 2) - 1;
        // A null FileService sends the action to the InstallerResources service, which this proxy
        // hands out for any other class.
        InstallerProxy ip = new InstallerProxy() {
            @Override
            public Object getService(Class serviceClass) {
                if (serviceClass == FileService.class) {
                    return null;
                }
                return new InstallerResources() {
                    public long getAvailableDiskSpace() {
                        return free;
                    }
                };
            }
        };
        run(ip, tmp.getRoot(), ab);

        assertEquals("true", ip.substitute("$NO_SPACE_FLAG$"));
        // The shortfall figure must be the one InstallerResources gave, formatted the same way.
        assertTrue(ip.substitute("$DISK_DETAIL_INFO$").endsWith("Available:&nbsp;" + FORMAT.format(free) + "&nbsp;bytes"));
    }
}
