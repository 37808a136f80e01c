// Stand-in server, not a Spigot type: the host's part and no more. It loads the plugin jars named on
// its command line (or, in tests, the plugin on the classpath), then reads console lines from
// standard input until "stop" or end of input. See the README for the console's lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitScheduler;

public class StandinServer implements Server {

    private final File root;
    private final World world = new World("world");
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final ConsoleSender console = new ConsoleSender();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();

    /** root holds plugins/&lt;name&gt;/; with papi a plugin named PlaceholderAPI is present. */
    public StandinServer(File root, boolean papi) {
        this.root = root;
        Bukkit.setServer(this);
        if (papi) pluginManager.addPlugin(new Plugin() {
            private final PluginDescriptionFile description = new PluginDescriptionFile("PlaceholderAPI", "stand-in", null);
            @Override public String getName() { return "PlaceholderAPI"; }
            @Override public PluginDescriptionFile getDescription() { return description; }
        });
    }

    public static void main(String[] args) throws Exception {
        Output.echo = true;
        List<String> jars = new ArrayList<>(Arrays.asList(args));
        StandinServer server = new StandinServer(new File("."), jars.remove("--papi"));
        for (String jar : jars) server.loadJar(new File(jar));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            try {
                server.console(line);
            } catch (Exception e) {
                Output.print("[error] " + e);
                e.printStackTrace();
            }
        }
        server.shutdown();
        System.exit(0);
    }

    // ── Plugins ───────────────────────────────────────────────────────────────

    public JavaPlugin loadJar(File jar) throws Exception {
        PluginDescriptionFile description;
        try (JarFile jarFile = new JarFile(jar); InputStream in = jarFile.getInputStream(jarFile.getEntry("plugin.yml"))) {
            description = new PluginDescriptionFile(in);
        }
        return enable(description, new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader()));
    }

    /** Loads the plugin whose plugin.yml the class loader holds, as tests do from their classpath. */
    public JavaPlugin load(ClassLoader classLoader) throws Exception {
        try (InputStream in = classLoader.getResourceAsStream("plugin.yml")) {
            return enable(new PluginDescriptionFile(in), classLoader);
        }
    }

    private JavaPlugin enable(PluginDescriptionFile description, ClassLoader classLoader) throws Exception {
        Logger logger = logger(description.getName());
        JavaPlugin plugin = JavaPluginLoader.create(this, description,
                new File(root, "plugins/" + description.getName()), classLoader, logger);
        pluginManager.addPlugin(plugin);
        description.getCommandAliases().forEach((name, aliases) -> {
            PluginCommand cmd = new PluginCommand(name, plugin);
            commands.put(name.toLowerCase(), cmd);
            for (String alias : aliases) commands.put(alias.toLowerCase(), cmd);
        });
        try {
            JavaPluginLoader.enable(plugin);
            plugins.add(plugin);
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + description.getName(), e);
            throw e;
        }
        return plugin;
    }

    private static Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                String thrown = r.getThrown() == null ? "" : " (" + r.getThrown() + ")";
                Output.print("[" + name + "] " + r.getLevel().getName() + " " + r.getMessage() + thrown);
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return logger;
    }

    public void shutdown() {
        for (int i = plugins.size() - 1; i >= 0; i--) JavaPluginLoader.disable(plugins.get(i));
        plugins.clear();
        scheduler.cancelTasks();
    }

    // ── Server ────────────────────────────────────────────────────────────────

    @Override public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    @Override public Player getPlayer(UUID id) { return online.get(id); }
    @Override public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableCollection(online.values()); }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }
    /**
     * The owner argument is ignored here, so the inventory does not report it as its holder,
     * unlike Bukkit, where the inventory's holder is the owner passed in.
     */
    @Override public Inventory createInventory(InventoryHolder owner, int size, String title) { return new Inventory(size, title); }

    /** A command line sent by a plugin: one that no plugin owns is printed as dispatched. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        // Only plugin commands run here. On a real server vanilla commands such as give would run
        // as well, where this prints a "[dispatched]" line and returns false.
        if (execute(sender, commandLine)) return true;
        Output.print("[dispatched] " + commandLine);
        return false;
    }

    /** Runs the line's command; false when no plugin owns it. */
    private boolean execute(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand cmd = getPluginCommand(words[0]);
        if (cmd == null) return false;
        cmd.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    // ── Console ───────────────────────────────────────────────────────────────

    /** Runs one console line; a line that is none of the stand-in's own runs as a command. */
    public void console(String line) throws InterruptedException {
        String[] w = line.trim().split("\\s+");
        String[] rest = line.stripLeading().split(" ", 3);
        switch (w[0]) {
            case ""           -> {}
            case "connect"    -> connect(w[1]);
            case "disconnect" -> disconnect(player(w[1]));
            case "op"         -> op(w[1]);
            case "as"         -> command(player(w[1]), rest[2]);
            case "tab"        -> tab(w[1].equals("console") ? console : player(w[1]), rest[2]);
            case "tp"         -> player(w[1]).teleport(new Location(world, num(w[2]), num(w[3]), num(w[4])));
            case "give"       -> give(player(w[1]), Material.valueOf(w[2].toUpperCase()), w.length > 3 ? Integer.parseInt(w[3]) : 1);
            case "player"     -> printPlayer(player(w[1]));
            case "tick"       -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "sleep"      -> Thread.sleep(Long.parseLong(w[1]));
            case "view"       -> view(player(w[1]));
            case "click"      -> click(player(w[1]), Integer.parseInt(w[2]));
            case "close"      -> player(w[1]).closeInventory();
            case "entities"   -> entities();
            case "explode"    -> explode(creeper(w[1]));
            case "kill"       -> kill(w[1]);
            case "setblock"   -> world.setTypeAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]),
                                                 Material.valueOf(w[4].toUpperCase()));
            case "break"      -> breakBlock(player(w[1]), block(w, 2));
            case "place"      -> place(player(w[1]), block(w, 2), Material.valueOf(w[5].toUpperCase()));
            default           -> command(console, line.trim());
        }
    }

    private static double num(String s) { return Double.parseDouble(s); }

    private Block block(String[] w, int from) {
        return world.getBlockAt(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    public Player player(String name) {
        for (Player p : online.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        throw new IllegalArgumentException("No player online named " + name);
    }

    public Creeper creeper(String id) {
        for (Entity e : world.getEntities())
            if (e instanceof Creeper c && String.valueOf(c.getEntityId()).equals(id)) return c;
        throw new IllegalArgumentException("No creeper with id " + id);
    }

    /** The player joins at world 0.5 64 0.5 in survival, with 20 health and food. */
    public Player connect(String name) {
        Player p = new Player(name, new Location(world, 0.5, 64, 0.5));
        p.setOp(ops.contains(name.toLowerCase()));
        online.put(p.getUniqueId(), p);
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    public void disconnect(Player p) {
        pluginManager.callEvent(new PlayerQuitEvent(p));
        online.remove(p.getUniqueId());
        p.setOnline(false);
    }

    public void op(String name) {
        ops.add(name.toLowerCase());
        for (Player p : online.values()) if (p.getName().equalsIgnoreCase(name)) p.setOp(true);
    }

    /** The sender types a command line, with or without its slash. */
    public void command(CommandSender sender, String line) {
        if (line.startsWith("/")) line = line.substring(1);
        if (!execute(sender, line)) sender.sendMessage("Unknown command");
    }

    /** Prints what the command's TabCompleter offers for the line's last word. */
    public List<String> tab(CommandSender sender, String line) {
        if (line.startsWith("/")) line = line.substring(1);
        String[] words = line.split(" ", -1);
        PluginCommand cmd = getPluginCommand(words[0]);
        List<String> result = cmd == null || words.length < 2 ? Collections.emptyList()
                : cmd.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        Output.print("[tab] " + String.join(", ", result));
        return result;
    }

    public void give(Player p, Material type, int amount) {
        Inventory inv = p.getInventory();
        for (int i = 0; i < inv.getSize(); i++) {
            // The items always go as a new stack into the first empty slot and are not merged into
            // a matching stack. With no empty slot nothing is given, where vanilla give drops the
            // items at the player.
            if (inv.getItem(i) == null) { inv.setItem(i, new ItemStack(type, amount)); return; }
        }
    }

    public void printPlayer(Player p) {
        Location l = p.getLocation();
        StringJoiner items = new StringJoiner(", ");
        for (ItemStack item : p.getInventory().getContents()) if (item != null) items.add(item.getType() + " x" + item.getAmount());
        for (ItemStack item : p.getInventory().getArmorContents()) if (item != null) items.add(item.getType() + " x" + item.getAmount() + " (armour)");
        Output.print("[player " + p.getName() + "] " + l.getWorld().getName() + " " + l.getX() + " " + l.getY() + " " + l.getZ()
                + " | " + p.getGameMode() + " | health " + p.getHealth() + "/" + p.getAttribute(Attribute.MAX_HEALTH).getValue()
                + " | food " + p.getFoodLevel() + " | level " + p.getLevel() + " | exp " + p.getExp() + " | items: " + items);
    }

    /** n server ticks: the due tasks run, then the particles spawned in the tick are printed. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            scheduler.tick();
            world.takeParticles().forEach((type, count) -> Output.print("[particles] " + count + " " + type));
        }
    }

    public void view(Player p) {
        InventoryView view = p.getOpenInventory();
        Output.print("[view " + p.getName() + "] " + view.getTitle());
        Inventory top = view.getTopInventory();
        for (int i = 0; i < top.getSize(); i++) {
            ItemStack item = top.getItem(i);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            String name = meta != null && meta.hasDisplayName() ? " \"" + meta.getDisplayName() + "\"" : "";
            String lore = meta != null && meta.hasLore() ? " " + meta.getLore() : "";
            Output.print("[view " + p.getName() + "] " + i + " " + item.getType() + name + lore);
        }
    }

    public boolean click(Player p, int slot) {
        InventoryClickEvent event = new InventoryClickEvent(p.getOpenInventory(), slot);
        pluginManager.callEvent(event);
        Output.print("[click " + p.getName() + "] slot " + slot + (event.isCancelled() ? " cancelled" : " not cancelled"));
        return event.isCancelled();
    }

    public void entities() {
        for (Entity e : world.getEntities()) {
            if (!(e instanceof LivingEntity living)) continue;
            Location l = e.getLocation();
            StringJoiner effects = new StringJoiner(", ");
            for (PotionEffect pe : living.getActivePotionEffects()) effects.add(pe.getType().getName() + " " + pe.getAmplifier());
            String creeper = e instanceof Creeper c ? " | powered " + c.isPowered() + " | radius " + c.getExplosionRadius() : "";
            Output.print("[entity " + e.getEntityId() + "] " + e.getType() + " \"" + e.getCustomName() + "\" "
                    + l.getWorld().getName() + " " + l.getX() + " " + l.getY() + " " + l.getZ()
                    + " | health " + living.getHealth() + "/" + living.getAttribute(Attribute.MAX_HEALTH).getValue()
                    + creeper + " | effects: " + effects);
        }
    }

    /**
     * Players within twice the radius are damaged (unless the event is cancelled), then the placed
     * blocks within the radius that the explode event still lists are broken, and the creeper goes.
     */
    public void explode(Creeper c) {
        Location at = c.getLocation();
        int r = c.getExplosionRadius();
        StringJoiner hit = new StringJoiner(", ");
        for (Player p : new ArrayList<>(online.values())) {
            if (p.getWorld() != at.getWorld()) continue;
            double distance = p.getLocation().distance(at);
            if (distance > 2 * r) continue;
            double impact = 1 - distance / (2 * r);
            // This is vanilla's explosion damage with power r, but without the exposure factor, so
            // blocks between the creeper and a player never shield the player. For example, with r
            // 3 and distance 3, impact is 0.5 and damage is 0.375 × 42 + 1, about 16.75.
            double damage = (impact * impact + impact) / 2 * 7 * 2 * r + 1;
            EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(c, p);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) p.setHealth(Math.max(0, p.getHealth() - damage));
            hit.add(p.getName() + (event.isCancelled() ? " (cancelled)" : " (" + Math.round(damage) + " damage)"));
        }
        List<Block> blocks = new ArrayList<>();
        for (Block b : world.getPlacedBlocks())
            if (b.getLocation().add(0.5, 0.5, 0.5).distance(at) <= r) blocks.add(b);
        EntityExplodeEvent event = new EntityExplodeEvent(c, at, blocks);
        pluginManager.callEvent(event);
        int broken = 0;
        if (!event.isCancelled()) for (Block b : event.blockList()) { b.setType(Material.AIR); broken++; }
        c.remove();
        Output.print("[explode " + c.getEntityId() + "] damaged: " + hit + " | blocks broken: " + broken);
    }

    /** The creeper (or every creeper) dies: EntityDeathEvent, then it is removed. */
    public void kill(String idOrAll) {
        List<Creeper> targets = new ArrayList<>();
        if (idOrAll.equals("all")) { for (Entity e : world.getEntities()) if (e instanceof Creeper c) targets.add(c); }
        else targets.add(creeper(idOrAll));
        for (Creeper c : targets) {
            c.setHealth(0);
            // The drops here are always one gunpowder and 5 exp, where a vanilla creeper drops 0
            // to 2 gunpowder.
            EntityDeathEvent event = new EntityDeathEvent(c, new ArrayList<>(List.of(new ItemStack(Material.GUNPOWDER))), 5);
            pluginManager.callEvent(event);
            c.remove();
            Output.print("[kill " + c.getEntityId() + "] drops: " + event.getDrops().size() + " item(s), " + event.getDroppedExp() + " exp");
        }
    }

    public boolean breakBlock(Player p, Block b) {
        BlockBreakEvent event = new BlockBreakEvent(p);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) b.setType(Material.AIR);
        Output.print("[break " + p.getName() + "] " + (event.isCancelled() ? "cancelled" : "broken"));
        return !event.isCancelled();
    }

    public boolean place(Player p, Block b, Material type) {
        BlockPlaceEvent event = new BlockPlaceEvent(p);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) b.setType(type);
        Output.print("[place " + p.getName() + "] " + (event.isCancelled() ? "cancelled" : "placed"));
        return !event.isCancelled();
    }

    public World getWorld() { return world; }
}
