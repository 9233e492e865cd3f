/*
 * Runs IAInstallAction against a temporary install folder and checks which language files land
 * where and what the registry and inf files record. In each test itm() or an assignment to itm
 * must come first, because install, has and registry all resolve paths from that field. Each test
 * builds packages with LangPacks and plants base-agent markers. It then calls install with
 * ITM_INTERP fixed to ARCH and ECLIPSE_PORT to 8888, and inspects the files left behind.
 */
package com.ibm.tivoli.itm.install.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IAInstallActionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String ARCH = "li6263";
    /**
     * Where the help, advice and config copies for agent ab are expected under the architecture's
     * classes folder.
     */
    private static final String HELP = ARCH + "/cw/classes/candle/kab/resources/";

    private File itm;

    /**
     * Pre-creates the architecture's cj/lib and cw/classes folders, the two places the client jars
     * are expected.
     */
    private File itm() throws IOException {
        itm = tmp.newFolder("itm");
        LangPacks.mkdirs(itm, ARCH + "/cj/lib", ARCH + "/cw/classes");
        return itm;
    }

    private void install(String langs, File... pkgs) throws Exception {
        // itm is put into the variable through its toString, its path.
        new IAInstallAction().install(LangPacks.proxy("PROD_SELECTION_PKG=" + LangPacks.list(pkgs), "LANG_SELECTION_LIST=" + langs, "USER_MAGIC_FOLDER_1=" + itm, "ITM_INTERP=" + ARCH,
            "ECLIPSE_PORT=8888"));
    }

    private boolean has(String path) {
        return new File(itm, path).isFile();
    }

    /**
     * Reads kab_nls.env as Java properties; the stream is closed after loading.
     */
    private Properties registry() throws IOException {
        Properties props = new Properties();
        FileInputStream in = new FileInputStream(new File(itm, "_nls/registry/kab_nls.env"));
        props.load(in);
        in.close();
        return props;
    }

    @Test
    public void baseAgentCopiesOnlySelectedLanguages() throws Exception {
        itm();
        LangPacks.touch(itm, "registry/abtpd.ver");
        LangPacks.touch(itm, "registry/abtpw.ver");
        LangPacks.touch(itm, "config/kf.config");
        // kkfconfig.sh sits under another architecture folder, yet the Eclipse help is still
        // expected under ARCH.
        LangPacks.touch(itm, "aix536/kf/kkfconfig.sh");
        // de and zh_CN are selected; fr is offered but not selected, so nothing of fr may appear.
        install("de;zh_CN", LangPacks.pkg(tmp.newFolder(), "ab", "true", "true", "de", "fr", "zh_CN"));

        for (String lang : new String[] {"de", "zh_CN"}) {
            assertTrue(lang, has(HELP + "help/" + lang + "/agentsearch.htm") && has(HELP + "advice/" + lang + "/advice.htm") && has(HELP + "config/" + lang + "/kab.properties")
                    && has("config/" + lang + "/kab.properties"));
        }
        assertFalse(new File(itm, HELP + "help/fr").exists() || new File(itm, HELP + "advice/fr").exists() || new File(itm, "config/fr").exists());
        for (String dir : new String[] {ARCH + "/cj/lib/", ARCH + "/cw/classes/"}) {
            // Copied jar names are lower-cased: zh_CN becomes kab_resources_zh_cn.jar, and the
            // mixed-case name must be absent.
            assertTrue(dir, has(dir + "kab_resources_de.jar") && has(dir + "kab_resources_zh_cn.jar"));
            assertFalse(dir, has(dir + "kab_resources_fr.jar") || has(dir + "kab_resources_zh_CN.jar"));
        }
        // The language folder is dropped: de/org.sample.doc/toc.xml ends up as
        // plugins/org.sample.doc/toc.xml.
        assertTrue(has(ARCH + "/kf/eclipse/plugins/org.sample.doc/toc.xml"));

        Properties registry = registry();
        assertEquals("de;zh_CN", registry.getProperty("INSTALLED_LANGUAGES"));
        assertEquals("kab_resources_de.jar;kab_resources_zh_cn.jar", registry.getProperty("CLIENT_JARS"));
        String lf = System.getProperty("line.separator");
        // Each line is the jar name and a version: PRODUCT_VER 6.2.3 gives 623, and PKG_DATE
        // 201207101200 gives 2012.0710.1200.
        String inf = "kab_resources_de.jar 623.2012.0710.1200" + lf + "kab_resources_zh_cn.jar 623.2012.0710.1200" + lf;
        assertEquals(inf, LangPacks.read(new File(itm, ARCH + "/cw/kab_nls.inf")));
        assertEquals(inf, LangPacks.read(new File(itm, ARCH + "/cj/kab_nls.inf")));
    }

    @Test
    public void secondInstallMergesRegistry() throws Exception {
        itm();
        LangPacks.touch(itm, "registry/abtpd.ver");
        File pkg = LangPacks.pkg(tmp.newFolder(), "ab", "true", "true", "de", "fr");
        install("de", pkg);
        // The second run adds fr; both lists must hold de once, then fr.
        install("de;fr", pkg);

        Properties registry = registry();
        assertEquals("de;fr", registry.getProperty("INSTALLED_LANGUAGES"));
        assertEquals("kab_resources_de.jar;kab_resources_fr.jar", registry.getProperty("CLIENT_JARS"));
    }

    @Test
    public void temaOnlyCopiesEveryComponentAndPointsSearchAtThisHost() throws Exception {
        itm();
        // The only marker is config/ab.config, and the package is made with every *_SUPPORT flag
        // false.
        LangPacks.touch(itm, "config/ab.config");
        install("de", LangPacks.pkg(tmp.newFolder(), "ab", "true", "false", "de"));

        assertTrue(has(HELP + "advice/de/advice.htm") && has(HELP + "config/de/kab.properties") && has("config/de/kab.properties"));
        assertTrue(has(ARCH + "/cj/lib/kab_resources_de.jar") && has(ARCH + "/cw/classes/kab_resources_de.jar"));
        assertTrue(has(ARCH + "/kf/eclipse/plugins/org.sample.doc/toc.xml"));
        String host = InetAddress.getLocalHost().getCanonicalHostName();
        assertEquals(LangPacks.SEARCH_LINE.replace("127.0.0.1", host).replace("9999", "8888") + System.getProperty("line.separator"),
            LangPacks.read(new File(itm, HELP + "help/de/agentsearch.htm")));
        // No .save copy of the rewritten page may be left behind.
        assertFalse(new File(itm, HELP + "help/de/agentsearch.save").exists());
        assertEquals("de", registry().getProperty("INSTALLED_LANGUAGES"));
    }

    @Test
    public void noBaseAgentInstallsOnlyWithoutCheck() throws Exception {
        itm();
        // With the check on and no marker, nothing may be copied and no _nls folder created.
        install("de", LangPacks.pkg(tmp.newFolder(), "ab", "true", "true", "de"));
        assertFalse(new File(itm, ARCH + "/cw/classes/candle").exists() || has(ARCH + "/cj/lib/kab_resources_de.jar") || new File(itm, "_nls").exists());

        // The same agent with CHECK_BASE_PROD false installs into the same empty folder.
        install("de", LangPacks.pkg(tmp.newFolder(), "ab", "false", "true", "de"));
        assertTrue(has(HELP + "help/de/agentsearch.htm") && has(ARCH + "/cj/lib/kab_resources_de.jar") && has(ARCH + "/cw/kab_nls.inf"));
        assertEquals("de", registry().getProperty("INSTALLED_LANGUAGES"));
    }

    @Test
    public void packageWithoutSelectedLanguageDoesNotStopTheNext() throws Exception {
        itm();
        File dir = tmp.newFolder();
        // ac offers only it while de is selected; it comes first, and ab after it must still
        // install.
        File ac = LangPacks.pkg(dir, "ac", "false", "true", "it");
        File ab = LangPacks.pkg(dir, "ab", "false", "true", "de");
        install("de", ac, ab);

        assertFalse(new File(itm, "_nls/registry/kac_nls.env").exists());
        assertEquals("de", registry().getProperty("INSTALLED_LANGUAGES"));
    }

    @Test
    public void eclipseInfoThrowsWithoutKfConfigOrKkfconfig() throws Exception {
        itm();
        LangPacks.touch(itm, ARCH + "/kf/kkfconfig.sh");
        String kfConfig = new File(itm, "config/kf.config").getPath();
        try {
            // kf.config does not exist yet, so the call must throw.
            new GetItmEclipseInfo().runEclipseUnixKkfCheck(kfConfig);
            throw new AssertionError("no kf.config");
        } catch (IOException expected) {
        }
        LangPacks.touch(itm, "config/kf.config");
        // kfConfig is under the absolute temporary folder, so getPath matches the path the method
        // builds from getAbsoluteFile.
        assertEquals(new File(itm, ARCH + "/kf").getPath(), new GetItmEclipseInfo().runEclipseUnixKkfCheck(kfConfig));
        new File(itm, ARCH + "/kf/kkfconfig.sh").delete();
        try {
            // With kkfconfig.sh gone no architecture folder qualifies, so it throws again.
            new GetItmEclipseInfo().runEclipseUnixKkfCheck(kfConfig);
            throw new AssertionError("no kkfconfig.sh");
        } catch (IOException expected) {
        }
    }

    @Test
    public void windowsBaseAgentLayout() throws Exception {
        itm = tmp.newFolder("itm");
        // The Windows client folders are pre-created; TMAITM6/config is not, yet it must hold the
        // config copy.
        LangPacks.mkdirs(itm, "CNP", "CNB/classes", "TMAITM6_x64");
        LangPacks.touch(itm, "InstallITM/ver/KABWIXEW.ver");
        LangPacks.touch(itm, "InstallITM/ver/KABWICNS.ver");
        File pkg = LangPacks.pkg(tmp.newFolder(), "ab", "true", "true", "de", "fr");
        String osName = System.getProperty("os.name");
        System.setProperty("os.name", "Windows 10");
        try {
            // Only the install runs as Windows; the checks after it read files alone.
            install("de", pkg);
        } finally {
            System.setProperty("os.name", osName);
        }

        assertTrue(has("CNP/kab_resources_de.jar") && has("CNB/classes/kab_resources_de.jar"));
        assertFalse(has("CNP/kab_resources_fr.jar"));
        for (String dir : new String[] {"config/", "CNB/classes/candle/kab/resources/config/", "TMAITM6/config/", "TMAITM6_x64/config/"}) {
            assertTrue(dir, has(dir + "de/kab.properties"));
        }
        assertTrue(has("CNB/classes/candle/kab/resources/help/de/agentsearch.htm"));
        // With one language selected, each inf file holds a single line.
        String inf = "kab_resources_de.jar 623.2012.0710.1200" + System.getProperty("line.separator");
        assertEquals(inf, LangPacks.read(new File(itm, "CNB/classes/kab_nls.inf")));
        assertEquals(inf, LangPacks.read(new File(itm, "CNP/kab_nls.inf")));
    }
}
