// Stand-in for the Bukkit API: only what BorderGuard calls, see README.
package org.bukkit.plugin;

public interface Plugin {
}
