// Stand-in for the Hytale server: only what BorderGuard calls, see README.
package com.hypixel.hytale.server.core.plugin;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public abstract class JavaPlugin {
    private final JavaPluginInit init;
    private final HytaleLogger logger;
    private final CommandRegistry commandRegistry = new CommandRegistry();
    private final EntityStoreRegistry entityStoreRegistry = new EntityStoreRegistry();

    protected JavaPlugin(JavaPluginInit init) {
        this.init = init;
        this.logger = new HytaleLogger(init.name);
    }

    public Path getDataDirectory() {
        return init.dataDirectory;
    }

    public HytaleLogger getLogger() {
        return logger;
    }

    public CommandRegistry getCommandRegistry() {
        return commandRegistry;
    }

    public EntityStoreRegistry getEntityStoreRegistry() {
        return entityStoreRegistry;
    }

    /**
     * These hooks are empty in this stub; StandInServer calls setup and then start right after
     * loading a plugin, and calls shutdown once console input ends.
     */
    protected void setup() {
    }

    protected void start() {
    }

    protected void shutdown() {
    }

    public static final class CommandRegistry {
        final List<AbstractCommand> commands = new ArrayList<>();

        public void registerCommand(AbstractCommand command) {
            commands.add(command);
        }
    }

    public static final class EntityStoreRegistry {
        final List<EntityTickingSystem<EntityStore>> systems = new ArrayList<>();

        public void registerSystem(EntityTickingSystem<EntityStore> system) {
            systems.add(system);
        }
    }
}
