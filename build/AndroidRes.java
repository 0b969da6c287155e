/*
 * Opens each AAR in target/aars in sorted order, expands its jars into two class directories,
 * rewrites and copies its res XML, and records its manifest package and every @id it references.
 * Those ids become a generated ids.xml. One aapt run then links the app's res, each AAR's res and
 * that file into R sources and resources.apk. The apk's absolute path finally goes into
 * Robolectric's test config.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by the pom: unpacks every AAR in target/aars (classes into target/classes and
 * target/aar-classes, resources into target/aar-res), rewrites those resources for Debian's aapt v1,
 * links them with the app's into R sources and a resources apk, and points Robolectric at that apk.
 */
public class AndroidRes {
    /**
     * Turns, for example, <id name="foo" /> into <item type="id" name="foo"/>, a form aapt v1
     * accepts.
     */
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    /**
     * Matches an attr tag naming an android: attribute, e.g. <attr name="android:textColor"
     * format="color"/>, which loses its format below.
     */
    static final Pattern ANDROID_ATTR = Pattern.compile("<attr\\s[^>]*name=\"android:[^>]*>");
    /**
     * Catches plain references only: @+id/x does not match because of the plus sign.
     */
    static final Pattern ID_USE = Pattern.compile("@id/([A-Za-z0-9_]+)");

    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]).toAbsolutePath();
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path aarClasses = Files.createDirectories(target.resolve("aar-classes"));
        Path aarRes = target.resolve("aar-res");
        List<String> packages = new ArrayList<>();
        List<Path> resDirs = new ArrayList<>();
        Set<String> usedIds = new TreeSet<>();
        // listFiles returns null when target/aars is missing, so that directory must exist.
        // Sorting fixes the order, so later AARs overwrite earlier ones' same-named class files
        // the same way on every run.
        File[] aars = target.resolve("aars").toFile().listFiles((d, n) -> n.endsWith(".aar"));
        Arrays.sort(aars);
        for (File aar : aars) {
            String name = aar.getName().replace(".aar", "");
            Path res = aarRes.resolve(name);
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    if (e.isDirectory()) continue;
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        // Read into memory once because the jar is expanded twice and a stream can
                        // be walked only once.
                        byte[] jar = zip.getInputStream(e).readAllBytes();
                        unjar(jar, classes);
                        unjar(jar, aarClasses);
                    } else if (n.startsWith("res/")) {
                        Path out = res.resolve(n);
                        Files.createDirectories(out.getParent());
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        if (n.endsWith(".xml")) {
                            String xml = new String(data, StandardCharsets.UTF_8);
                            xml = ID_TAG.matcher(xml).replaceAll("<item type=\"id\" name=\"$1\"/>");
                            // quoteReplacement keeps any $ or backslash in the rewritten tag
                            // literal instead of reading it as a group reference.
                            xml = ANDROID_ATTR.matcher(xml).replaceAll(t -> Matcher.quoteReplacement(
                                    t.group().replaceAll("\\sformat=\"[^\"]*\"", "")));
                            Matcher m = ID_USE.matcher(xml);
                            while (m.find()) usedIds.add(m.group(1));
                            data = xml.getBytes(StandardCharsets.UTF_8);
                        }
                        Files.write(out, data);
                    } else if (n.equals("AndroidManifest.xml")) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                                .matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                        // Only the first package attribute counts; duplicates are dropped and
                        // first-seen order is kept for --extra-packages.
                        if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
                    }
                }
            }
            if (Files.isDirectory(res.resolve("res"))) resDirs.add(res.resolve("res"));
        }
        // aapt v1 refuses an @id/x that comes before the @+id/x defining it: declare them all up front.
        Path extra = target.resolve("res-extra/res/values");
        Files.createDirectories(extra);
        // usedIds is a TreeSet, so each id appears once and sorted; with no ids the file is an
        // empty resources element.
        Files.write(extra.resolve("ids.xml"), ("<resources>\n" + usedIds.stream()
                .map(id -> "<item type=\"id\" name=\"" + id + "\"/>\n").collect(Collectors.joining()) + "</resources>\n")
                .getBytes(StandardCharsets.UTF_8));
        resDirs.add(extra.getParent());

        Path r = target.resolve("generated-sources/r");
        Files.createDirectories(r);
        Path apk = target.resolve("resources.apk");
        // -m creates package directories under the -J output; --auto-add-overlay lets the later -S
        // directories add resources the app's res lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        for (Path dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir.toString());
        }
        // --extra-packages, colon-separated, makes aapt also write an R class for each AAR
        // package.
        cmd.addAll(List.of("-I", "/usr/share/android-framework-res/framework-res.apk", "-J", r.toString(),
                "--extra-packages", String.join(":", packages), "-F", apk.toString()));
        // inheritIO sends aapt's output to the build log; waitFor blocks until exit, and any
        // nonzero code stops the build.
        int code = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (code != 0) throw new IllegalStateException("aapt failed: " + code);

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, ("android_resource_apk=" + apk + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes only the .class entries into the given directory, creating package directories and
     * replacing same-named files.
     */
    static void unjar(byte[] jar, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
                Path out = into.resolve(e.getName());
                Files.createDirectories(out.getParent());
                Files.write(out, in.readAllBytes());
            }
        }
    }
}
