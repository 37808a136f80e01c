/*
 * Shows a chest menu in which a player edits game settings (arena, lives, minimum and maximum
 * players, wave mode, wave file) and then starts a game with them. Each player's choices live in a
 * GuiState in playerStates, keyed by UUID, which carries over between the main menu and the two
 * picker menus and is removed only in handleStart. The three menus are told apart solely by their
 * formatted titles: onClick compares the view title with each, cancels every click in them, and
 * routes top-inventory clicks to the matching handler, which updates the state and then refreshes
 * or reopens the main menu.
 */
package com.cytatro.gui;

import com.cytatro.CytaTro;
import com.cytatro.arena.Arena;
import com.cytatro.game.GameManager;
import com.cytatro.game.GameSession;
import com.cytatro.game.GameState;
import com.cytatro.wave.CustomWaveFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The game-setup GUI.
 *
 * Opens so the player can choose:
 *  - Arena  (click an icon in the arena-select inventory)
 *  - Lives  per player  (+ / − buttons)
 *  - Min players  (+ / − buttons)
 *  - Max players  (+ / − buttons)
 *  - Wave mode   AUTO / CUSTOM  (toggle)
 *  - Wave file   (click to choose from the loaded files)
 *
 * Hitting "START GAME" calls GameManager.forceStart() with the chosen settings.
 *
 * Layout (54-slot / 6-row chest):
 *  slot 2  select arena, slot 4 selected arena
 *  slots 19-21  lives  (-, display, +)
 *  slots 28-30  min players  (-, display, +)
 *  slots 37-39  max players  (-, display, +)
 *  slot 24 wave mode toggle, slot 33 wave file select
 *  slot 45 close, slot 49 start
 */
public class GameSetupGui implements Listener {

    private final CytaTro   plugin;
    private final GameManager gameManager;

    // Per-player state while the GUI is open
    private final Map<UUID, GuiState> playerStates = new HashMap<>();

    // ── Slot constants ────────────────────────────────────────────────────────
    private static final int SLOT_ARENA_LABEL  = 4;
    /**
     * Slots index the 54-slot chest row by row, nine per row, so 19-21, 28-30 and 37-39 are
     * columns 1 to 3 of the third, fourth and fifth rows; both the builder and the click switch
     * use these constants.
     */
    private static final int SLOT_LIVES_MINUS  = 19;
    private static final int SLOT_LIVES_DISPLAY= 20;
    private static final int SLOT_LIVES_PLUS   = 21;

    private static final int SLOT_MIN_MINUS    = 28;
    private static final int SLOT_MIN_DISPLAY  = 29;
    private static final int SLOT_MIN_PLUS     = 30;

    private static final int SLOT_MAX_MINUS    = 37;
    private static final int SLOT_MAX_DISPLAY  = 38;
    private static final int SLOT_MAX_PLUS     = 39;

    private static final int SLOT_WAVE_MODE    = 24;
    private static final int SLOT_WAVE_FILE    = 33;

    private static final int SLOT_SELECT_ARENA = 2;
    private static final int SLOT_START        = 49;
    private static final int SLOT_CLOSE        = 45;

    public GameSetupGui(CytaTro plugin, GameManager gameManager) {
        this.plugin      = plugin;
        this.gameManager = gameManager;
    }

    // ── Open ──────────────────────────────────────────────────────────────────

    public void open(Player player) {
        // computeIfAbsent keeps earlier choices, because entries in playerStates survive closing
        // the menu; reopening therefore shows the same values unless a start removed them.
        GuiState state = playerStates.computeIfAbsent(player.getUniqueId(), k -> new GuiState());

        // Pre-fill from arena defaults if not already set
        if (state.selectedArena == null) {
            // Defaults come from the first enabled arena; if none is enabled, the GuiState field
            // defaults stay and selectedArena stays null, which shows START as not ready.
            var arenas = plugin.getArenaManager().getEnabled();
            if (!arenas.isEmpty()) {
                var first = arenas.get(0);
                state.selectedArena = first;
                state.lives         = first.getLives();
                state.minPlayers    = first.getMinPlayers();
                state.maxPlayers    = first.getMaxPlayers();
                state.waveMode      = first.getWaveMode();
                state.waveFile      = first.getWaveFile();
            }
        }

        Inventory inv = buildMainInventory(player, state);
        player.openInventory(inv);
    }

    // ── Sub-inventory: choose arena ───────────────────────────────────────────

    private void openArenaSelect(Player player) {
        var arenas = plugin.getArenaManager().getEnabled();
        // One row per nine arenas plus one extra row, clamped to 9..54: 0 arenas give 9 slots, 9
        // or 12 give 18, and 60 give 63, cut to 54. The loop's i < size check drops arenas past
        // the last slot.
        int size = Math.max(9, ((arenas.size() / 9) + 1) * 9);
        size = Math.min(size, 54);

        String title = fmt(plugin.getMessages().getRaw("gui.arena-select-title"));
        Inventory inv = Bukkit.createInventory(null, size, title);

        // Each arena goes in the slot equal to its index in getEnabled(), which
        // handleArenaSelectClick relies on to map a clicked slot back to an arena.
        for (int i = 0; i < arenas.size() && i < size; i++) {
            var arena = arenas.get(i);
            GameSession gs = gameManager.getSession(arena.getId());
            // An arena with no session is shown as IDLE; only IN_GAME and STARTING make the icon
            // red, and a red icon can still be selected.
            GameState stateUsed = gs != null ? gs.getState() : GameState.IDLE;

            Material mat   = stateUsed == GameState.IN_GAME
                    || stateUsed == GameState.STARTING
                    ? Material.RED_CONCRETE : Material.GREEN_CONCRETE;

            String statusColor = mat == Material.RED_CONCRETE ? "&c" : "&a";

            ItemStack item = buildItem(mat, statusColor + arena.getDisplayName(),
                    List.of(
                            "&7Shape: &f" + arena.getShape().name(),
                            "&7Players: &f" + arena.getMinPlayers() + "&7-&f" + arena.getMaxPlayers(),
                            "&7Status: " + statusColor + stateUsed.name(),
                            "",
                            "&eClick to select"
                    ));
            inv.setItem(i, item);
        }

        // With no arenas the barrier sits in the 9-slot menu, and clicking it selects nothing
        // because handleArenaSelectClick rejects any slot at or past the arena count, here 0.
        if (arenas.isEmpty()) {
            inv.setItem(4, buildItem(Material.BARRIER, "&cNo arenas available",
                    List.of("&7Enable at least one arena first.")));
        }

        player.openInventory(inv);
    }

    // ── Sub-inventory: choose wave file ───────────────────────────────────────

    private void openWaveFileSelect(Player player) {
        Collection<CustomWaveFile> files = plugin.getWaveManager().getAll().values();
        // Same sizing as the arena menu, e.g. 3 files give 9 slots and 18 files give 27.
        int size  = Math.max(9, ((files.size() / 9) + 1) * 9);
        size = Math.min(size, 54);

        String title = fmt(plugin.getMessages().getRaw("gui.wave-select-title"));
        Inventory inv = Bukkit.createInventory(null, size, title);

        int i = 0;
        // Files are placed in the collection's iteration order; handleWaveSelectClick copies the
        // same values() into a list and indexes it by slot, so both depend on that order staying
        // the same between opening and clicking.
        for (CustomWaveFile wf : files) {
            if (i >= size) break;
            inv.setItem(i++, buildItem(Material.PAPER, "&b" + wf.getName(),
                    List.of("&7" + wf.getDescription(),
                            "&7Waves: &f" + wf.getWaveCount(),
                            "",
                            "&eClick to select")));
        }

        if (files.isEmpty()) {
            inv.setItem(4, buildItem(Material.BARRIER, "&cNo wave files found",
                    List.of("&7Place .yml files in the waves/ folder.")));
        }

        player.openInventory(inv);
    }

    // ── Main inventory builder ────────────────────────────────────────────────

    private Inventory buildMainInventory(Player player, GuiState state) {
        // This title must equal the one onClick builds from the same message key, since the title
        // is the only thing that marks a click as belonging to this menu.
        String title = fmt(plugin.getMessages().getRaw("gui.title"));
        Inventory inv = Bukkit.createInventory(null, 54, title);

        // Fill all with gray stained glass pane
        ItemStack filler = buildItem(Material.GRAY_STAINED_GLASS_PANE, " ", null);
        // Every slot starts as a filler pane, and onClick ignores panes, so only the buttons set
        // over them react.
        for (int i = 0; i < 54; i++) inv.setItem(i, filler);

        // ── Arena selector ─────────────────────────────────────────────────
        String arenaName = state.selectedArena != null
                ? "&f" + state.selectedArena.getDisplayName()
                : "&cNone selected";
        String arenaShape = state.selectedArena != null
                ? "&7" + state.selectedArena.getShape().name()
                : "";

        // The beacon is a label only: slot 4 has no case in handleMainClick, so clicking it does
        // nothing.
        inv.setItem(SLOT_ARENA_LABEL,
                buildItem(Material.BEACON, "&#FF6B35Arena: " + arenaName, List.of(
                        arenaShape,
                        "&eClick slot " + SLOT_SELECT_ARENA + " to change")));

        inv.setItem(SLOT_SELECT_ARENA,
                buildItem(Material.COMPASS, "&eSelect Arena",
                        List.of("&7Click to choose an arena")));

        // ── Lives ──────────────────────────────────────────────────────────
        inv.setItem(SLOT_LIVES_MINUS,  buildItem(Material.RED_DYE, "&c- Lives", null));
        inv.setItem(SLOT_LIVES_DISPLAY, buildItem(Material.HEART_OF_THE_SEA,
                "&fLives: &a" + state.lives,
                List.of("&7Starting lives per player")));
        inv.setItem(SLOT_LIVES_PLUS,   buildItem(Material.LIME_DYE, "&a+ Lives", null));

        // ── Min players ────────────────────────────────────────────────────
        inv.setItem(SLOT_MIN_MINUS,   buildItem(Material.RED_DYE, "&c- Min Players", null));
        inv.setItem(SLOT_MIN_DISPLAY, buildItem(Material.PLAYER_HEAD,
                "&fMin Players: &a" + state.minPlayers,
                List.of("&7Minimum to start countdown")));
        inv.setItem(SLOT_MIN_PLUS,    buildItem(Material.LIME_DYE, "&a+ Min Players", null));

        // ── Max players ────────────────────────────────────────────────────
        inv.setItem(SLOT_MAX_MINUS,   buildItem(Material.RED_DYE, "&c- Max Players", null));
        inv.setItem(SLOT_MAX_DISPLAY, buildItem(Material.PLAYER_HEAD,
                "&fMax Players: &a" + state.maxPlayers,
                List.of("&7Maximum allowed in arena")));
        inv.setItem(SLOT_MAX_PLUS,    buildItem(Material.LIME_DYE, "&a+ Max Players", null));

        // ── Wave mode ──────────────────────────────────────────────────────
        boolean isAuto = "AUTO".equalsIgnoreCase(state.waveMode);
        inv.setItem(SLOT_WAVE_MODE, buildItem(
                isAuto ? Material.CLOCK : Material.WRITABLE_BOOK,
                "&fWave Mode: &b" + state.waveMode,
                List.of("&7Click to toggle AUTO / CUSTOM")));

        // ── Wave file (only meaningful for CUSTOM) ──────────────────────────
        String waveFileLabel = (state.waveFile != null && !state.waveFile.isBlank())
                ? "&f" + state.waveFile : "&cNot selected";
        // A blank waveFile, as in the GuiState default, is shown as not selected.
        inv.setItem(SLOT_WAVE_FILE, buildItem(Material.PAPER,
                "&fWave File: " + waveFileLabel,
                List.of("&7Active when mode is CUSTOM",
                        "&eClick to choose wave file")));

        // ── START button ───────────────────────────────────────────────────
        boolean ready = state.selectedArena != null;
        // Readiness checks only the arena; handleStart repeats the same null check before
        // starting.
        inv.setItem(SLOT_START, buildItem(
                ready ? Material.LIME_CONCRETE : Material.RED_CONCRETE,
                ready ? "&a&lSTART GAME" : "&c&lNo arena selected",
                ready ? List.of("&7Click to start the game!")
                      : List.of("&7Select an arena first.")));

        // ── Close ──────────────────────────────────────────────────────────
        inv.setItem(SLOT_CLOSE, buildItem(Material.BARRIER, "&cClose", List.of("&7Close this menu")));

        return inv;
    }

    // ── Click handler ─────────────────────────────────────────────────────────

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        String title = event.getView().getTitle();
        // All three titles are rebuilt from the messages on every click, so a click is recognised
        // only while these match the titles the menus were created with.
        String mainTitle  = fmt(plugin.getMessages().getRaw("gui.title"));
        String arenaTitle = fmt(plugin.getMessages().getRaw("gui.arena-select-title"));
        String waveTitle  = fmt(plugin.getMessages().getRaw("gui.wave-select-title"));

        // Only clicks inside this plugin's menus are handled
        if (!title.equals(mainTitle) && !title.equals(arenaTitle) && !title.equals(waveTitle)) return;
        // Cancelling before the top-inventory check means moving items in the player's own
        // inventory is blocked too while any of these menus is open.
        event.setCancelled(true);

        // A click in the player's own inventory below the menu is no button press.
        if (event.getClickedInventory() != event.getView().getTopInventory()) return;
        ItemStack item = event.getCurrentItem();
        // Empty slots are not buttons either, which in the picker menus also covers the unused
        // slots after the last entry.
        if (item == null || item.getType() == Material.AIR
                || item.getType() == Material.GRAY_STAINED_GLASS_PANE) return;

        if (title.equals(mainTitle)) {
            handleMainClick(player, event.getSlot());
        } else if (title.equals(arenaTitle)) {
            handleArenaSelectClick(player, event.getSlot(), event.getInventory());
        } else if (title.equals(waveTitle)) {
            handleWaveSelectClick(player, event.getSlot(), event.getInventory());
        }
    }

    // ── Main click logic ──────────────────────────────────────────────────────

    private void handleMainClick(Player player, int slot) {
        // State normally exists because open created it; without it a click does nothing.
        GuiState state = playerStates.get(player.getUniqueId());
        if (state == null) return;

        switch (slot) {
            case SLOT_SELECT_ARENA -> {
                // closeInventory fires the close event, which leaves the state in place, before
                // the picker replaces the main menu.
                player.closeInventory();
                openArenaSelect(player);
            }
            case SLOT_LIVES_MINUS -> {
                // These buttons keep lives within 1..20, e.g. plus at 20 stays 20; an arena value
                // outside that range is kept until stepped. Both refresh even when the value does
                // not change.
                if (state.lives > 1) state.lives--;
                refreshMain(player, state);
            }
            case SLOT_LIVES_PLUS -> {
                if (state.lives < 20) state.lives++;
                refreshMain(player, state);
            }
            case SLOT_MIN_MINUS -> {
                // Lowering min and raising max cannot break min <= max, so only the floor of 1 and
                // the cap of 100 are checked here.
                if (state.minPlayers > 1) state.minPlayers--;
                refreshMain(player, state);
            }
            case SLOT_MIN_PLUS -> {
                // These two checks keep minPlayers <= maxPlayers when it already held: with min 4
                // and max 4, min plus and max minus leave both values and skip the refresh.
                if (state.minPlayers < state.maxPlayers) {
                    state.minPlayers++;
                    refreshMain(player, state);
                }
            }
            case SLOT_MAX_MINUS -> {
                if (state.maxPlayers > state.minPlayers) {
                    state.maxPlayers--;
                    refreshMain(player, state);
                }
            }
            case SLOT_MAX_PLUS -> {
                if (state.maxPlayers < 100) state.maxPlayers++;
                refreshMain(player, state);
            }
            case SLOT_WAVE_MODE -> {
                // AUTO in any case becomes CUSTOM and every other value becomes AUTO, so an
                // unexpected mode copied from an arena turns into AUTO on the first click.
                state.waveMode = "AUTO".equalsIgnoreCase(state.waveMode) ? "CUSTOM" : "AUTO";
                refreshMain(player, state);
            }
            case SLOT_WAVE_FILE -> {
                player.closeInventory();
                openWaveFileSelect(player);
            }
            case SLOT_START -> {
                handleStart(player, state);
            }
            case SLOT_CLOSE -> {
                player.closeInventory();
            }
        }
    }

    /**
     * The slot is taken as the arena's index in getEnabled(), read again at click time, so it
     * picks the arena that was shown only if the enabled list keeps the same order.
     */
    private void handleArenaSelectClick(Player player, int slot, Inventory inv) {
        var arenas = plugin.getArenaManager().getEnabled();
        if (slot >= arenas.size()) return;
        var selected = arenas.get(slot);

        // Choosing an arena replaces lives, player counts, wave mode and wave file with that
        // arena's values, discarding edits made on the main menu.
        GuiState state = playerStates.computeIfAbsent(player.getUniqueId(), k -> new GuiState());
        state.selectedArena = selected;
        state.lives         = selected.getLives();
        state.minPlayers    = selected.getMinPlayers();
        state.maxPlayers    = selected.getMaxPlayers();
        state.waveMode      = selected.getWaveMode();
        state.waveFile      = selected.getWaveFile();

        player.closeInventory();
        // open finds selectedArena already set, so it skips the defaults and shows the chosen
        // arena's values.
        open(player); // re-open main GUI with updated state
    }

    private void handleWaveSelectClick(Player player, int slot, Inventory inv) {
        var files = new ArrayList<>(plugin.getWaveManager().getAll().values());
        if (slot >= files.size()) return;

        GuiState state = playerStates.get(player.getUniqueId());
        // The file id, not the displayed name, is stored and later passed to forceStart; with no
        // state the choice is dropped and open builds a fresh state from the defaults.
        if (state != null) state.waveFile = files.get(slot).getFileId();

        player.closeInventory();
        open(player);
    }

    private void handleStart(Player player, GuiState state) {
        // START is drawn red when no arena is chosen, and this guard makes such a click do
        // nothing.
        if (state.selectedArena == null) return;
        player.closeInventory();

        boolean started = gameManager.forceStart(
                state.selectedArena,
                state.lives,
                state.minPlayers,
                state.maxPlayers,
                state.waveMode,
                state.waveFile
        );

        String key = started ? "gui.start-success" : "gui.start-failed";
        // The {arena} placeholder in the chosen message is replaced with the arena's display name.
        plugin.getMsgUtil().sendPrefixedToPlayer(player,
                plugin.getMessages().getRaw(key)
                        .replace("{arena}", state.selectedArena.getDisplayName()),
                null);

        // State is removed after both success and failure, so the next open starts again from the
        // first enabled arena's defaults.
        playerStates.remove(player.getUniqueId());
    }

    /**
     * Closing leaves the player's entry in playerStates, which is what lets the picker menus close
     * the main menu and return to the same choices.
     */
    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        // State is kept in playerStates until the game is started
    }

    // ── Refresh main inventory in-place ──────────────────────────────────────

    private void refreshMain(Player player, GuiState state) {
        // Items are copied into the inventory already open instead of opening a new one, so the
        // player stays in the same view; this expects that top inventory to be the 54-slot main
        // menu, which holds because only main-menu clicks call it.
        var open = player.getOpenInventory().getTopInventory();
        Inventory fresh = buildMainInventory(player, state);
        for (int i = 0; i < fresh.getSize(); i++) {
            open.setItem(i, fresh.getItem(i));
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private ItemStack buildItem(Material mat, String name, List<String> lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta  = item.getItemMeta();
        // When the material has no item meta the stack is returned without name or lore.
        if (meta == null) return item;
        meta.setDisplayName(fmt(name));
        // A null lore leaves the lore unset, as for the filler and the +/- buttons; each given
        // line is passed through fmt like the name.
        if (lore != null) {
            List<String> coloredLore = new ArrayList<>();
            for (String l : lore) coloredLore.add(fmt(l));
            meta.setLore(coloredLore);
        }
        item.setItemMeta(meta);
        return item;
    }

    private String fmt(String raw) {
        // Every shown string and every compared title goes through this one formatter, which is
        // why onClick's titles match those of the menus built here.
        return plugin.getMsgUtil().format(raw);
    }

    // ── Per-player GUI state ──────────────────────────────────────────────────

    private static class GuiState {
        /**
         * Defaults used when no enabled arena exists: 1 life, 2 to 8 players, AUTO mode and an
         * empty wave file.
         */
        Arena  selectedArena = null;
        int    lives         = 1;
        int    minPlayers    = 2;
        int    maxPlayers    = 8;
        String waveMode      = "AUTO";
        String waveFile      = "";
    }
}
