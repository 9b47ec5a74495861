// Stand-in for the Hytale server: only what BorderGuard calls, see README.
package com.hypixel.hytale.server.core.universe.world.chunk.section;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

// The blocks of one chunk section, by local x, y, z; 0 is air.
public class BlockSection {
    private static final ComponentType<ChunkStore, BlockSection> COMPONENT_TYPE = new ComponentType<>();
    private static final int SIZE = ChunkUtil.SIZE;

    private final int[] blocks = new int[SIZE * SIZE * SIZE];

    public static ComponentType<ChunkStore, BlockSection> getComponentType() {
        return COMPONENT_TYPE;
    }

    public int get(int x, int y, int z) {
        return blocks[(y * SIZE + z) * SIZE + x];
    }

    public void set(int x, int y, int z, int id) {
        blocks[(y * SIZE + z) * SIZE + x] = id;
    }
}
