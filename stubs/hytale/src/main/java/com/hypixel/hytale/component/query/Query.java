// Stand-in for the Hytale server: only what BorderGuard calls, see README.
package com.hypixel.hytale.component.query;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;

public interface Query<S> {
    boolean matches(Store<S> store, Ref<S> ref);
}
