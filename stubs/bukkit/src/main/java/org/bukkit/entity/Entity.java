// Stand-in for the Bukkit API: only what BorderGuard calls, see README.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {
    private final World world;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private Entity passenger;

    public Entity(World world, Location location) {
        this.world = world;
        this.location = location;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return new Location(location.getX(), location.getY(), location.getZ());
    }

    /**
     * Returns nothing, unlike Bukkit's teleport, which returns whether the teleport succeeded.
     */
    public void teleport(Location to) {
        location = new Location(to.getX(), to.getY(), to.getZ());
        if (passenger != null) {
            passenger.teleport(to);
        }
    }

    public Vector getVelocity() {
        return velocity;
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
    }

    public Entity getPassenger() {
        return passenger;
    }

    public void setPassenger(Entity passenger) {
        this.passenger = passenger;
    }
}
