// Stand-in for the Bukkit API: only what BorderGuard calls, see README.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;

public class VehicleMoveEvent {
    private final Entity vehicle;

    public VehicleMoveEvent(Entity vehicle) {
        this.vehicle = vehicle;
    }

    public Entity getVehicle() {
        return vehicle;
    }
}
