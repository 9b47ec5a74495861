// Stand-in for the Hytale server: only what BorderGuard calls, see README.
package com.hypixel.hytale.server.core.universe.world.storage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;

// A world's blocks, in chunk sections made (all air) when first asked for.
public class ChunkStore {
    // The world's fixed height in this stand-in: blocks from y 0 up to, not including, this.
    public static final int HEIGHT = 256;

    private final Store<ChunkStore> store = new Store<>(this);
    private final Map<List<Integer>, Ref<ChunkStore>> sections = new HashMap<>();

    // The section that holds the block, or null above or below the world.
    public Ref<ChunkStore> getChunkSectionReferenceAtBlock(int x, int y, int z) {
        if (y < 0 || y >= HEIGHT) {
            return null;
        }
        List<Integer> key = List.of(Math.floorDiv(x, ChunkUtil.SIZE), y / ChunkUtil.SIZE, Math.floorDiv(z, ChunkUtil.SIZE));
        return sections.computeIfAbsent(key, k -> {
            Ref<ChunkStore> ref = store.addEntity();
            store.putComponent(ref, BlockSection.getComponentType(), new BlockSection());
            return ref;
        });
    }

    public void setBlock(int x, int y, int z, int id) {
        Ref<ChunkStore> ref = getChunkSectionReferenceAtBlock(x, y, z);
        store.getComponent(ref, BlockSection.getComponentType())
                .set(ChunkUtil.localCoordinate(x), ChunkUtil.localCoordinate(y), ChunkUtil.localCoordinate(z), id);
    }
}
