// Stand-in for the Bukkit API: only what BorderGuard calls, see README.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class World {
    private final String name;
    private final Map<List<Integer>, Integer> blocks = new HashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getBlockTypeIdAt(int x, int y, int z) {
        // Blocks never set read as 0 here, while Bukkit reads the world's real terrain.
        return blocks.getOrDefault(List.of(x, y, z), 0);
    }

    public void setBlockTypeIdAt(int x, int y, int z, int id) {
        blocks.put(List.of(x, y, z), id);
    }
}
