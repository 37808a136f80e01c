/*
 * Drives the setup menu from /boom gui with clicks on inventory slots and reads it back with view.
 * The buttons keep lives from 1 to 20 and players from 1 to 100, with the minimum never above the
 * maximum; the start button begins a game with these choices while the arena's saved settings stay
 * as they were.
 */
package com.cytatro;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/** The setup GUI opened by /boom gui. */
class GuiTest extends ServerTest {

    /**
     * Clicks one slot the given number of times, then returns the menu as listed by view.
     */
    private String click(int slot, int times) throws InterruptedException {
        run(Collections.nCopies(times, "click admin " + slot).toArray(String[]::new));
        return run("view admin");
    }

    @Test
    void setupGuiKeepsChoicesInBoundsAndStartsWithThem() throws Exception {
        arena("a1", "lives: 2\n");
        start("");
        assertHas(run("boom gui"), "Only players can use this command.");

        // With a1 disabled the start button is red, and pressing it starts nothing and keeps the
        // menu open.
        run("op admin", "connect admin", "connect alice", "boom arena disable a1", "as admin boom gui");
        assertHas(run("view admin"), "[view admin] Game Setup", "49 RED_CONCRETE");
        String out = run("click admin 49", "view admin");
        assertHas(out, "slot 49 cancelled", "[view admin] Game Setup");
        assertLacks(out, "Game started", "Could not start");
        // The barrier in slot 45 closes the menu.
        assertLacks(run("click admin 45", "view admin"), "Game Setup");

        run("boom arena enable a1", "as alice boom join a1", "as admin boom gui");
        out = run("view admin");
        assertHas(out, "[view admin] Game Setup", "4 BEACON \"Arena: a1\"", "19 RED_DYE", "20 HEART_OF_THE_SEA \"Lives: 2\"",
                "21 LIME_DYE", "28 RED_DYE", "29 PLAYER_HEAD \"Min Players: 2\"", "30 LIME_DYE", "37 RED_DYE",
                "38 PLAYER_HEAD \"Max Players: 8\"", "39 LIME_DYE", "24 CLOCK \"Wave Mode: AUTO\"",
                "33 PAPER \"Wave File: Not selected\"", "45 BARRIER", "49 LIME_CONCRETE");
        // Clicks on display items are cancelled, whether or not a slot holds a button.
        out = run("click admin 0", "click admin 20");
        assertHas(out, "slot 0 cancelled", "slot 20 cancelled");
        // Slot 56 is admin's own slot 2, under the menu's arena button: no button is pressed.
        run("give admin DIAMOND", "give admin DIAMOND", "give admin DIAMOND");
        assertHas(run("click admin 56", "view admin"), "slot 56 cancelled", "[view admin] Game Setup");

        // Lives go 2, then 1, and stay at 1.
        assertHas(click(19, 2), "\"Lives: 1\"");
        // Twenty-one presses from 1 stop at 20.
        assertHas(click(21, 21), "\"Lives: 20\"");
        assertHas(click(28, 2), "\"Min Players: 1\"");
        // Nine presses from 1 stop at 8, the current maximum.
        assertHas(click(30, 9), "\"Min Players: 8\"", "\"Max Players: 8\"");
        // The maximum cannot go below the minimum of 8.
        assertHas(click(37, 1), "\"Max Players: 8\"");
        // From 8, 95 presses stop at 100.
        assertHas(click(39, 95), "\"Max Players: 100\"");
        // The wave-mode button toggles between CUSTOM and AUTO and changes its icon with the mode.
        assertHas(click(24, 1), "WRITABLE_BOOK \"Wave Mode: CUSTOM\"");
        assertHas(click(24, 1), "CLOCK \"Wave Mode: AUTO\"");
        assertHas(click(24, 1), "\"Wave Mode: CUSTOM\"");
        // Slot 33 opens the wave file list, and picking slot 0 comes back to the setup menu with
        // that file.
        assertHas(click(33, 1), "[view admin] Select Wave File", "0 PAPER \"Boss Rush\"");
        assertHas(click(0, 1), "[view admin] Game Setup", "\"Wave File: boss_rush\"");

        out = run("click admin 49", "tick 40");
        assertHas(out, "[admin] [CytaTro] Game started in a1.", "[alice] [CytaTro] The game has started.",
                "[alice] [CytaTro] A boss is coming!");
        // The game ran with the menu's choices, yet the arena's saved lives, player range and wave
        // mode are unchanged.
        assertHas(run("boom arena info a1"), "Lives: 2", "Players: 2-8", "Wave mode: AUTO");
        // The 20 lives chosen in the menu show in alice's action bar.
        assertHas(out, "[alice actionbar] Lives: 20 |");
    }
}
