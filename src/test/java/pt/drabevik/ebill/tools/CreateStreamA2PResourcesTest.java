/*
 * Tests the command-line tool CreateStreamA2PResources by calling its main with files made in a
 * JUnit temporary folder, then checking what it printed and which jars it wrote. Helpers build a
 * view jar with a manifest, write text files, swap System.out around main to capture output, and
 * turn each jar into a list of "name=text" strings, so whole jars compare as ordered lists. Each
 * expected jar is the view jar's list with the RES entry under resources placed last.
 */
package pt.drabevik.ebill.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreateStreamA2PResourcesTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void makesJarForEachVolumeWithRes() throws Exception {

    File view = viewJar("view_nologoPDF_copy.jar", "app/View.class", "view");
    File resDir = tmp.newFolder("res");
    File outDir = tmp.newFolder("out");
    write(new File(resDir, "INV001.RES"), "res1");
    write(new File(resDir, "INV003.RES"), "res3");

    // Only INV001 and INV003 have RES files, so the run is expected to print a false result and
    // make no jar for INV002.
    String printed = run("INV001.AFP\nINV002.AFP\nINV003.AFP\n", view, resDir, outDir);

    assertTrue(printed.contains("Done! Result: false"));
    String[] made = outDir.list();
    Arrays.sort(made);
    // From the view jar name view_nologoPDF_copy.jar the expected jar names end in _NOLOGO_COPY.
    assertEquals(Arrays.asList("StreamA2P_INV001_NOLOGO_COPY.jar", "StreamA2P_INV003_NOLOGO_COPY.jar"), Arrays.asList(made));
    for (String n : new String[] { "1", "3" }) {
      // The list includes META-INF/MANIFEST.MF, because ZipInputStream passes the manifest on as
      // an ordinary entry.
      List<String> expected = entries(view);
      expected.add("resources/INV00" + n + ".RES=res" + n);
      assertEquals(expected, entries(new File(outDir, "StreamA2P_INV00" + n + "_NOLOGO_COPY.jar")));
    }

  }

  @Test
  public void printsUsageWhenValueIsMissing() throws Exception {

    // -outputJarPath comes last with no value after it.
    String printed = capture("-inputList", "list.txt", "-inputViewJar", "view.jar", "-inputResPath", "res", "-outputJarPath");

    assertTrue(printed.contains("Error: no value passed for argument -outputJarPath"));
    assertTrue(printed.contains("Missing arguments!"));
    // Asserts that the tool stops before it reads the input list.
    assertFalse(printed.contains("Processing input list"));

  }

  @Test
  public void replacesResAlreadyInViewJar() throws Exception {

    // The view jar already holds resources/INV001.RES with text "old", ahead of the class entry.
    File view = viewJar("view_reissue.jar", "resources/INV001.RES", "old", "app/View.class", "view");
    File resDir = tmp.newFolder("res");
    File outDir = tmp.newFolder("out");
    write(new File(resDir, "INV001.RES"), "new");

    run("INV001.AFP\n", view, resDir, outDir);

    List<String> expected = entries(view);
    // Removing the old entry and appending the new one expects a single RES entry, moved to the
    // end.
    expected.remove("resources/INV001.RES=old");
    expected.add("resources/INV001.RES=new");
    assertEquals(expected, entries(new File(outDir, "StreamA2P_INV001_REISSUE.jar")));

  }

  private String run(String list, File view, File resDir, File outDir) throws Exception {

    File listFile = write(tmp.newFile("list.txt"), list);
    return capture("-inputList", listFile.getPath(), "-inputViewJar", view.getPath(),
        "-inputResPath", resDir.getPath(), "-outputJarPath", outDir.getPath());

  }

  private String capture(String... args) throws Exception {

    PrintStream stdout = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Autoflush and UTF-8 on both ends keep every printed line, including non-ASCII text, in the
    // captured string.
    System.setOut(new PrintStream(printed, true, "UTF-8"));
    try {
      CreateStreamA2PResources.main(args);
    }
    finally {
      // Restored in finally so a throwing main still leaves System.out as it was for later tests.
      System.setOut(stdout);
    }
    return printed.toString("UTF-8");

  }

  private File viewJar(String name, String... namesAndTexts) throws IOException {

    File jar = tmp.newFile(name);
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
      // Arguments alternate name and text, so an odd count throws ArrayIndexOutOfBoundsException
      // on the last name.
      for (int i = 0; i < namesAndTexts.length; i += 2) {
        out.putNextEntry(new ZipEntry(namesAndTexts[i]));
        out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
      }
    }
    return jar;

  }

  private File write(File file, String text) throws IOException {

    Files.write(file.toPath(), text.getBytes("UTF-8"));
    return file;

  }

  // Each entry as "name=text", in the jar's order.
  private List<String> entries(File jar) throws IOException {

    List<String> entries = new ArrayList<String>();
    try (ZipInputStream in = new ZipInputStream(new FileInputStream(jar))) {
      ZipEntry entry = null;
      while ((entry = in.getNextEntry()) != null) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read = 0;
        // read returns -1 at the end of the current entry, and the next getNextEntry call moves on
        // to the following one.
        while ((read = in.read(buffer)) > 0) {
          bytes.write(buffer, 0, read);
        }
        entries.add(entry.getName() + "=" + bytes.toString("UTF-8"));
      }
    }
    return entries;

  }

}
