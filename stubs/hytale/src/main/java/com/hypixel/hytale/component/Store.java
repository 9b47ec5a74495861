// Stand-in for the Hytale server: only what BorderGuard calls, see README.
package com.hypixel.hytale.component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Entities, each a set of components keyed by their type, and the data that owns them.
public class Store<S> {
    private final S externalData;
    private final Map<Ref<S>, Map<ComponentType<S, ?>, Object>> entities = new LinkedHashMap<>();

    public Store(S externalData) {
        this.externalData = externalData;
    }

    public S getExternalData() {
        return externalData;
    }

    @SuppressWarnings("unchecked")
    public <T> T getComponent(Ref<S> ref, ComponentType<S, T> type) {
        Map<ComponentType<S, ?>, Object> components = entities.get(ref);
        return components == null ? null : (T) components.get(type);
    }

    public Ref<S> addEntity() {
        Ref<S> ref = new Ref<>(this);
        entities.put(ref, new HashMap<>());
        return ref;
    }

    public void removeEntity(Ref<S> ref) {
        entities.remove(ref);
    }

    public <T> void putComponent(Ref<S> ref, ComponentType<S, T> type, T component) {
        entities.get(ref).put(type, component);
    }

    public void removeComponent(Ref<S> ref, ComponentType<S, ?> type) {
        entities.get(ref).remove(type);
    }

    public List<Ref<S>> getEntities() {
        return new ArrayList<>(entities.keySet());
    }

    boolean holds(Ref<S> ref) {
        return entities.containsKey(ref);
    }
}
