/*
 * Checks how the plugin treats players who leave an arena's bounds, which spots count as inside a
 * cuboid or a circle, and how a running arena guards its blocks. Each test writes arenas.yml
 * through arenas, starts the server, drives players with console lines and matches the printed
 * lines. The out-of-bounds tests tick the server in steps of the check interval, so a message
 * appears only after the check that produces it.
 */
package com.cytatro;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Out-of-bounds actions, arena bounds and arena protection. */
class BoundsTest extends ServerTest {

    /**
     * Corners of a 21 by 21 by 21 cuboid; the cuboid probes sit on its faces or 0.1 past them.
     */
    private static final String BOX = "pos1: {world: world, x: -10, y: 60, z: -10}\n"
            + "pos2: {world: world, x: 10, y: 80, z: 10}\n";
    /**
     * A minimum of 20 keeps joins from reaching the player count, so games begin through boom
     * start, and a maximum of 20 leaves room for up to eight probe players in one arena.
     */
    private static final String ELIMINATE = "out-of-bounds-action: ELIMINATE\nmin-players: 20\nmax-players: 20\n";
    /**
     * This spawn point is the block the explosion tests turn to stone, so a creeper standing on it
     * has that block in its blast.
     */
    private static final String CREEPERS_AT = "creeper-spawns: [{world: world, x: 5, y: 61, z: 5}]\n";
    /**
     * Starts with "]" so that "[alice" + DEAD matches only alice's line, and "[c" + DEAD does not
     * match "[c0]".
     */
    private static final String DEAD = "] [CytaTro] You have been eliminated";

    /** Writes arenas.yml with enabled arenas (lobby at 0 64 0): id, yaml, id, yaml... */
    private void arenas(String... idAndYaml) throws IOException {
        // Arguments come in id and yaml pairs; an odd count would read past the end of the array.
        StringBuilder yaml = new StringBuilder("arenas:\n");
        // Each pair adds an enabled arena with the shared lobby, its body indented four spaces
        // under an id indented two.
        for (int i = 0; i < idAndYaml.length; i += 2)
            yaml.append("  ").append(idAndYaml[i]).append(":\n").append(("enabled: true\n"
                    + "lobby-point: {world: world, x: 0, y: 64, z: 0}\n" + idAndYaml[i + 1]).indent(4));
        file("arenas.yml", yaml.toString());
    }

    /**
     * Returns the number from the first "[entity N]" line of an entities listing, or "none" when
     * there is no such line.
     */
    private static String firstEntity(String entities) {
        Matcher m = Pattern.compile("\\[entity (\\d+)]").matcher(entities);
        return m.find() ? m.group(1) : "none";
    }

    /**
     * Runs once with check interval 10 and once with 7. After the second exit is warned, 19 more
     * ticks must not eliminate and one more interval must, so the 1s warning lasts 20 ticks
     * whatever the interval.
     */
    @Test
    void outOfBoundsWarnsThenEliminatesAfterWarnSecondsWhateverTheIntervalOrTeleportsBack() throws Exception {
        String teleport = BOX + "out-of-bounds-action: TELEPORT_BACK\n";
        for (int i : new int[] {10, 7}) {
            // The second pass needs a fresh server because the interval comes from config.yml at
            // start.
            if (server != null) server.shutdown();
            // start writes config.yml only when it is absent, so this interval is the one read.
            file("config.yml", "update-checker:\n  enabled: false\nout-of-bounds:\n  check-interval: " + i + "\n");
            // Arena s has a player spawn and arena l has none, which the teleport checks tell
            // apart.
            arenas("w", BOX + "out-of-bounds-action: WARN_THEN_ELIMINATE\nwarn-seconds: 1\n",
                    "s", teleport + "player-spawns: [{world: world, x: 3, y: 61, z: 3}]\n", "l", teleport);
            start("");
            run("connect alice", "as alice boom join w", "boom start w");
            String out = run("tp alice 30 64 0", "tick " + i);
            assertHas(out, "[alice] [CytaTro] You left the arena! Go back within 1s.");
            out = run("tp alice 0 64 0", "tick " + i);
            assertHas(out, "[alice] [CytaTro] You are back inside the arena.");
            assertHas(run("tp alice 30 64 0", "tick " + i), "Go back within 1s.");
            // Tick 19 after the warning, one short of warn-seconds.
            assertLacks(run("tick 19"), DEAD);
            assertHas(run("tick " + i), "[alice" + DEAD);
            // The teleport-back checks run only on the interval 10 pass.
            if (i != 10) continue;

            run("connect bob", "as bob boom join s", "connect carol", "as carol boom join l",
                    "boom start s", "boom start l", "tp bob 30 64 0", "tp carol 30 64 0");
            // One check interval is enough for TELEPORT_BACK to act.
            out = run("tick 10", "player bob", "player carol");
            // bob lands on s's player spawn, while carol, with no spawn in l, lands on the lobby
            // point.
            assertHas(out, "[bob] [CytaTro] You were teleported back into the arena.", "[player bob] world 3.0 61.0 3.0",
                    "[carol] [CytaTro] You were teleported back", "[player carol] world 0.0 64.0 0.0");
            assertLacks(out, DEAD);
        }
    }

    /** The task keeps the period it was scheduled with at enable, so the warning must too. */
    @Test
    void warningLastsWarnSecondsAfterReloadChangesTheCheckInterval() throws Exception {
        // start writes the default config here, so the check period fixed at enable comes from
        // that file.
        arenas("w", BOX + "warn-seconds: 1\n");
        start("");
        // Written after start, this interval of 20 reaches the plugin only through boom reload.
        file("config.yml", "update-checker:\n  enabled: false\nout-of-bounds:\n  check-interval: 20\n");
        run("boom reload", "connect alice", "as alice boom join w", "boom start w");
        // Within 10 ticks of the reload the warning has come, and the next 19 ticks must not
        // eliminate.
        assertHas(run("tp alice 30 64 0", "tick 10"), "Go back within 1s.");
        assertLacks(run("tick 19"), DEAD);
    }

    /** Through ELIMINATE arenas: cuboid corners in either order with edges inside, and a circle. */
    @Test
    void cuboidAndCircleBoundsDecideWhoIsOutside() throws Exception {
        // Arena x gives the same box with pos1 and pos2 swapped; arena r starts as a cuboid and
        // the commands below make it a circle.
        arenas("c", BOX + ELIMINATE, "x", "pos1: {world: world, x: 10, y: 80, z: 10}\n"
                + "pos2: {world: world, x: -10, y: 60, z: -10}\n" + ELIMINATE, "r", BOX + ELIMINATE);
        start("");
        // setcenter takes admin's position, so the circle is centred on 100 64 100 with radius 5
        // and heights 60 to 70.
        run("op admin", "connect admin", "boom arena setshape r CIRCLE", "tp admin 100 64 100",
                "as admin boom arena setcenter r", "boom arena setradius r 5", "boom arena setheight r 60 70");
        // Opposite corners lie on the faces and must count as inside; each out probe is 0.1 past
        // one face.
        String[] cube = {"in 10 80 -10", "in -10 60 10", "out 10.1 70 0", "out 0 59.9 0", "out 0 80.1 0",
                "out 0 70 -10.1"};
        // 103 60 104 is exactly 5 from the centre (3² + 4² = 25) and counts as inside; 104 65 104
        // is about 5.66 away and 94.9 65 100 is 5.1 away, so both are outside.
        String[] circle = {"in 104 65 100", "in 103 60 104", "in 100 70 100", "out 104 65 104", "out 100 70.1 100",
                "out 100 59.9 100", "out 94.9 65 100"};
        // Arenas c and x share the cube probes, so both corner orders must give one box.
        String[][] probes = {cube, cube, circle};
        String[] ids = {"c", "x", "r"};
        for (int a = 0; a < 3; a++) {
            // A player named after the arena joins first and is never moved; the check after the
            // loop requires that player to stay in.
            run("connect " + ids[a], "as " + ids[a] + " boom join " + ids[a]);
            for (int p = 0; p < probes[a].length; p++)
                run("connect " + ids[a] + p, "as " + ids[a] + p + " boom join " + ids[a]);
            run("boom start " + ids[a]);
            for (int p = 0; p < probes[a].length; p++)
                run("tp " + ids[a] + p + " " + probes[a][p].split(" ", 2)[1]);
        }
        // A single check interval judges every probe in all three arenas at once.
        String out = run("tick 10");
        // ELIMINATE acts without warning, so no warning text may appear.
        assertLacks(out, "Go back within", "[c" + DEAD, "[x" + DEAD, "[r" + DEAD);
        for (int a = 0; a < 3; a++)
            for (int p = 0; p < probes[a].length; p++) {
                // A probe player is named arena id plus index, such as c0 or r6.
                String line = "[" + ids[a] + p + DEAD;
                if (probes[a][p].startsWith("in")) assertLacks(out, line);
                else assertHas(out, line);
            }
    }

    @Test
    void playersInAGameCannotEditBlocksAndCreepersBreakThemOnlyWithBlockDamage() throws Exception {
        // Both arenas have 5 lives, so the explosion does not end the game; only d has
        // block-damage.
        arenas("d", BOX + CREEPERS_AT + "block-damage: true\nlives: 5\n", "n", BOX + CREEPERS_AT + "lives: 5\n");
        start("");
        // alice is in d's lobby before the game starts, and her edits are cancelled already; bob,
        // in no game, edits freely.
        run("connect alice", "connect bob", "as alice boom join d");
        assertHas(run("break alice 1 61 1", "place alice 1 61 1 STONE", "break bob 50 61 50",
                "place bob 50 61 50 STONE"), "[break alice] cancelled", "[place alice] cancelled",
                "[break bob] broken", "[place bob] placed");
        run("boom start d");
        assertHas(run("break alice 1 61 1", "place alice 2 61 2 STONE"), "[break alice] cancelled",
                "[place alice] cancelled");

        // Forty ticks after the start, wave 1 has spawned creepers at the creeper spawn.
        String id = firstEntity(run("tick 40", "entities"));
        // The stone at the creeper's spot is the one block counted as broken in d.
        assertHas(run("setblock 5 61 5 STONE", "explode " + id), "blocks broken: 1");
        // alice stays in the stopped game d, so bob is the one who joins n.
        run("boom stop d", "as bob boom join n", "boom start n");
        id = firstEntity(run("tick 40", "entities"));
        assertHas(run("setblock 5 61 5 STONE", "explode " + id), "blocks broken: 0");
    }

    /** The explosion that eliminates the last player still belongs to a block-damage: false arena. */
    @Test
    void explosionThatEndsTheGameSparesBlocksWithoutBlockDamage() throws Exception {
        // alice spawns on the creeper spawn, so the blast reaches her.
        arenas("n", BOX + CREEPERS_AT + "player-spawns: [{world: world, x: 5, y: 61, z: 5}]\n");
        start("");
        run("connect alice", "as alice boom join n", "boom start n");
        String id = firstEntity(run("tick 40", "entities"));
        String out = run("setblock 5 61 5 STONE", "explode " + id);
        // The blast both eliminates alice and breaks no block, though her elimination ends the
        // game.
        assertHas(out, "[alice" + DEAD, "blocks broken: 0");
    }
}
