/*
 * Keeps at most one border per world, stored in a concurrent map keyed by world name, and saves it
 * to a line-based text file in the plugin's data directory. During setup the directory is created,
 * saved borders are loaded, and then the two player commands and the player listener system are
 * registered, so all of them start with the loaded map. The set and disable commands change the
 * map through the plugin and then rewrite the whole file. The world and player names these
 * commands produce are the map keys and owner values that ownership checks compare.
 */
package com.syrelix.borderguard;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;

public final class BorderGuard extends JavaPlugin {
    private static final String DATA_FILE_NAME = "BorderGuard.properties";
    private static final int MIN_BORDER_SIZE = 5;
    /**
     * Set in setup and cleared in shutdown, so getInstance returns null before setup and after
     * shutdown.
     */
    private static BorderGuard instance;

    /**
     * Keyed by world name, so a second border for the same world replaces the first instead of
     * adding to it.
     */
    private final Map<String, BorderConfig> borders = new ConcurrentHashMap<>();
    private final Map<String, int[]> positionCache = new ConcurrentHashMap<>();
    private final Path dataFile;

    public BorderGuard(@Nonnull JavaPluginInit init) {
        super(init);
        // Only the path is resolved here; the directory itself is created later in setup.
        this.dataFile = this.getDataDirectory().resolve(DATA_FILE_NAME);
    }

    public static BorderGuard getInstance() {
        return instance;
    }

    @Override
    protected void setup() {
        instance = this;
        try {
            // Runs before loadBorders and any save, so writes do not fail for a missing folder; on
            // failure only a warning is logged, and loading then finds no file and starts empty.
            Files.createDirectories(this.getDataDirectory());
        } catch (IOException ex) {
            this.getLogger().at(Level.WARNING).log("Failed to create data directory: %s", ex.getMessage());
        }

        this.loadBorders();
        this.registerCommands();
        this.registerSystems();

        this.getLogger().atInfo().log("BorderGuard initializing...");
    }

    @Override
    protected void start() {
        this.getLogger().atInfo().log("BorderGuard enabled");
    }

    @Override
    protected void shutdown() {
        instance = null;
        this.getLogger().atInfo().log("BorderGuard disabled");
    }

    Map<String, BorderConfig> borders() {
        return this.borders;
    }

    Map<String, int[]> positionCache() {
        return this.positionCache;
    }

    Path dataFile() {
        return this.dataFile;
    }

    /**
     * Writes one line per border as "borderdata=owner,x,y,z,size,world,shape," with a trailing
     * comma, for example "borderdata=p1,10.5,64.0,-3.0,50,world,square,". The writer truncates the
     * file, so the file always mirrors the current map. On an IO error the map stays as it is and
     * only a warning is logged.
     */
    void saveBorders() {
        StringBuilder out = new StringBuilder();
        for (BorderConfig border : this.borders.values()) {
            out.append("borderdata=")
                .append(border.owner()).append(',')
                .append(border.x()).append(',')
                .append(border.y()).append(',')
                .append(border.z()).append(',')
                .append(border.size()).append(',')
                .append(border.world()).append(',')
                .append(border.shape().name().toLowerCase()).append(',')
                .append('\n');
        }
        try (BufferedWriter writer = Files.newBufferedWriter(this.dataFile, StandardCharsets.UTF_8)) {
            writer.write(out.toString());
        } catch (IOException ex) {
            this.getLogger().at(Level.WARNING).log("Failed to write border config: %s", ex.getMessage());
        }
    }

    private void loadBorders() {
        // Cleared first so that a missing file leaves no stale borders in memory.
        this.borders.clear();
        if (!Files.exists(this.dataFile)) {
            return;
        }
        try (BufferedReader reader = Files.newBufferedReader(this.dataFile, StandardCharsets.UTF_8)) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                // Limit 2 keeps any further '=' inside the value part.
                String[] entry = line.split("=", 2);
                if (entry.length != 2 || !"borderdata".equals(entry[0])) {
                    continue;
                }
                // String.split drops the trailing empty field left by the saved trailing comma, so
                // a saved line yields exactly seven fields.
                String[] data = entry[1].split(",");
                if (data.length < 7) {
                    continue;
                }
                String owner = data[0];
                double x = parseDouble(data[1]);
                double y = parseDouble(data[2]);
                double z = parseDouble(data[3]);
                // A size that cannot be parsed becomes 0 and is then rejected by the minimum check
                // below. Unparsable coordinates become 0.0 and are kept.
                int size = parseInt(data[4]);
                String world = data[5];
                BorderShape shape = BorderShape.fromString(data[6]);
                if (world.isBlank() || size < MIN_BORDER_SIZE) {
                    continue;
                }
                // If the file repeats a world, the later line wins.
                this.borders.put(world, new BorderConfig(owner, x, y, z, size, world, shape));
            }
        } catch (IOException ex) {
            this.getLogger().at(Level.WARNING).log("Failed to read border config: %s", ex.getMessage());
        }
    }

    private void registerCommands() {
        this.getCommandRegistry().registerCommand(new SetBorderCommand(this));
        this.getCommandRegistry().registerCommand(new DisableBorderCommand(this));
    }

    private void registerSystems() {
        this.getEntityStoreRegistry().registerSystem(new BorderGuardPlayerListener(this));
    }

    // A player may only change borders while owning every border currently set.
    boolean canModify(@Nonnull String playerName, @Nonnull String worldName) {
        // With borders world A owned by p1 and world B owned by p2, p1 is refused even for A
        // because the loop reaches B. With an empty map the result is true for anyone.
        BorderConfig existing = this.borders.get(worldName);
        if (existing != null && !existing.owner().equals(playerName)) {
            return false;
        }
        for (BorderConfig border : this.borders.values()) {
            if (!border.owner().equals(playerName)) {
                return false;
            }
        }
        return true;
    }

    @Nonnull
    static String resolveWorldName(@Nullable Store<EntityStore> store, @Nullable PlayerRef playerRef) {
        String fromStore = resolveFromStore(store);
        if (fromStore != null) {
            return fromStore;
        }
        String fromPlayer = resolveFromPlayerRef(playerRef);
        if (fromPlayer != null) {
            return fromPlayer;
        }
        return "world";
    }

    @Nullable
    private static String resolveFromStore(@Nullable Store<EntityStore> store) {
        if (store == null) {
            return null;
        }
        // Any exception while reading the world is treated as "no name", so the caller falls
        // through to the next source.
        try {
            EntityStore entityStore = store.getExternalData();
            if (entityStore == null || entityStore.getWorld() == null) {
                return null;
            }
            String name = entityStore.getWorld().getName();
            return (name == null || name.isBlank()) ? null : name;
        } catch (Exception ignored) {
            return null;
        }
    }

    @Nullable
    private static String resolveFromPlayerRef(@Nullable PlayerRef playerRef) {
        if (playerRef == null) {
            return null;
        }
        try {
            UUID worldUuid = playerRef.getWorldUuid();
            return worldUuid == null ? null : worldUuid.toString();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * This value is stored as the border owner and compared in canModify. Ownership therefore
     * follows the username, falls back to the UUID string when the username is blank, and falls
     * back to "unknown" when no player is given.
     */
    @Nonnull
    static String resolvePlayerName(@Nullable PlayerRef playerRef) {
        if (playerRef == null) {
            return "unknown";
        }
        String name = playerRef.getUsername();
        if (name != null && !name.isBlank()) {
            return name;
        }
        UUID uuid = playerRef.getUuid();
        return uuid == null ? "unknown" : uuid.toString();
    }

    /**
     * Texts in this class carry & codes such as "&c" and are handed to BorderGuardMessageAdapter
     * unchanged.
     */
    static Message message(@Nonnull String text) {
        return BorderGuardMessageAdapter.toMessage(text);
    }

    /**
     * Strips an optional leading slash, splits on runs of whitespace, and drops the first token
     * when it equals the command name, ignoring case. For example, "/SetBorder 100 round" becomes
     * [100, round]. The result comes from Arrays.asList, so it is a fixed-size view.
     */
    @Nonnull
    static List<String> parseArgs(@Nonnull CommandContext context, @Nonnull String commandName) {
        String input = context.getInputString();
        if (input == null || input.isBlank()) {
            return List.of();
        }
        String trimmed = input.trim();
        if (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1).trim();
        }
        if (trimmed.isEmpty()) {
            return List.of();
        }
        List<String> parts = Arrays.asList(trimmed.split("\\s+"));
        if (!parts.isEmpty() && parts.get(0).equalsIgnoreCase(commandName)) {
            return parts.subList(1, parts.size());
        }
        return parts;
    }

    /**
     * Falls back to 0.0 for any text that is not a valid double, so one bad field does not abort
     * loading.
     */
    private static double parseDouble(@Nonnull String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception ignored) {
            return 0.0D;
        }
    }

    private static int parseInt(@Nonnull String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Returns null for non-player senders. Otherwise it first asks the context directly, then
     * falls back to reading the PlayerRef component from the sender's entity in its store.
     */
    @Nullable
    private static PlayerRef resolvePlayerRef(@Nonnull CommandContext context) {
        if (!context.isPlayer()) {
            return null;
        }
        try {
            return context.senderAs(PlayerRef.class);
        } catch (Exception ignored) {
            try {
                Ref<EntityStore> ref = context.senderAsPlayerRef();
                if (ref == null) {
                    return null;
                }
                Store<EntityStore> store = ref.getStore();
                return store.getComponent(ref, PlayerRef.getComponentType());
            } catch (Exception ignoredException) {
                return null;
            }
        }
    }

    /**
     * Checks the sender is a player, reads the size and optional shape, checks ownership, then
     * stores a border centred on the player's position and saves the file.
     */
    private static final class SetBorderCommand extends AbstractCommand {
        private final BorderGuard plugin;

        private SetBorderCommand(@Nonnull BorderGuard plugin) {
            super("setborder", "BorderGuard");
            this.plugin = Objects.requireNonNull(plugin, "plugin");
            // Lets the command take the size and shape tokens that parseArgs reads from the raw
            // input.
            this.setAllowsExtraArguments(true);
        }

        @Override
        @Nonnull
        protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
            PlayerRef playerRef = resolvePlayerRef(context);
            if (playerRef == null) {
                context.sendMessage(message("&cOnly players can use this command."));
                return CompletableFuture.completedFuture(null);
            }

            List<String> args = parseArgs(context, this.getName());
            if (args.isEmpty()) {
                context.sendMessage(message("&cYou did not specify the border size."));
                return CompletableFuture.completedFuture(null);
            }

            int borderSize;
            try {
                // Rejects decimals such as "10.5" and values outside the int range with the
                // numeric error message.
                borderSize = Integer.parseInt(args.get(0));
            } catch (NumberFormatException ignored) {
                context.sendMessage(message("&cThe border size must be numeric."));
                return CompletableFuture.completedFuture(null);
            }

            if (borderSize < MIN_BORDER_SIZE) {
                context.sendMessage(message("&cThe border size must be at least a value of 5."));
                return CompletableFuture.completedFuture(null);
            }

            BorderShape shape = BorderShape.SQUARE;
            // Any second token other than "round", for example "circle", leaves the shape square.
            if (args.size() > 1 && "round".equalsIgnoreCase(args.get(1))) {
                shape = BorderShape.ROUND;
            }

            // Without an entity reference the store is null, so the world key comes from the
            // player's world UUID or the "world" default.
            Store<EntityStore> store = playerRef.getReference() != null ? playerRef.getReference().getStore() : null;
            String worldName = resolveWorldName(store, playerRef);
            String playerName = resolvePlayerName(playerRef);

            if (!this.plugin.canModify(playerName, worldName)) {
                context.sendMessage(message("&cYou do not have permissions to change the border."));
                return CompletableFuture.completedFuture(null);
            }

            Transform transform = playerRef.getTransform();
            // With no transform the border is centred at the origin.
            Vector3d pos = transform != null ? transform.getPosition() : new Vector3d();
            // Replaces any border for this world and makes the caller its owner.
            this.plugin.borders.put(worldName, new BorderConfig(playerName, pos.x(), pos.y(), pos.z(), borderSize, worldName, shape));
            this.plugin.saveBorders();
            context.sendMessage(message("&eThe border for this world has been set."));
            return CompletableFuture.completedFuture(null);
        }
    }

    /**
     * Removes the border for the caller's world when canModify allows it. When there is no border
     * here, it reports either that no borders exist at all or, depending on canModify, that this
     * world is already disabled or that permission is lacking.
     */
    private static final class DisableBorderCommand extends AbstractCommand {
        private final BorderGuard plugin;

        private DisableBorderCommand(@Nonnull BorderGuard plugin) {
            super("disableborder", "BorderGuard");
            this.plugin = Objects.requireNonNull(plugin, "plugin");
            this.setAllowsExtraArguments(true);
        }

        @Override
        @Nonnull
        protected CompletableFuture<Void> execute(@Nonnull CommandContext context) {
            PlayerRef playerRef = resolvePlayerRef(context);
            if (playerRef == null) {
                context.sendMessage(message("&cOnly players can use this command."));
                return CompletableFuture.completedFuture(null);
            }

            Store<EntityStore> store = playerRef.getReference() != null ? playerRef.getReference().getStore() : null;
            String worldName = resolveWorldName(store, playerRef);
            String playerName = resolvePlayerName(playerRef);

            BorderConfig existing = this.plugin.borders.get(worldName);
            if (existing != null) {
                if (!this.plugin.canModify(playerName, worldName)) {
                    context.sendMessage(message("&cYou do not have permissions to disable the border."));
                    return CompletableFuture.completedFuture(null);
                }
                this.plugin.borders.remove(worldName);
                this.plugin.saveBorders();
                context.sendMessage(message("&eThe border for this world has been disabled."));
                return CompletableFuture.completedFuture(null);
            }

            // Reached only when this world has no border. An empty map gets a separate message
            // before ownership is considered.
            if (this.plugin.borders.isEmpty()) {
                context.sendMessage(message("&cThere are no borders presently set."));
                return CompletableFuture.completedFuture(null);
            }

            // Even without a border here, a caller who does not own every other border is told
            // they lack permission.
            if (this.plugin.canModify(playerName, worldName)) {
                context.sendMessage(message("&cThe border is already disabled in this world."));
            } else {
                context.sendMessage(message("&cYou do not have permissions to disable the border."));
            }
            return CompletableFuture.completedFuture(null);
        }
    }

    /**
     * Saved as the lowercase constant name and read back through fromString.
     */
    enum BorderShape {
        SQUARE,
        ROUND;

        @Nonnull
        static BorderShape fromString(@Nullable String value) {
            if (value == null) {
                return SQUARE;
            }
            if ("round".equalsIgnoreCase(value)) {
                return ROUND;
            }
            return SQUARE;
        }
    }

    /**
     * Holds the centre coordinates, size, owner and shape of one border. The world field repeats
     * the map key it is stored under. Every entry created by loading or by the set command has a
     * size of at least MIN_BORDER_SIZE.
     */
    record BorderConfig(String owner, double x, double y, double z, int size, String world, BorderShape shape) {
    }
}
