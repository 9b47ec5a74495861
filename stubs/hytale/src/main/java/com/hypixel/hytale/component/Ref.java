// Stand-in for the Hytale server: only what BorderGuard calls, see README.
package com.hypixel.hytale.component;

// Points at one entity of a store.
public class Ref<S> {
    private final Store<S> store;

    Ref(Store<S> store) {
        this.store = store;
    }

    public Store<S> getStore() {
        return store;
    }

    public boolean isValid() {
        return store.holds(this);
    }
}
