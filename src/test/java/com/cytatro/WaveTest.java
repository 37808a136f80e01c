/*
 * Plays games in arena a1 with two players, moving time forward by ticks, and checks wave
 * messages, titles and the creepers that `entities` lists. game writes the arena, starts the
 * plugin, joins both players and runs 241 ticks so that wave 1 has spawned. entities adds the
 * listing with positions removed, so lines compare by name and stats only. Custom wave files and
 * creeper type files are written under waves/ and creepers/ before the start. count counts the
 * non-overlapping occurrences of a literal text.
 */
package com.cytatro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Auto and custom waves, what comes after the last custom wave, and the creepers spawned. */
class WaveTest extends ServerTest {

    /** alice and bob play arena a1 until wave 1 has spawned; gives the output with `entities` last. */
    private String game(String config, String arenaYaml) throws Exception {
        arena("a1", arenaYaml);
        start(config);
        return entities("connect alice", "connect bob", "as alice boom join a1", "as bob boom join a1", "tick 241");
    }

    /** Runs the lines then `entities`, with the creepers' positions left out. */
    private String entities(String... lines) throws InterruptedException {
        // The regex cuts " world x y z |" out of each entity line; the added newline lets
        // assertions match a whole last line ending in \n.
        return (run(lines) + "\n" + run("entities")).replaceAll(" world \\S+ \\S+ \\S+ \\|", " |") + "\n";
    }

    /**
     * split with limit -1 keeps trailing empty parts, so parts minus one is the number of
     * occurrences: "a|b|" split on "|" gives 3 parts, so 2 occurrences. Pattern.quote makes
     * brackets and quotes literal.
     */
    private static int count(String out, String part) { return out.split(Pattern.quote(part), -1).length - 1; }

    /**
     * String.format fills boss-every-n-waves with %d and on-waves-complete with %s. The wave sizes
     * the tests expect are 2, plus 3 for each wave after the first, plus 1 for each player: with
     * two players, wave 1 has 4 creepers and wave 2 has 7.
     */
    private static final String AUTO = "waves:\n  wave-delay: 1\n  auto: {base-count: 2, count-per-wave: 3, "
            + "count-per-player: 1, boss-every-n-waves: %d}\n  on-waves-complete: %s\n";

    @Test
    void customWavesFollowWhenTheCreepersAreGoneAndUnknownTypesAreSkipped() throws Exception {
        // Wave 1 has two base creepers and an unknown type, which is warned about and skipped;
        // wave 3 has only an unknown type, so it spawns nothing.
        file("waves/mix.yml", "waves:\n  - creepers: [{type: base, count: 2}, {type: nosuch}]\n"
                + "  - creepers: [{type: fast}]\n  - creepers: [{type: nosuch}]\n  - creepers: [{type: fast}]\n");
        String out = game("", "wave-mode: CUSTOM\nwave-file: mix");
        assertHas(out, "[CytaTro] WARNING Unknown creeper type 'nosuch' in wave 1");
        assertEquals(2, count(out, "CREEPER \"Creeper\""), out);

        // The first two [entity N] ids are the two wave-1 creepers; killing one and waiting 200
        // ticks must not clear the wave while the other lives.
        Matcher ids = Pattern.compile("\\[entity (\\d+)]").matcher(out);
        ids.find();
        assertLacks(run("kill " + ids.group(1), "tick 200"), "cleared", "Wave 2");
        ids.find();
        // Killing the second clears wave 1; alice is told in chat and bob gets a title.
        assertHas(run("kill " + ids.group(1)), "[alice] [CytaTro] Wave 1 cleared. Next wave in 5s.",
                "[bob title] Wave cleared | Next in 5s");
        // Wave 2 has not started 99 ticks after the clear and starts on the 100th tick, which is
        // the 5s announced, at 20 ticks a second.
        assertLacks(run("tick 99"), "Wave 2 started");
        out = entities("tick 1");
        assertHas(out, "[alice] [CytaTro] Wave 2 started with 1 creepers.", "CREEPER \"Fast Creeper\"");
        // A single entity line: both killed wave-1 creepers are gone from the listing.
        assertEquals(1, count(out, "[entity "), out);
        // A wave that spawns nothing is cleared at once, and the next one follows.
        assertHas(run("kill all", "tick 100"), "Wave 3 started", "[alice] [CytaTro] Wave 3 cleared.");
        // Wave 4 starts 100 ticks after wave 3 is cleared and spawns its fast creeper as usual.
        assertHas(run("tick 100"), "Wave 4 started with 1 creepers.");
    }

    @Test
    void autoWavesAreSizedByConfigAndBossWavesAddOneEligibleBoss() throws Exception {
        // King is a boss with weight 0 and min round 2, so the only King the test expects is the
        // boss of wave 2.
        file("creepers/king.yml", "name: \"&4King\"\nboss: true\nauto-wave-weight: 0\nauto-wave-min-round: 2\n");
        // Every wave is a boss wave, but wave 1 has no boss whose min round is reached: 2 + 0 + 2 creepers.
        String out = game(String.format(AUTO, 1, "VICTORY"), "");
        assertHas(out, "[alice] [CytaTro] Wave 1 started with 4 creepers.");
        assertLacks(out, "boss", "BOSS", "King");
        assertEquals(4, count(out, "[entity "), out);

        // Wave 2: 2 + 3 + 2 = 7, the boss takes 2 of them, so 5 creepers and the boss.
        out = entities("kill all", "tick 20");
        // "started with 6" counts the boss among the creepers: 5 ordinary creepers and King.
        assertHas(out, "[alice] [CytaTro] Wave 2 started with 6 creepers.", "[bob] [CytaTro] A boss is coming!",
                "[alice title] BOSS | A boss is here!");
        assertEquals(6, count(out, "[entity "), out);
        assertEquals(1, count(out, "CREEPER \"King\""), out);
    }

    /** Plays the one-wave file one.yml to its end, then 20 ticks more. */
    private String afterTheLastCustomWave(String onComplete) throws Exception {
        // one.yml has a single wave; boss-every-n-waves 50 keeps bosses out of what follows.
        file("waves/one.yml", "waves:\n  - creepers: [{type: base}]\n");
        game(String.format(AUTO, 50, onComplete), "wave-mode: CUSTOM\nwave-file: one");
        // kill all clears wave 1. With wave-delay 1, 20 more ticks are enough for the end action
        // to have run, as the CONTINUE_AUTO case shows by wave 2 having started.
        return entities("kill all", "tick 20");
    }

    @Test
    void victoryAfterTheLastCustomWaveEndsTheGameForTheSurvivors() throws Exception {
        String out = afterTheLastCustomWave("VICTORY");
        assertHas(out, "[alice] [CytaTro] The game in a1 ended in a draw.", "Teleporting back in 5s.");
        // The game ends with no new wave, no spawned entity and no dispatched command.
        assertLacks(out, "started with", "[entity ", "[dispatched]");
    }

    @Test
    void continueAutoAfterTheLastCustomWaveGoesOnWithTheNextAutoWave() throws Exception {
        String out = afterTheLastCustomWave("CONTINUE_AUTO");
        // Wave 2 of auto: 2 + 3 + 2.
        assertHas(out, "[alice] [CytaTro] Wave 2 started with 7 creepers.");
        // Auto numbering goes on from the custom waves, so the first auto wave is wave 2 and is
        // sized as wave 2.
        assertEquals(7, count(out, "[entity "), out);
        assertLacks(out, "draw", "ended");
    }

    @Test
    void creepersSpawnWithTheirTypesSettingsAndUnknownEffectsAreSkipped() throws Exception {
        // bad.yml sets its own name, health and radius; the NOSUCH effect is warned about and
        // dropped, while SPEED 3 is kept.
        file("creepers/bad.yml", "name: \"&2Bad\"\nhealth: 24\nexplosion-radius: 2\n"
                + "effects: [{type: NOSUCH}, {type: SPEED, amplifier: 3}]\n");
        // bad and 17 built-in types go in one wave, 18 in all, so each one spawns once and its
        // line can be compared.
        String[] types = {"bad", "base", "fast", "turbo", "sonic", "armored", "tank", "mega_boom", "charged", "thunder",
            "nuke", "invisible", "phantom", "ghost_fast", "ninja", "berserker", "mini_boss", "final_boss"};
        file("waves/all.yml", "waves:\n  - creepers: [{type: " + String.join("}, {type: ", types) + "}]\n");
        String out = game("", "wave-mode: CUSTOM\nwave-file: all");
        // Each expected line ends in the \n that entities adds, so the effects list must match to
        // its end; color codes such as &2 do not show in the listed names.
        assertHas(out, "[CytaTro] WARNING Unknown potion effect type 'NOSUCH' for creeper type 'bad'",
                "\"Bad\" | health 24.0/24.0 | powered false | radius 2 | effects: SPEED 3\n",
                "\"Creeper\" | health 20.0/20.0 | powered false | radius 3 | effects: \n",
                "\"Fast Creeper\" | health 20.0/20.0 | powered false | radius 3 | effects: SPEED 0\n",
                "\"Turbo Creeper\" | health 20.0/20.0 | powered false | radius 3 | effects: SPEED 1\n",
                "\"Sonic Creeper\" | health 20.0/20.0 | powered false | radius 3 | effects: SPEED 2\n",
                "\"Armored Creeper\" | health 40.0/40.0 | powered false | radius 3 | effects: \n",
                "\"Tank Creeper\" | health 80.0/80.0 | powered false | radius 3 | effects: SLOWNESS 1\n",
                "\"Mega Boom Creeper\" | health 20.0/20.0 | powered false | radius 5 | effects: \n",
                "\"Charged Creeper\" | health 20.0/20.0 | powered true | radius 3 | effects: \n",
                "\"Thunder Creeper\" | health 30.0/30.0 | powered true | radius 4 | effects: \n",
                "\"Nuke Creeper\" | health 20.0/20.0 | powered false | radius 8 | effects: \n",
                "\"Invisible Creeper\" | health 20.0/20.0 | powered false | radius 3 | effects: INVISIBILITY 0\n",
                "\"Phantom Creeper\" | health 30.0/30.0 | powered false | radius 3 | effects: INVISIBILITY 0\n",
                "\"Fast Ghost Creeper\" | health 20.0/20.0 | powered false | radius 3"
                        + " | effects: INVISIBILITY 0, SPEED 1\n",
                "\"Ninja Creeper\" | health 20.0/20.0 | powered false | radius 3 | effects: INVISIBILITY 0, SPEED 2\n",
                "\"Berserker Creeper\" | health 30.0/30.0 | powered false | radius 4 | effects: STRENGTH 1, SPEED 1\n",
                "\"Mini Boss\" | health 100.0/100.0 | powered false | radius 5 | effects: RESISTANCE 0\n",
                "\"Final Boss\" | health 300.0/300.0 | powered true | radius 7 | effects: RESISTANCE 1, SPEED 0\n");
        // The plugin's own creepers drop nothing when they die.
        out = run("kill all");
        assertEquals(18, count(out, "drops: 0 item(s), 0 exp"), out);
    }
}
