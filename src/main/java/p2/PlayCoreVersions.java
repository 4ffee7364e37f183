/*
 * Supplies a version map that is built on first use and kept in a static map under the key
 * app_update for the life of the process.
 */
package p2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Play core versions helper. */
public abstract class PlayCoreVersions {
    private static final PlayLogger LOGGER;
    private static final Set SUPPORTED_PLATFORMS = new HashSet<>(Arrays.asList("native", "unity"));
    private static final Set SUPPORTED_TYPES = new HashSet<>(Arrays.asList("app_update", "review"));
    private static final Map VERSION_CACHE = new HashMap<>();

    static {
        PlayLogger logger = new PlayLogger("PlayCoreVersion");
        LOGGER = logger;
    }

    /**
     * The argument is never read. The first call stores a map with the single entry java mapped to
     * 11004, and every call returns that same map instance; synchronization stops concurrent first
     * calls from creating two maps.
     */
    public static synchronized Map getVersions(String javaValue) {
        Map cache = VERSION_CACHE;
        if (!cache.containsKey("app_update")) {
            Map versions = new HashMap<>();
            versions.put("java", 11004);
            cache.put("app_update", versions);
        }
        return (Map) cache.get("app_update");
    }
}
