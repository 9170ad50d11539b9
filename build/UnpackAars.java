/*
 * Turns the AAR files on a build's path list into inputs that a plain Java and aapt build can use.
 * main takes each AAR in turn: jars inside it are unzipped into the shared classes folder, and
 * resources and the manifest go to a folder per AAR. Only after every AAR is done does it scan
 * that output folder to collect manifest packages, so folders left by earlier runs are counted as
 * well.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build helper run by maven-antrun-plugin (java UnpackAars.java LIST CLASSES AARDIR): explodes the
 * classes.jar and libs/*.jar of every AAR in LIST (a path list) into CLASSES, copies each AAR's
 * res/ and AndroidManifest.xml to AARDIR/NAME/, and writes the packages of the AARs that have
 * resources to AARDIR/packages.txt for aapt's --extra-packages.
 */
public class UnpackAars {
  public static void main(String[] args) throws IOException {
    Path classes = Path.of(args[1]);
    Path aars = Path.of(args[2]);
    // Blank pieces, as from a doubled or leading separator, are skipped instead of being opened as
    // files.
    for (String file : args[0].split(File.pathSeparator)) {
      if (file.isBlank()) continue;
      // The folder name is the file name minus a final .aar, so /repo/lib-1.0.aar goes to
      // AARDIR/lib-1.0; two AARs with the same file name share one folder.
      Path dir = aars.resolve(Path.of(file).getFileName().toString().replaceFirst("\\.aar$", ""));
      try (ZipFile zip = new ZipFile(file)) {
        for (ZipEntry e : Collections.list(zip.entries())) {
          String name = e.getName();
          if (e.isDirectory()) continue;
          // Nested jars are read as streams and never extracted to disk; a later jar overwrites
          // class files at the same path written by an earlier one.
          if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
            try (ZipInputStream in = new ZipInputStream(zip.getInputStream(e))) {
              for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
                // META-INF/ is left out, so the jars' manifests and signatures do not land among
                // the classes.
                if (!c.isDirectory() && !c.getName().startsWith("META-INF/")) copy(in, classes, c.getName());
              }
            }
          } else if (name.startsWith("res/") || name.equals("AndroidManifest.xml")) {
            try (InputStream in = zip.getInputStream(e)) {
              // Only XML directly under a values folder, such as res/values-de/strings.xml, is
              // rewritten; for example <id name="x"/> becomes <item type="id" name="x"/>.
              if (name.matches("res/values[^/]*/.*\\.xml")) {
                // Debian's aapt (v1) does not know aapt2's <id name="x"/>.
                String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                Path target = dir.resolve(name);
                Files.createDirectories(target.getParent());
                Files.writeString(target, xml);
              } else {
                copy(in, dir, name);
              }
            }
          }
        }
      }
    }
    TreeSet<String> packages = new TreeSet<>();
    // Created here so that the directory listing below works even when no AAR was given.
    Files.createDirectories(aars);
    try (var dirs = Files.newDirectoryStream(aars, Files::isDirectory)) {
      for (Path dir : dirs) {
        // Only folders holding res/ count, so AARs with classes alone add no package.
        if (!Files.isDirectory(dir.resolve("res"))) continue;
        // The first package attribute in the manifest wins; a manifest without one adds nothing.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
        if (m.find()) packages.add(m.group(1));
      }
    }
    // The TreeSet sorts and drops duplicates, so packages b.x and a.y give "a.y:b.x"; with no
    // packages the file is empty.
    Files.writeString(aars.resolve("packages.txt"), String.join(":", packages));
  }

  private static void copy(InputStream in, Path root, String name) throws IOException {
    // Normalizing folds .. segments, so an entry named "../x" resolves outside root and is refused
    // below.
    Path target = root.resolve(name).normalize();
    if (!target.startsWith(root)) throw new IOException("entry outside its folder: " + name);
    Files.createDirectories(target.getParent());
    // Existing files are overwritten, so rerunning the build or repeating a path does not fail.
    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
  }
}
