// Stand-in host, not Paper: a small server that loads one plugin by its plugin.yml and plays the
// host's part for it: events, commands, the Bukkit and Folia schedulers, services, players and
// their inventories, and a Vault economy. main reads one console action a line from stdin.
package standin;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler,
        GlobalRegionScheduler, AsyncScheduler, World {

    private static final String FOLIA_CLASS = "io.papermc.paper.threadedregions.RegionizedServer";
    /** After an action, queued server-thread work is run until none has come for this long. */
    private static final long QUIET_MILLIS = 250;

    private final File dir;
    private final boolean folia;
    private final StandInEconomy economy;
    private final Thread mainThread = Thread.currentThread();
    private final BlockingQueue<Runnable> mainQueue = new LinkedBlockingQueue<>();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Stand-in async");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Task> timers = new CopyOnWriteArrayList<>();
    private final List<Listening> handlers = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, StandInPlayer> players = new ConcurrentHashMap<>();
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[console] " + message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };
    private JavaPlugin plugin;
    private long currentTick;

    private record Listening(EventPriority priority, Listener listener, Method method) {
    }

    /** A scheduled task: a timer when period is above 0. */
    static final class Task implements BukkitTask, ScheduledTask, Runnable {
        private final Consumer<Task> body;
        private final long period;
        private long next;

        Task(Consumer<Task> body, long next, long period) {
            this.body = body;
            this.next = next;
            this.period = period;
        }

        @Override
        public void run() {
            body.accept(this);
        }
    }

    /** folia: hide nothing from the plugin and refuse the Bukkit scheduler, as Folia does. */
    public StandInServer(File dir, boolean folia, boolean withEconomy) {
        this.dir = dir;
        this.folia = folia;
        this.economy = withEconomy ? new StandInEconomy(this) : null;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        List<String> rest = new ArrayList<>(List.of(args));
        boolean folia = rest.remove("--folia");
        boolean withEconomy = !rest.remove("--no-economy");
        if (rest.size() != 1) {
            System.err.println("usage: java -jar standin-server.jar [--folia] [--no-economy] <plugin jar> < actions.txt");
            System.exit(2);
        }
        StandInServer server = new StandInServer(new File("."), folia, withEconomy);
        server.load(new File(rest.get(0)));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (!line.isBlank() && !line.startsWith("#")) {
                server.print("> " + line);
                try {
                    server.run(line);
                } catch (RuntimeException e) {
                    server.print("! " + e);
                }
            }
        }
        server.stop();
    }

    // ── Loading ───────────────────────────────────────────────────────────────

    /** Loads the plugin from its jar (or classes folder) by its plugin.yml and enables it. */
    public JavaPlugin load(File pluginFile) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!folia && name.equals(FOLIA_CLASS)) {
                    throw new ClassNotFoundException(name);
                }
                // Child-first: a class in the plugin jar wins over the server's own copy, whereas
                // Paper's plugin loader asks the server's loader first.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    try {
                        return loaded != null ? loaded : findClass(name);
                    } catch (ClassNotFoundException e) {
                        return super.loadClass(name, resolve);
                    }
                }
            }
        };
        PluginDescriptionFile description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(in);
        }
        plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        description.getCommands().keySet().forEach(name -> commands.put(name, new PluginCommand(name)));
        plugin.init(this, description, new File(dir, "plugins/" + description.getName()), logger(description.getName()));
        print("Enabling " + description.getName() + " v" + description.getVersion() + (folia ? " (Folia)" : ""));
        // onLoad is never called; Paper calls it before onEnable.
        plugin.onEnable();
        settle();
        return plugin;
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    public void stop() {
        if (plugin != null) {
            // Only onDisable runs: listeners and timers stay registered, whereas Paper unregisters
            // a disabled plugin's listeners and cancels its tasks.
            plugin.onDisable();
            plugin = null;
        }
        async.shutdownNow();
        print("Server stopped");
    }

    // ── Console actions ───────────────────────────────────────────────────────

    /** Runs one console action, then the server-thread work that it queues. */
    public void run(String line) {
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "join" -> {
                // No PlayerJoinEvent is fired, unlike Paper.
                players.put(w[1], new StandInPlayer(this, w[1], w.length > 2 && w[2].equals("op")));
                print(w[1] + " joined the game");
            }
            case "cmd" -> dispatch(w[1].equals("console") ? console : online(w[1]), after(line, 2));
            case "tab" -> tab(online(w[1]), after(line, 2));
            case "chat" -> chat(online(w[1]), after(line, 2));
            case "click" -> online(w[1]).click(Integer.parseInt(w[2]), w.length > 3 ? w[3] : "");
            case "drag" -> online(w[1]).drag(Arrays.stream(w, 2, w.length).map(Integer::valueOf)
                    .collect(Collectors.toCollection(LinkedHashSet::new)));
            case "close" -> online(w[1]).closeInventory();
            case "give" -> online(w[1]).give(new ItemStack(Material.valueOf(w[2].toUpperCase(Locale.ROOT)), Integer.parseInt(w[3])));
            case "money" -> money(online(w[1]), w.length > 2 ? Double.valueOf(w[2]) : null);
            case "show" -> online(w[1]).show();
            case "tick" -> tick(Integer.parseInt(w[1]));
            case "quit" -> {
                StandInPlayer quitter = online(w[1]);
                quitter.closeInventory();
                callEvent(new PlayerQuitEvent(quitter));
                quitter.online = false;
                print(w[1] + " left the game");
            }
            default -> print("Unknown action: " + w[0]);
        }
        settle();
    }

    private static String after(String line, int words) {
        String[] parts = line.stripLeading().split("\\s+", words + 1);
        return parts.length > words ? parts[words] : "";
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split("\\s+");
        // Only command names from plugin.yml match; aliases and the plugin:command form that Paper
        // accepts are not looked up.
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        }
    }

    /** typed is what the player has typed so far; a trailing space starts an empty argument. */
    private void tab(CommandSender sender, String typed) {
        String[] parts = typed.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        print("[" + sender.getName() + "] tab: " + (command == null ? List.of()
                : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length))));
    }

    private void chat(StandInPlayer player, String message) {
        async.execute(() -> runSafely(() -> {
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
            callEvent(event);
            if (!event.isCancelled()) {
                // The original text is printed even if a handler changed the event's message or
                // format, unlike Paper, which broadcasts the event's message in its format.
                print("<" + player.getName() + "> " + message);
            }
        }, "Chat"));
    }

    private void money(StandInPlayer player, Double amount) {
        if (economy == null) {
            print("No economy is registered");
            return;
        }
        if (amount != null) {
            economy.set(player.getUniqueId(), amount, amount);
        }
        print(String.format(Locale.ROOT, "[economy] %s has %.2f", player.getName(), economy.getBalance(player)));
    }

    public double balance(String name) {
        return economy.getBalance(online(name));
    }

    public Player player(String name) {
        return online(name);
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = players.get(name);
        if (player == null || !player.online) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    /** Players who have quit are still known by their UUID. */
    private StandInPlayer byId(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    String nameOf(UUID id) {
        StandInPlayer player = byId(id);
        return player != null ? player.getName() : id.toString();
    }

    // ── Output ────────────────────────────────────────────────────────────────

    /** Everything printed so far, colour codes stripped. */
    public List<String> output() {
        return output;
    }

    void print(String line) {
        String plain = line.replaceAll("§.", "");
        output.add(plain);
        System.out.println(plain);
    }

    static String describe(ItemStack item) {
        if (item == null) {
            return "empty";
        }
        ItemMeta meta = item.getItemMeta();
        return item.getType() + " x" + item.getAmount()
                + (meta.getDisplayName() == null ? "" : " \"" + meta.getDisplayName() + "\"")
                + (meta.getLore() == null || meta.getLore().isEmpty() ? "" : " " + String.join(" | ", meta.getLore()));
    }

    private void runSafely(Runnable work, String what) {
        try {
            work.run();
        } catch (Throwable e) {
            print("[SEVERE] " + what + " generated an exception: " + e);
            e.printStackTrace();
        }
    }

    // ── Server thread and schedulers ──────────────────────────────────────────

    void checkMainThread(String what) {
        if (Thread.currentThread() != mainThread) {
            throw new IllegalStateException("Asynchronous " + what + "!");
        }
    }

    void queue(Runnable work) {
        mainQueue.add(work);
    }

    /** Runs queued server-thread work until nothing new has come for a short while. */
    public void settle() {
        try {
            for (Runnable work; (work = mainQueue.poll(QUIET_MILLIS, TimeUnit.MILLISECONDS)) != null; ) {
                runSafely(work, "A task");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Advances time by n ticks, running each timer that falls due on the server thread. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            currentTick++;
            // Nothing removes a timer from this list, so each repeats until the process ends;
            // Bukkit's and Folia's task handles can be cancelled.
            for (Task timer : timers) {
                if (timer.next <= currentTick) {
                    timer.next += timer.period;
                    runSafely(timer, "A timer task");
                }
            }
        }
    }

    private Task timer(Consumer<Task> body, long delay, long period) {
        Task task = new Task(body, currentTick + delay, period);
        timers.add(task);
        return task;
    }

    private Task async(Consumer<Task> body) {
        Task task = new Task(body, 0, 0);
        async.execute(() -> runSafely(task, "An async task"));
        return task;
    }

    private void bukkitSchedulerOnly() {
        if (folia) {
            throw new UnsupportedOperationException("The Bukkit scheduler is not supported on Folia");
        }
    }

    @Override
    public BukkitTask runTask(Plugin owner, Runnable task) {
        bukkitSchedulerOnly();
        Task handle = new Task(t -> task.run(), 0, 0);
        // Runs when settle drains the queue after the current action, not on a tick: the tick
        // method never drains this queue.
        queue(handle);
        return handle;
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin owner, Runnable task) {
        bukkitSchedulerOnly();
        return async(t -> task.run());
    }

    @Override
    public BukkitTask runTaskTimer(Plugin owner, Runnable task, long delay, long period) {
        bukkitSchedulerOnly();
        return timer(t -> task.run(), delay, period);
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin owner, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
        return timer(task::accept, initialDelayTicks, periodTicks);
    }

    @Override
    public ScheduledTask runNow(Plugin owner, Consumer<ScheduledTask> task) {
        return async(task::accept);
    }

    // ── Server, plugin manager, services, world ───────────────────────────────

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return this;
    }

    @Override
    public AsyncScheduler getAsyncScheduler() {
        return this;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        StandInPlayer player = byId(id);
        return player != null ? player : () -> id;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // Any size is accepted here; Paper rejects a chest size that is not a multiple of 9
        // between 9 and 54.
        return new StandInInventory(owner, size, title);
    }

    /** Handlers run in EventPriority order. */
    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Only public methods are scanned and ignoreCancelled is never read, so unlike Bukkit a
        // non-public @EventHandler method is skipped and a cancelled event still reaches every
        // handler.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1) {
                handlers.add(new Listening(handler.priority(), listener, method));
            }
        }
        handlers.sort(Comparator.comparing(Listening::priority));
    }

    void callEvent(Event event) {
        // No thread check is made, whereas Bukkit refuses to fire an asynchronous event on the
        // server thread or a synchronous one from another thread.
        for (Listening handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (InvocationTargetException e) {
                    print("[SEVERE] Could not pass event " + event.getClass().getSimpleName() + ": " + e.getCause());
                    e.getCause().printStackTrace();
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @Override
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        // Only the economy is ever returned and nothing here registers services, while Paper's
        // ServicesManager returns whatever provider was registered.
        return service == Economy.class && economy != null ? new RegisteredServiceProvider<>(service.cast(economy)) : null;
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        print("[world] dropped " + describe(item) + " at " + location);
        UUID id = UUID.randomUUID();
        return new Item() {
            @Override
            public UUID getUniqueId() {
                return id;
            }

            @Override
            public World getWorld() {
                return location.getWorld();
            }

            @Override
            public Location getLocation() {
                return location;
            }

            @Override
            public EntityScheduler getScheduler() {
                // Every task given to a dropped item's scheduler is discarded with null, which
                // Folia returns only once the entity has been removed.
                return (owner, task, retired) -> null;
            }
        };
    }
}
