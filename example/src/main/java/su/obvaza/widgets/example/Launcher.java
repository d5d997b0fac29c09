/*
 * Starts Equinox in this process with every given jar installed as a bundle, then runs the example
 * application. main reads each jar's Bundle-SymbolicName through symbolicName. Jars that have none
 * are replaced by copies that wrap writes with a generated manifest. A few named bundles get fixed
 * start levels. All framework state lives under a target folder of the working directory and is
 * cleared on each run, and the application's result becomes the exit code.
 */
package su.obvaza.widgets.example;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts Equinox with the Maven runtime jars and the two bundles, and runs the example
 * application. Arguments: the file that lists the runtime classpath, then more bundle jars.
 */
public class Launcher {

    /** Bundle names that the Eclipse bundles require of jars that come without OSGi headers. */
    private static final Map<String, String> NAMES = Map.of("batik-css", "org.apache.batik.css",
            "xml-apis-ext", "org.w3c.css.sac");

    /** Started before the runtime: declarative services, and the slf4j provider look-up. */
    private static final Set<String> EARLY = Set.of("org.apache.felix.scr",
            "org.apache.aries.spifly.dynamic.bundle", "slf4j.simple");

    public static void main(String[] args) throws Exception {
        // Relative to the working directory; wrapped jars, configuration, workspace and install
        // area all live below it.
        Path target = Paths.get("target").toAbsolutePath();
        ArrayList<String> jars = new ArrayList<>();
        // args[0] names a file holding one path-separator-joined classpath; trim drops a trailing
        // newline so the last path stays exact.
        for (String jar : Files.readString(Paths.get(args[0])).trim().split(File.pathSeparator)) {
            jars.add(Paths.get(jar).toAbsolutePath().toString());
        }
        for (int i = 1; i < args.length; i++) {
            jars.add(Paths.get(args[i]).toAbsolutePath().toString());
        }
        StringBuilder bundles = new StringBuilder();
        for (String jar : jars) {
            String name = symbolicName(jar);
            // The framework jar is not installed as a bundle, since EclipseStarter already runs
            // from this classpath.
            if ("org.eclipse.osgi".equals(name)) {
                continue;
            }
            // The wrapped copy replaces the jar, but name stays null, so the start markers below
            // are never added to a wrapped jar.
            if (name == null) {
                jar = wrap(Paths.get(jar), target.resolve("wrapped")).toString();
            }
            // reference:file: makes the framework use the jar in place; entries are comma-joined,
            // so only the first has no leading comma.
            bundles.append(bundles.length() == 0 ? "" : ",").append("reference:file:").append(jar);
            // @n:start sets start level n and starts the bundle. The EARLY bundles at level 2
            // therefore start before org.eclipse.core.runtime at level 4.
            if (name != null && EARLY.contains(name)) {
                bundles.append("@2:start");
            } else if ("org.eclipse.core.runtime".equals(name)) {
                bundles.append("@4:start");
            }
        }
        Map<String, String> properties = new HashMap<>();
        properties.put("osgi.bundles", bundles.toString());
        properties.put("eclipse.application", "su.obvaza.widgets.example.application");
        // Together with -clearPersistedState below, every run starts from empty framework and
        // workbench state.
        properties.put("osgi.clean", "true");
        properties.put("osgi.configuration.area", target.resolve("configuration").toUri().toString());
        properties.put("osgi.instance.area", target.resolve("workspace").toUri().toString());
        properties.put("osgi.install.area", target.toUri().toString());
        properties.put("osgi.noShutdown", "false");
        EclipseStarter.setInitialProperties(properties);
        Object result = EclipseStarter.run(new String[] {"-clearPersistedState"}, null);
        // Application.start returns EXIT_OK, which is Integer 0, so a normal close exits with 0;
        // any other result, null included, gives 1.
        System.exit(Integer.valueOf(0).equals(result) ? 0 : 1);
    }

    private static String symbolicName(String jar) throws IOException {
        try (JarFile file = new JarFile(jar)) {
            Manifest manifest = file.getManifest();
            String name = manifest == null ? null
                    : manifest.getMainAttributes().getValue("Bundle-SymbolicName");
            // Only the part before the first semicolon counts, so a.b;singleton:=true gives a.b.
            return name == null ? null : name.split(";")[0].trim();
        }
    }

    /**
     * Copies a plain jar with a generated manifest: a symbolic name, all its packages exported,
     * and every package it uses imported dynamically.
     */
    private static Path wrap(Path jar, Path folder) throws IOException {
        // For abc-def-2.5-x.jar, file is abc-def-2.5-x. The artifact regex cuts at the first
        // hyphen followed by a digit, giving abc-def. version takes 2.5-x after that hyphen and
        // cuts at the first character that is neither digit nor dot, giving 2.5.
        String file = jar.getFileName().toString().replaceAll("\\.jar$", "");
        String artifact = file.replaceAll("-[0-9].*$", "");
        String version = file.substring(artifact.length() + 1).replaceAll("[^0-9.].*$", "");
        TreeSet<String> packages = new TreeSet<>();
        Files.createDirectories(folder);
        Path wrapped = folder.resolve(jar.getFileName());
        Manifest manifest = new Manifest();
        Attributes attributes = manifest.getMainAttributes();
        try (JarFile in = new JarFile(jar.toFile())) {
            for (Enumeration<JarEntry> e = in.entries(); e.hasMoreElements();) {
                String name = e.nextElement().getName();
                // A class at the jar root is in the default package, which cannot be exported, so
                // only classes inside a folder count.
                if (name.endsWith(".class") && name.contains("/")) {
                    packages.add(name.substring(0, name.lastIndexOf('/')).replace('/', '.'));
                }
            }
            attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
            attributes.putValue("Bundle-ManifestVersion", "2");
            attributes.putValue("Bundle-SymbolicName", NAMES.getOrDefault(artifact, artifact));
            attributes.putValue("Bundle-Version", version);
            // Lets the wrapped classes load any package at run time without listing imports.
            attributes.putValue("DynamicImport-Package", "*");
            if (!packages.isEmpty()) {
                // For packages p and q at version 2.5 this gives p;version=2.5,q;version=2.5; with
                // no packages the header is left out.
                attributes.putValue("Export-Package",
                        String.join(";version=" + version + ",", packages) + ";version=" + version);
            }
            try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(wrapped), manifest)) {
                for (Enumeration<JarEntry> e = in.entries(); e.hasMoreElements();) {
                    JarEntry entry = e.nextElement();
                    // The stream already wrote the new manifest, so copying the old one would be a
                    // duplicate entry.
                    if (entry.getName().startsWith("META-INF/MANIFEST.MF")) {
                        continue;
                    }
                    // A fresh entry carries only the name, so sizes and compression recorded for
                    // the source entry do not clash with the rewritten data.
                    out.putNextEntry(new JarEntry(entry.getName()));
                    try (InputStream data = in.getInputStream(entry)) {
                        data.transferTo(out);
                    }
                    out.closeEntry();
                }
            }
        }
        return wrapped;
    }
}
