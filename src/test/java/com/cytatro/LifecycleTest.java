/*
 * Checks the plugin's enable and disable, /boom info, /boom wave and /boom reload through the
 * files in the data folder. Enable writes the default files and merges missing keys into
 * config.yml while keeping values already there; disable stops running games and saves the arenas;
 * reload reads every file again from disk.
 */
package com.cytatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** Enable and disable, /boom info, /boom wave and /boom reload. */
class LifecycleTest extends ServerTest {

    @Test
    void enableWritesTheDataFolderAndMergesMissingKeysDisableStopsGamesAndSavesArenas() throws Exception {
        arena("a1", "");
        // end-delay 3 is a value set by the test; the config must keep it while the missing keys
        // are added.
        String log = String.join("\n", start("game:\n  end-delay: 3\n"));
        assertHas(log, "Loaded 17 creeper type(s).", "Loaded 2 wave file(s).", "Loaded 1 arena(s).", "CytaTro v1.0.0 enabled.");

        YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile("config.yml").toFile());
        assertEquals(3, config.getInt("game.end-delay"));
        // start-countdown was not in the written file, so it comes from the merged defaults.
        assertEquals(10, config.getInt("game.start-countdown"));
        assertTrue(config.contains("waves.auto.boss-every-n-waves"));
        assertEquals(17, dataFile("creepers").toFile().list().length);
        assertTrue(Files.exists(dataFile("waves/classic.yml")) && Files.exists(dataFile("waves/boss_rush.yml")));
        assertTrue(Files.exists(dataFile("messages.yml")));
        assertHas(run("boom"), "/boom help");

        assertHas(run("connect alice", "as alice boom join a1"), "You joined a1");
        // With arenas.yml deleted, its reappearance after shutdown shows that disable writes the
        // arenas.
        Files.delete(dataFile("arenas.yml"));
        server.shutdown();
        // Shutdown restores alice, which the printout after it shows.
        server.printPlayer(server.player("alice"));
        assertHas(run(), "The game ended with no winner.", "CytaTro disabled.", "[player alice] world 0.5 64.0 0.5 | SURVIVAL");
        assertTrue(YamlConfiguration.loadConfiguration(dataFile("arenas.yml").toFile()).contains("arenas.a1.pos2"));
    }

    @Test
    void infoShowsVersionCountsAndPlaceholderApiStatus() throws Exception {
        arena("a1", "");
        // The true flag starts the server with PlaceholderAPI present.
        start("", true);
        run("connect alice", "connect bob", "as alice boom join a1", "as bob boom join a1", "boom start a1");
        assertHas(run("boom info"), "Version: 1.0.0", "Arenas loaded: 1", "Games active: 1", "Creeper types: 17",
                "Wave files: 2", "PlaceholderAPI: Active");
    }

    @Test
    void waveListsEachFileWithItsWaveCountOrListEmpty() throws Exception {
        start("");
        assertHas(run("boom wave"), "boss_rush (3 waves)", "classic (5 waves)");

        // Both default wave files lose their waves list, so the reload complains and no file
        // loads.
        file("waves/classic.yml", "name: broken\n");
        file("waves/boss_rush.yml", "name: broken\n");
        assertHas(run("boom reload"), "Wave file 'classic' has no 'waves' list.");
        assertHas(run("boom wave"), "No wave files loaded.");
    }

    @Test
    void reloadReadsConfigMessagesCreepersWavesAndArenasFromDisk() throws Exception {
        start("");
        // A config with only default-lives tests that reload reads config.yml again.
        file("config.yml", "game:\n  default-lives: 4\n");
        file("messages.yml", "generic:\n  reload-success: \"Read again.\"\n");
        file("creepers/extra.yml", "name: Extra\n");
        file("waves/extra.yml", "waves:\n  - creepers:\n      - {type: extra, count: 2}\n");
        // Replaces arenas.yml with the single arena b1.
        arena("b1", "");
        assertHas(run("boom reload"), "Read again.");
        assertHas(run("boom info"), "Creeper types: 18", "Wave files: 3", "Arenas loaded: 1");
        assertHas(run("boom wave"), "extra (1 waves)");
        // A new arena takes default-lives, so 4 shows that the reloaded config is in use.
        assertHas(run("boom arena create c1", "boom arena info c1"), "Lives: 4");
        assertHas(run("boom arena list"), "b1 (CUBOID) ENABLED");
    }
}
