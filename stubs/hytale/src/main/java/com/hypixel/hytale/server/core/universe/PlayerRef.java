// Stand-in for the Hytale server: only what BorderGuard calls, see README.
package com.hypixel.hytale.server.core.universe;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

// A player, held as a component of the player's entity.
public class PlayerRef {
    private static final ComponentType<EntityStore, PlayerRef> COMPONENT_TYPE = new ComponentType<>();

    private final String username;
    private final UUID uuid;
    private final Ref<EntityStore> reference;
    private final Transform transform;
    private final Rotation3f headRotation = new Rotation3f();
    private final UUID worldUuid;

    public PlayerRef(String username, Ref<EntityStore> reference, Transform transform, UUID worldUuid) {
        this.username = username;
        this.uuid = UUID.nameUUIDFromBytes(username.getBytes(StandardCharsets.UTF_8));
        this.reference = reference;
        this.transform = transform;
        this.worldUuid = worldUuid;
    }

    public static ComponentType<EntityStore, PlayerRef> getComponentType() {
        return COMPONENT_TYPE;
    }

    public Transform getTransform() {
        return transform;
    }

    public Rotation3f getHeadRotation() {
        return headRotation;
    }

    public Ref<EntityStore> getReference() {
        return reference;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getUsername() {
        return username;
    }

    public UUID getWorldUuid() {
        return worldUuid;
    }

    /**
     * This stub prints the message to standard output after the username, rather than sending it
     * to the player's client.
     */
    public void sendMessage(Message message) {
        System.out.println(username + ": " + message);
    }
}
