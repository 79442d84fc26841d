/*
 * Holds a single PreferencesFragment reference and has no behaviour of its own.
 */
package app.handlers;

public final class ControllerHolder {
    public final PreferencesFragment controller;

    public ControllerHolder(PreferencesFragment controller) {
        this.controller = controller;
    }
}
