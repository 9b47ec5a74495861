// Stand-in for the Hytale server: only what BorderGuard calls, see README.
package com.hypixel.hytale.math.vector;

// The stand-in host turns no one, so a rotation holds nothing.
public class Rotation3f implements Rotation3fc {
}
