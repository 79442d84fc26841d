package app.holder;

import inject.ValueProvider;

/**
 * Every get returns the same object given at construction.
 */
public final class ValueHolder implements ValueSource, ValueProvider {

    public final Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }

    @Override
    public Object get() {
        return this.value;
    }
}
