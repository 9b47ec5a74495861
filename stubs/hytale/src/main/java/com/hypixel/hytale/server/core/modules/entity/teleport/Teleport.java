// Stand-in for the Hytale server: only what BorderGuard calls, see README.
package com.hypixel.hytale.server.core.modules.entity.teleport;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.math.vector.Rotation3fc;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;
import org.joml.Vector3dc;

// Put on an entity to move it; the host carries it out after the tick and removes it.
public class Teleport {
    private static final ComponentType<EntityStore, Teleport> COMPONENT_TYPE = new ComponentType<>();

    private final World world;
    private final Vector3dc position;
    private final Rotation3fc rotation;
    private Rotation3fc headRotation;

    public Teleport(World world, Vector3dc position, Rotation3fc rotation) {
        this.world = world;
        this.position = new Vector3d(position);
        this.rotation = rotation;
    }

    public static ComponentType<EntityStore, Teleport> getComponentType() {
        return COMPONENT_TYPE;
    }

    public void setHeadRotation(Rotation3fc headRotation) {
        this.headRotation = headRotation;
    }

    public Vector3dc getPosition() {
        return position;
    }
}
