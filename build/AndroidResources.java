/*
 * Prepares Android resources and AAR classes for a plain Java build, with main running the steps
 * in a fixed order where each step reads what the one before wrote. AARs listed in target files
 * are unpacked and their jars copied into the class folders. Their res folders and the app's are
 * rewritten in place by mendValues and mendLayouts. buildExtraFramework then scans those folders
 * for framework attributes that framework-res.apk lacks and packages them into a second apk. aapt
 * builds the resource table and R sources, writeLibraryRClasses adds R classes for the AAR
 * packages, and compileR compiles all of them; base and target, set first in main, are shared by
 * every step.
 */
import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Build step run by Maven in generate-sources (java build/AndroidResources.java BASEDIR TARGET FRAMEWORK_RES ANDROID_ALL).
 * Maven puts no AAR on a class path, and javac knows nothing of Android resources, so this step:
 * 1. unpacks each AAR named in target/aars-main.txt / aars-test.txt and copies its classes.jar and libs/*.jar into
 *    target/classes (test-only AARs into target/test-classes);
 * 2. mends the AAR values that Debian's aapt1 rejects;
 * 3. builds a small "android" package with the framework attributes that API 29's framework-res.apk lacks,
 *    at their real ids taken from android-all;
 * 4. runs aapt over src/main/res and the AARs' res: target/resources.ap_ and R for the app and its library packages;
 * 5. writes each AAR package's R class from its R.txt with the app table's values, and compiles all R classes into
 *    target/classes (the hand-written R files in src/main/java stand at the same paths and stay out of the build);
 * 6. writes Robolectric's test_config.properties.
 */
public class AndroidResources {

    /**
     * aapt writes R classes for these packages from the app table through --extra-packages, and
     * writeLibraryRClasses skips them so no R class is written twice.
     */
    static final String[] OWN_LIBRARY_PACKAGES = {
            "com.brisario.viewcommon", "com.brisario.faceauth", "com.brisario.hearthstonemarkerkotlin"};

    /**
     * Absolute project folder from args[0], set in main before any other method runs; mendValues
     * and mendLayouts compare against it to tell the app's res folder from the AARs'.
     */
    static Path base;
    /**
     * Absolute build output folder from args[1]; it holds the AAR lists, the unpacked AARs, the
     * extra framework apk, the R sources and resources.ap_.
     */
    static Path target;

    /**
     * Expects exactly four arguments; with fewer, args[n] throws before anything is written.
     */
    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        Path frameworkRes = Paths.get(args[2]);
        Path androidAll = Paths.get(args[3]);

        List<Path> mainAars = readList(target.resolve("aars-main.txt"));
        List<Path> testAars = new ArrayList<>(readList(target.resolve("aars-test.txt")));
        // An AAR listed in both files is unpacked only into target/classes, so test-classes never
        // gets a second copy of the same classes.
        testAars.removeAll(mainAars);

        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        // Only main AARs are collected here: test-only AARs add classes but no resources to aapt
        // and no R classes.
        List<Path> unpacked = new ArrayList<>();
        for (Path aar : mainAars) {
            unpacked.add(unpack(aar, classes));
        }
        for (Path aar : testAars) {
            unpack(aar, testClasses);
        }

        List<Path> resDirs = new ArrayList<>();
        Path ownRes = base.resolve("src/main/res");
        // The app folder goes first in resDirs; mendValues walks the list reversed, so it handles
        // this folder last.
        if (Files.isDirectory(ownRes)) {
            resDirs.add(ownRes);
        }
        for (Path dir : unpacked) {
            Path res = dir.resolve("res");
            // The old support design library is there for its classes only (libraries built before AndroidX name
            // them); its attributes clash with the material library's.
            if (Files.isDirectory(res) && !dir.getFileName().toString().startsWith("support-design-")) {
                // unpack names each folder after the AAR's path, e.g. support-design-1.0 for
                // .../support/design/1.0/design-1.0.aar, which is what the prefix test matches.
                resDirs.add(res);
            }
        }
        // Both mend steps must run before buildExtraFramework and aapt, which read the rewritten
        // files; mendValues may also rewrite <id> tags in src/main/res itself.
        mendValues(resDirs);
        mendLayouts(resDirs);

        // Null when no missing framework attribute has an id; then only framework-res.apk is
        // passed with -I.
        Path extraFramework = buildExtraFramework(resDirs, frameworkRes, androidAll);

        Path rSources = target.resolve("generated-sources/r");
        // Cleared on each run because compileR compiles every .java file under this folder,
        // including R sources of packages no longer present.
        deleteTree(rSources);
        Files.createDirectories(rSources);
        Path symbols = target.resolve("r-txt");
        Files.createDirectories(symbols);
        // -m makes aapt write R.java under package folders inside -J; --auto-add-overlay lets a
        // later -S folder add resources that earlier ones lack.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes.toString()));
        if (extraFramework != null) {
            cmd.addAll(List.of("-I", extraFramework.toString()));
        }
        for (Path res : resDirs) {
            cmd.addAll(List.of("-S", res.toString()));
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.addAll(List.of("-A", assets.toString()));
        }
        // --output-text-symbols writes R.txt into r-txt, which writeLibraryRClasses reads for its
        // values.
        cmd.addAll(List.of("-J", rSources.toString(), "--output-text-symbols", symbols.toString(),
                "--extra-packages", String.join(":", OWN_LIBRARY_PACKAGES),
                "-F", target.resolve("resources.ap_").toString()));
        // run throws on a nonzero exit code, so the build stops here before any R class is
        // written.
        run(cmd, null);

        // Must follow aapt, because it reads the R.txt from that run.
        writeLibraryRClasses(unpacked, symbols.resolve("R.txt"), rSources);
        // Compiles aapt's R classes and the library R classes together into target/classes.
        compileR(rSources, classes);

        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Both paths are absolute because base and target were made absolute in main.
        Files.writeString(config, "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n");
    }

    /**
     * Splits a file of paths joined by the platform path separator, e.g. a.aar:b.aar into two
     * paths; a missing file or blank parts give no entries, which means no AARs.
     */
    static List<Path> readList(Path file) throws IOException {
        List<Path> list = new ArrayList<>();
        if (!Files.exists(file)) {
            return list;
        }
        for (String part : Files.readString(file).trim().split(File.pathSeparator)) {
            if (!part.isBlank()) {
                list.add(Paths.get(part.trim()));
            }
        }
        return list;
    }

    /** Unpacks an AAR under target/aars and copies its jars' contents into the given class folder. */
    static Path unpack(Path aar, Path classDir) throws IOException {
        // The name joins the folder three levels above the AAR with its file name minus .aar:
        // .../g/a/1.0/a-1.0.aar gives g-a-1.0.
        String name = aar.getParent().getParent().getParent().getFileName() + "-"
                + aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = target.resolve("aars").resolve(name);
        // The stamp is written only after a complete unzip, so an interrupted unpack is wiped and
        // redone on the next run.
        Path stamp = dir.resolve(".unpacked");
        // This marker lives under the class folder itself, so cleaning that folder alone makes the
        // jars copy again even when the AAR stays unpacked.
        Path copied = classDir.resolve(".aars/" + name);
        if (!Files.exists(stamp)) {
            deleteTree(dir);
            unzip(aar, dir, null);
            Files.writeString(stamp, aar.toString());
        }
        if (!Files.exists(copied)) {
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) {
                jars.add(dir.resolve("classes.jar"));
            }
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (DirectoryStream<Path> s = Files.newDirectoryStream(libs, "*.jar")) {
                    s.forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                // META-INF and module-info.class are left out; otherwise the jars would overwrite
                // one another's copies in this one flat folder, with the last jar winning.
                unzip(jar, classDir, entry -> !entry.startsWith("META-INF/") && !entry.equals("module-info.class"));
            }
            Files.createDirectories(copied.getParent());
            Files.writeString(copied, aar.toString());
        }
        return dir;
    }

    interface EntryFilter {
        boolean accept(String entry);
    }

    /**
     * Extracts the regular entries of a zip into a folder and overwrites existing files; a null
     * filter accepts every entry.
     */
    static void unzip(Path zip, Path into, EntryFilter filter) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || (filter != null && !filter.accept(e.getName()))) {
                    continue;
                }
                Path out = into.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves the target folder, such as ../x, is
                // skipped instead of being written outside it.
                if (!out.startsWith(into)) {
                    continue;
                }
                // Parents are created per file because directory entries are skipped, and a zip
                // need not list them anyway.
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * aapt1 rejects some values that newer AARs carry: {@code <id>} tags, a format given to an android: attribute,
     * and one attribute defined by two libraries. aapt reads the last -S folder first: the definition it reads first
     * is kept, the others become plain references.
     */
    static void mendValues(List<Path> resDirs) throws Exception {
        // Names of attributes whose definition has been kept so far, in aapt's reading order;
        // shared across all folders and files.
        Set<String> defined = new HashSet<>();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        List<Path> readOrder = new ArrayList<>(resDirs);
        // Walks the folders in the order aapt reads them, so the first definition seen here is the
        // one kept.
        Collections.reverse(readOrder);
        for (Path res : readOrder) {
            boolean own = res.equals(base.resolve("src/main/res"));
            List<Path> files = new ArrayList<>();
            try (DirectoryStream<Path> dirs = Files.newDirectoryStream(res, "values*")) {
                for (Path d : dirs) {
                    try (DirectoryStream<Path> s = Files.newDirectoryStream(d, "*.xml")) {
                        s.forEach(files::add);
                    }
                }
            }
            // Sorted so that the kept definition does not depend on directory listing order.
            Collections.sort(files);
            for (Path file : files) {
                // The default factory is not namespace-aware, so a name such as android:x is
                // compared exactly as written.
                Document doc = factory.newDocumentBuilder().parse(file.toFile());
                boolean changed = false;
                List<Element> attrs = new ArrayList<>();
                NodeList top = doc.getDocumentElement().getChildNodes();
                for (int i = 0; i < top.getLength(); i++) {
                    if (!(top.item(i) instanceof Element)) {
                        continue;
                    }
                    Element e = (Element) top.item(i);
                    // <id name="x"/> becomes <item name="x" type="id"/>. This applies in every
                    // folder, including the app's own.
                    if (e.getTagName().equals("id")) {
                        doc.renameNode(e, null, "item");
                        e.setAttribute("type", "id");
                        changed = true;
                    } else if (e.getTagName().equals("attr")) {
                        attrs.add(e);
                    } else if (e.getTagName().equals("declare-styleable")) {
                        // getElementsByTagName finds attrs at any depth inside the styleable.
                        NodeList inner = e.getElementsByTagName("attr");
                        for (int j = 0; j < inner.getLength(); j++) {
                            attrs.add((Element) inner.item(j));
                        }
                    }
                }
                for (Element attr : attrs) {
                    String name = attr.getAttribute("name");
                    // Only an attr with a format or element children (enum or flag values) is a
                    // definition; a bare <attr name> is a reference and is left alone.
                    boolean definition = attr.hasAttribute("format") || hasElementChild(attr);
                    if (!definition) {
                        continue;
                    }
                    // Two cases get mended: an android: attribute given a definition, and, in an
                    // AAR folder, a name already kept from an earlier-read file. If AARs A and B
                    // both define foo and B comes later in resDirs, B is read first and keeps foo,
                    // and A's copy is cut down. The app's own definitions are never changed.
                    if (name.startsWith("android:") || (!own && defined.contains(name))) {
                        if (own) {
                            continue;
                        }
                        changed = true;
                        // A top-level duplicate is removed outright; a styleable's attr, and any
                        // android: one, is stripped to a bare reference so the styleable still
                        // lists it.
                        if (attr.getParentNode() == doc.getDocumentElement() && !name.startsWith("android:")) {
                            attr.getParentNode().removeChild(attr);
                            continue;
                        }
                        attr.removeAttribute("format");
                        while (attr.getFirstChild() != null) {
                            attr.removeChild(attr.getFirstChild());
                        }
                    } else {
                        defined.add(name);
                    }
                }
                // Only changed files are written back; the rest keep their exact bytes.
                if (changed) {
                    var t = TransformerFactory.newInstance().newTransformer();
                    t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                    t.transform(new DOMSource(doc), new StreamResult(file.toFile()));
                }
            }
        }
    }

    /** aapt1 wants an id that a library layout names before declaring it as {@code @+id}. */
    static void mendLayouts(List<Path> resDirs) throws IOException {
        for (Path res : resDirs) {
            if (res.equals(base.resolve("src/main/res"))) {
                continue;
            }
            try (DirectoryStream<Path> dirs = Files.newDirectoryStream(res, "layout*")) {
                for (Path d : dirs) {
                    try (DirectoryStream<Path> s = Files.newDirectoryStream(d, "*.xml")) {
                        for (Path f : s) {
                            String text = Files.readString(f, StandardCharsets.UTF_8);
                            // Plain text replacement: android:layout_below="@id/title" becomes
                            // "@+id/title", so each reference also declares the id. Running it
                            // again changes nothing, since "@+id/ does not contain "@id/.
                            String mended = text.replace("\"@id/", "\"@+id/");
                            if (!mended.equals(text)) {
                                Files.writeString(f, mended, StandardCharsets.UTF_8);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Text, comments and whitespace do not count, so an attr holding only whitespace is still a
     * reference in mendValues.
     */
    static boolean hasElementChild(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return true;
            }
        }
        return false;
    }

    /**
     * The AARs name framework attributes newer than API 29 (android:lStar…), which framework-res.apk lacks.
     * They go into a second "android" package at their real ids, read from android-all's android.R$attr.
     */
    static Path buildExtraFramework(List<Path> resDirs, Path frameworkRes, Path androidAll) throws Exception {
        // Names framework-res.apk defines, read from aapt dump lines of the form "spec resource
        // 0x... android:attr/name".
        Set<String> known = new HashSet<>();
        Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/(\\w+)")
                .matcher(run(List.of("aapt", "dump", "resources", frameworkRes.toString()), null));
        while (m.find()) {
            known.add(m.group(1));
        }
        Set<String> wanted = new TreeSet<>();
        Pattern use = Pattern.compile("android:(\\w+)");
        for (Path res : resDirs) {
            try (var files = Files.walk(res)) {
                for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                    String text = Files.readString(f, StandardCharsets.UTF_8);
                    // Three forms count as a use: name="android:x" in values, a ?android:attr/x
                    // theme reference, and an android:x= attribute preceded by whitespace. For
                    // example, ?android:attr/lStar adds lStar when the framework apk lacks it.
                    Matcher u = Pattern.compile("(?:name=\"android:(\\w+)\")|(?:\\?android:attr/(\\w+))|(?:\\sandroid:(\\w+)=)")
                            .matcher(text);
                    while (u.find()) {
                        // Only one of the three groups is set for each match.
                        String n = u.group(1) != null ? u.group(1) : u.group(2) != null ? u.group(2) : u.group(3);
                        if (!known.contains(n)) {
                            wanted.add(n);
                        }
                    }
                }
            }
        }
        Map<String, Integer> ids = new TreeMap<>();
        // With a null parent loader, android.R$attr is looked up only in the android-all jar, not
        // on this program's class path.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            Class<?> attr = loader.loadClass("android.R$attr");
            for (Field f : attr.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) && wanted.contains(f.getName())) {
                    int id = f.getInt(null);
                    // Ids whose upper 16 bits are 0x01b7 are left out: 0x01b70003 & 0xffff0000 is
                    // 0x01b70000 and is skipped, while 0x01010003 is kept.
                    if ((id & 0xffff0000) != 0x01b70000) {
                        ids.put(f.getName(), id);
                    }
                }
            }
        }
        // Without a missing attribute that has an id, no extra apk is built and main passes no
        // second -I.
        if (ids.isEmpty()) {
            return null;
        }
        Path dir = target.resolve("android-extra");
        deleteTree(dir);
        Files.createDirectories(dir.resolve("res/values"));
        StringBuilder values = new StringBuilder("<resources>\n");
        StringBuilder pub = new StringBuilder("<resources>\n");
        for (Map.Entry<String, Integer> e : ids.entrySet()) {
            // A broad format lets this attribute accept values of any of these kinds.
            values.append("  <attr name=\"").append(e.getKey()).append("\" format=\"reference|color|dimension|float|integer|string|boolean\"/>\n");
            // public.xml pins each attribute at the id read from android-all, written as eight hex
            // digits, so the app's compiled references carry those ids.
            pub.append("  <public type=\"attr\" name=\"").append(e.getKey())
                    .append(String.format("\" id=\"0x%08x\"/>\n", e.getValue()));
        }
        Files.writeString(dir.resolve("res/values/attrs.xml"), values + "</resources>\n");
        Files.writeString(dir.resolve("res/values/public.xml"), pub + "</resources>\n");
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Path apk = target.resolve("android-extra.apk");
        // package="android" together with -x keeps this table under the framework package id
        // instead of the app's, so it can serve as a second -I beside framework-res.apk.
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-I", frameworkRes.toString(), "-F", apk.toString()), null);
        return apk;
    }

    /** Each AAR package gets an R class holding the symbols of its R.txt, with the app table's values. */
    static void writeLibraryRClasses(List<Path> aars, Path appSymbols, Path out) throws IOException {
        // App R.txt lines look like "int attr foo 0x7f010001" or "int[] styleable Bar {
        // 0x7f010001, 0x7f010002 }". Splitting into at most four parts keys them by "attr foo",
        // with the value "int 0x7f010001".
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(appSymbols)) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) {
                values.put(p[1] + " " + p[2], p[0] + " " + p[3]);
            }
        }
        Map<String, TreeMap<String, TreeSet<String>>> packages = new TreeMap<>();
        // The own library packages already got their R classes from aapt, and one further package
        // is skipped as well.
        Set<String> skip = new HashSet<>(Arrays.asList(OWN_LIBRARY_PACKAGES));
        skip.add("cn.valnetia.gamemaster");
        for (Path aar : aars) {
            Path txt = aar.resolve("R.txt");
            Path manifest = aar.resolve("AndroidManifest.xml");
            if (!Files.exists(txt) || !Files.exists(manifest)) {
                continue;
            }
            // The package comes from the first package="..." in the AAR manifest; an AAR without
            // one is skipped.
            Matcher pm = Pattern.compile("package=\"([\\w.]+)\"").matcher(Files.readString(manifest));
            if (!pm.find() || skip.contains(pm.group(1))) {
                continue;
            }
            // AARs that share a package merge into one R class.
            var types = packages.computeIfAbsent(pm.group(1), k -> new TreeMap<>());
            for (String line : Files.readAllLines(txt)) {
                String[] p = line.split(" ", 4);
                // Only symbols the app table also has are kept, so every field gets the app's
                // value; names the app lacks are dropped.
                if (p.length == 4 && values.containsKey(p[1] + " " + p[2])) {
                    types.computeIfAbsent(p[1], k -> new TreeSet<>()).add(p[2]);
                }
            }
        }
        for (var pkg : packages.entrySet()) {
            StringBuilder src = new StringBuilder("package " + pkg.getKey() + ";\n\npublic final class R {\n");
            for (var type : pkg.getValue().entrySet()) {
                src.append("  public static final class ").append(type.getKey()).append(" {\n");
                for (String name : type.getValue()) {
                    String[] v = values.get(type.getKey() + " " + name).split(" ", 2);
                    // An int[] value becomes an array creation, e.g. new int[] { 0x7f010001,
                    // 0x7f010002 }; an int stays a plain number.
                    String value = v[0].equals("int[]") ? "new int[] " + v[1] : v[1];
                    src.append("    public static ").append(v[0]).append(' ').append(name).append(" = ")
                            .append(value).append(";\n");
                }
                src.append("  }\n");
            }
            src.append("}\n");
            // Package a.b is written to out/a/b/R.java.
            Path file = out.resolve(pkg.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, src);
        }
    }

    /**
     * Compiles every .java file under rSources with the in-process system compiler, targeting
     * release 17, into the class folder.
     */
    static void compileR(Path rSources, Path classes) throws IOException {
        List<String> args = new ArrayList<>(List.of("-nowarn", "-encoding", "UTF-8", "--release", "17",
                "-d", classes.toString()));
        try (var walk = Files.walk(rSources)) {
            walk.filter(p -> p.toString().endsWith(".java")).forEach(p -> args.add(p.toString()));
        }
        // Needs a JDK: getSystemJavaCompiler returns null on a runtime without a compiler. Null
        // streams mean the standard input, output and error streams.
        int rc = javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0]));
        if (rc != 0) {
            throw new IOException("javac of the R classes failed with exit code " + rc);
        }
    }

    static String run(List<String> cmd, Path dir) throws IOException, InterruptedException {
        // Error output is merged into standard output, so reading one stream cannot stall on an
        // unread second stream.
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        if (dir != null) {
            pb.directory(dir.toFile());
        }
        Process p = pb.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is read to the end before waitFor; waiting first could block once the pipe buffer
        // fills.
        p.getInputStream().transferTo(out);
        int rc = p.waitFor();
        String text = out.toString(StandardCharsets.UTF_8);
        if (rc != 0) {
            System.err.println(text);
            // Uses the first two words of the command, e.g. "aapt package failed with exit code
            // 1", so cmd needs at least two elements.
            throw new IOException(cmd.get(0) + " " + cmd.get(1) + " failed with exit code " + rc);
        }
        return text;
    }

    /**
     * Deletes a folder tree; a missing folder is a no-op.
     */
    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (var walk = Files.walk(dir)) {
            // Reverse order puts each child before its parent, so files and subfolders go before
            // the folders that hold them.
            for (Path p : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(p);
            }
        }
    }
}
