package pt.drabevik.ebill.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Writes a copy of a jar with one resource file added under a directory.
 */
public class JarUpdate {

  public static boolean updateResources(File jarFile, File resFile, String dirName, String outputPath) throws IOException {

    if (! jarFile.isFile()) {
      System.out.println("Jar file not found: " + jarFile.getAbsolutePath());
      return false;
    }
    if (! resFile.isFile()) {
      System.out.println("RES file not found: " + resFile.getAbsolutePath());
      return false;
    }

    String resEntryName = dirName + "/" + resFile.getName();

    // ZipInputStream, unlike JarInputStream, hands on the manifest as an ordinary entry.
    try (ZipInputStream in = new ZipInputStream(new FileInputStream(jarFile));
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outputPath));
        InputStream res = new FileInputStream(resFile)) {

      ZipEntry entry = null;
      while ((entry = in.getNextEntry()) != null) {
        // The old copy of the RES entry is left out, so the new one stands only once.
        if (! entry.getName().equals(resEntryName)) {
          out.putNextEntry(new ZipEntry(entry.getName()));
          copy(in, out);
        }
      }

      out.putNextEntry(new ZipEntry(resEntryName));
      copy(res, out);

    }

    return true;

  }

  private static void copy(InputStream in, OutputStream out) throws IOException {

    byte[] buffer = new byte[8192];
    int read = 0;
    while ((read = in.read(buffer)) > 0) {
      out.write(buffer, 0, read);
    }

  }

}
