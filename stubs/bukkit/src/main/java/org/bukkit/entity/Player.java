// Stand-in for the Bukkit API: only what BorderGuard calls, see README.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends Entity implements CommandSender {
    private final String name;

    public Player(String name, World world, Location location) {
        super(world, location);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        System.out.println(name + ": " + message);
    }
}
