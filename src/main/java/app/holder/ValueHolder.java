/*
 * Returns one value fixed at construction from get(), so it acts as both a Dagger Factory and an
 * already-resolved Lazy.
 */
package app.holder;

import com.google.android.datatransport.runtime.dagger.Lazy;
import com.google.android.datatransport.runtime.dagger.internal.Factory;

public final class ValueHolder implements Factory, Lazy {

    public final Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }

    @Override
    public Object get() {
        return this.value;
    }
}
