// Stand-in for the Bukkit API: only what BorderGuard calls, see README.
package org.bukkit.command;

public interface CommandSender {
}
