// Stand-in for the Hytale server: only what BorderGuard calls, see README.
package com.hypixel.hytale.component;

import java.util.List;

// The entities that a system ticks over, by index.
public class ArchetypeChunk<S> {
    private final Store<S> store;
    private final List<Ref<S>> refs;

    public ArchetypeChunk(Store<S> store, List<Ref<S>> refs) {
        this.store = store;
        this.refs = refs;
    }

    public <T> T getComponent(int index, ComponentType<S, T> type) {
        return store.getComponent(refs.get(index), type);
    }
}
