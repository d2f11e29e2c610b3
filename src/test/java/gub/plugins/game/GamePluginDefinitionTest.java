/*
 * Checks that GamePluginDefinition.main reads plug-in fields from jar manifests. The jar helper
 * writes an empty jar whose manifest holds <prefix>-Plugin-<key> entries with the value
 * <key>Value, and runMain captures what main prints to standard output and error. The test learns
 * the expected prefix from the first error message, then supplies keys until nothing is reported
 * missing.
 */
package gub.plugins.game;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * GamePluginDefinition's main reads the plug-in fields from jar manifests.
 */
public class GamePluginDefinitionTest
{
    /**
     * For prefix X and key Id, the manifest gets the entry X-Plugin-Id with the value IdValue. The
     * jar holds only the manifest.
     */
    static File jar(String prefix, String... keys) throws Exception
    {
        Manifest manifest = new Manifest();
        Attributes attrs = manifest.getMainAttributes();
        attrs.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        for(String key : keys)
            attrs.putValue(prefix + "-Plugin-" + key, key + "Value");
        File file = File.createTempFile("plugin", ".jar");
        new JarOutputStream(new FileOutputStream(file), manifest).close();
        return file;
    }

    /**
     * Swaps System.out and System.err for in-memory streams around main and restores them in
     * finally, even if main throws; returns the captured output first and the error text second.
     */
    static String[] runMain(File jar)
    {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream(), errBytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(outBytes));
        System.setErr(new PrintStream(errBytes));
        try
        {
            GamePluginDefinition.main(new String[] { jar.getPath() });
        } finally
        {
            System.setOut(out);
            System.setErr(err);
        }
        return new String[] { outBytes.toString(), errBytes.toString() };
    }

    @Test
    public void printsFieldsAndReportsMissingKeys() throws Exception
    {
        // A jar with prefix X and no keys makes main report a missing Id key under the prefix it
        // actually reads; the regex captures that prefix for the jars below.
        String err = runMain(jar("X"))[1];
        Matcher m = Pattern.compile("(\\w+)-Plugin-Id missing from manifest file").matcher(err);
        assertTrue(err, m.find());
        String prefix = m.group(1);

        // With Name left out, main still prints the fields it did read, such as id = IdValue, and
        // reports Name as missing.
        String[] res = runMain(jar(prefix, "Id", "Resource-Dir", "Room-Prefix", "Settings-Class", "Class"));
        assertTrue(res[0], res[0].contains("Plugin: id = IdValue"));
        assertTrue(res[1], res[1].contains(prefix + "-Plugin-Name missing from manifest file"));

        // With all six keys present, the error stream must be empty.
        res = runMain(jar(prefix, "Id", "Name", "Class", "Resource-Dir", "Room-Prefix", "Settings-Class"));
        assertTrue(res[0], res[0].contains("Plugin: roomPrefix = Room-PrefixValue"));
        assertEquals("", res[1]);
    }
}
