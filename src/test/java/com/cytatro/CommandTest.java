/*
 * Checks /boom dispatch, help and tab completion from the console and from players without op. The
 * help text and completions depend on permissions, and arguments after the subcommand word reach
 * the subcommand.
 */
package com.cytatro;

import org.junit.jupiter.api.Test;

/** /boom dispatch, help, permissions and tab completion. */
class CommandTest extends ServerTest {

    @Test
    void helpListsWhatTheSenderMayUseAndKnownWordsRunWithTheirArguments() throws Exception {
        start("");
        assertHas(run("boom"), "/boom join", "/boom leave", "/boom arena", "/boom reload");
        // An unknown word gets the help listing.
        assertHas(run("boom nosuchword"), "/boom help", "/boom gui");

        run("connect alice");
        String out = run("as alice boom");
        assertHas(out, "/boom join", "/boom leave", "/boom list", "/boom spectate");
        assertLacks(out, "/boom arena", "/boom start", "/boom reload");
        assertHas(run("as alice boom arena list"), "You don't have permission");

        // The words after the subcommand's name reach it: join reads args[0] as the arena.
        assertHas(run("as alice /boom JOIN nope"), "Arena nope not found");
        assertHas(run("as alice boom leave"), "You are not in a game");
    }

    @Test
    void tabCompletesNamesTheSenderMayUseThenHandsOnToTheSubcommand() throws Exception {
        arena("a1", "");
        start("");
        run("op admin", "connect admin", "connect alice");
        // Tab completion offers arena only to the opped admin.
        assertHas(run("tab admin boom ar"), "[tab] arena");
        assertLacks(run("tab alice boom ar"), "arena");
        assertLacks(run("tab alice boom "), "arena", "reload");
        // After the subcommand word, completion is handed on, here to the wave-mode values of
        // arena set.
        assertHas(run("tab admin boom arena set a1 wave-mode "), "[tab] AUTO, CUSTOM");
        assertHas(run("tab admin boom join "), "[tab] a1");
        // The console completes wave file names for boom start.
        assertHas(run("tab console boom start a1 "), "[tab] boss_rush, classic");
    }
}
