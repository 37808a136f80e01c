/*
 * Checks PlaceholderAPI in player messages and how messages.yml is read. leave restarts the server
 * with a chosen config and the PlaceholderAPI plugin present or absent, then has alice leave while
 * in no game, which sends the not-in-game message.
 */
package com.cytatro;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import standin.Output;

/** PlaceholderAPI in player messages, and the messages file rules. */
class MessagesTest extends ServerTest {

    private static final String OFF = "update-checker:\n  enabled: false\n";

    /**
     * The returned text is the startup log followed by alice's not-in-game reply.
     */
    private String leave(String config, boolean papi) throws Exception {
        if (server != null) server.shutdown();
        file("config.yml", OFF + config);
        String log = String.join("\n", start("", papi));
        return log + run("connect alice", "as alice boom leave");
    }

    @Test
    void placeholdersResolveOnlyWithPlaceholderApiPresentAndEnabled() throws Exception {
        // The placeholder in not-in-game is filled only when PlaceholderAPI is hooked.
        file("messages.yml", "game:\n  not-in-game: \"Hi %player_name%\"\n");
        String out = leave("", true);
        assertHas(out, "PlaceholderAPI hooked", "[alice] [CytaTro] Hi alice");

        out = leave("", false);
        assertHas(out, "[CytaTro] INFO PlaceholderAPI not found, running without it.",
                "[alice] [CytaTro] Hi %player_name%");

        // With enabled: false the hook is off even though PlaceholderAPI is present.
        assertHas(leave("placeholderapi:\n  enabled: false\n", true), "[alice] [CytaTro] Hi %player_name%");
    }

    @Test
    void messagesAreFilledColouredAndRestoredOnReload() throws Exception {
        start("");
        assertLacks(run("boom info", "boom arena create a1", "boom arena info a1"), "{", "Missing message");

        // Output.take is read directly here so the colour codes that run strips are kept.
        server.console("boom info");
        assertHas(String.join("\n", Output.take()), "[console]  §x§F§F§6§B§3§5§lCytaTro");

        String messages = Files.readString(dataFile("messages.yml"));
        // Removes the not-in-game key; the reload writes it back and the default message returns.
        Files.writeString(dataFile("messages.yml"), messages.replaceAll("(?m)^ *not-in-game:.*\\n", ""));
        run("boom reload");
        assertHas(Files.readString(dataFile("messages.yml")), "not-in-game: ");
        run("connect alice");
        assertHas(run("as alice boom leave"), "[alice] [CytaTro] You are not in a game.");
    }
}
