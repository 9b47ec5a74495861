/*
 * If the player is mounted, queues a teleport of the entity they ride to the given position and
 * rotation on the command buffer, rather than applying it at once. Missing arguments, or a player
 * with no mount, make it return without queuing anything.
 */
package com.syrelix.borderguard;

import com.hypixel.hytale.builtin.mounts.MountedComponent;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.core.modules.entity.teleport.Teleport;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;

final class BorderGuardVehicleListener {
  private BorderGuardVehicleListener() {
  }

  static void queueMountedTeleport(CommandBuffer<EntityStore> commandBuffer,
      Store<EntityStore> store, PlayerRef playerRef,
      Vector3d position, Rotation3f rotation) {
    // Rotation is left out of this check because a null rotation falls back to a default one
    // below.
    if (commandBuffer == null || store == null || playerRef == null || position == null) {
      return;
    }

    Ref<EntityStore> playerEntity = playerRef.getReference();
    if (playerEntity == null) {
      return;
    }

    MountedComponent mounted =
        store.getComponent(playerEntity, MountedComponent.getComponentType());
    if (mounted == null) {
      return;
    }

    Ref<EntityStore> mountRef = mounted.getMountedToEntity();
    if (mountRef == null) {
      return;
    }

    // The position is copied, so later changes to the caller's vector do not alter the queued
    // teleport.
    Teleport teleport = BorderGuardTeleportAdapter.create(null,
        new Vector3d(position.x, position.y, position.z), rotation == null ? new Rotation3f() : rotation, null);
    // The component goes on the mount entity, not on the player.
    commandBuffer.putComponent(mountRef, Teleport.getComponentType(), teleport);
  }
}
