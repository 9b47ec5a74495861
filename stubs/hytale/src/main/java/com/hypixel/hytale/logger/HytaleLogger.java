// Stand-in for the Hytale server: only what BorderGuard calls, see README.
package com.hypixel.hytale.logger;

import java.util.logging.Level;

public class HytaleLogger {
    private final String name;

    public HytaleLogger(String name) {
        this.name = name;
    }

    public Api at(Level level) {
        return (format, args) -> System.out.println("[" + level.getName() + "] [" + name + "] " + String.format(format, args));
    }

    public Api atInfo() {
        return at(Level.INFO);
    }

    public interface Api {
        void log(String format, Object... args);
    }
}
