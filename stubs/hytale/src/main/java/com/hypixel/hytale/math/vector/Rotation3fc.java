// Stand-in for the Hytale server: only what BorderGuard calls, see README.
package com.hypixel.hytale.math.vector;

public interface Rotation3fc {
}
