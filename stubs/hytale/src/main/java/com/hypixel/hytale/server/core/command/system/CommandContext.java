// Stand-in for the Hytale server: only what BorderGuard calls, see README.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

// A command as typed, and who typed it: a player, or the console when the sender is null.
public class CommandContext {
    private final String input;
    private final PlayerRef sender;

    public CommandContext(String input, PlayerRef sender) {
        this.input = input;
        this.sender = sender;
    }

    public String getInputString() {
        return input;
    }

    public void sendMessage(Message message) {
        if (sender != null) {
            sender.sendMessage(message);
        } else {
            System.out.println("Console: " + message);
        }
    }

    public boolean isPlayer() {
        return sender != null;
    }

    public <T> T senderAs(Class<T> type) {
        return type.cast(sender);
    }

    public Ref<EntityStore> senderAsPlayerRef() {
        return sender.getReference();
    }
}
