// Stand-in for the ActiveAndroid ORM (not served by any registry), written for this project:
// only the members this app calls.
package com.activeandroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Database name, version and model classes handed to ActiveAndroid.initialize. */
public final class Configuration {
    final Context context;
    final String databaseName;
    final int databaseVersion;
    final List<Class<?>> modelClasses;

    private Configuration(Builder builder) {
        context = builder.context;
        databaseName = builder.databaseName;
        databaseVersion = builder.databaseVersion;
        modelClasses = new ArrayList<Class<?>>(builder.modelClasses);
    }

    public static class Builder {
        private final Context context;
        private String databaseName;
        private int databaseVersion = 1;
        private final List<Class<?>> modelClasses = new ArrayList<Class<?>>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDatabaseName(String databaseName) {
            this.databaseName = databaseName;
            return this;
        }

        public Builder setDatabaseVersion(int databaseVersion) {
            this.databaseVersion = databaseVersion;
            return this;
        }

        public Builder addModelClasses(Class<?>... classes) {
            modelClasses.addAll(Arrays.asList(classes));
            return this;
        }

        public Configuration create() {
            return new Configuration(this);
        }
    }
}
