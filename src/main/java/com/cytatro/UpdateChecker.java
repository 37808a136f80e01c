/*
 * Fetches the project's version list over HTTP on an async Bukkit task, finds the first version
 * number by plain string search, and compares it with the running version. The result goes into
 * two volatile fields. notifyPlayer, called from elsewhere, reads those fields and messages an
 * admin only after a check has already found a different version. Config switches gate the check
 * and the notification separately, and the notification also requires a permission.
 */
package com.cytatro;

import com.cytatro.config.ConfigManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Checks for updates asynchronously via the Modrinth API.
 */
public class UpdateChecker {

    private static final String MODRINTH_API =
            "https://api.modrinth.com/v2/project/%s/version";

    /**
     * Project page link shown in console and player messages, filled with the project id; unlike
     * the API address, no config key overrides it.
     */
    private static final String MODRINTH_URL =
            "https://modrinth.com/plugin/%s";

    private final CytaTro plugin;
    private final ConfigManager config;

    /**
     * Written by the async check and read by notifyPlayer on the main thread, hence volatile. Until a
     * check succeeds they keep these defaults, so no player is notified.
     */
    private volatile String  latestVersion  = null;
    private volatile boolean updateAvailable = false;

    public UpdateChecker(CytaTro plugin, ConfigManager config) {
        this.plugin = plugin;
        this.config = config;
    }

    // ── API call (runs on an async thread) ───────────────────────────────────

    public void checkAsync() {
        // When disabled, no task is scheduled and both fields keep their defaults, so notifyPlayer
        // never sends anything.
        if (!config.isUpdateCheckerEnabled()) return;

        new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    String projectId = config.getUpdateCheckerProjectId();
                    // update-checker.api-url points the check at another server; %s is the project id.
                    String apiUrl = config.get().getString("update-checker.api-url", MODRINTH_API);
                    URL url = new URL(String.format(apiUrl, projectId));

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // Connecting and each read are limited to 5000 ms, so a stalled server makes
                    // the task throw, and the catch below logs it.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setRequestProperty("User-Agent",
                            "CytaTro/" + plugin.getDescription().getVersion()
                                    + " (Modrinth update checker)");

                    int status = conn.getResponseCode();
                    // Any status other than 200 logs a warning and returns before either field is
                    // written, leaving the result of any earlier check in place.
                    if (status != 200) { logFailed(); return; }

                    StringBuilder sb = new StringBuilder();
                    // readLine strips line breaks, so the body is searched as one joined string.
                    try (BufferedReader reader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()))) {
                        String line;
                        while ((line = reader.readLine()) != null) sb.append(line);
                    }

                    // Parse the first version_number from the JSON array.
                    latestVersion = parseFirstVersionNumber(sb.toString());
                    // latestVersion has already been overwritten here, so a failed parse leaves it
                    // null while updateAvailable keeps its earlier value; notifyPlayer checks
                    // both.
                    if (latestVersion == null) { logFailed(); return; }

                    String current = plugin.getDescription().getVersion();
                    // Any textual difference other than letter case counts as an update: "1.2.0"
                    // against "1.2.1" gives true, and "v1.2" against "V1.2" gives false.
                    updateAvailable = !latestVersion.equalsIgnoreCase(current);

                    if (config.isUpdateCheckerNotifyConsole()) {
                        String projectUrl = String.format(MODRINTH_URL, projectId);
                        if (updateAvailable) {
                            plugin.getLogger().info(
                                    "[UpdateChecker] A new version is available: "
                                            + latestVersion + " (current: " + current + "). "
                                            + projectUrl);
                        } else {
                            plugin.getLogger().info(
                                    "[UpdateChecker] Plugin is up to date (" + current + ").");
                        }
                    }

                } catch (Exception e) {
                    // Catches a malformed URL from a bad api-url template as well as network
                    // errors and timeouts; only the message is logged, not the stack trace.
                    plugin.getLogger().log(Level.WARNING,
                            "[UpdateChecker] Could not check for updates: " + e.getMessage());
                }
            }
        }.runTaskAsynchronously(plugin);
    }

    // ── Player notification ──────────────────────────────────────────────────

    public void notifyPlayer(Player player) {
        // Each gate returns silently, so players without the permission or with notifications off
        // get nothing.
        if (!config.isUpdateCheckerEnabled())     return;
        if (!config.isUpdateCheckerNotifyAdmins()) return;
        if (!player.hasPermission("cytatro.admin.notify")) return;

        String pluginName = plugin.getDescription().getName();
        String current    = plugin.getDescription().getVersion();
        String projectId  = config.getUpdateCheckerProjectId();
        String projectUrl = String.format(MODRINTH_URL, projectId);

        // Both are checked because the async task writes them in separate steps.
        if (updateAvailable && latestVersion != null) {
            // Placeholders are replaced as literal text in the raw message before MessageUtil
            // formats it.
            String msg = plugin.getMessages()
                    .getRaw("update-checker.available")
                    .replace("{plugin}",          pluginName)
                    .replace("{new_version}",     latestVersion)
                    .replace("{current_version}", current)
                    .replace("{url}",             projectUrl);

            player.sendMessage(plugin.getMsgUtil().format(msg));
        }
    }

    // ── JSON parsing (no external dependencies) ───────────────────────────────

    /**
     * Extracts the version_number of the first version object in the
     * Modrinth API response.
     * Looks for the pattern: "version_number":"1.2.3"
     */
    private String parseFirstVersionNumber(String json) {
        String key = "\"version_number\":\"";
        int idx = json.indexOf(key);
        if (idx < 0) return null;
        // The key is 18 characters, and the match must be exact with no whitespace. For
        // {"version_number":"2.1.0",...} the key sits at index 1, start is 19, end is the next
        // quote at 24, and "2.1.0" is returned.
        int start = idx + key.length();
        int end   = json.indexOf('"', start);
        if (end < 0) return null;
        return json.substring(start, end);
    }

    private void logFailed() {
        plugin.getLogger().warning(
                "[UpdateChecker] Could not retrieve version info from Modrinth.");
    }

    // ── Getters ───────────────────────────────────────────────────────────────

    public boolean isUpdateAvailable() { return updateAvailable; }
    public String  getLatestVersion()  { return latestVersion; }
}
