/** Stand-in resource manager (not a real game class): indexes data/ or assets/ files of every classpath entry. */
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;

/** Files found at scan time, each with the classpath entry it came from; file contents are read when opened. */
public final class ClasspathResourceManager implements ResourceManager {
    private final Map<Identifier, List<Resource>> files;

    private ClasspathResourceManager(Map<Identifier, List<Resource>> files) {
        this.files = files;
    }

    /** Scans every classpath folder and jar for {@code <type dir>/<namespace>/<path>}. */
    public static ClasspathResourceManager scan(PackType type) {
        // The packs here are every classpath folder or jar holding a data/ or assets/ folder, in
        // classpath order, with no pack.mcmeta read and no filter sections applied, unlike
        // Minecraft, which builds its resource manager from the packs enabled in its pack
        // repository.
        String dir = type.getDirectory();
        Set<String> roots = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                roots.add(new File(entry).getAbsolutePath());
            }
        }
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = ClasspathResourceManager.class.getClassLoader();
            }
            Enumeration<URL> urls = loader.getResources(dir);
            while (urls.hasMoreElements()) {
                String root = rootOf(urls.nextElement(), dir);
                if (root != null) {
                    roots.add(root);
                }
            }
        } catch (IOException ignored) {
            // The class path entries above are still scanned.
        }
        Map<Identifier, List<Resource>> found = new LinkedHashMap<>();
        for (String root : roots) {
            File file = new File(root);
            if (file.isDirectory()) {
                scanFolder(file.toPath(), dir, found);
            } else if (file.isFile() && (root.endsWith(".jar") || root.endsWith(".zip"))) {
                scanJar(file, dir, found);
            }
        }
        return new ClasspathResourceManager(found);
    }

    private static String rootOf(URL url, String dir) {
        try {
            String text = url.toString();
            if (text.startsWith("jar:") && text.contains("!/")) {
                return new File(new java.net.URI(text.substring("jar:".length(), text.indexOf("!/")))).getAbsolutePath();
            }
            if (text.startsWith("file:")) {
                File folder = new File(url.toURI());
                return folder.getName().equals(dir) ? folder.getParentFile().getAbsolutePath() : null;
            }
        } catch (java.net.URISyntaxException | IllegalArgumentException e) {
            // Not a local folder or jar: the class path entries cover it.
        }
        return null;
    }

    private static void scanFolder(Path root, String dir, Map<Identifier, List<Resource>> found) {
        Path base = root.resolve(dir);
        if (!Files.isDirectory(base)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(base)) {
            walk.filter(Files::isRegularFile).sorted().forEach(p -> {
                String rel = base.relativize(p).toString().replace(File.separatorChar, '/');
                add(found, rel, root.toString(), () -> Files.newInputStream(p));
            });
        } catch (IOException e) {
            throw new IllegalStateException("Could not list " + base, e);
        }
    }

    private static void scanJar(File jar, String dir, Map<Identifier, List<Resource>> found) {
        try (JarFile file = new JarFile(jar)) {
            List<String> names = new ArrayList<>();
            for (Enumeration<JarEntry> e = file.entries(); e.hasMoreElements();) {
                JarEntry entry = e.nextElement();
                if (!entry.isDirectory() && entry.getName().startsWith(dir + "/")) {
                    names.add(entry.getName());
                }
            }
            names.sort(null);
            for (String name : names) {
                add(found, name.substring(dir.length() + 1), jar.getName(), () -> openInJar(jar, name));
            }
        } catch (IOException e) {
            // An unreadable jar contributes nothing.
        }
    }

    private static InputStream openInJar(File jar, String name) throws IOException {
        JarFile file = new JarFile(jar);
        JarEntry entry = file.getJarEntry(name);
        if (entry == null) {
            file.close();
            throw new java.io.FileNotFoundException(name + " in " + jar);
        }
        InputStream in = file.getInputStream(entry);
        return new java.io.FilterInputStream(in) {
            @Override
            public void close() throws IOException {
                super.close();
                file.close();
            }
        };
    }

    private static void add(Map<Identifier, List<Resource>> found, String rel, String pack, Resource.Opener opener) {
        int slash = rel.indexOf('/');
        if (slash <= 0) {
            return;
        }
        Identifier id = Identifier.tryParse(rel.substring(0, slash) + ":" + rel.substring(slash + 1));
        if (id != null) {
            found.computeIfAbsent(id, k -> new ArrayList<>()).add(new Resource(pack, opener));
        }
    }

    @Override
    public Optional<Resource> getResource(Identifier id) {
        List<Resource> stack = files.get(id);
        return stack == null || stack.isEmpty() ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
    }

    @Override
    public List<Resource> getResourceStack(Identifier id) {
        return List.copyOf(files.getOrDefault(id, List.of()));
    }

    @Override
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        Map<Identifier, Resource> out = new TreeMap<>();
        listResourceStacks(path, filter).forEach((id, stack) -> out.put(id, stack.get(stack.size() - 1)));
        return out;
    }

    @Override
    public Map<Identifier, List<Resource>> listResourceStacks(String path, Predicate<Identifier> filter) {
        String prefix = path.endsWith("/") ? path : path + "/";
        Map<Identifier, List<Resource>> out = new TreeMap<>();
        files.forEach((id, stack) -> {
            if (id.getPath().startsWith(prefix) && filter.test(id)) {
                out.put(id, List.copyOf(stack));
            }
        });
        return out;
    }

    @Override
    public Set<String> getNamespaces() {
        Set<String> out = new TreeSet<>();
        files.keySet().forEach(id -> out.add(id.getNamespace()));
        return out;
    }
}
