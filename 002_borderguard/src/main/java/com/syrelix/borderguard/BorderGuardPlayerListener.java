/*
 * Keeps players inside a per-world border, running once per tick for each entity that has a
 * PlayerRef. A per-player cache of the last block column makes the check run only when the player
 * enters a new X/Z block. The world's BorderConfig then decides whether the player is outside a
 * square or round area and where to move them. An out-of-bounds player is warned, the target is
 * lifted to air by snapToAir, and a Teleport component is added through the command buffer, so the
 * move takes effect when the buffer is applied.
 */
package com.syrelix.borderguard;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.server.core.modules.entity.teleport.Teleport;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

public final class BorderGuardPlayerListener extends EntityTickingSystem<EntityStore> {
    private final BorderGuard plugin;

    public BorderGuardPlayerListener(@Nonnull BorderGuard plugin) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
    }

    @Override
    public void tick(float deltaSeconds, int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
                     @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        PlayerRef playerRef = archetypeChunk.getComponent(index, PlayerRef.getComponentType());
        if (playerRef == null) {
            return;
        }

        Transform transform = playerRef.getTransform();
        if (transform == null) {
            return;
        }
        Vector3d position = transform.getPosition();
        if (position == null) {
            return;
        }

        // Math.floor maps negative coordinates to the right block: -0.3 gives -1, where a plain
        // cast would give 0.
        int blockX = (int) Math.floor(position.x());
        int blockZ = (int) Math.floor(position.z());
        String cacheKey = cacheKey(playerRef);
        int[] last = this.plugin.positionCache().get(cacheKey);
        // If the column matches the last check, the player has not changed block horizontally, so
        // the check is skipped.
        if (last != null && last[0] == blockX && last[1] == blockZ) {
            return;
        }
        // The cache is updated before the border lookup, so columns in worlds without a border are
        // not rechecked either.
        this.plugin.positionCache().put(cacheKey, new int[]{blockX, blockZ});

        String worldName = BorderGuard.resolveWorldName(store, playerRef);
        BorderGuard.BorderConfig border = this.plugin.borders().get(worldName);
        if (border == null) {
            return;
        }

        // size is a half-width: centre x 0 with size 100 spans -100 to 100.
        double borderX = border.x();
        double borderZ = border.z();
        int size = border.size();
        double borderXmax = borderX + size;
        double borderXmin = borderX - size;
        double borderZmax = borderZ + size;
        double borderZmin = borderZ - size;

        Vector3d newPos = null;
        if (border.shape() == BorderGuard.BorderShape.ROUND) {
            double dx = borderX - position.x();
            double dz = borderZ - position.z();
            double dist = Math.sqrt((dx * dx) + (dz * dz));
            // Outside the circle, each axis moves by the overshoot plus one block. For centre
            // (0,0), size 100 and position (80,80): dist is 113.14, p is 14.14, and the new
            // position is about (65.86,65.86).
            if (dist > size) {
                double p = dist - size + 1.0;
                double adjustedX = position.x();
                double adjustedZ = position.z();
                // This holds exactly when x lies past the centre x, in which case x is reduced;
                // otherwise it is increased.
                if (position.x() - borderXmin > borderXmax - position.x()) {
                    adjustedX = position.x() - p;
                } else {
                    adjustedX = position.x() + p;
                }
                if (position.z() - borderZmin > borderZmax - position.z()) {
                    adjustedZ = position.z() - p;
                } else {
                    adjustedZ = position.z() + p;
                }
                newPos = new Vector3d(adjustedX, position.y(), adjustedZ);
            }
        } else {
            // The square test uses block coordinates. Each axis that is out is clamped one block
            // inside its edge, so blockX 103 with a maximum of 100 becomes x 99; an axis that is
            // in range keeps its exact value.
            if (blockX > borderXmax || blockX < borderXmin || blockZ > borderZmax || blockZ < borderZmin) {
                double adjustedX = position.x();
                double adjustedZ = position.z();
                if (blockX > borderXmax) {
                    adjustedX = borderXmax - 1.0;
                }
                if (blockX < borderXmin) {
                    adjustedX = borderXmin + 1.0;
                }
                if (blockZ > borderZmax) {
                    adjustedZ = borderZmax - 1.0;
                }
                if (blockZ < borderZmin) {
                    adjustedZ = borderZmin + 1.0;
                }
                newPos = new Vector3d(adjustedX, position.y(), adjustedZ);
            }
        }

        if (newPos == null) {
            return;
        }

        // The warning is sent before the world is resolved, so it also goes out when no teleport
        // follows.
        playerRef.sendMessage(BorderGuard.message("&cYou have reached the border."));

        World world = null;
        if (store != null && store.getExternalData() != null) {
            world = store.getExternalData().getWorld();
        }
        if (world == null) {
            return;
        }

        // The target is centred on its block and raised to the first air block.
        Vector3d safePos = snapToAir(world, newPos);
        Rotation3f rotation = transform.getRotation();
        if (rotation == null) {
            rotation = new Rotation3f();
        }
        Rotation3f headRotation = playerRef.getHeadRotation();
        if (headRotation == null) {
            headRotation = rotation;
        }

        if (playerRef.getReference() == null) {
            return;
        }

        // The mount helper gets the same target and rotation before the player's own Teleport is
        // added.
        BorderGuardVehicleListener.queueMountedTeleport(commandBuffer, store, playerRef, safePos, rotation);
        Teleport teleport = BorderGuardTeleportAdapter.create(world, safePos, rotation, headRotation);
        commandBuffer.putComponent(playerRef.getReference(), Teleport.getComponentType(), teleport);
        // Records the destination column, so once the teleport lands, the first tick there matches
        // the cache and is skipped.
        this.plugin.positionCache().put(cacheKey, new int[]{(int) Math.floor(safePos.x()), (int) Math.floor(safePos.z())});
    }

    @Override
    public Query<EntityStore> getQuery() {
        return PlayerRef.getComponentType();
    }

    @Nonnull
    private static String cacheKey(@Nonnull PlayerRef playerRef) {
        UUID uuid = playerRef.getUuid();
        if (uuid != null) {
            return uuid.toString();
        }
        // Without a UUID the username is used; players with neither share the key "unknown" and
        // one cache entry.
        String name = playerRef.getUsername();
        return name == null ? "unknown" : name;
    }

    // Walks upward from the given height to the first air block, centred on the block column.
    @Nonnull
    static Vector3d snapToAir(@Nonnull World world, @Nonnull Vector3d basePos) {
        if (world == null || basePos == null) {
            return basePos;
        }
        int worldX = (int) Math.floor(basePos.x());
        int worldZ = (int) Math.floor(basePos.z());
        double centerX = worldX + 0.5;
        double centerZ = worldZ + 0.5;

        ChunkStore chunks = world.getChunkStore();
        int localX = ChunkUtil.localCoordinate(worldX);
        int localZ = ChunkUtil.localCoordinate(worldZ);
        int startY = (int) Math.floor(basePos.y());

        BlockSection section = null;
        // y is a long so that y++ past Integer.MAX_VALUE cannot wrap; the loop ends early when a
        // section is missing.
        for (long y = startY; chunks != null && y <= Integer.MAX_VALUE; y++) {
            int localY = ChunkUtil.localCoordinate(y);
            // A section is fetched at the start and again each time localY wraps to 0, that is,
            // when the column enters the next section.
            if (section == null || localY == 0) {
                Ref<ChunkStore> ref = chunks.getChunkSectionReferenceAtBlock(worldX, (int) y, worldZ);
                if (ref == null || !ref.isValid()) {
                    break;
                }
                section = ref.getStore().getComponent(ref, BlockSection.getComponentType());
                if (section == null) {
                    break;
                }
            }

            int blockId = section.get(localX, localY, localZ);
            // Block id 0 counts as air; the returned y is the bottom of that block.
            if (blockId == 0) {
                return new Vector3d(centerX, y, centerZ);
            }
        }

        // If no air is found before the loop stops, the original height is kept, still centred on
        // the block.
        return new Vector3d(centerX, basePos.y(), centerZ);
    }
}
