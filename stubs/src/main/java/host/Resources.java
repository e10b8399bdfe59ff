// Stand-in host: reads the mods' resources from the class path, as NeoForge's resource and data
// pack loading does.
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class Resources {
    private Resources() {
    }

    public static JsonObject json(String path) {
        URL url = Resources.class.getClassLoader().getResource(path);
        if (url == null) {
            throw new IllegalStateException("Missing resource " + path);
        }
        return json(url);
    }

    /** Every file under the folder in every class path root, by path relative to the folder. */
    public static Map<String, URL> list(String folder) {
        Map<String, URL> files = new TreeMap<>();
        try {
            Enumeration<URL> roots = Resources.class.getClassLoader().getResources(folder);
            while (roots.hasMoreElements()) {
                files.putAll(listRoot(roots.nextElement()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return files;
    }

    /** Every file under a folder given by its URL, in a directory or a jar, by path relative to it. */
    public static Map<String, URL> listRoot(URL root) {
        Map<String, URL> files = new TreeMap<>();
        try {
            if (root.getProtocol().equals("jar")) {
                JarURLConnection connection = (JarURLConnection) root.openConnection();
                String prefix = connection.getEntryName() == null ? "" : connection.getEntryName();
                try (JarFile jar = connection.getJarFile()) {
                    for (JarEntry entry : jar.stream().toList()) {
                        if (!entry.isDirectory() && entry.getName().startsWith(prefix)) {
                            files.put(entry.getName().substring(prefix.length()).replaceFirst("^/", ""),
                                    new URL("jar:" + connection.getJarFileURL() + "!/" + entry.getName()));
                        }
                    }
                }
            } else {
                Path base = Path.of(root.toURI());
                try (Stream<Path> walk = Files.walk(base)) {
                    for (Path file : walk.filter(Files::isRegularFile).toList()) {
                        files.put(base.relativize(file).toString().replace('\\', '/'), file.toUri().toURL());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return files;
    }

    public static JsonObject json(URL url) {
        try (InputStream in = url.openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
