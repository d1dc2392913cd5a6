package com.ixdedex.core.di.module;

/**
 * Options the ConfigModules set for the app component. None of the app's modules sets any, so
 * the component uses its defaults (Glide image loading, LRU caches).
 */
public class OptionsModule {

    private OptionsModule(Builder builder) {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public OptionsModule build() {
            return new OptionsModule(this);
        }
    }
}
