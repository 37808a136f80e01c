/*
 * Turns raw message text into coloured chat text and sends it as chat, titles or action bars. Hex
 * codes are replaced before & codes are translated. For players, PlaceholderAPI runs first, but
 * only after setPapiEnabled(true).
 */
package com.cytatro.util;

import com.cytatro.CytaTro;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Colours, placeholders and sending. Text sent to a player goes through PlaceholderAPI while it is
 * hooked.
 */
public class MessageUtil {

    private static final Pattern HEX = Pattern.compile("&#([0-9A-Fa-f]{6})");

    private final CytaTro plugin;
    private boolean papiEnabled = false;

    public MessageUtil(CytaTro plugin) {
        this.plugin = plugin;
    }

    // ── Formatting ────────────────────────────────────────────────────────────

    /** &#RRGGBB becomes §x§R§R§G§G§B§B, then & codes become §. */
    public String format(String raw) {
        // For example, "&#FF6B35Hi" matches once. The digits become a ChatColor of that hex value,
        // and appendTail adds "Hi" unchanged.
        Matcher m = HEX.matcher(raw);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, ChatColor.of("#" + m.group(1)).toString());
        m.appendTail(sb);
        return ChatColor.translateAlternateColorCodes('&', sb.toString());
    }

    /** Replaces each {key} of the map (which may be null), then formats. */
    public String format(String raw, Map<String, String> placeholders) {
        // Placeholders are filled before colouring, so their values may carry colour codes too.
        // With {seconds} mapped to 5, "in {seconds}s" becomes "in 5s".
        if (placeholders != null)
            for (Map.Entry<String, String> e : placeholders.entrySet())
                raw = raw.replace("{" + e.getKey() + "}", e.getValue());
        return format(raw);
    }

    private String papi(Player player, String text) {
        return papiEnabled ? PlaceholderAPI.setPlaceholders(player, text) : text;
    }

    // ── Sending ───────────────────────────────────────────────────────────────

    public void send(CommandSender sender, String raw) {
        if (sender instanceof Player player) raw = papi(player, raw);
        sender.sendMessage(format(raw));
    }

    public void sendPrefixed(CommandSender sender, String raw) {
        send(sender, plugin.getMessages().getPrefix() + raw);
    }

    public void sendPrefixedToPlayer(Player player, String raw, Map<String, String> placeholders) {
        // The prefix is added first, then PlaceholderAPI runs, then the {key} placeholders and
        // colours are applied. The prefix is read from the messages on every call.
        player.sendMessage(format(papi(player, plugin.getMessages().getPrefix() + raw), placeholders));
    }

    public void sendTitle(Player player, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // Titles and action bars get only PlaceholderAPI here; no & or hex conversion is applied.
        player.sendTitle(papi(player, title), papi(player, subtitle), fadeIn, stay, fadeOut);
    }

    public void sendActionBar(Player player, String text) {
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(papi(player, text)));
    }

    public void setPapiEnabled(boolean enabled) {
        this.papiEnabled = enabled;
    }
}
