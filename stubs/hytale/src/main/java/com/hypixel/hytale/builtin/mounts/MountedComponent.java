// Stand-in for the Hytale server: only what BorderGuard calls, see README.
package com.hypixel.hytale.builtin.mounts;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

// Held by a rider's entity: the entity it rides.
public class MountedComponent {
    private static final ComponentType<EntityStore, MountedComponent> COMPONENT_TYPE = new ComponentType<>();

    private final Ref<EntityStore> mountedTo;

    public MountedComponent(Ref<EntityStore> mountedTo) {
        this.mountedTo = mountedTo;
    }

    public static ComponentType<EntityStore, MountedComponent> getComponentType() {
        return COMPONENT_TYPE;
    }

    public Ref<EntityStore> getMountedToEntity() {
        return mountedTo;
    }
}
