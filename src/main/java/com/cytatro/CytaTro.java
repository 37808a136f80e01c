/*
 * Entry point that builds every manager in a fixed order, connects them to event listeners, a
 * repeating bounds-check task and the boom command, and exposes them to the rest of the plugin
 * through getters. Config and messages load first because MessageUtil and the PlaceholderAPI hook
 * read them. Creeper, wave and arena data load only after all managers are constructed. On
 * shutdown, running games are stopped before arenas are saved.
 */
package com.cytatro;

import com.cytatro.arena.ArenaManager;
import com.cytatro.command.BoomCommand;
import com.cytatro.config.ConfigManager;
import com.cytatro.config.MessagesManager;
import com.cytatro.creeper.CreeperRegistry;
import com.cytatro.creeper.CreeperSpawner;
import com.cytatro.game.GameManager;
import com.cytatro.gui.GameSetupGui;
import com.cytatro.listener.ArenaProtectionListener;
import com.cytatro.listener.BoundsCheckTask;
import com.cytatro.listener.CreeperListener;
import com.cytatro.listener.PlayerListener;
import com.cytatro.util.MessageUtil;
import com.cytatro.wave.AutoWaveGenerator;
import com.cytatro.wave.WaveManager;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public class CytaTro extends JavaPlugin {

    private ConfigManager configManager;
    private MessagesManager messagesManager;
    private MessageUtil msgUtil;
    private UpdateChecker updateChecker;

    private CreeperRegistry creeperRegistry;
    private CreeperSpawner creeperSpawner;
    private ArenaManager arenaManager;
    private WaveManager waveManager;
    private AutoWaveGenerator autoWaveGenerator;
    private GameManager gameManager;
    private GameSetupGui setupGui;

    @Override
    public void onEnable() {
        configManager   = new ConfigManager(this);
        messagesManager = new MessagesManager(this);
        // Both managers are constructed before either loads, and MessageUtil is created only after
        // both loads have run.
        configManager.load();
        messagesManager.load();
        msgUtil = new MessageUtil(this);

        // hookPapi calls msgUtil.setPapiEnabled, so it must run after msgUtil is assigned above.
        hookPapi();

        creeperRegistry    = new CreeperRegistry(this);
        creeperSpawner     = new CreeperSpawner(this);
        arenaManager       = new ArenaManager(this);
        waveManager        = new WaveManager(this);
        // The construction order follows the constructor arguments: the wave generator needs
        // config and the creeper registry, GameManager needs the generator, and the setup GUI
        // needs GameManager.
        autoWaveGenerator  = new AutoWaveGenerator(this, configManager, creeperRegistry);
        gameManager        = new GameManager(this, autoWaveGenerator);
        setupGui           = new GameSetupGui(this, gameManager);

        // Loading starts only once every manager field is assigned, so plugin getters called
        // during a load return objects rather than null.
        creeperRegistry.load();
        waveManager.load();
        arenaManager.load();

        // Register listeners
        getServer().getPluginManager().registerEvents(new PlayerListener(this, gameManager), this);
        getServer().getPluginManager().registerEvents(new CreeperListener(this, gameManager), this);
        getServer().getPluginManager().registerEvents(new ArenaProtectionListener(this, gameManager), this);
        // The GUI instance kept in setupGui is the same one that receives events, so getSetupGui
        // and the event handlers share its state.
        getServer().getPluginManager().registerEvents(setupGui, this);

        // OOB check task
        int oobInterval = configManager.getOobCheckInterval();
        // Bukkit reads both the delay and the period as ticks, so a configured 20 runs the first
        // check one second after enable and then once a second at the normal 20 ticks per second.
        new BoundsCheckTask(this, gameManager)
                .runTaskTimer(this, oobInterval, oobInterval);

        // Register command
        BoomCommand boomCommand = new BoomCommand(this);
        PluginCommand cmd = getCommand("boom");
        // getCommand returns null when "boom" is not declared in the plugin descriptor, and the
        // executor is then simply not attached.
        if (cmd != null) {
            cmd.setExecutor(boomCommand);
            cmd.setTabCompleter(boomCommand);
        }

        // Update checker — async, main thread is never blocked
        updateChecker = new UpdateChecker(this, configManager);
        updateChecker.checkAsync();

        getLogger().info("CytaTro v" + getDescription().getVersion() + " enabled.");
    }

    @Override
    public void onDisable() {
        // Each field stays null if onEnable threw before assigning it, so shutdown skips any
        // manager that was never created.
        if (gameManager != null) gameManager.stopAll();
        if (arenaManager != null) arenaManager.save();
        getLogger().info("CytaTro disabled.");
    }

    private void hookPapi() {
        // The hook is enabled only if config allows it and the PlaceholderAPI plugin is loaded;
        // otherwise msgUtil keeps its default.
        if (!configManager.isPapiEnabled()) return;
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            msgUtil.setPapiEnabled(true);
            getLogger().info("PlaceholderAPI hooked successfully.");
        } else {
            getLogger().info("PlaceholderAPI not found, running without it.");
        }
    }

    public ConfigManager getConfigManager()  { return configManager; }
    public MessagesManager getMessages()     { return messagesManager; }
    public MessageUtil getMsgUtil()          { return msgUtil; }
    public UpdateChecker getUpdateChecker()  { return updateChecker; }

    public CreeperRegistry getCreeperRegistry() { return creeperRegistry; }
    public CreeperSpawner getCreeperSpawner()   { return creeperSpawner; }
    public ArenaManager getArenaManager()       { return arenaManager; }
    public WaveManager getWaveManager()         { return waveManager; }
    public GameManager getGameManager()         { return gameManager; }
    public GameSetupGui getSetupGui()           { return setupGui; }
}
