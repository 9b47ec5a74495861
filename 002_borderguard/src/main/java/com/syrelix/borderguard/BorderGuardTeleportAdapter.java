/*
 * Builds Teleport instances by reflection, choosing at class initialization whichever constructor
 * signature the loaded Teleport class offers. The head-rotation setter is then looked up with the
 * same rotation type as that constructor, so create works with either signature without
 * compile-time coupling.
 */
package com.syrelix.borderguard;

import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.math.vector.Rotation3fc;
import com.hypixel.hytale.server.core.modules.entity.teleport.Teleport;
import com.hypixel.hytale.server.core.universe.world.World;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Creates teleports through whichever Teleport constructor is available,
 * the Vector3dc/Rotation3fc one or the Vector3d/Rotation3f one.
 */
final class BorderGuardTeleportAdapter {
  private static final Constructor<Teleport> CONSTRUCTOR = findConstructor();
  /**
   * Must stay below CONSTRUCTOR, because field initializers run in textual order and
   * findHeadRotation reads CONSTRUCTOR.
   */
  private static final Method SET_HEAD_ROTATION = findHeadRotation();

  private BorderGuardTeleportAdapter() {
  }

  static Teleport create(World world, Vector3d position,
      Rotation3f rotation, Rotation3f headRotation) {
    try {
      Teleport teleport = CONSTRUCTOR.newInstance(world, position, rotation);
      // A null head rotation skips the reflective setter call entirely.
      if (headRotation != null) {
        SET_HEAD_ROTATION.invoke(teleport, headRotation);
      }
      return teleport;
    } catch (ReflectiveOperationException error) {
      throw new IllegalStateException("Failed to create border teleport", error);
    }
  }

  private static Constructor<Teleport> findConstructor() {
    try {
      try {
        return Teleport.class.getConstructor(World.class, Vector3dc.class, Rotation3fc.class);
      } catch (NoSuchMethodException ignored) {
        // Reached only when the interface-typed signature is absent.
        return Teleport.class.getConstructor(World.class, Vector3d.class, Rotation3f.class);
      }
    } catch (NoSuchMethodException error) {
      // Aborts class initialization, so any later use of this class fails instead of seeing a null
      // constructor.
      throw new ExceptionInInitializerError(error);
    }
  }

  private static Method findHeadRotation() {
    try {
      // Index 2 is the chosen constructor's rotation parameter, so the first constructor gives a
      // lookup of setHeadRotation(Rotation3fc).
      return Teleport.class.getMethod("setHeadRotation", CONSTRUCTOR.getParameterTypes()[2]);
    } catch (NoSuchMethodException error) {
      throw new ExceptionInInitializerError(error);
    }
  }
}
