/*
 * Builds one output JAR per volume name listed in a text file by passing a view JAR and that
 * volume's .RES file to JarUpdate.updateResources. main fills the four path fields through
 * loadArgs, stops with a usage message unless all four are set, and then processList feeds each
 * list line to createJar. createJar strips the volume's last extension to find the .RES file,
 * appends suffixes taken from the view JAR path, and names the output JAR from the result. Any
 * exception ends the process with exit status 1.
 */
package pt.drabevik.ebill.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * @version 1.2 build 0001  20111221
 */
public class CreateStreamA2PResources {

  /**
   * These fields start as the empty string, which main treats as "argument not supplied".
   */
  private String         inputList               = "";
  private String         inputViewJar              = "";
  private String         inputResPath            = "";
  private String         outputJarPath   = "";

  public static void main(String[] args)  {

    System.out.println("Starting CreateStreamA2PResources v1.2 build 0001 20111221...");

    try {

      CreateStreamA2PResources a2p = new CreateStreamA2PResources();
      a2p.loadArgs(args);

      // An argument given without a usable value leaves its field empty, so it is reported here as
      // missing.
      if (a2p.inputList.equals("")
          || a2p.inputViewJar.equals("")
          || a2p.inputResPath.equals("")
          || a2p.outputJarPath.equals("")) {
        System.out.println("Missing arguments!");
        System.out.println();
        System.out.println("Usage: java -jar CreateStreamA2PResources <args>");
        System.out.println();
        System.out.println("where args must include:");
        System.out.println("    -inputList <value>            Text file containing TBM volume data file names (value without path in SOURCE column in DDN_VOLUMES table)");
        System.out.println("    -inputViewJar <value>         TBM PDF view StreamA2P JAR file to use");
        System.out.println("    -inputResPath <value>         Directory path for RES files");
        System.out.println("    -outputJarPath <value>        Directory path for StreamA2P JAR file with included RES");
        return;
      }

      System.out.println("    inputList: " + a2p.inputList);
      System.out.println("    inputViewJar: " + a2p.inputViewJar);
      System.out.println("    inputResPath: " + a2p.inputResPath);
      System.out.println("    outputJarPath: " + a2p.outputJarPath);

      a2p.processList();

    }
    catch (Exception e) {
      System.out.println("Exception in CreateStreamA2PResources! Exiting...");
      System.exit(1);
    }

    System.out.println("Exiting CreateStreamA2PResources...");

  }

  /* Private Methods */

  private void processList() throws Exception {

    System.out.println("Processing input list...");

    BufferedReader br = null;

    try {

      br = new BufferedReader(new FileReader(inputList));

      String line = null;
      // Every line, including a blank one, is handed to createJar, and the first exception stops
      // the rest of the list.
      while ((line = br.readLine()) != null) {
        createJar(line);
      }

    }
    catch (Exception e) {
      e.printStackTrace();
      // The exception is rethrown after its trace is printed so that main exits with status 1.
      throw e;
    }
    finally {
      if (br != null) {
        br.close();
      }
    }

  }

  private void createJar(String volume) throws IOException, Exception {

    System.out.println("Creating jar for volume: " + volume);

    // Only the last dot counts, so "VOL_A.001.AFP" gives the base "VOL_A.001" and the resource
    // name "VOL_A.001.RES"; a name with no dot is used whole.
    int posExtSeparator = volume.lastIndexOf(".");
    String afpName = "";
    if (posExtSeparator >= 0) {
      afpName = volume.substring(0, posExtSeparator);
    }
    else {
      afpName = volume;
    }

    File inputViewJarFile = new File(inputViewJar);
    String inputResName = afpName + ".RES";

    File inputResFile = new File(inputResPath + System.getProperty("file.separator") + inputResName);
    // The suffixes are tested on the view JAR path, not on the volume, and are added after the
    // .RES name is fixed. COPY takes precedence over REISSUE. For example, base "VOL" with view
    // JAR "x/nologoPDF_copy.jar" gives StreamA2P_VOL_NOLOGO_COPY.jar.
    if (inputViewJar.indexOf("nologoPDF") > 0) {
      afpName = afpName + "_NOLOGO";
    }
    if (inputViewJar.indexOf("_copy") > 0) {
      afpName = afpName + "_COPY";
    }
    else if (inputViewJar.indexOf("_reissue") > 0) {
      afpName = afpName + "_REISSUE";
    }

    String outputResName = "StreamA2P_" + afpName + ".jar";
    String outputResPath = outputJarPath + System.getProperty("file.separator") + outputResName;

    System.out.println("Calling updateResources...");

    System.out.println("    inputViewJarFullname: " + inputViewJarFile.getAbsolutePath());
    System.out.println("    inputResFullname: " + inputResFile.getAbsolutePath());
    System.out.println("    outputResFullname: " + outputResPath);

    // The boolean result is only printed, so a false result does not stop the remaining volumes.
    boolean ret = JarUpdate.updateResources(inputViewJarFile, inputResFile, "resources", outputResPath);

    System.out.println("Done! Result: " + ret);

  }

  /**
   * Reads "-name value" pairs, matching names without regard to case; a later duplicate overwrites
   * an earlier one, and an unknown name still consumes its value. A flag at the end or followed by
   * another flag prints an error and advances by one, so the following flag is still parsed.
   */
  private void loadArgs(String[] args) {

    System.out.println("Parsing arguments...");

    int argIdx = 0;

    while (argIdx < args.length) {

      if (args[argIdx].charAt(0) == '-') {

        String arg = args[argIdx].substring(1);

        if (args.length > argIdx + 1 && ! (args[argIdx + 1].charAt(0) == '-' ) ) {
          if (arg.equalsIgnoreCase("inputList") ) {
            inputList = args[argIdx + 1];
          }
          else if (arg.equalsIgnoreCase("inputViewJar") ) {
            inputViewJar = args[argIdx + 1];
          }
          else if (arg.equalsIgnoreCase("inputResPath") ) {
            inputResPath = args[argIdx + 1];
          }
          else if (arg.equalsIgnoreCase("outputJarPath") ) {
            outputJarPath = args[argIdx + 1];
          }
          argIdx += 2;
        }
        else {
          System.out.println("Error: no value passed for argument " + args[argIdx]);
          argIdx++;
        }

      }
      else {
        argIdx++;
      }

    }
  }

}
