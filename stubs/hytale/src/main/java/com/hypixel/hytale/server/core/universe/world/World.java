// Stand-in for the Hytale server: only what BorderGuard calls, see README.
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class World {
    private final String name;
    private final ChunkStore chunkStore = new ChunkStore();
    /**
     * Each world owns its own entity store, whose EntityStore points back to this world.
     */
    private final Store<EntityStore> entityStore = new Store<>(new EntityStore(this));

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ChunkStore getChunkStore() {
        return chunkStore;
    }

    public Store<EntityStore> getEntityStore() {
        return entityStore;
    }
}
