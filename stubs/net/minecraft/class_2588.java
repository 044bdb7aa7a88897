// Stand-in for Minecraft's TranslatableTextContent (class_2588): a key resolved through the en_us
// language files on the classpath (assets/<ns>/lang/en_us.json) and the game's own keys the mod shows;
// an unknown key reads as itself.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

public class class_2588 implements class_7417 {
    private static Map<String, String> language;
    private final String key;
    final Object[] args;

    public class_2588(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String method_11022() { return key; }

    @Override
    public String getString() {
        String pattern = language().getOrDefault(key, key);
        Object[] strings = new Object[args.length];
        for (int i = 0; i < args.length; i++) strings[i] = args[i] instanceof class_2561 text ? text.getString() : String.valueOf(args[i]);
        try {
            // Runs the whole pattern through String.format, so %d and other conversions work here,
            // while the game's translations take only %s, %n$s and %%.
            return String.format(Locale.ROOT, pattern, strings);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    private static synchronized Map<String, String> language() {
        if (language != null) return language;
        Map<String, String> entries = new HashMap<>(Map.of("gui.yes", "Yes", "gui.no", "No"));
        try {
            for (URL url : Collections.list(class_2588.class.getClassLoader().getResources("assets"))) {
                URI uri = url.toURI();
                try (FileSystem jar = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()) : null;
                     Stream<Path> files = Files.walk(Path.of(uri), 3)) {
                    for (Path file : (Iterable<Path>) files.filter(f -> f.toString().replace('\\', '/').endsWith("/lang/en_us.json"))::iterator)
                        try (Reader in = Files.newBufferedReader(file)) {
                            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet())
                                entries.put(e.getKey(), e.getValue().getAsString());
                        }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return language = entries;
    }
}
