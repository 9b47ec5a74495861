// Stand-in for the Hytale server: only what BorderGuard calls, see README.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.query.Query;

// A component's key in a store; as a query it matches the entities that hold the component.
public class ComponentType<S, T> implements Query<S> {
    @Override
    public boolean matches(Store<S> store, Ref<S> ref) {
        return store.getComponent(ref, this) != null;
    }
}
