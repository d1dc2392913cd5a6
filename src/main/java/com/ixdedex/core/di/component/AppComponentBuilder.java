/*
 * Fluent builder for the app component: the setters store the application and the options module,
 * each returning the builder for chaining, and build passes both to the component's constructor.
 */
package com.ixdedex.core.di.component;

import android.app.Application;

import com.ixdedex.core.di.module.OptionsModule;

/**
 * Builds the app component from the application and the modules' options.
 */
public final class AppComponentBuilder {

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Application application;
        private OptionsModule optionsModule;

        private Builder() {
        }

        public Builder application(Application application) {
            this.application = application;
            return this;
        }

        public Builder optionsModule(OptionsModule optionsModule) {
            this.optionsModule = optionsModule;
            return this;
        }

        /**
         * Nothing is checked here, and each build makes a new component from the values set so
         * far.
         */
        public AppComponent build() {
            return new AppComponent(application, optionsModule);
        }
    }
}
