/*
 * Reads the app's manifest meta-data and creates, by reflection, one instance of every class whose
 * meta-data entry has the value ConfigModule. The modules come back in one list, in the order the
 * meta-data Bundle yields its keys.
 */
package com.ixdedex.core.integration;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the ConfigModules the manifest declares as
 * {@code <meta-data android:name="<class>" android:value="ConfigModule"/>} and creates them.
 */
public final class ConfigModuleParser {
    private static final String MODULE_VALUE = "ConfigModule";

    private final Context context;

    public ConfigModuleParser(Context context) {
        this.context = context;
    }

    /**
     * Empty when the manifest declares none.
     */
    public List<ConfigModule> parse() {
        List<ConfigModule> modules = new ArrayList<>();
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application element declares no meta-data at all, which
            // gives the empty list.
            if (appInfo.metaData != null) {
                for (String key : appInfo.metaData.keySet()) {
                    if (MODULE_VALUE.equals(appInfo.metaData.get(key))) {
                        // The meta-data key is the class name. The class needs an accessible
                        // no-argument constructor, and one that does not implement ConfigModule
                        // fails this cast with a ClassCastException, which the catch below does
                        // not handle.
                        modules.add((ConfigModule) Class.forName(key).newInstance());
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            // A missing package or a class that cannot be loaded or created stops the whole parse,
            // so no partial list is ever returned.
            throw new RuntimeException("Unable to parse ConfigModule", e);
        }
        return modules;
    }
}
