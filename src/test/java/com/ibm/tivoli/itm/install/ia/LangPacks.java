/*
 * Builds the fixtures the action tests use: writes language package zips in the layout the actions
 * read, sets proxy variables from NAME=VALUE strings, and creates files and folders in an install
 * tree. A package is an outer zip holding the manifest ITM_LP.MF and five inner jars, each built
 * in memory by zip. Every inner jar has one entry per language, so a component offers exactly the
 * languages in LANG_LIST.
 */
package com.ibm.tivoli.itm.install.ia;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds language packages and install folders for the tests.
 */
final class LangPacks {

    /**
     * The agentsearch.htm body in every package; its host and port are what an install is expected
     * to rewrite.
     */
    static final String SEARCH_LINE = "<a href=\"http://127.0.0.1:9999/help/search.htm\">search</a>";

    private LangPacks() {
    }

    /**
     * A package for agent id with all five components for each of langs, every *_SUPPORT flag set
     * to support.
     */
    static File pkg(File dir, String id, String checkBase, String support, String... langs) throws IOException {
        // LinkedHashMap keeps insertion order, so entries are written in the order of langs and
        // the archives come out the same each run.
        Map<String, byte[]> webhelp = new LinkedHashMap<String, byte[]>();
        Map<String, byte[]> advice = new LinkedHashMap<String, byte[]>();
        Map<String, byte[]> config = new LinkedHashMap<String, byte[]>();
        Map<String, byte[]> eclipse = new LinkedHashMap<String, byte[]>();
        Map<String, byte[]> client = new LinkedHashMap<String, byte[]>();
        for (String lang : langs) {
            webhelp.put(lang + "/agentsearch.htm", bytes(SEARCH_LINE));
            advice.put(lang + "/advice.htm", bytes("advice " + lang));
            config.put(lang + "/k" + id + ".properties", bytes("title=" + lang));
            eclipse.put(lang + "/org.sample.doc/toc.xml", bytes("<toc/>"));
            // The client jar keeps the language's case, e.g. kab_resources_zh_CN.jar for id ab.
            client.put("k" + id + "_resources_" + lang + ".jar", bytes("jar " + lang));
        }
        // LANG_LIST joins langs with ';', e.g. de;fr;it; lines end in '\n' on every platform.
        String manifest = "PRODUCT_ID=" + id + "\nPRODUCT_NAME=Agent " + id + "\nPRODUCT_VER=6.2.3\nPKG_DATE=201207101200\nLANG_LIST=" + String.join(";", langs)
                + "\nCHECK_BASE_PROD=" + checkBase + "\n";
        // The same support value goes to all five component flags.
        for (String comp : new String[] {"CLIENT", "ECLIPSE", "ADVICE", "CONFIG", "WEBHELP"}) {
            manifest += comp + "_SUPPORT=" + support + "\n";
        }
        Map<String, byte[]> top = new LinkedHashMap<String, byte[]>();
        top.put("ITM_LP.MF", bytes(manifest));
        top.put("webhelp.jar", zip(webhelp));
        top.put("advice.jar", zip(advice));
        top.put("config.jar", zip(config));
        top.put("eclipsehelp.jar", zip(eclipse));
        top.put("client.jar", zip(client));
        // Named lp_<id>.zip, so a second package with the same id in the same folder overwrites
        // the first.
        File pkg = new File(dir, "lp_" + id + ".zip");
        Files.write(pkg.toPath(), zip(top));
        return pkg;
    }

    /**
     * The packages' paths, ';'-separated as in PROD_SELECTION_PKG.
     */
    static String list(File... pkgs) {
        String list = "";
        for (File pkg : pkgs) {
            // The separator goes only before the second and later paths: two packages give "a;b",
            // none gives "".
            list += (list.isEmpty() ? "" : ";") + pkg.getPath();
        }
        return list;
    }

    static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(out);
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            zos.putNextEntry(new ZipEntry(entry.getKey()));
            zos.write(entry.getValue());
            zos.closeEntry();
        }
        // Closing writes the central directory; the bytes before that do not form a readable zip.
        zos.close();
        return out.toByteArray();
    }

    static InstallerProxy proxy(InstallerProxy proxy, String... nameValues) {
        for (String nameValue : nameValues) {
            // Splits at the first '=', so a value may itself contain '='; a string without '='
            // makes substring throw.
            int eq = nameValue.indexOf('=');
            proxy.setVariable(nameValue.substring(0, eq), nameValue.substring(eq + 1));
        }
        return proxy;
    }

    static InstallerProxy proxy(String... nameValues) {
        return proxy(new InstallerProxy(), nameValues);
    }

    static File touch(File dir, String path) throws IOException {
        File file = new File(dir, path);
        // Creates the parent folders; an existing file is truncated to zero length.
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        return file;
    }

    static void mkdirs(File dir, String... paths) {
        for (String path : paths) {
            // A failed mkdirs is ignored; later file checks would show it.
            new File(dir, path).mkdirs();
        }
    }

    static String read(File file) throws IOException {
        // Decodes as UTF-8, the charset bytes writes with.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
