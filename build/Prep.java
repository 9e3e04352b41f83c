// Build step run by exec-maven-plugin before compiling (JDK source launcher: java build/Prep.java <basedir>).
// 1. target/src-in: hard links of every file under src/main/java that build/exclude.txt does not name.
// 2. The AARs that maven-dependency-plugin copied to target/aars/{main,test}: their classes.jar and libs/*.jar
//    go into target/classes (test-only AARs into target/test-classes); their res/ is rewritten where aapt v1
//    rejects aapt2 syntax.
// 3. R: Debian's aapt links src/main/res with the AARs' res against the framework table of android-all
//    (target/framework/framework.jar), writing target/resources.ap_ and the app's R (com.zendelix.navigation);
//    every library package, and the other R packages the code names, gets an R whose nested classes extend it.
// 4. com/android/tools/test_config.properties for Robolectric.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class Prep {
    static final String APP_PACKAGE = "com.zendelix.navigation";
    /** R classes that the code names in full or imports (`a.b.R`): they stand for the same merged resources. */
    static final Pattern NAMED_R = Pattern.compile("(?:import\\s+|\\b)([a-z][A-Za-z0-9_]*(?:\\.[A-Za-z0-9_]+)+)\\.R(?:\\s*$|\\.[a-z])", Pattern.MULTILINE);

    /**
     * Set once at the start of main and read by every other method to resolve paths, so none of
     * them can run before main has set them; base is absolute, so the paths written into the test
     * config are absolute too.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        // classes of files that left the tree must not linger; the AARs' classes are laid anew below
        deleteTree(target.resolve("classes"));
        deleteTree(target.resolve("test-classes"));
        // Sources are linked first because writeLibraryR later scans target/src-in for the R
        // packages the kept code names.
        linkSources();
        Set<String> mainAars = new TreeSet<>();
        List<Path> resDirs = new ArrayList<>();
        Set<String> libPackages = new TreeSet<>();
        // Main is handled before test so that mainAars is full when the test AARs are listed: an
        // AAR present in both directories goes only into target/classes.
        for (String scope : List.of("main", "test")) {
            Path dir = target.resolve("aars").resolve(scope);
            if (!Files.isDirectory(dir)) continue;
            List<Path> aars;
            // Sorted by file name so the unpack order, and with it resDirs' order among AARs of
            // equal rank, is the same on every run.
            try (Stream<Path> s = Files.list(dir)) { aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
            for (Path aar : aars) {
                String name = aar.getFileName().toString();
                if (scope.equals("test") && mainAars.contains(name)) continue;
                if (scope.equals("main")) mainAars.add(name);
                Path out = target.resolve(scope.equals("main") ? "classes" : "test-classes");
                Path unpacked = unpackAar(aar, out);
                if (scope.equals("main")) {
                    Path res = unpacked.resolve("res");
                    // The rewritten copy lives in target/aar-res/<AAR file name>, so its directory
                    // name is the AAR's file name, which is what resRank matches on.
                    if (Files.isDirectory(res)) resDirs.add(rewriteRes(res, target.resolve("aar-res").resolve(name)));
                    // An AAR without a manifest or without a package attribute gets no library R.
                    String pkg = manifestPackage(unpacked.resolve("AndroidManifest.xml"));
                    if (pkg != null) libPackages.add(pkg);
                }
            }
        }
        // runAapt writes the app's R.java that writeLibraryR reads, so the order of these calls
        // cannot change.
        runAapt(resDirs);
        writeLibraryR(libPackages);
        writeTestConfig();
    }

    static void linkSources() throws IOException {
        Path src = base.resolve("src/main/java"), out = target.resolve("src-in");
        deleteTree(out);
        Set<String> excluded = new HashSet<>();
        // The list path is resolved against base; an absolute value such as /dev/null resolves to
        // itself and yields no lines, so nothing is excluded.
        Path list = base.resolve(System.getenv().getOrDefault("PREP_EXCLUDE", "build/exclude.txt")); // PREP_EXCLUDE=/dev/null: try every file
        if (Files.exists(list)) for (String line : Files.readAllLines(list)) {
            line = line.trim();
            // Entries must match exactly a file path relative to base with forward slashes, such
            // as src/main/java/com/x/Foo.java; a directory entry matches no file.
            if (!line.isEmpty() && !line.startsWith("#")) excluded.add(line);
        }
        List<Path> files;
        try (Stream<Path> s = Files.walk(src)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        for (Path f : files) {
            String rel = base.relativize(f).toString().replace('\\', '/');
            if (excluded.contains(rel)) continue;
            Path dest = out.resolve(src.relativize(f));
            Files.createDirectories(dest.getParent());
            // A hard link shares the source file's content; where the file system refuses links, a
            // copy is made instead.
            try { Files.createLink(dest, f); } catch (IOException | UnsupportedOperationException e) { Files.copy(f, dest); }
        }
    }

    static Path unpackAar(Path aar, Path classesOut) throws IOException {
        Path dir = target.resolve("aars/unpacked").resolve(aar.getFileName().toString());
        Path stamp = dir.resolve(".done");
        // The AAR is unpacked again only when the stamp is missing or older than the AAR; the
        // stamp is written last, so an interrupted unzip leaves none and is redone next run.
        if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) < 0) {
            deleteTree(dir);
            unzip(Files.newInputStream(aar), dir, n -> true);
            Files.writeString(stamp, "");
        }
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
        // Each jar lands in the classes directory; META-INF is dropped except services files and
        // .kotlin_module files, and a later jar overwrites an earlier one's entry with the same
        // name.
        for (Path jar : jars) unzip(Files.newInputStream(jar), classesOut, n -> !n.startsWith("META-INF/") || n.startsWith("META-INF/services/") || n.endsWith(".kotlin_module"));
        return dir;
    }

    interface NameFilter { boolean accept(String name); }

    /**
     * Closes the given stream when done, because ZipInputStream closes the stream it wraps.
     */
    static void unzip(InputStream in, Path out, NameFilter filter) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || !filter.accept(e.getName())) continue;
                Path dest = out.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves out, such as ../x, is skipped.
                if (!dest.startsWith(out)) continue;
                Files.createDirectories(dest.getParent());
                Files.copy(zip, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // Takes the first package="..." found anywhere in the text, not an XML parse.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /**
     * Captures a macro's name and its text value; a value that contains a child element does not
     * match.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");
    /**
     * Lazy and newline-spanning, so each declare-styleable block is matched on its own.
     */
    static final Pattern STYLEABLE = Pattern.compile("<declare-styleable[\\s\\S]*?</declare-styleable>");
    static final Pattern ANDROID_ATTR = Pattern.compile("<attr\\s[^>]*name=\"android:[^>]*>");
    static final Pattern PERCENT_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>");

    /** A copy of a library's res/ in the syntax aapt v1 reads. */
    static Path rewriteRes(Path res, Path out) throws IOException {
        // Cleared first so files dropped from the AAR do not survive in the copy.
        deleteTree(out);
        Map<String, String> macros = new HashMap<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        // Macros are gathered from every XML file before any file is rewritten, so a reference can
        // use a macro defined in another file; a name defined twice keeps the later value in walk
        // order.
        for (Path f : files) if (f.toString().endsWith(".xml")) {
            Matcher m = MACRO.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            Path dest = out.resolve(res.relativize(f));
            Files.createDirectories(dest.getParent());
            if (!f.toString().endsWith(".xml")) { Files.copy(f, dest); continue; }
            String text = Files.readString(f);
            text = MACRO.matcher(text).replaceAll("");
            // Only references followed by a quote or '<' are replaced, so a macro x with value
            // @color/y turns attr="@macro/x" into attr="@color/y", while @macro/xy is left alone.
            for (Map.Entry<String, String> e : macros.entrySet())
                text = text.replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"").replace("@macro/" + e.getKey() + "<", e.getValue() + "<");
            text = text.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            text = PERCENT_DIMEN.matcher(text).replaceAll("<item type=\"dimen\" name=\"$1\">$2</item>");
            // Within each declare-styleable block, attr elements naming android: attributes lose
            // their format attribute; text outside the blocks passes through unchanged, and
            // quoteReplacement keeps any $ or \ literal.
            Matcher st = STYLEABLE.matcher(text);
            StringBuilder sb = new StringBuilder();
            while (st.find()) st.appendReplacement(sb, Matcher.quoteReplacement(ANDROID_ATTR.matcher(st.group())
                    .replaceAll(a -> Matcher.quoteReplacement(a.group().replaceAll("\\sformat=\"[^\"]*\"", "")))));
            st.appendTail(sb);
            Files.writeString(dest, sb.toString());
        }
        return out;
    }

    static final Pattern PLUS_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");

    static void runAapt(List<Path> libRes) throws Exception {
        Path appRes = base.resolve("src/main/res");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        // aapt v1 wants every id declared before a forward reference: declare them all up front
        Set<String> ids = new TreeSet<>();
        List<Path> all = new ArrayList<>(libRes);
        if (Files.isDirectory(appRes)) all.add(0, appRes);
        // App resources are scanned too; an id such as a.b is declared as a_b, the form it takes
        // in R.
        for (Path r : all) try (Stream<Path> s = Files.walk(r)) {
            for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                Matcher m = PLUS_ID.matcher(Files.readString(f));
                while (m.find()) ids.add(m.group(1).replace('.', '_'));
            }
        }
        Path idsRes = target.resolve("ids-res");
        deleteTree(idsRes);
        Files.createDirectories(idsRes.resolve("values"));
        Files.writeString(idsRes.resolve("values/ids.xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n"
                + ids.stream().map(i -> "  <item type=\"id\" name=\"" + i + "\"/>\n").collect(Collectors.joining()) + "</resources>\n");
        Path framework = frameworkApk();
        Path rOut = target.resolve("generated-sources/r");
        deleteTree(rOut);
        Files.createDirectories(rOut);
        // -m writes R.java into directories named after the manifest package; --auto-add-overlay
        // lets a later -S directory add resources that earlier ones lack.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", framework.toString(), "-J", rOut.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        // The app's res is the first -S, so its resources win over every library's.
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        // material before appcompat, appcompat before core: the first -S wins
        List<Path> ordered = new ArrayList<>(libRes);
        // The sort is stable: ranks go material 0, other libraries 1, appcompat 2, core 3, and
        // equal ranks keep their AAR file-name order.
        ordered.sort(Comparator.comparingInt(Prep::resRank));
        for (Path r : ordered) { cmd.add("-S"); cmd.add(r.toString()); }
        // The generated ids come last, after all real resource directories.
        cmd.add("-S"); cmd.add(idsRes.toString());
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Path r = rOut.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java");
        // The nested classes lose final so each library R's nested classes can extend them;
        // writeLibraryR also finds them by this very text.
        Files.writeString(r, Files.readString(r).replace("public static final class", "public static class"));
    }

    static int resRank(Path res) {
        String n = res.getFileName().toString();
        // Core is tested first, so a name holding both core and material ranks 3.
        if (n.contains("androidx.core.core-")) return 3;
        if (n.contains("androidx.appcompat")) return 2;
        if (n.contains("material")) return 0;
        return 1;
    }

    /** aapt v1 cannot read android-all 15's table: zip android-all 14's resources.arsc and manifest, uncompressed. */
    static Path frameworkApk() throws IOException {
        Path apk = target.resolve("framework/framework-res.apk");
        Path jar = target.resolve("framework/framework.jar");
        // Built once and reused on later runs while the file exists.
        if (Files.exists(apk)) return apk;
        try (ZipFile zf = new ZipFile(jar.toFile()); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(apk))) {
            for (String name : List.of("AndroidManifest.xml", "resources.arsc")) {
                byte[] data = zf.getInputStream(zf.getEntry(name)).readAllBytes();
                ZipEntry e = new ZipEntry(name);
                // A STORED entry needs its size and CRC set before putNextEntry, or
                // ZipOutputStream rejects it.
                e.setMethod(ZipEntry.STORED);
                e.setSize(data.length);
                CRC32 crc = new CRC32();
                crc.update(data);
                e.setCrc(crc.getValue());
                out.putNextEntry(e);
                out.write(data);
                out.closeEntry();
            }
        }
        return apk;
    }

    static void writeLibraryR(Set<String> libPackages) throws IOException {
        Path rOut = target.resolve("generated-sources/r");
        String app = Files.readString(rOut.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java"));
        List<String> nested = new ArrayList<>();
        // Collects the nested class names (such as string or id) from the rewritten R.java.
        Matcher m = Pattern.compile("public static class (\\w+)").matcher(app);
        while (m.find()) nested.add(m.group(1));
        Set<String> packages = new TreeSet<>(libPackages);
        try (Stream<Path> s = Files.walk(target.resolve("src-in"))) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // A reference like com.x.y.R.string.name adds com.x.y; only the kept files in
                // src-in are scanned, so excluded files add nothing.
                Matcher r = NAMED_R.matcher(Files.readString(f));
                while (r.find()) packages.add(r.group(1));
            }
        }
        // The framework's R and the app's own R from aapt must not be overwritten by a generated
        // one.
        packages.remove("android");
        packages.remove(APP_PACKAGE);
        for (String pkg : packages) {
            StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            // Subclasses inherit the app R's static fields, so com.x.y.R.string.name reads the
            // same merged value as the app's R.
            for (String n : nested) sb.append("  public static class ").append(n).append(" extends ").append(APP_PACKAGE).append(".R.").append(n).append(" {}\n");
            sb.append("}\n");
            Path f = rOut.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb.toString());
        }
    }

    static void writeTestConfig() throws IOException {
        // Written under test-classes after main deleted that directory, so it is rewritten on each
        // run.
        Path f = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(f.getParent());
        Files.writeString(f, "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n"
                + "android_merged_assets=" + base.resolve("src/main/assets") + "\n");
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts each directory's children before it, so every directory is empty
            // when it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
