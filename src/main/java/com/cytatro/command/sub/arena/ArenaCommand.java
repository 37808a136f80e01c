/*
 * Runs the "/boom arena" admin subcommand, which creates, lists, inspects, configures and previews
 * arenas. execute picks a handler by the first argument. Most handlers follow the same steps: look
 * up the arena named in args[1] through getArena, refuse changes through isRunning while its game
 * session is active, change the Arena, call ArenaManager.save(), then reply using a message
 * template whose placeholders are filled in. visualize starts a repeating scheduler task that
 * draws the arena's outline in particles for the player who asked. tabComplete suggests values for
 * each argument position.
 */
package com.cytatro.command.sub.arena;

import com.cytatro.CytaTro;
import com.cytatro.arena.Arena;
import com.cytatro.arena.ArenaShape;
import com.cytatro.command.SubCommand;
import com.cytatro.game.GameSession;
import com.cytatro.game.GameState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class ArenaCommand implements SubCommand {
    // Keys accepted by /boom arena set
    private static final Set<String> VALID_SET_KEYS = Set.of(
            "min-players", "max-players", "lives", "block-damage",
            "out-of-bounds-action", "warn-seconds", "display-name",
            "wave-mode", "wave-file");

    /**
     * Out-of-bounds actions accepted by "set". Input is upper-cased before it is checked against
     * this set, so "teleport_back" is accepted and stored as "TELEPORT_BACK".
     */
    private static final Set<String> VALID_OOB_ACTIONS =
            Set.of("ELIMINATE", "WARN_THEN_ELIMINATE", "TELEPORT_BACK");

    /**
     * Gives access to every shared service this command uses: the arena, game and wave managers,
     * messages, message sending and config.
     */
    private final CytaTro plugin;

    public ArenaCommand(CytaTro plugin) {
        this.plugin = plugin;
    }

    @Override public String getName() { return "arena"; }
    @Override public String getPermission() { return "cytatro.admin.arena"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // With no subcommand the help listing is shown rather than a usage line.
        if (args.length == 0) { sendArenaHelp(sender); return; }

        // The subcommand is matched after lower-casing, so "SetPos1" works. Any unknown word falls
        // through to the help listing.
        switch (args[0].toLowerCase()) {
            case "create"              -> cmdCreate(sender, args);
            case "delete"              -> cmdDelete(sender, args);
            case "list"                -> cmdList(sender);
            case "info"                -> cmdInfo(sender, args);
            // enable and disable share one handler. The boolean decides whether the readiness
            // check runs.
            case "enable"              -> cmdEnable(sender, args, true);
            case "disable"             -> cmdEnable(sender, args, false);
            case "setlobby"            -> cmdSetLobby(sender, args);
            case "addspawn"            -> cmdAddSpawn(sender, args);
            case "clearspawns"         -> cmdClearSpawns(sender, args);
            case "addcreeperspawn"     -> cmdAddCreeperSpawn(sender, args);
            case "clearcreeperspawns"  -> cmdClearCreeperSpawns(sender, args);
            case "setshape"            -> cmdSetShape(sender, args);
            case "setpos1"             -> cmdSetPos(sender, args, 1);
            case "setpos2"             -> cmdSetPos(sender, args, 2);
            case "setcenter"           -> cmdSetCenter(sender, args);
            case "setradius"           -> cmdSetRadius(sender, args);
            case "setheight"           -> cmdSetHeight(sender, args);
            case "set"                 -> cmdSet(sender, args);
            case "visualize"           -> cmdVisualize(sender, args);
            default                    -> sendArenaHelp(sender);
        }
    }

    // ── /boom arena create <name> ─────────────────────────────────────────────
    private void cmdCreate(CommandSender sender, String[] args) {
        if (args.length < 2) { usage(sender, "/boom arena create <name>"); return; }
        String id = args[1];
        // The existence check comes first, so an existing arena is never passed to create() again.
        if (plugin.getArenaManager().get(id) != null) {
            msg(sender, "arena.already-exists", "{arena}", id); return;
        }
        plugin.getArenaManager().create(id);
        msg(sender, "arena.created", "{arena}", id);
    }

    // ── /boom arena delete <name> ─────────────────────────────────────────────
    private void cmdDelete(CommandSender sender, String[] args) {
        if (args.length < 2) { usage(sender, "/boom arena delete <name>"); return; }
        Arena arena = getArena(sender, args[1]);
        if (arena == null) return;
        // An arena with a game that has not returned to IDLE cannot be deleted.
        if (isRunning(sender, arena)) return;
        // The name is passed exactly as typed, the same string that getArena just resolved.
        plugin.getArenaManager().delete(args[1]);
        msg(sender, "arena.deleted", "{arena}", args[1]);
    }

    // ── /boom arena list ──────────────────────────────────────────────────────
    private void cmdList(CommandSender sender) {
        plugin.getMsgUtil().send(sender, plugin.getMessages().getRaw("arena.list-header"));
        // When there are no arenas, only the header and the "empty" line are sent.
        if (plugin.getArenaManager().getAll().isEmpty()) {
            plugin.getMsgUtil().send(sender, plugin.getMessages().getRaw("arena.list-empty"));
            return;
        }
        for (Arena a : plugin.getArenaManager().getAll().values()) {
            GameSession session = plugin.getGameManager().getSession(a.getId());
            String status;
            // A session's state takes priority over the enabled flag. An arena with any session,
            // even one in IDLE, shows that state name in yellow.
            if (session != null) status = "&e" + session.getState().name();
            else if (a.isEnabled()) status = "&aENABLED";
            else status = "&7DISABLED";
            plugin.getMsgUtil().send(sender,
                    plugin.getMessages().getRaw("arena.list-entry")
                            .replace("{arena}", a.getDisplayName())
                            .replace("{shape}", a.getShape().name())
                            .replace("{status}", status));
        }
    }

    // ── /boom arena info <name> ──────────────────────────────────────────────
    private void cmdInfo(CommandSender sender, String[] args) {
        if (args.length < 2) { usage(sender, "/boom arena info <name>"); return; }
        Arena a = getArena(sender, args[1]);
        if (a == null) return;
        plugin.getMsgUtil().send(sender,
                plugin.getMessages().getRaw("arena.info-header").replace("{arena}", a.getDisplayName()));
        // Info lines are sent without the prefix, so they read as one block under the header.
        sendInfo(sender, "arena.info-shape",    "{shape}",  a.getShape().name());
        sendInfo(sender, "arena.info-status",   "{status}", a.isEnabled() ? "&aENABLED" : "&7DISABLED");
        // This call has six string arguments, so it resolves to the varargs sendInfo and both
        // {min} and {max} are replaced in one template.
        sendInfo(sender, "arena.info-players",
                "{min}", String.valueOf(a.getMinPlayers()),
                "{max}", String.valueOf(a.getMaxPlayers()));
        sendInfo(sender, "arena.info-lives",    "{lives}",  String.valueOf(a.getLives()));
        sendInfo(sender, "arena.info-spawns",   "{count}",  String.valueOf(a.getPlayerSpawns().size()));
        sendInfo(sender, "arena.info-creeper-spawns", "{count}", String.valueOf(a.getCreeperSpawns().size()));
        // The wave file is shown in parentheses only when one is set and not blank. For example,
        // "CUSTOM (boss)" or simply "AUTO".
        sendInfo(sender, "arena.info-wave-mode", "{mode}",
                a.getWaveMode() + (a.getWaveFile() != null && !a.getWaveFile().isBlank() ? " (" + a.getWaveFile() + ")" : ""));
        sendInfo(sender, "arena.info-block-damage", "{value}", String.valueOf(a.isBlockDamage()));
    }

    // ── /boom arena enable|disable <name> ─────────────────────────────────────
    private void cmdEnable(CommandSender sender, String[] args, boolean enable) {
        if (args.length < 2) { usage(sender, "/boom arena " + (enable ? "enable" : "disable") + " <name>"); return; }
        Arena arena = getArena(sender, args[1]);
        if (arena == null) return;

        // Only enabling is gated. Disabling always succeeds and does not check whether a game is
        // running.
        if (enable) {
            // getMissingConfiguration lists what the arena still lacks. Its items are joined with
            // ", " into {missing}, and the arena stays unchanged and unsaved.
            List<String> missing = arena.getMissingConfiguration();
            if (!missing.isEmpty()) {
                msg(sender, "arena.not-ready",
                        "{arena}", arena.getId(),
                        "{missing}", String.join(", ", missing));
                return;
            }
        }
        arena.setEnabled(enable);
        plugin.getArenaManager().save();
        msg(sender, enable ? "arena.enabled" : "arena.disabled", "{arena}", arena.getId());
    }

    // ── /boom arena setlobby <name> ───────────────────────────────────────────
    private void cmdSetLobby(CommandSender sender, String[] args) {
        // The player check runs before the argument check, so console senders get the player-only
        // message even when they leave out the name.
        Player player = requirePlayer(sender); if (player == null) return;
        if (args.length < 2) { usage(sender, "/boom arena setlobby <name>"); return; }
        Arena arena = getArena(sender, args[1]); if (arena == null) return;
        if (isRunning(sender, arena)) return;
        // The lobby point is the player's current location, including facing direction, since the
        // whole Location is stored.
        arena.setLobbyPoint(player.getLocation());
        plugin.getArenaManager().save();
        msg(sender, "arena.lobby-set", "{arena}", arena.getId());
    }

    // ── /boom arena addspawn <name> ───────────────────────────────────────────
    private void cmdAddSpawn(CommandSender sender, String[] args) {
        Player player = requirePlayer(sender); if (player == null) return;
        if (args.length < 2) { usage(sender, "/boom arena addspawn <name>"); return; }
        Arena arena = getArena(sender, args[1]); if (arena == null) return;
        if (isRunning(sender, arena)) return;
        // Spawns accumulate. Each call appends the player's location, and the reply reports the
        // new total in {count}.
        arena.addPlayerSpawn(player.getLocation());
        plugin.getArenaManager().save();
        plugin.getMsgUtil().sendPrefixed(sender,
                plugin.getMessages().getRaw("arena.spawn-added")
                        .replace("{arena}", arena.getId())
                        .replace("{count}", String.valueOf(arena.getPlayerSpawns().size())));
    }

    // ── /boom arena clearspawns <name> ───────────────────────────────────────
    private void cmdClearSpawns(CommandSender sender, String[] args) {
        if (args.length < 2) { usage(sender, "/boom arena clearspawns <name>"); return; }
        Arena arena = getArena(sender, args[1]); if (arena == null) return;
        if (isRunning(sender, arena)) return;
        // This removes every player spawn at once. There is no way to remove a single entry.
        arena.clearPlayerSpawns();
        plugin.getArenaManager().save();
        msg(sender, "arena.spawns-cleared", "{arena}", arena.getId());
    }

    // ── /boom arena addcreeperspawn <name> ────────────────────────────────────
    private void cmdAddCreeperSpawn(CommandSender sender, String[] args) {
        Player player = requirePlayer(sender); if (player == null) return;
        if (args.length < 2) { usage(sender, "/boom arena addcreeperspawn <name>"); return; }
        Arena arena = getArena(sender, args[1]); if (arena == null) return;
        if (isRunning(sender, arena)) return;
        // Creeper spawns are kept apart from player spawns and are counted separately in the
        // reply.
        arena.addCreeperSpawn(player.getLocation());
        plugin.getArenaManager().save();
        plugin.getMsgUtil().sendPrefixed(sender,
                plugin.getMessages().getRaw("arena.creeper-spawn-added")
                        .replace("{arena}", arena.getId())
                        .replace("{count}", String.valueOf(arena.getCreeperSpawns().size())));
    }

    // ── /boom arena clearcreeperspawns <name> ────────────────────────────────
    private void cmdClearCreeperSpawns(CommandSender sender, String[] args) {
        if (args.length < 2) { usage(sender, "/boom arena clearcreeperspawns <name>"); return; }
        Arena arena = getArena(sender, args[1]); if (arena == null) return;
        if (isRunning(sender, arena)) return;
        arena.clearCreeperSpawns();
        plugin.getArenaManager().save();
        msg(sender, "arena.creeper-spawns-cleared", "{arena}", arena.getId());
    }

    // ── /boom arena setshape <name> <CUBOID|CIRCLE> ───────────────────────────
    private void cmdSetShape(CommandSender sender, String[] args) {
        if (args.length < 3) { usage(sender, "/boom arena setshape <name> <CUBOID|CIRCLE>"); return; }
        Arena arena = getArena(sender, args[1]); if (arena == null) return;
        if (isRunning(sender, arena)) return;
        ArenaShape shape;
        // The shape name is upper-cased and resolved with ArenaShape.valueOf. Any name that is not
        // a constant raises IllegalArgumentException, which is reported as an invalid shape.
        try { shape = ArenaShape.valueOf(args[2].toUpperCase()); }
        catch (IllegalArgumentException e) { msg(sender, "arena.invalid-shape"); return; }
        arena.setShape(shape);
        plugin.getArenaManager().save();
        plugin.getMsgUtil().sendPrefixed(sender,
                plugin.getMessages().getRaw("arena.shape-set")
                        .replace("{arena}", arena.getId())
                        .replace("{shape}", shape.name()));
    }

    // ── /boom arena setpos1|setpos2 ───────────────────────────────────────────
    private void cmdSetPos(CommandSender sender, String[] args, int pos) {
        Player player = requirePlayer(sender); if (player == null) return;
        if (args.length < 2) { usage(sender, "/boom arena setpos" + pos + " <name>"); return; }
        Arena arena = getArena(sender, args[1]); if (arena == null) return;
        if (isRunning(sender, arena)) return;
        // Corner positions are accepted only while the shape is CUBOID. Set the shape first, then
        // the corners.
        if (arena.getShape() != ArenaShape.CUBOID) {
            plugin.getMsgUtil().sendPrefixed(sender,
                    plugin.getMessages().getRaw("arena.wrong-shape-command")
                            .replace("{shape}", "CUBOID"));
            return;
        }
        Location loc = player.getLocation();
        // Coordinates are shown to one decimal place. For example, x = 12.345 shows as "12.3".
        String posStr = String.format("%.1f, %.1f, %.1f",
                loc.getX(), loc.getY(), loc.getZ());
        if (pos == 1) {
            arena.setPos1(loc);
            // This call has four string arguments after sender, so it resolves to the varargs msg,
            // which replaces {arena} and {pos} literally.
            msg(sender, "arena.pos1-set", "{arena}", arena.getId(), "{pos}", posStr);
        } else {
            arena.setPos2(loc);
            msg(sender, "arena.pos2-set", "{arena}", arena.getId(), "{pos}", posStr);
        }
        // Unlike the other setters, saving happens after the reply is sent.
        plugin.getArenaManager().save();
    }

    // ── /boom arena setcenter <name> ──────────────────────────────────────────
    private void cmdSetCenter(CommandSender sender, String[] args) {
        Player player = requirePlayer(sender); if (player == null) return;
        if (args.length < 2) { usage(sender, "/boom arena setcenter <name>"); return; }
        Arena arena = getArena(sender, args[1]); if (arena == null) return;
        if (isRunning(sender, arena)) return;
        // The centre can be set only for CIRCLE arenas. This mirrors the CUBOID check in
        // cmdSetPos.
        if (arena.getShape() != ArenaShape.CIRCLE) {
            plugin.getMsgUtil().sendPrefixed(sender,
                    plugin.getMessages().getRaw("arena.wrong-shape-command")
                            .replace("{shape}", "CIRCLE"));
            return;
        }
        Location loc = player.getLocation();
        String posStr = String.format("%.1f, %.1f, %.1f",
                loc.getX(), loc.getY(), loc.getZ());
        arena.setCenter(loc);
        plugin.getArenaManager().save();
        plugin.getMsgUtil().sendPrefixed(sender,
                plugin.getMessages().getRaw("arena.center-set")
                        .replace("{arena}", arena.getId())
                        .replace("{pos}", posStr));
    }

    // ── /boom arena setradius <name> <radius> ────────────────────────────────
    private void cmdSetRadius(CommandSender sender, String[] args) {
        if (args.length < 3) { usage(sender, "/boom arena setradius <name> <radius>"); return; }
        Arena arena = getArena(sender, args[1]); if (arena == null) return;
        if (isRunning(sender, arena)) return;
        try {
            // Double.parseDouble accepts forms such as "7", "7.5" or "1e1". Nothing else in this
            // method limits the range. Text that does not parse jumps to the catch block before
            // anything is changed or saved.
            double radius = Double.parseDouble(args[2]);
            arena.setRadius(radius);
            plugin.getArenaManager().save();
            plugin.getMsgUtil().sendPrefixed(sender,
                    plugin.getMessages().getRaw("arena.radius-set")
                            .replace("{arena}", arena.getId())
                            .replace("{radius}", String.valueOf(radius)));
        } catch (NumberFormatException e) {
            plugin.getMsgUtil().sendPrefixed(sender,
                    plugin.getMessages().getRaw("generic.invalid-number").replace("{value}", args[2]));
        }
    }

    // ── /boom arena setheight <name> <min> <max> ─────────────────────────────
    private void cmdSetHeight(CommandSender sender, String[] args) {
        if (args.length < 4) {
            usage(sender, "/boom arena setheight <name> <min> <max>"); return;
        }
        Arena arena = getArena(sender, args[1]); if (arena == null) return;
        if (isRunning(sender, arena)) return;
        try {
            double min = Double.parseDouble(args[2]);
            double max = Double.parseDouble(args[3]);
            // Both values must parse before setHeight runs, so a bad max leaves min unchanged as
            // well.
            arena.setHeight(min, max);
            plugin.getArenaManager().save();
            plugin.getMsgUtil().sendPrefixed(sender,
                    plugin.getMessages().getRaw("arena.height-set")
                            .replace("{arena}", arena.getId())
                            .replace("{min}", String.valueOf(min))
                            .replace("{max}", String.valueOf(max)));
        } catch (NumberFormatException e) {
            plugin.getMsgUtil().sendPrefixed(sender,
                    plugin.getMessages().getRaw("generic.invalid-number").replace("{value}", args[2] + "/" + args[3]));
        }
    }

    // ── /boom arena set <name> <key> <value> ──────────────────────────────────
    private void cmdSet(CommandSender sender, String[] args) {
        // Only args[3] is used as the value, so a multi-word display name keeps only its first
        // word.
        if (args.length < 4) { usage(sender, "/boom arena set <name> <key> <value>"); return; }
        Arena arena = getArena(sender, args[1]); if (arena == null) return;
        if (isRunning(sender, arena)) return;

        // The key is lower-cased for matching and for the reply. The value keeps its original case
        // unless a branch below upper-cases it.
        String key   = args[2].toLowerCase();
        String value = args[3];

        // Unknown keys are rejected before the switch, so the switch needs no default branch.
        if (!VALID_SET_KEYS.contains(key)) {
            msg(sender, "arena.invalid-property", "{key}", key); return;
        }

        try {
            switch (key) {
                // The four integer keys throw NumberFormatException on text such as "ten". The
                // catch below turns that into an invalid-number reply and skips the save.
                case "min-players"          -> arena.setMinPlayers(Integer.parseInt(value));
                case "max-players"          -> arena.setMaxPlayers(Integer.parseInt(value));
                case "lives"                -> arena.setLives(Integer.parseInt(value));
                case "warn-seconds"         -> arena.setWarnSeconds(Integer.parseInt(value));
                case "block-damage"         -> {
                    // The value is checked strictly before parsing, because Boolean.parseBoolean
                    // would quietly turn any other text into false.
                    if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
                        // A return inside a switch arm leaves cmdSet entirely, so rejected values
                        // are never saved or confirmed.
                        msg(sender, "generic.invalid-boolean", "{value}", value); return;
                    }
                    arena.setBlockDamage(Boolean.parseBoolean(value));
                }
                case "out-of-bounds-action" -> {
                    if (!VALID_OOB_ACTIONS.contains(value.toUpperCase())) {
                        msg(sender, "arena.invalid-oob-action"); return;
                    }
                    arena.setOobAction(value.toUpperCase());
                }
                case "wave-mode"            -> {
                    // Wave mode accepts only AUTO or CUSTOM in any case, and it is stored
                    // upper-cased.
                    if (!value.equalsIgnoreCase("AUTO") && !value.equalsIgnoreCase("CUSTOM")) {
                        msg(sender, "arena.invalid-wave-mode"); return;
                    }
                    arena.setWaveMode(value.toUpperCase());
                }
                case "wave-file"            -> {
                    // The wave file must already be known to the wave manager under this exact
                    // name. Otherwise the arena is left unchanged.
                    if (plugin.getWaveManager().get(value) == null) {
                        plugin.getMsgUtil().sendPrefixed(sender,
                                plugin.getMessages().getRaw("arena.wave-file-not-found")
                                        .replace("{file}", value));
                        return;
                    }
                    arena.setWaveFile(value);
                }
                case "display-name"         -> arena.setDisplayName(value);
            }
        } catch (NumberFormatException e) {
            plugin.getMsgUtil().sendPrefixed(sender,
                    plugin.getMessages().getRaw("generic.invalid-number").replace("{value}", value));
            return;
        }

        plugin.getArenaManager().save();
        // The confirmation echoes the value as typed. For example, "set a wave-mode auto" stores
        // "AUTO" but replies "auto".
        plugin.getMsgUtil().sendPrefixed(sender,
                plugin.getMessages().getRaw("arena.property-set")
                        .replace("{key}", key)
                        .replace("{value}", value)
                        .replace("{arena}", arena.getId()));
    }

    // ── /boom arena visualize <name> ─────────────────────────────────────────
    private void cmdVisualize(CommandSender sender, String[] args) {
        Player player = requirePlayer(sender); if (player == null) return;
        if (args.length < 2) { usage(sender, "/boom arena visualize <name>"); return; }
        Arena arena = getArena(sender, args[1]); if (arena == null) return;

        // getBounds() returning null means the arena has no usable region yet. In that case no
        // task is scheduled.
        if (arena.getBounds() == null) {
            plugin.getMsgUtil().sendPrefixed(sender, "&cArena bounds are not configured yet.");
            return;
        }

        // The duration is read once when the command runs. Changing the config later does not
        // affect a visualization already in progress.
        int seconds = plugin.getConfigManager().getVisualizeDuration();
        plugin.getMsgUtil().sendPrefixed(sender,
                plugin.getMessages().getRaw("arena.visualize-start")
                        .replace("{arena}", arena.getId())
                        .replace("{seconds}", String.valueOf(seconds)));

        new BukkitRunnable() {
            // The remaining lifetime is counted in server ticks, at 20 per second. Because the
            // task runs every 4 ticks, each run takes off 4. For example, 10 seconds gives 200
            // ticks, which makes 50 drawing runs before the 51st run cancels the task. A duration
            // of 0 or less cancels on the first run without drawing.
            int ticks = seconds * 20;
            @Override public void run() {
                // The task stops early if the viewer logs off, so it does not keep running for a
                // player who is gone.
                if (ticks <= 0 || !player.isOnline()) { cancel(); return; }
                ticks -= 4;
                // Shape and points are read again on every run, so edits made during the preview
                // show up right away. If the required points are missing, a run simply draws
                // nothing.
                if (arena.getShape() == ArenaShape.CUBOID
                        && arena.getPos1() != null && arena.getPos2() != null) {
                    spawnCuboidParticles(player, arena);
                } else if (arena.getShape() == ArenaShape.CIRCLE && arena.getCenter() != null) {
                    spawnCircleParticles(player, arena);
                }
            }
        }.runTaskTimer(plugin, 0L, 4L);
    }

    private void spawnCuboidParticles(Player player, Arena arena) {
        Location p1 = arena.getPos1();
        Location p2 = arena.getPos2();
        // All points are drawn in pos1's world, and pos2 is used only for its coordinates.
        if (p1.getWorld() == null) return;

        // Taking min and max per axis lets the two corners be set in either order.
        double minX = Math.min(p1.getX(), p2.getX());
        double maxX = Math.max(p1.getX(), p2.getX());
        double minY = Math.min(p1.getY(), p2.getY());
        double maxY = Math.max(p1.getY(), p2.getY());
        double minZ = Math.min(p1.getZ(), p2.getZ());
        double maxZ = Math.max(p1.getZ(), p2.getZ());

        // Particles are placed 1 block apart, starting at each minimum and never passing the
        // maximum. For example, x from 0.5 to 3.2 draws at 0.5, 1.5 and 2.5.
        double step = 1.0;
        // Each loop draws the four edges parallel to one axis, so all twelve cuboid edges are
        // covered.
        for (double x = minX; x <= maxX; x += step) {
            spawnParticle(player, p1.getWorld(), x, minY, minZ);
            spawnParticle(player, p1.getWorld(), x, maxY, minZ);
            spawnParticle(player, p1.getWorld(), x, minY, maxZ);
            spawnParticle(player, p1.getWorld(), x, maxY, maxZ);
        }
        for (double z = minZ; z <= maxZ; z += step) {
            spawnParticle(player, p1.getWorld(), minX, minY, z);
            spawnParticle(player, p1.getWorld(), minX, maxY, z);
            spawnParticle(player, p1.getWorld(), maxX, minY, z);
            spawnParticle(player, p1.getWorld(), maxX, maxY, z);
        }
        for (double y = minY; y <= maxY; y += step) {
            spawnParticle(player, p1.getWorld(), minX, y, minZ);
            spawnParticle(player, p1.getWorld(), maxX, y, minZ);
            spawnParticle(player, p1.getWorld(), minX, y, maxZ);
            spawnParticle(player, p1.getWorld(), maxX, y, maxZ);
        }
    }

    private void spawnCircleParticles(Player player, Arena arena) {
        Location center = arena.getCenter();
        if (center.getWorld() == null) return;
        double radius = arena.getRadius();
        double minY = arena.getHeightMin();
        double maxY = arena.getHeightMax();
        // Point count grows with the circumference but never falls below 36. For example, radius
        // 10 gives 60 points, one every 6 degrees, while radius 4 gives 24, which is raised to 36,
        // one every 10 degrees.
        int points = (int) Math.max(36, radius * 6);

        for (int i = 0; i < points; i++) {
            double angle = (2 * Math.PI * i) / points;
            double x = center.getX() + radius * Math.cos(angle);
            double z = center.getZ() + radius * Math.sin(angle);
            // Each point of the ring is drawn twice, at the minimum and maximum heights, which
            // outlines the top and bottom of the cylinder.
            spawnParticle(player, center.getWorld(), x, minY, z);
            spawnParticle(player, center.getWorld(), x, maxY, z);
        }
        // Four vertical posts at 0, 90, 180 and 270 degrees join the two rings, with a particle
        // every block from minY up to at most maxY.
        for (int corner = 0; corner < 4; corner++) {
            double angle = (Math.PI / 2) * corner;
            double x = center.getX() + radius * Math.cos(angle);
            double z = center.getZ() + radius * Math.sin(angle);
            for (double y = minY; y <= maxY; y += 1.0) {
                spawnParticle(player, center.getWorld(), x, y, z);
            }
        }
    }

    private void spawnParticle(Player player, World world, double x, double y, double z) {
        // The particles are the arena's, so a player in another world is shown none.
        if (world == null || !world.equals(player.getWorld())) return;
        Particle particleType;
        try {
            // The configured name is looked up as an exact Particle constant on every call. Any
            // name that does not resolve falls back to FLAME.
            particleType = Particle.valueOf(plugin.getConfigManager().getVisualizeParticle());
        } catch (IllegalArgumentException e) {
            particleType = Particle.FLAME;
        }
        // This spawns one particle with zero offset and zero speed, so it stays where it is
        // placed. Only the player who asked for the outline is shown it.
        player.spawnParticle(particleType,
                x, y, z,
                1, 0, 0, 0, 0, null);
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // At the first position every subcommand is offered, including ones the help text lists
        // only in combined form.
        if (args.length == 1)
            return List.of("create","delete","list","info","enable","disable",
                    "setlobby","addspawn","clearspawns","addcreeperspawn",
                    "clearcreeperspawns","setshape","setpos1","setpos2",
                    "setcenter","setradius","setheight","set","visualize");
        // The second position is an arena name for every subcommand except create and list. Names
        // are kept when they start with the lower-cased text typed so far.
        if (args.length == 2 && !args[0].equalsIgnoreCase("create") && !args[0].equalsIgnoreCase("list")) {
            List<String> names = new ArrayList<>(plugin.getArenaManager().getAll().keySet());
            String partial = args[1].toLowerCase();
            names.removeIf(s -> !s.startsWith(partial));
            return names;
        }
        // Keys come from a Set.of, whose iteration order is unspecified, so their order in the
        // suggestion list is not fixed.
        if (args.length == 3 && args[0].equalsIgnoreCase("set")) return new ArrayList<>(VALID_SET_KEYS);
        if (args.length == 4 && args[0].equalsIgnoreCase("set")) {
            // Value suggestions depend on the key already typed. Integer keys and display-name get
            // an empty list.
            return switch (args[2].toLowerCase()) {
                case "out-of-bounds-action" -> new ArrayList<>(VALID_OOB_ACTIONS);
                case "wave-mode"           -> List.of("AUTO", "CUSTOM");
                // Wave file suggestions are the names known to the wave manager, which are the
                // same names the set handler checks.
                case "wave-file"           -> new ArrayList<>(plugin.getWaveManager().getAll().keySet());
                case "block-damage"        -> List.of("true", "false");
                default                    -> Collections.emptyList();
            };
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("setshape"))
            return List.of("CUBOID", "CIRCLE");
        return Collections.emptyList();
    }

    // ── Helpers ───────────────────────────────────────────────────────────────
    private Arena getArena(CommandSender sender, String id) {
        // Every handler that takes a name goes through here. On a miss, the not-found message is
        // sent and null is returned, and callers simply return.
        Arena arena = plugin.getArenaManager().get(id);
        if (arena == null)
            plugin.getMsgUtil().sendPrefixed(sender,
                    plugin.getMessages().getRaw("arena.not-found").replace("{arena}", id));
        return arena;
    }

    private boolean isRunning(CommandSender sender, Arena arena) {
        GameSession session = plugin.getGameManager().getSession(arena.getId());
        // Only a session in any state other than IDLE blocks editing. If there is no session, or
        // it is IDLE, the edit is allowed.
        if (session != null && session.getState() != GameState.IDLE) {
            plugin.getMsgUtil().sendPrefixed(sender,
                    plugin.getMessages().getRaw("arena.in-game").replace("{arena}", arena.getId()));
            return true;
        }
        return false;
    }

    private Player requirePlayer(CommandSender sender) {
        // The pattern variable casts and binds in one step. Callers get null for console or other
        // non-player senders, after a message has been sent.
        if (!(sender instanceof Player player)) {
            plugin.getMsgUtil().sendPrefixed(sender, plugin.getMessages().getRaw("generic.player-only"));
            return null;
        }
        return player;
    }

    private void msg(CommandSender sender, String key) {
        plugin.getMsgUtil().sendPrefixed(sender, plugin.getMessages().getRaw(key));
    }

    /**
     * Braces are stripped from the placeholder and added back, so "{arena}" and "arena" both
     * target "{arena}". Java picks this fixed-arity overload over the varargs one whenever a call
     * has exactly four arguments.
     */
    private void msg(CommandSender sender, String key, String placeholder, String value) {
        plugin.getMsgUtil().sendPrefixed(sender,
                plugin.getMessages().getRaw(key).replace("{" + placeholder.replace("{","").replace("}","") + "}", value));
    }

    private void msg(CommandSender sender, String key, String... pairs) {
        String raw = plugin.getMessages().getRaw(key);
        // Arguments are read as (placeholder, value) pairs. If the count is odd, the last one is
        // ignored. Placeholders are replaced literally, so they must include their braces.
        for (int i = 0; i + 1 < pairs.length; i += 2)
            raw = raw.replace(pairs[i], pairs[i + 1]);
        plugin.getMsgUtil().sendPrefixed(sender, raw);
    }

    private void sendInfo(CommandSender sender, String key, String placeholder, String value) {
        // Unlike msg, this replaces the placeholder exactly as given, and it sends without the
        // prefix.
        plugin.getMsgUtil().send(sender, plugin.getMessages().getRaw(key).replace(placeholder, value));
    }

    private void sendInfo(CommandSender sender, String key, String... pairs) {
        String raw = plugin.getMessages().getRaw(key);
        for (int i = 0; i + 1 < pairs.length; i += 2)
            raw = raw.replace(pairs[i], pairs[i + 1]);
        plugin.getMsgUtil().send(sender, raw);
    }

    private void usage(CommandSender sender, String usage) {
        // Usage hints are built in code rather than taken from the message templates.
        plugin.getMsgUtil().sendPrefixed(sender, "&7Usage: &f" + usage);
    }

    private void sendArenaHelp(CommandSender sender) {
        // The help lines are fixed text with colour codes and are sent without the prefix.
        plugin.getMsgUtil().send(sender, "&8&m      &r &#FF6B35/boom arena &7help &8&m      ");
        plugin.getMsgUtil().send(sender, " &f/boom arena create &7<name>");
        plugin.getMsgUtil().send(sender, " &f/boom arena delete &7<name>");
        plugin.getMsgUtil().send(sender, " &f/boom arena list");
        plugin.getMsgUtil().send(sender, " &f/boom arena info &7<name>");
        plugin.getMsgUtil().send(sender, " &f/boom arena enable/disable &7<name>");
        plugin.getMsgUtil().send(sender, " &f/boom arena setlobby/addspawn/addcreeperspawn &7<name>");
        plugin.getMsgUtil().send(sender, " &f/boom arena setshape &7<name> <CUBOID|CIRCLE>");
        plugin.getMsgUtil().send(sender, " &f/boom arena setpos1/setpos2 &7<name>");
        plugin.getMsgUtil().send(sender, " &f/boom arena setcenter/setradius/setheight &7<name> ...");
        plugin.getMsgUtil().send(sender, " &f/boom arena set &7<name> <key> <value>");
        plugin.getMsgUtil().send(sender, " &f/boom arena visualize &7<name>");
    }
}
