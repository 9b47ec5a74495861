// Stand-in for the Hytale server: only what BorderGuard calls, see README.
package com.hypixel.hytale.server.core.command.system;

import java.util.concurrent.CompletableFuture;

import com.hypixel.hytale.server.core.Message;

public abstract class AbstractCommand {
    private final String name;
    private final String description;
    private boolean allowsExtraArguments;

    protected AbstractCommand(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setAllowsExtraArguments(boolean allowsExtraArguments) {
        this.allowsExtraArguments = allowsExtraArguments;
    }

    protected abstract CompletableFuture<Void> execute(CommandContext context);

    // Called by the host: words after the command's name are refused unless it allows extra arguments.
    public CompletableFuture<Void> dispatch(CommandContext context) {
        if (!allowsExtraArguments && context.getInputString().trim().split("\\s+").length > 1) {
            context.sendMessage(Message.raw("Too many arguments for /" + name + "."));
            return CompletableFuture.completedFuture(null);
        }
        return execute(context);
    }
}
