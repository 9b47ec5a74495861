// Stand-in for the Hytale server: only what BorderGuard calls, see README.
package com.hypixel.hytale.component;

import java.util.ArrayList;
import java.util.List;

// Changes that a system asks for during a tick, carried out after it.
public class CommandBuffer<S> {
    private final List<Runnable> pending = new ArrayList<>();

    public <T> void putComponent(Ref<S> ref, ComponentType<S, T> type, T component) {
        pending.add(() -> ref.getStore().putComponent(ref, type, component));
    }

    public void apply() {
        pending.forEach(Runnable::run);
        pending.clear();
    }
}
