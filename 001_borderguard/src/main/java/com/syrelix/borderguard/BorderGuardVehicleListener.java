/*
 * Keeps player-ridden vehicles inside their world's border using the same square and round rules
 * as the player listener. Unlike that listener, it checks on every vehicle move event rather than
 * only when a whole-number coordinate changes. When the rider's position is outside the border, it
 * stops the vehicle and teleports the vehicle itself to the corrected point.
 */
package com.syrelix.borderguard;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.vehicle.VehicleMoveEvent;
import org.bukkit.util.Vector;

public class BorderGuardVehicleListener implements Listener {
	private final BorderGuard plugin;

	public BorderGuardVehicleListener(BorderGuard plugin) {
		this.plugin = plugin;
	}

	@EventHandler
	public void onVehicleMove(VehicleMoveEvent event) {
		// Vehicles with no passenger, or with a non-player passenger, are ignored.
		Entity entity = event.getVehicle().getPassenger();
		if (entity instanceof Player) {
			
			Player current = (Player) event.getVehicle().getPassenger();
			
			
			boolean shouldenable = true;
			String bordert = "";
			int borderx=0, bordery=0, borderz=0, borders=0;			
			String worldid = current.getWorld().getName();
			if (BorderGuard.worldinfo.get(worldid) != null) {
				String[] worldstatus = BorderGuard.worldinfo.get(worldid);
				borderx = Float.valueOf(worldstatus[1]).intValue();
				bordery = Float.valueOf(worldstatus[2]).intValue();
				borderz = Float.valueOf(worldstatus[3]).intValue();
				borders = Float.valueOf(worldstatus[4]).intValue();
				bordert = worldstatus[6];
			} else {
				shouldenable = false;
			}

			if (shouldenable) {
				// The rider's location, not the vehicle's, decides whether the border was crossed.
				Location location = current.getLocation();
				double x = location.getX();
				double z = location.getZ();
				int borderxmax = (borderx + borders);
				int borderxmin = (borderx - borders);
				int borderzmax = (borderz + borders);
				int borderzmin = (borderz - borders);
				if (bordert.equalsIgnoreCase("round")) {
					double dist = Math.sqrt(Math.pow((borderx-x),2)+Math.pow((borderz-z),2)); 
					if(dist > borders) {
						current.sendMessage("§cYou have reached the border.");
					Location nl = location;
					// The overshoot past the radius plus one block; e.g. size 10 and distance 14
					// give p 5, applied to both x and z toward the centre side.
					double p = dist-borders+1;
					if((x-borderxmin)>(borderxmax-x)) {
						nl.setX(x-p);
					} else {
						nl.setX(x+p);
					}
					if((z-borderzmin)>(borderzmax-z)) {
						nl.setZ(z-p);
					} else {
						nl.setZ(z+p);
					}
					int yc0 = (int) nl.getY();
					// The first block with type id 0 from the current height up to 127 becomes the
					// new height; if none is found the height is kept.
					for (int yc1 = yc0; yc1 < 128; yc1++) {
						if (current.getWorld().getBlockTypeIdAt((int) nl.getX(), yc1, (int) nl.getZ()) == 0) {
							nl.setY(yc1); yc1 = 128;
						}
					}
					// Velocity is zeroed before teleporting the vehicle back inside.
					event.getVehicle().setVelocity(new Vector(0, 0, 0));
					event.getVehicle().teleport(nl);
					return;
				}
				} else {
					if ((x > borderxmax) | (x < borderxmin) | (z > borderzmax) | (z < borderzmin)) {
						current.sendMessage("§cYou have reached the border.");
						Location nl = location;
						// Each axis is clamped one block inside its edge; e.g. centre z 0, size
						// 10, z -11 becomes -9.
						if (x > borderxmax) {
							nl.setX(borderxmax - 1);
						}
						if (x < borderxmin) {
							nl.setX(borderxmin + 1);
						}
						if (z > borderzmax) {
							nl.setZ(borderzmax -1);
						}
						if (z < borderzmin) {
							nl.setZ(borderzmin + 1);
						}
						int yc0 = (int) nl.getY();

						for (int yc1 = yc0; yc1 < 128; yc1++) {
							if (current.getWorld().getBlockTypeIdAt((int) nl.getX(), yc1, (int) nl.getZ()) == 0) {
								nl.setY(yc1); yc1 = 128;
							}
						}
						event.getVehicle().setVelocity(new Vector(0, 0, 0));
						event.getVehicle().teleport(nl);
						return;
					}
				}
			}
		}
	}
}
