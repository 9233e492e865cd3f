/*
 * Checks how GetItmBaseProductInfo splits the selected packages into those whose base agent is
 * present in the install folder and those whose base agent is not, and the list variables it sets
 * from that split. Markers are empty files made with LangPacks.touch. On Unix, registry/abtpd.ver,
 * registry/actpw.ver and config/ad.config each count for their agent. With os.name set to Windows,
 * InstallITM/ver/KABWIXEW.ver counts, while registry/actpd.ver does not.
 */
package com.ibm.tivoli.itm.install.ia;

import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GetItmBaseProductInfoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private InstallerProxy run(File itm, File... pkgs) throws Exception {
        // getPath is passed, not the absolute path, so the expected lists can compare against each
        // File's toString.
        InstallerProxy ip = LangPacks.proxy("PROD_SELECTION_PKG=" + LangPacks.list(pkgs), "USER_MAGIC_FOLDER_1=" + itm.getPath());
        new GetItmBaseProductInfo().install(ip);
        return ip;
    }

    @Test
    public void eachUnixMarkerCountsAsBaseAgent() throws Exception {
        File dir = tmp.newFolder();
        File itm = tmp.newFolder("itm");
        // One marker of each Unix kind, each for a different agent; ae gets none.
        LangPacks.touch(itm, "registry/abtpd.ver");
        LangPacks.touch(itm, "registry/actpw.ver");
        LangPacks.touch(itm, "config/ad.config");
        File ab = LangPacks.pkg(dir, "ab", "true", "true", "de");
        File ac = LangPacks.pkg(dir, "ac", "true", "true", "de");
        File ad = LangPacks.pkg(dir, "ad", "true", "true", "de");
        File ae = LangPacks.pkg(dir, "ae", "true", "true", "de");
        // ae comes second, so the found list must keep selection order while leaving it out.
        InstallerProxy ip = run(itm, ab, ae, ac, ad);

        assertEquals(ab + ";" + ac + ";" + ad, ip.substitute("$BASE_AGENT_FOUND_PKG_LIST$"));
        assertEquals(ae.getPath(), ip.substitute("$NO_BASE_AGENT_FOUND_PKG_LIST$"));
        String indent = "<br>&nbsp;&nbsp;&nbsp;&nbsp;";
        // In the HTML list each name is followed by a break and four-space indent, including the
        // last.
        assertEquals("Agent ab" + indent + "Agent ac" + indent + "Agent ad" + indent, ip.substitute("$BASE_AGENT_FOUND_PROD_LIST$"));
        String lf = System.getProperty("line.separator");
        // The console list turns each break into the line separator and each &nbsp; into a space.
        assertEquals("Agent ab" + lf + "    Agent ac" + lf + "    Agent ad" + lf + "    ", ip.substitute("$BASE_AGENT_FOUND_PROD_LIST_C$"));
        // The name list ends each name with '\n' whatever the platform.
        assertEquals("Agent ab\nAgent ac\nAgent ad\n", ip.substitute("$BASE_AGENT_FOUND_PROD_NAME$"));
        assertEquals("Agent ae\n", ip.substitute("$NO_BASE_AGENT_FOUND_PROD_LIST$"));
        assertEquals("yes", ip.substitute("$Base_Agent_Found$"));
    }

    @Test
    public void noCheckCountsAsFoundWithoutMarker() throws Exception {
        // checkBase "false" writes CHECK_BASE_PROD=false; the install folder is empty, yet the
        // package must be listed as found.
        File pkg = LangPacks.pkg(tmp.newFolder(), "ab", "false", "true", "de");
        InstallerProxy ip = run(tmp.newFolder("itm"), pkg);

        assertEquals(pkg.getPath(), ip.substitute("$BASE_AGENT_FOUND_PKG_LIST$"));
        // substitute gives "" for an empty or an unset variable, so both pass.
        assertEquals("", ip.substitute("$NO_BASE_AGENT_FOUND_PKG_LIST$"));
    }

    @Test
    public void windowsLayoutReadsVerFiles() throws Exception {
        File dir = tmp.newFolder();
        File itm = tmp.newFolder("itm");
        // The Windows marker for ab; the registry file for ac is the Unix form, which must not
        // count here.
        LangPacks.touch(itm, "InstallITM/ver/KABWIXEW.ver");
        LangPacks.touch(itm, "registry/actpd.ver");
        File ab = LangPacks.pkg(dir, "ab", "true", "true", "de");
        File ac = LangPacks.pkg(dir, "ac", "true", "true", "de");
        String osName = System.getProperty("os.name");
        System.setProperty("os.name", "Windows 10");
        try {
            InstallerProxy ip = run(itm, ab, ac);
            assertEquals(ab.getPath(), ip.substitute("$BASE_AGENT_FOUND_PKG_LIST$"));
            assertEquals(ac.getPath(), ip.substitute("$NO_BASE_AGENT_FOUND_PKG_LIST$"));
        } finally {
            // Restored in finally so a failed assertion does not leave later tests running as
            // Windows.
            System.setProperty("os.name", osName);
        }
    }
}
