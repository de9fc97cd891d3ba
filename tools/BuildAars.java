/*
 * Turns AAR dependencies into plain class files and aapt output that a Maven build can use. main
 * walks target/aar/main and then target/aar/test. It unpacks each AAR under target/aar/unpacked
 * and copies the .class entries of its jars into classes or test-classes. Only main AARs with a
 * non-empty res folder add a resource folder and their manifest package to the single aapt call at
 * the end. A nonzero aapt exit fails the step.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;

/**
 * Build step for the AAR libraries, which Maven cannot put on a class path: unpacks each AAR,
 * copies its classes into the given classes folder (renaming slidinguppanel's support-library
 * references to androidx), and runs aapt once over the app's and the libraries' resources.
 * Arguments: target folder, framework-res.apk.
 */
public class BuildAars {
    /**
     * Keys and values are JVM internal names. SimpleRemapper rewrites only exact matches, so a
     * class such as a nested ViewCompat$X keeps its old name unless it is listed here too.
     */
    static final Map<String, String> RENAMES = new HashMap<>();

    static {
        RENAMES.put("android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat");
        RENAMES.put("android/support/v4/view/MotionEventCompat", "androidx/core/view/MotionEventCompat");
        RENAMES.put("android/support/v4/view/VelocityTrackerCompat", "androidx/core/view/VelocityTrackerCompat");
        RENAMES.put("android/support/v4/widget/ScrollerCompat", "androidx/core/widget/ScrollerCompat");
        RENAMES.put("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView");
    }

    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        // The app's own src/main/res is the first -S folder. Library folders are appended later,
        // and aapt gives the leftmost match precedence, so app resources win. --auto-add-overlay
        // lets later folders add resources the first lacks, and -m writes R.java into package
        // folders under -J.
        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", args[1],
                "-J", target.resolve("generated-sources/aapt").toString(),
                "-F", target.resolve("resources.ap_").toString(), "-S", "src/main/res"));
        List<String> packages = new ArrayList<>();
        // main runs before test, so test-classes receives test AAR classes only after every main
        // AAR is done.
        for (String kind : new String[]{"main", "test"}) {
            Path dir = target.resolve("aar/" + kind);
            // A build with no AARs of a kind simply skips that kind.
            if (!Files.isDirectory(dir)) continue;
            Path classes = target.resolve(kind.equals("main") ? "classes" : "test-classes");
            // The sorted listing fixes the order of -S folders and of package names from one run
            // to the next.
            for (Path aar : list(dir)) {
                Path out = target.resolve("aar/unpacked/" + aar.getFileName());
                // A null suffix extracts every entry, without renaming.
                unzip(Files.readAllBytes(aar), out, null, false);
                // Only AARs whose file name starts with library- get their class references
                // rewritten through RENAMES.
                boolean rename = aar.getFileName().toString().startsWith("library-");
                // Jars go into one shared folder, so a class that appears in two jars is left as
                // written by the later one.
                for (Path jar : jars(out)) unzip(Files.readAllBytes(jar), classes, ".class", rename);
                Path res = out.resolve("res");
                // Test AARs contribute classes only, never resources or packages.
                if (kind.equals("main") && Files.isDirectory(res) && !list(res).isEmpty()) {
                    // Must run before aapt reads the folder, because the rewrite is done in place.
                    fixIds(res);
                    command.add("-S");
                    command.add(res.toString());
                    String manifest = new String(Files.readAllBytes(out.resolve("AndroidManifest.xml")), "UTF-8");
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                    // R classes are generated once per distinct package, even when several AARs
                    // declare the same one.
                    if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
                }
            }
        }
        command.add("--extra-packages");
        command.add(String.join(":", packages));
        // aapt writes R.java under this folder, so it is created before the process starts.
        Files.createDirectories(target.resolve("generated-sources/aapt"));
        // inheritIO sends aapt's output straight to this build's console.
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    static List<Path> list(Path dir) throws IOException {
        // Files.list holds the directory open, so try-with-resources closes it once the sorted
        // copy is made.
        try (java.util.stream.Stream<Path> s = Files.list(dir)) {
            List<Path> paths = new ArrayList<>();
            s.sorted().forEach(paths::add);
            return paths;
        }
    }

    static List<Path> jars(Path out) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(out.resolve("classes.jar"))) jars.add(out.resolve("classes.jar"));
        if (Files.isDirectory(out.resolve("libs"))) {
            for (Path p : list(out.resolve("libs"))) if (p.toString().endsWith(".jar")) jars.add(p);
        }
        return jars;
    }

    static void unzip(byte[] zip, Path to, String suffix, boolean rename) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || (suffix != null && !e.getName().endsWith(suffix))) continue;
                Path file = to.resolve(e.getName()).normalize();
                // An entry whose name resolves outside the target, such as ../x.class, is skipped
                // instead of written.
                if (!file.startsWith(to)) continue;
                Files.createDirectories(file.getParent());
                // Reads only the current entry, since ZipInputStream stops at its end.
                byte[] data = readAll(in);
                if (rename) {
                    // Flags 0 copy the max stack values and frames as they are; renaming types
                    // does not change them, so they are not recomputed.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(data).accept(new ClassRemapper(writer, new SimpleRemapper(RENAMES)), 0);
                    data = writer.toByteArray();
                }
                Files.write(file, data);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the entry, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** aapt v1 rejects the short form {@code <id name="x"/>} that newer libraries use. */
    static void fixIds(Path res) throws IOException {
        for (Path dir : list(res)) {
            if (!dir.getFileName().toString().startsWith("values")) continue;
            for (Path xml : list(dir)) {
                String text = new String(Files.readAllBytes(xml), "UTF-8");
                // For example, <id name="foo"/> becomes <item type="id" name="foo"/>. Only
                // self-closing tags with name as the sole attribute match.
                String fixed = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // Files with no such tag are not rewritten.
                if (!fixed.equals(text)) Files.write(xml, fixed.getBytes("UTF-8"));
            }
        }
    }
}
