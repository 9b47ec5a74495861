// Stand-in for the Hytale server: only what BorderGuard calls, see README.
package com.hypixel.hytale.server.core.plugin;

import java.nio.file.Path;

public class JavaPluginInit {
    final String name;
    final Path dataDirectory;

    public JavaPluginInit(String name, Path dataDirectory) {
        this.name = name;
        this.dataDirectory = dataDirectory;
    }
}
