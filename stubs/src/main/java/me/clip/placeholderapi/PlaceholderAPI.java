// Stand-in for PlaceholderAPI's API: it resolves %player_name%, the one placeholder it knows.
package me.clip.placeholderapi;

import org.bukkit.OfflinePlayer;

public final class PlaceholderAPI {

    private PlaceholderAPI() {}

    public static String setPlaceholders(OfflinePlayer player, String text) {
        return text == null || player == null ? text : text.replace("%player_name%", player.getName());
    }
}
