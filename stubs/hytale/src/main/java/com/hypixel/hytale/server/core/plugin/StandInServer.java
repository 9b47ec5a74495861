// Stand-in for a Hytale server, not the server itself: it loads plugins, feeds them the console
// lines that the README lists, ticks their systems and prints what they did. See README.
package com.hypixel.hytale.server.core.plugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.builtin.mounts.MountedComponent;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.modules.entity.teleport.Teleport;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;

public class StandInServer {
    // Where each entity stands; a player's PlayerRef holds the same Transform.
    private static final ComponentType<EntityStore, Transform> TRANSFORM = new ComponentType<>();
    /**
     * Each tick is handed this fixed delta. Ticks run only when a move line is read, so the delta
     * has no tie to elapsed time.
     */
    private static final float TICK_SECONDS = 0.05f;

    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, PlayerRef> players = new HashMap<>();

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        for (String jar : args) {
            server.load(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, StandInServer.class.getClassLoader()));
        }
        server.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    // Reads manifest.json through the loader, creates its Main class, then sets it up and starts it.
    public void load(ClassLoader loader) throws Exception {
        JsonObject manifest;
        try (Reader in = new InputStreamReader(loader.getResourceAsStream("manifest.json"), StandardCharsets.UTF_8)) {
            manifest = JsonParser.parseReader(in).getAsJsonObject();
        }
        String name = manifest.get("Name").getAsString();
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(manifest.get("Main").getAsString())
                .getConstructor(JavaPluginInit.class).newInstance(new JavaPluginInit(name, Path.of("mods", name)));
        plugins.add(plugin);
        plugin.setup();
        plugin.start();
    }

    // Reads console lines until they end, then shuts the plugins down.
    public void run(BufferedReader console) throws IOException {
        for (String line = console.readLine(); line != null; line = console.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            try {
                handle(line.trim());
            } catch (Exception e) {
                System.out.println("ERROR: " + e);
            }
        }
        plugins.forEach(JavaPlugin::shutdown);
    }

    private void handle(String line) {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            // A world comes into being the first time any line names it. Joining again under a
            // name already in use removes that player's old entity first.
            case "join" -> join(words[1], worlds.computeIfAbsent(words[2], World::new), position(words, 3));
            case "block" -> worlds.computeIfAbsent(words[1], World::new).getChunkStore().setBlock(Integer.parseInt(words[2]),
                    Integer.parseInt(words[3]), Integer.parseInt(words[4]), Integer.parseInt(words[5]));
            case "ride" -> {
                Ref<EntityStore> rider = player(words[1]).getReference();
                Store<EntityStore> store = rider.getStore();
                // The mount is a bare new entity in the rider's store, holding only a Transform
                // copied from the rider's position.
                Ref<EntityStore> mount = store.addEntity();
                Vector3d at = new Vector3d(store.getComponent(rider, TRANSFORM).getPosition());
                store.putComponent(mount, TRANSFORM, new Transform(at, new Rotation3f()));
                store.putComponent(rider, MountedComponent.getComponentType(), new MountedComponent(mount));
            }
            case "move" -> move(player(words[1]), position(words, 2));
            default -> {
                if (line.startsWith("/")) {
                    command(line, null);
                } else if (words.length > 1 && words[1].startsWith("/")) {
                    command(line.substring(words[0].length()).trim(), player(words[0]));
                } else {
                    throw new IllegalArgumentException("unknown console line: " + line);
                }
            }
        }
    }

    private void join(String name, World world, Vector3d position) {
        PlayerRef previous = players.get(name);
        if (previous != null) {
            previous.getReference().getStore().removeEntity(previous.getReference());
        }
        Store<EntityStore> store = world.getEntityStore();
        Ref<EntityStore> ref = store.addEntity();
        Transform transform = new Transform(position, new Rotation3f());
        store.putComponent(ref, TRANSFORM, transform);
        UUID worldUuid = UUID.nameUUIDFromBytes(world.getName().getBytes(StandardCharsets.UTF_8));
        PlayerRef player = new PlayerRef(name, ref, transform, worldUuid);
        store.putComponent(ref, PlayerRef.getComponentType(), player);
        players.put(name, player);
    }

    // Moves the player, and their mount, then ticks the world.
    private void move(PlayerRef player, Vector3d to) {
        Store<EntityStore> store = player.getReference().getStore();
        MountedComponent mounted = store.getComponent(player.getReference(), MountedComponent.getComponentType());
        player.getTransform().getPosition().set(to);
        if (mounted != null) {
            store.getComponent(mounted.getMountedToEntity(), TRANSFORM).getPosition().set(to);
        }
        // Only the mover's own world is ticked, and only after the new positions are already set,
        // so systems see the moved state.
        tick(store);
        System.out.println(player.getUsername() + " is at " + where(player.getReference()));
        if (mounted != null) {
            System.out.println(player.getUsername() + "'s mount is at " + where(mounted.getMountedToEntity()));
        }
    }

    // Ticks each system over the entities that its query matches, then carries out the teleports that it put.
    private void tick(Store<EntityStore> store) {
        for (JavaPlugin plugin : plugins) {
            for (EntityTickingSystem<EntityStore> system : plugin.getEntityStoreRegistry().systems) {
                Query<EntityStore> query = system.getQuery();
                List<Ref<EntityStore>> matched = store.getEntities().stream().filter(ref -> query.matches(store, ref)).toList();
                ArchetypeChunk<EntityStore> chunk = new ArchetypeChunk<>(store, matched);
                // Each system gets its own buffer, applied before the next system runs, so later
                // systems see earlier systems' changes.
                CommandBuffer<EntityStore> buffer = new CommandBuffer<>();
                for (int index = 0; index < matched.size(); index++) {
                    system.tick(TICK_SECONDS, index, chunk, store, buffer);
                }
                buffer.apply();
            }
        }
        // Teleports are carried out only by copying the target position onto the Transform and
        // dropping the Teleport component.
        for (Ref<EntityStore> ref : store.getEntities()) {
            Teleport teleport = store.getComponent(ref, Teleport.getComponentType());
            if (teleport != null) {
                store.getComponent(ref, TRANSFORM).getPosition().set(teleport.getPosition());
                store.removeComponent(ref, Teleport.getComponentType());
            }
        }
    }

    // Routes the command by its first word to the registered command of that name.
    private void command(String input, PlayerRef sender) {
        CommandContext context = new CommandContext(input, sender);
        String name = input.substring(1).split("\\s+")[0];
        for (JavaPlugin plugin : plugins) {
            for (AbstractCommand command : plugin.getCommandRegistry().commands) {
                if (command.getName().equalsIgnoreCase(name)) {
                    command.dispatch(context);
                    return;
                }
            }
        }
        context.sendMessage(Message.raw("Unknown command: /" + name));
    }

    private PlayerRef player(String name) {
        PlayerRef player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("no player named " + name);
        }
        return player;
    }

    private static String where(Ref<EntityStore> ref) {
        Vector3d position = ref.getStore().getComponent(ref, TRANSFORM).getPosition();
        return position.x + " " + position.y + " " + position.z;
    }

    private static Vector3d position(String[] words, int from) {
        return new Vector3d(Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]), Double.parseDouble(words[from + 2]));
    }
}
