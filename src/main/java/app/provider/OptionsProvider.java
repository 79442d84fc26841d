package app.provider;

import options.BaseOptions;

/**
 * Declares nothing of its own beyond BaseOptions.
 */
public interface OptionsProvider extends BaseOptions {
}
