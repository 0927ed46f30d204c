/*
 * Loads and caches the seed JSON on the first data() call; dir() locates the images that Server
 * serves.
 */
package backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/** Backend stand-in: the seed data file stubs/server/seed.json (or the file named by -Dddj.seed). */
final class Seed {
    private static JSONObject data;

    static File file() {
        String p = System.getProperty("ddj.seed");
        if (p != null && p.length() > 0) {
            return new File(p);
        }
        return new File("stubs/server/seed.json");
    }

    /** 种子数据所在目录 (img/ 在其下) */
    static File dir() {
        return file().getAbsoluteFile().getParentFile();
    }

    static synchronized JSONObject data() {
        if (data == null) {
            try {
                data = new JSONObject(new String(Files.readAllBytes(file().toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException("seed: " + file().getAbsolutePath(), e);
            }
        }
        return data;
    }
}
