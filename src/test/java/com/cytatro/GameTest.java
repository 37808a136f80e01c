/*
 * Checks a game from join to end: the lobby, leaving, the countdown, lives, elimination and the
 * winner, spectating, and forced start and stop. dressUp gives a player a known state before
 * joining, and DRESSED is the printout that must match after restoration, which shows that joining
 * snapshots the player and the end gives that snapshot back. Tests advance time with tick counts;
 * the countdown begins at 10s, the game starts 201 ticks after the second join and wave 1 follows
 * 40 ticks later.
 */
package com.cytatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Lobby, leaving, countdown, lives and winner, spectating, forced start and stop. */
class GameTest extends ServerTest {

    /**
     * Two spawns; after the start alice gets the first one and bob the second.
     */
    static final String SPAWNS =
            "player-spawns: [{world: world, x: 1, y: 64, z: 1}, {world: world, x: -1, y: 64, z: -1}]\n";

    /** Puts the player at 30 70 30 in creative with 2 diamonds, 11 health, 9 food, level 7. */
    private Player dressUp(String name) throws InterruptedException {
        run("give " + name + " DIAMOND 2", "tp " + name + " 30 70 30");
        Player p = server.player(name);
        p.setGameMode(GameMode.CREATIVE);
        p.setHealth(11);
        p.setFoodLevel(9);
        p.setLevel(7);
        return p;
    }

    /**
     * The player printout that matches the state dressUp sets, used to prove a restored snapshot.
     */
    private static final String DRESSED =
            " world 30.0 70.0 30.0 | CREATIVE | health 11.0/20.0 | food 9 | level 7 | exp 0.0 | items: DIAMOND x2";

    /** alice stands on creeper id, which then explodes. */
    private String blast(String id) throws InterruptedException {
        // Captures the creeper's x, y and z from its entities line so alice can be put on it.
        Matcher m = Pattern.compile("\\[entity " + id + "] CREEPER \"[^\"]*\" world (\\S+ \\S+ \\S+)")
                .matcher(run("entities"));
        assertTrue(m.find(), "no creeper " + id);
        return run("tp alice " + m.group(1), "explode " + id);
    }

    /**
     * alice, dressed up, must come out of the join reset to full health, food 20, level 0,
     * adventure mode and an empty inventory.
     */
    @Test
    void joinSnapshotsThePlayerAndSendsThemToTheLobbyInAdventure() throws Exception {
        arena("a1", "");
        start("");
        run("connect alice", "connect bob", "as bob boom join a1");
        dressUp("alice");
        String out = run("as alice boom join a1", "player alice") + "\n";
        // (2/8) is against the default maximum and "2/2 needed" against the default minimum.
        assertHas(out, "[bob] [CytaTro] alice joined. (2/8)", "[alice] [CytaTro] You joined a1. Players: 2/2 needed",
                "[player alice] world 0.0 64.0 0.0 | ADVENTURE | health 20.0/20.0 | food 20 | level 0 | exp 0.0"
                + " | items: \n");
        assertHas(run("as alice boom join a1"), "You are already in a game.");
    }

    @Test
    void joinRefusesUnknownDisabledRunningAndFullArenasAndTheConsole() throws Exception {
        // A maximum of 2 lets carol be refused as the third player.
        arena("a1", "max-players: 2");
        start("");
        run("connect alice", "connect bob", "connect carol");
        assertHas(run("boom join a1"), "Only players can use this command.");
        assertHas(run("as carol boom join nope"), "Arena nope not found.");
        run("as alice boom join a1", "as bob boom join a1");
        assertHas(run("as carol boom join a1"), "[carol] [CytaTro] Arena a1 is full.");
        run("boom start a1");
        assertHas(run("as carol boom join a1"), "[carol] [CytaTro] Arena a1 is not available.");
        // The 100 ticks let the end delay release the players before the arena is disabled.
        run("boom stop a1", "tick 100", "boom arena disable a1");
        assertHas(run("as carol boom join a1"), "[carol] [CytaTro] Arena a1 is not available.");
    }

    @Test
    void leavingOrQuittingRestoresThePlayerAndTellsTheOthers() throws Exception {
        arena("a1", "");
        start("");
        run("connect alice", "connect bob");
        dressUp("alice");
        Player bob = dressUp("bob");
        run("as alice boom join a1", "as bob boom join a1");
        // bob's Player object stays usable after the disconnect, so printPlayer shows what he was
        // restored to.
        String out = run("disconnect bob");
        server.printPlayer(bob);
        // run with no lines collects what printPlayer printed.
        assertHas(out + run(), "[alice] [CytaTro] bob left the game.", "[player bob]" + DRESSED);

        assertHas(run("as alice boom leave", "player alice"), "[alice] [CytaTro] You left the game.",
                "[player alice]" + DRESSED);
        assertHas(run("as alice boom leave"), "[alice] [CytaTro] You are not in a game.");
    }

    @Test
    void countdownAnnouncesThenPutsPlayersOnTheirSpawnsAndTheFirstWaveFollows() throws Exception {
        arena("a1", SPAWNS);
        start("");
        run("connect alice", "connect bob", "connect carol");
        // One player never reaches the minimum of 2, so 300 ticks pass with no countdown.
        assertLacks(run("as alice boom join a1", "tick 300"), "Game starts");
        assertHas(run("as bob boom join a1", "tick 1"), "[alice] [CytaTro] Game starts in 10s.",
                "[bob title] 10 | Get ready!");
        // Together with the tick before, 181 ticks reach the 1s announcement.
        String out = run("tick 180");
        assertHas(out, "Game starts in 5s.", "Game starts in 4s.", "Game starts in 3s.", "Game starts in 2s.",
                "[bob] [CytaTro] Game starts in 1s.", "[alice title] 1 | Get ready!");
        // Between 10s and 5s the countdown says nothing, and the game has not started yet.
        assertLacks(out, "in 9s", "in 6s", "has started");
        // Once the countdown runs, nobody gets in, and the player is told so.
        assertHas(run("as carol boom join a1"), "[carol] [CytaTro] Arena a1 is not available.");
        // Tick 201 ends the countdown and moves each player to a spawn in survival.
        out = run("tick 20", "player alice", "player bob");
        assertHas(out, "[alice title] GO! | Survive!", "[bob] [CytaTro] The game has started. Survive the creepers!",
                "[player alice] world 1.0 64.0 1.0 | SURVIVAL", "[player bob] world -1.0 64.0 -1.0 | SURVIVAL");
        // Wave 1 comes exactly 40 ticks after the start: 39 are not enough.
        assertLacks(run("tick 39"), "Wave 1 started");
        assertHas(run("tick 1"), "[alice] [CytaTro] Wave 1 started with 5 creepers.",
                "[bob title] Wave 1 | 5 creepers");
    }

    @Test
    void explosionsCostLivesThenEliminateAndTheLastOneAliveWins() throws Exception {
        arena("a1", "lives: 2\n" + SPAWNS);
        // The win commands fill {player}, {arena} and {wave} and run through the console.
        start("game:\n  win-commands: [\"say {player} won {arena} at wave {wave}\", \"give {player} DIAMOND\"]\n");
        run("connect alice", "connect bob");
        dressUp("alice");
        // 201 ticks to the start plus 40 to wave 1.
        run("as alice boom join a1", "as bob boom join a1", "tick 241");
        // Each find moves to the next creeper, so the two blasts use different creepers.
        Matcher ids = Pattern.compile("\\[entity (\\d+)]").matcher(run("entities"));
        ids.find();
        String out = blast(ids.group(1));
        // The explosion damage is cancelled and one of the 2 lives is taken instead.
        assertHas(out, "damaged: alice (cancelled)", "[alice] [CytaTro] You lost a life. Lives left: 1",
                "[alice title] Life lost | 1 left");
        assertLacks(out, "Eliminated");
        ids.find();
        // The second blast takes the last life; only bob is alive, so he wins.
        out = blast(ids.group(1)) + run("player alice");
        assertHas(out, "[alice title] Eliminated | Better luck next time",
                "[alice] [CytaTro] You have been eliminated.",
                "[bob] [CytaTro] alice was eliminated. Alive: 1", "[player alice] world", "| SPECTATOR |",
                "[bob title] Victory! | Game over", "[alice] [CytaTro] bob won a1 at wave 1 (2 players)",
                "[dispatched] say bob won a1 at wave 1", "[dispatched] give bob DIAMOND", "Teleporting back in 5s.");
        // 99 ticks into the end delay the creepers are gone and alice is not yet restored.
        assertLacks(run("tick 99", "entities", "player alice"), "CREEPER", "CREATIVE");
        // At tick 100 alice is back in her dressed state and bob is back at his pre-join state.
        out = run("tick 1", "player alice", "player bob") + "\n";
        assertHas(out, "[player alice]" + DRESSED,
                "[player bob] world 0.5 64.0 0.5 | SURVIVAL | health 20.0/20.0 | food 20 | level 0 | exp 0.0"
                + " | items: \n");
    }

    @Test
    void spectatorsWatchARunningGameFromTheLobby() throws Exception {
        arena("a1", SPAWNS);
        start("");
        run("connect alice", "connect bob", "connect carol");
        // Spectating needs a running game.
        assertHas(run("as carol boom spectate a1"), "[carol] [CytaTro] No game is running in a1.");
        // 201 ticks after the second join the game is running.
        run("as alice boom join a1", "as bob boom join a1", "tick 201");
        assertHas(run("as carol boom spectate a1", "player carol"), "[carol] [CytaTro] You are spectating a1.",
                "[player carol] world 0.0 64.0 0.0 | SPECTATOR |");
        // Stopping and waiting out the end delay ends spectating as well.
        assertHas(run("boom stop a1", "tick 100", "player carol"), "[player carol] world 0.5 64.0 0.5 | SURVIVAL |");
    }

    /**
     * Starts one player below the minimum of 2, and with a wave file other than the arena's.
     */
    @Test
    void forceStartRunsTheGivenWaveFileAtOnceAndStopEndsWithNoWinner() throws Exception {
        arena("a1", SPAWNS);
        start("");
        run("connect alice", "as alice boom join a1");
        assertHas(run("boom start nope"), "Arena nope not found.");
        // Dropping the coordinates lets creeper lines be matched by type and stats alone.
        String out = run("boom start a1 boss_rush", "tick 40", "entities")
                .replaceAll(" world \\S+ \\S+ \\S+ \\|", " |") + "\n";
        assertHas(out, "[console] [CytaTro] Game in a1 started.", "[alice] [CytaTro] The game has started.",
                "[alice] [CytaTro] Wave 1 started with 4 creepers.", "[alice] [CytaTro] A boss is coming!",
                "CREEPER \"Mini Boss\" | health 100.0/100.0 | powered false | radius 5 | effects: RESISTANCE 0");
        String creeper = "CREEPER \"Creeper\" | health 20.0/20.0 | powered false | radius 3 | effects: \n";
        // Split with limit -1 keeps empty trailing parts, so parts minus one is the count: three
        // plain creepers plus the mini boss make wave 1's four.
        assertEquals(3, out.split(Pattern.quote(creeper), -1).length - 1, out);
        // The forced wave file does not change the arena's saved wave mode.
        assertHas(run("boom arena info a1"), "Wave mode: AUTO");

        out = run("boom stop a1", "entities");
        assertHas(out, "[console] [CytaTro] Game in a1 stopped.", "[alice] [CytaTro] The game ended with no winner.");
        // Stopping removes the creepers and names no winner.
        assertLacks(out, "CREEPER", "won");
        // Until the end delay has restored her, alice is still in the stopped game.
        assertHas(run("as alice boom join a1"), "You are already in a game.");
        // After the 100-tick end delay alice is restored.
        assertHas(run("tick 100", "player alice"), "[player alice] world 0.5 64.0 0.5 | SURVIVAL");
        // The game has ended, so a second stop finds nothing.
        assertHas(run("boom stop a1"), "No game is running in a1.");
    }
}
