// Stand-in for a Bukkit server, not the server itself: it loads plugins, feeds them the console
// lines that the README lists and prints what they did. Only what BorderGuard calls, see README.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.vehicle.VehicleMoveEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, Entity> vehicles = new HashMap<>();

    public Server() {
        new File("plugins").mkdirs();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        for (String jar : args) {
            server.load(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, Server.class.getClassLoader()));
        }
        server.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    // Reads plugin.yml through the loader, creates its main class and enables it.
    public void load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description);
        // Registers only the command names; Bukkit also registers each command's aliases from
        // plugin.yml.
        description.getCommands().forEach(command -> commands.put(command, plugin));
        plugins.add(plugin);
        // Enables the plugin as soon as it is created and never calls onLoad, which Bukkit calls
        // before onEnable.
        plugin.onEnable();
    }

    // Reads console lines until they end, then disables the plugins.
    public void run(BufferedReader console) throws IOException {
        for (String line = console.readLine(); line != null; line = console.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            try {
                handle(line.trim().split("\\s+"));
            } catch (Exception e) {
                System.out.println("ERROR: " + (e instanceof InvocationTargetException ? e.getCause() : e));
            }
        }
        plugins.forEach(JavaPlugin::onDisable);
    }

    private void handle(String[] words) throws ReflectiveOperationException {
        switch (words[0]) {
            case "join" -> {
                Player player = new Player(words[1], worlds.computeIfAbsent(words[2], World::new), location(words, 3));
                players.put(player.getName(), player);
            }
            case "block" -> worlds.computeIfAbsent(words[1], World::new).setBlockTypeIdAt(Integer.parseInt(words[2]),
                    Integer.parseInt(words[3]), Integer.parseInt(words[4]), Integer.parseInt(words[5]));
            case "ride" -> {
                Player player = player(words[1]);
                Entity vehicle = new Entity(player.getWorld(), player.getLocation());
                vehicle.setPassenger(player);
                vehicles.put(player.getName(), vehicle);
            }
            case "move" -> move(player(words[1]), location(words, 2));
            default -> command(player(words[0]), words);
        }
    }

    // Moves the player, or the vehicle that carries them, and fires the matching event.
    private void move(Player player, Location to) throws ReflectiveOperationException {
        Entity vehicle = vehicles.get(player.getName());
        if (vehicle == null) {
            player.teleport(to);
            // Passes only the player, unlike Bukkit's PlayerMoveEvent, which also carries the from
            // and to locations.
            pluginManager.callEvent(new PlayerMoveEvent(player));
        } else {
            Location from = vehicle.getLocation();
            vehicle.setVelocity(new Vector(to.getX() - from.getX(), to.getY() - from.getY(), to.getZ() - from.getZ()));
            vehicle.teleport(to);
            // Passes only the vehicle, unlike Bukkit's VehicleMoveEvent, which also carries the
            // from and to locations.
            pluginManager.callEvent(new VehicleMoveEvent(vehicle));
        }
        System.out.println(player.getName() + " is at " + player.getLocation());
        if (vehicle != null) {
            System.out.println(player.getName() + "'s vehicle is at " + vehicle.getLocation() + ", velocity " + vehicle.getVelocity());
        }
    }

    private void command(Player player, String[] words) {
        if (words.length < 2 || !words[1].startsWith("/")) {
            throw new IllegalArgumentException("unknown console line: " + String.join(" ", words));
        }
        String label = words[1].substring(1);
        JavaPlugin plugin = commands.get(label.toLowerCase());
        if (plugin == null) {
            player.sendMessage("Unknown command: /" + label);
        } else {
            plugin.onCommand(player, new Command(label.toLowerCase()), label, Arrays.copyOfRange(words, 2, words.length));
        }
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("no player named " + name);
        }
        return player;
    }

    private static Location location(String[] words, int from) {
        return new Location(Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]), Double.parseDouble(words[from + 2]));
    }
}
