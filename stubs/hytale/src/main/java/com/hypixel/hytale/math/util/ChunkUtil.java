// Stand-in for the Hytale server: only what BorderGuard calls, see README.
package com.hypixel.hytale.math.util;

public final class ChunkUtil {
    // The edge of a chunk section, in blocks, in this stand-in.
    public static final int SIZE = 32;

    private ChunkUtil() {
    }

    // A block coordinate's place inside its chunk section.
    public static int localCoordinate(long blockCoordinate) {
        return Math.floorMod(blockCoordinate, SIZE);
    }
}
