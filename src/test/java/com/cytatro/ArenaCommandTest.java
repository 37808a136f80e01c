/*
 * Drives arena editing through the test server as an operator named admin. Each test checks three
 * things: the chat output, arenas.yml re-read from disk, and the live arenas from
 * plugin.getArenaManager(). Each test starts the server with start or startAdmin and then sends it
 * lines such as "tp", "tick" and "as admin ..." through run. The helper a adds the arena prefix,
 * so a test reads as a list of typed commands. Saved values are re-read from the file for each
 * check, so they show what a save actually wrote.
 */
package com.cytatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** /boom arena ... and /boom list, as an operator types them; arenas.yml as they leave it. */
class ArenaCommandTest extends ServerTest {

    /** Starts with an operator "admin" online. */
    private void startAdmin(String config) throws Exception {
        start(config);
        // The op is granted before admin connects.
        run("op admin", "connect admin");
    }

    /** Runs "as admin boom arena &lt;line&gt;" for each line; "tp ..." lines run as they are. */
    private String a(String... lines) throws InterruptedException {
        // Rewrites the caller's array in place. "tp" lines are left untouched so a test can move
        // admin between arena commands, and all lines go through a single run call whose output is
        // returned.
        for (int i = 0; i < lines.length; i++)
            if (!lines[i].startsWith("tp ")) lines[i] = "as admin boom arena " + lines[i];
        return run(lines);
    }

    /** The arena's section as saved in arenas.yml, or null. */
    private ConfigurationSection saved(String id) {
        // Loads the file fresh on each call, so it reflects only what has been saved. A missing
        // section gives null, which the delete checks rely on.
        return YamlConfiguration.loadConfiguration(dataFile("arenas.yml").toFile())
                .getConfigurationSection("arenas." + id);
    }

    private boolean inside(String id, double x, double y, double z) {
        // Asks the in-memory arena, always in the world named world, so it tests the bounds built
        // from the commands rather than the file.
        return plugin.getArenaManager().get(id).contains(new Location(Bukkit.getWorld("world"), x, y, z));
    }

    /**
     * A split limit of -1 keeps trailing empty parts, so the part count minus one is the number of
     * matches. For example, "a x a" split on "a" gives three parts, so 2. The part is a regex,
     * which is why callers escape brackets.
     */
    private static int count(String out, String part) { return out.split(part, -1).length - 1; }

    @Test
    void createSavesDeleteRemovesAndNamesAndGamesAreChecked() throws Exception {
        // Written before start, so busy is loaded from the file. Its spawn names world far.
        arena("busy", "player-spawns: [{world: far, x: 4, y: 5, z: 6}]");
        startAdmin("");
        assertHas(a("create a1"), "Arena a1 created.");
        // A new arena is written to the file at once as a CUBOID that is not enabled.
        assertEquals("CUBOID", saved("a1").getString("shape"));
        // A world that isn't loaded keeps its name in the file.
        assertEquals("far", saved("busy").getMapList("player-spawns").get(0).get("world"));
        assertFalse(saved("a1").getBoolean("enabled"));
        assertHas(a("create a1"), "Arena a1 already exists.");
        assertHas(a("delete a1"), "Arena a1 deleted.");
        // Deleting removes the whole section, so saved returns null.
        assertEquals(null, saved("a1"));
        assertHas(a("delete a1"), "Arena a1 not found.");
        // A running game in busy makes the next delete refuse, and the section stays in the file.
        assertHas(run("boom start busy"), "Game in busy started.");
        assertHas(a("delete busy"), "Arena busy has a game running.");
        assertTrue(saved("busy") != null);
    }

    @Test
    void listsGiveOneLinePerArenaAndInfoTheSettings() throws Exception {
        startAdmin("");
        // With no arenas, both list forms print the empty text, and the arena form also prints a
        // heading.
        assertHas(a("list"), "Arenas", "No arenas yet.");
        assertHas(run("boom list"), "No arenas yet.");
        // c1 gets the display name Ring, and the lists show that name; a1, which has none, shows
        // its id.
        a("create a1", "create c1", "setshape c1 circle", "set c1 display-name Ring");
        for (String out : new String[] {a("list"), run("boom list")}) {
            assertHas(out, "- a1 (CUBOID) DISABLED", "- Ring (CIRCLE) DISABLED");
            assertLacks(out, "No arenas yet.");
        }
        // Everything not set by a command shows a new arena's defaults: players 2-8, one life,
        // AUTO waves and no block damage.
        assertHas(a("info c1"), "Arena Ring", "Shape: CIRCLE", "Status: DISABLED", "Players: 2-8",
                "Lives: 1", "Player spawns: 0", "Creeper spawns: 0", "Wave mode: AUTO", "Block damage: false");
        assertHas(a("info nope"), "Arena nope not found.");
    }

    @Test
    void shapeAndGeometryAreStoredSavedAndMatchTheShape() throws Exception {
        startAdmin("");
        a("create a1");
        // setpos takes admin's current location, as the reply's coordinates show.
        assertHas(a("tp admin -5 60 -5", "setpos1 a1"), "Pos1 of a1 set to -5.0, 60.0, -5.0.");
        assertHas(a("tp admin 5 70 5", "setpos2 a1"), "Pos2 of a1 set to 5.0, 70.0, 5.0.");
        assertEquals(-5.0, saved("a1").getDouble("pos1.x"));
        assertEquals(70.0, saved("a1").getDouble("pos2.y"));
        // The box from (-5, 60, -5) to (5, 70, 5) holds (0, 65, 0) but not x 6.
        assertTrue(inside("a1", 0, 65, 0) && !inside("a1", 6, 65, 0));
        assertHas(a("setcenter a1"), "This command needs the arena shape to be CIRCLE.");
        assertHas(a("setshape a1 square"), "Shape must be CUBOID or CIRCLE.");
        assertHas(a("setshape a1 circle"), "Shape of a1 set to CIRCLE.");
        // Once the shape is CIRCLE, the corners no longer count; with no center set, nothing is
        // inside.
        assertTrue(!inside("a1", 0, 65, 0), "a circle with no center has no bounds");
        assertHas(a("setpos1 a1"), "This command needs the arena shape to be CUBOID.");
        assertHas(a("tp admin 1 64 2", "setcenter a1"), "Center of a1 set to 1.0, 64.0, 2.0.");
        assertHas(a("setradius a1 abc"), "'abc' is not a valid number.");
        assertHas(a("setradius a1 12.5"), "Radius of a1 set to 12.5.");
        // When setheight fails, the reply shows both words joined by a slash.
        assertHas(a("setheight a1 50 x"), "'50/x' is not a valid number.");
        assertHas(a("setheight a1 50 90"), "Height of a1 set to 50.0-90.0.");
        ConfigurationSection s = saved("a1");
        assertEquals("CIRCLE", s.getString("shape"));
        assertEquals(2.0, s.getDouble("center.z"));
        assertEquals(12.5, s.getDouble("radius"));
        assertEquals(50.0, s.getDouble("height-min"));
        assertEquals(90.0, s.getDouble("height-max"));
        // Center (1, 64, 2), radius 12.5, heights 50-90: x 13 is 12 away and inside, x 14 is 13
        // away and outside, and y 91 is above the range.
        assertTrue(inside("a1", 13, 89, 2) && !inside("a1", 14, 70, 2) && !inside("a1", 1, 91, 2));
        // Without "as admin" the command comes from the console, which setcenter refuses.
        assertHas(run("boom arena setcenter a1"), "Only players can use this command.");
    }

    @Test
    void pointsAreStoredSavedAndCounted() throws Exception {
        startAdmin("");
        a("create a1");
        // Each point takes admin's position at that moment, so the creeper spawn gets y 65 from
        // the second teleport.
        assertHas(a("tp admin 3 64 4", "setlobby a1"), "Lobby set for a1.");
        assertHas(a("addspawn a1"), "Player spawn added to a1. Total: 1");
        assertHas(a("tp admin 6 65 4", "addspawn a1"), "Player spawn added to a1. Total: 2");
        assertHas(a("addcreeperspawn a1"), "Creeper spawn added to a1. Total: 1");
        assertHas(a("info a1"), "Player spawns: 2", "Creeper spawns: 1");
        ConfigurationSection s = saved("a1");
        assertEquals(3.0, s.getDouble("lobby-point.x"));
        assertEquals(2, s.getMapList("player-spawns").size());
        // Spawns are saved as a list of maps, read here by index.
        assertEquals(6.0, ((Number) s.getMapList("player-spawns").get(1).get("x")).doubleValue());
        assertEquals(65.0, ((Number) s.getMapList("creeper-spawns").get(0).get("y")).doubleValue());
        assertHas(a("clearspawns a1"), "Player spawns cleared for a1.");
        assertHas(a("clearcreeperspawns a1"), "Creeper spawns cleared for a1.");
        assertHas(a("info a1"), "Player spawns: 0", "Creeper spawns: 0");
        // Clearing leaves empty lists in the file and does not touch the lobby.
        assertTrue(saved("a1").getMapList("player-spawns").isEmpty());
        assertTrue(saved("a1").getMapList("creeper-spawns").isEmpty());
        assertEquals(3.0, saved("a1").getDouble("lobby-point.x"));
    }

    @Test
    void setStoresAndSavesEachOfTheNineKeys() throws Exception {
        startAdmin("");
        a("create a1");
        // Key names (LIVES) and boolean values (TRUE) are matched ignoring case. The action and
        // the wave mode are saved upper-case, while the reply repeats the text as typed.
        assertHas(a("set a1 min-players 3", "set a1 max-players 12", "set a1 LIVES 4", "set a1 warn-seconds 9",
                "set a1 block-damage TRUE", "set a1 out-of-bounds-action teleport_back", "set a1 wave-mode custom",
                "set a1 wave-file classic", "set a1 display-name Arena_One"),
                "Set min-players to 3 for a1.", "Set lives to 4 for a1.",
                "Set out-of-bounds-action to teleport_back for a1.", "Set display-name to Arena_One for a1.");
        ConfigurationSection s = saved("a1");
        assertEquals(3, s.getInt("min-players"));
        assertEquals(12, s.getInt("max-players"));
        assertEquals(4, s.getInt("lives"));
        assertEquals(9, s.getInt("warn-seconds"));
        assertTrue(s.getBoolean("block-damage"));
        assertEquals("TELEPORT_BACK", s.getString("out-of-bounds-action"));
        assertEquals("CUSTOM", s.getString("wave-mode"));
        assertEquals("classic", s.getString("wave-file"));
        assertEquals("Arena_One", s.getString("display-name"));
        // With CUSTOM waves, info shows the wave file in brackets.
        assertHas(a("info a1"), "Arena Arena_One", "Players: 3-12", "Wave mode: CUSTOM (classic)", "Block damage: true");
        assertHas(a("set a1 colour red"), "Unknown property colour.");
    }

    @Test
    void setRejectsBadValuesAndSavesNothing() throws Exception {
        startAdmin("");
        a("create a1");
        // The file as it stood right after create; no rejected set may change it.
        String before = Files.readString(dataFile("arenas.yml"));
        // Each line breaks one rule: unknown key, non-number, non-integer, non-boolean, unknown
        // action, unknown mode, missing wave file, too few words, and unknown arena.
        String out = a("set a1 size 3", "set a1 lives x", "set a1 min-players 2.5", "set a1 block-damage yes",
                "set a1 out-of-bounds-action kick", "set a1 wave-mode random", "set a1 wave-file nope",
                "set a1 lives", "set nope lives 3");
        assertHas(out, "Unknown property size.", "'x' is not a valid number.", "'2.5' is not a valid number.",
                "'yes' must be true or false.", "Action must be ELIMINATE, WARN_THEN_ELIMINATE or TELEPORT_BACK.",
                "Wave mode must be AUTO or CUSTOM.", "Wave file nope not found.",
                "Usage: /boom arena set <name> <key> <value>", "Arena nope not found.");
        assertLacks(out, "Set ");
        assertEquals(before, Files.readString(dataFile("arenas.yml")));
        assertHas(a("info a1"), "Lives: 1", "Players: 2-8", "Wave mode: AUTO", "Block damage: false");
        // WARN_THEN_ELIMINATE is the action a new arena starts with.
        assertEquals("WARN_THEN_ELIMINATE", plugin.getArenaManager().get("a1").getOobAction());
        // Valid lower-case values are accepted and saved upper-case.
        a("set a1 out-of-bounds-action eliminate", "set a1 wave-mode auto");
        assertEquals("ELIMINATE", saved("a1").getString("out-of-bounds-action"));
        assertEquals("AUTO", saved("a1").getString("wave-mode"));
    }

    @Test
    void enableNeedsACompleteArenaAndTheFlagIsSaved() throws Exception {
        startAdmin("");
        a("create a1");
        // A new cuboid lacks the lobby and both corners, listed in this order.
        assertHas(a("enable a1"), "Arena a1 is not ready. Missing: lobby-point, pos1 (cuboid corner 1), pos2 (cuboid corner 2)");
        assertFalse(saved("a1").getBoolean("enabled"));
        // With all three set, enabling passes and enabled true is saved.
        a("tp admin 0 64 0", "setlobby a1", "tp admin -10 60 -10", "setpos1 a1", "tp admin 10 80 10", "setpos2 a1");
        assertHas(a("enable a1"), "Arena a1 enabled.");
        assertTrue(saved("a1").getBoolean("enabled"));
        assertHas(a("list"), "- a1 (CUBOID) ENABLED");
        assertHas(a("disable a1"), "Arena a1 disabled.");
        assertFalse(saved("a1").getBoolean("enabled"));
        assertHas(a("enable nope"), "Arena nope not found.");
    }

    @Test
    void readinessAsksForWhatTheShapeAndWaveModeNeed() throws Exception {
        startAdmin("");
        a("create a1", "tp admin 1 64 1", "setpos1 a1", "setlobby a1");
        String out = a("enable a1");
        assertHas(out, "Missing: pos2 (cuboid corner 2)");
        // Only what is still unset is listed, and a cuboid is never asked for circle fields.
        assertLacks(out, "lobby-point", "pos1", "center", "radius", "height");
        a("create c1", "setshape c1 CIRCLE", "set c1 wave-mode CUSTOM");
        // A circle with CUSTOM waves needs a center, a radius, a height range and a wave file,
        // besides the lobby.
        assertHas(a("enable c1"), "Missing: lobby-point, center (circle center), radius (circle radius > 0), "
                + "height (height-max > height-min), wave-file (required when wave-mode is CUSTOM)");
        // Equal heights of 70 and 70 still fail, because height-max must be strictly greater.
        out = a("setlobby c1", "setcenter c1", "setradius c1 5", "setheight c1 70 70", "enable c1");
        assertHas(out, "Missing: height (height-max > height-min), wave-file (required when wave-mode is CUSTOM)");
        assertLacks(out, "pos1", "center (", "radius (", "enabled.");
        // A radius of 0 fails the greater-than-zero rule.
        assertHas(a("setradius c1 0", "enable c1"), "Missing: radius (circle radius > 0), height");
        assertHas(a("setradius c1 5", "setheight c1 60 70", "set c1 wave-file boss_rush", "enable c1"), "Arena c1 enabled.");
        // Back as a cuboid with AUTO waves, only the two corners that c1 never had are asked for.
        assertHas(a("set c1 wave-mode AUTO", "set c1 wave-file classic", "setshape c1 cuboid", "enable c1"),
                "Missing: pos1 (cuboid corner 1), pos2 (cuboid corner 2)");
    }

    @Test
    void arenasWithEveryFieldSetSurviveAReload() throws Exception {
        startAdmin("");
        a("create cu", "create ci", "setshape ci circle");
        // Both arenas get the same settings, taken from the same two positions.
        for (String id : new String[] {"cu", "ci"})
            a("tp admin 2 64 3", "setlobby " + id, "addspawn " + id, "tp admin -4 61 -6", "addspawn " + id,
                    "addcreeperspawn " + id, "set " + id + " min-players 3", "set " + id + " max-players 5",
                    "set " + id + " lives 2", "set " + id + " block-damage true", "set " + id + " warn-seconds 7",
                    "set " + id + " out-of-bounds-action TELEPORT_BACK", "set " + id + " wave-mode CUSTOM",
                    "set " + id + " wave-file boss_rush", "set " + id + " display-name Big_" + id);
        // Each shape gets its own geometry, and then both arenas are enabled.
        a("tp admin -8 60 -9", "setpos1 cu", "tp admin 8 75 9", "setpos2 cu",
                "tp admin 1.5 64 -2.5", "setcenter ci", "setradius ci 7.5", "setheight ci 58 77",
                "enable cu", "enable ci");
        // The combined output of both infos and the list, taken before the reload for comparison.
        String info = a("info cu", "info ci", "list");
        assertHas(info, "Arena Big_cu", "Shape: CIRCLE", "Status: ENABLED", "Players: 3-5", "Lives: 2",
                "Player spawns: 2", "Creeper spawns: 1", "Wave mode: CUSTOM (boss_rush)", "Block damage: true");
        String file = Files.readString(dataFile("arenas.yml"));

        assertHas(run("boom reload"), "Configuration reloaded.");
        assertEquals(info, a("info cu", "info ci", "list"));
        assertEquals("TELEPORT_BACK", plugin.getArenaManager().get("cu").getOobAction());
        assertEquals(7, plugin.getArenaManager().get("ci").getWarnSeconds());
        // The cu box runs from (-8, 60, -9) to (8, 75, 9). The corner (8, 75, -9) is inside, since
        // edges count, but x 8.5 is past the edge.
        assertTrue(inside("cu", 8, 75, -9) && !inside("cu", 8.5, 70, 0));
        // For ci (center x 1.5, z -2.5, radius 7.5): x 8.5 is 7 away and inside, x 9.5 is 8 away
        // and outside, and y 78 is above 77.
        assertTrue(inside("ci", 8.5, 58, -2.5) && !inside("ci", 9.5, 60, -2.5) && !inside("ci", 1.5, 78, -2.5));
        // A save from the reloaded arenas writes the same file.
        a("set cu display-name Big_cu");
        assertEquals(file, Files.readString(dataFile("arenas.yml")));
    }

    @Test
    void visualizeDrawsTheOutlineForTheConfiguredSeconds() throws Exception {
        arena("a1", "");
        // A particle-duration of 1 second is 20 ticks.
        startAdmin("visualization:\n  particle-duration: 1\n");
        assertHas(run("boom arena visualize a1"), "Only players can use this command.");
        assertHas(a("create b1", "visualize b1"), "Arena bounds are not configured yet.");
        // b1 has no bounds, so nothing is drawn.
        assertLacks(run("tick 8"), "[particles]");

        assertHas(a("visualize a1"), "Showing bounds of a1 for 1s.");
        // 12 edges of 21 blocks each, drawn every 4 ticks: 5 draws in 20 ticks, then none.
        String out = run("tick 8");
        // 12 × 21 = 252 particles per draw, and the first 8 ticks hold 2 of the 5 draws.
        assertEquals(2, count(out, "\\[particles\\] 252 FLAME"), out);
        out = run("tick 20");
        // The next 20 ticks hold the remaining 3 draws.
        assertEquals(3, count(out, "\\[particles\\]"), out);
        assertLacks(run("tick 20"), "[particles]");

        // Circle: two rings of 36 points and 4 vertical lines of 3 blocks.
        a("create c1", "setshape c1 circle", "setcenter c1", "setradius c1 3", "setheight c1 64 66");
        assertHas(a("visualize c1"), "Showing bounds of c1 for 1s.");
        // With radius 3 and heights 64-66: 2 × 36 + 4 × 3 = 84 particles per draw.
        assertHas(run("tick 8"), "[particles] 84 FLAME");
    }
}
