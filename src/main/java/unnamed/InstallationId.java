/*
 * Keeps an installation id in a static cache and reads a whole file into a string using the
 * platform's default charset.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The installation id kept in the app's files dir; ConnectorActivity creates the file and fills
 * the cache.
 */
public class InstallationId {
    public static String cachedId;

    public static String readFile(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }
}
