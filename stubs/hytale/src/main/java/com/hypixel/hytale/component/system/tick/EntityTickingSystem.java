// Stand-in for the Hytale server: only what BorderGuard calls, see README.
package com.hypixel.hytale.component.system.tick;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;

// Ticked by the host for each entity that its query matches.
public abstract class EntityTickingSystem<S> {
    public abstract void tick(float deltaSeconds, int index, ArchetypeChunk<S> archetypeChunk, Store<S> store,
            CommandBuffer<S> commandBuffer);

    public abstract Query<S> getQuery();
}
