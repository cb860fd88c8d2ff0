package com.zenterex.app;

import org.robolectric.annotation.Config;
import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * The app's HTTP code runs on Apache HttpClient 4.5; android-all holds a few older classes of the
 * same package, so the sandbox leaves org.apache.http to the test classpath.
 */
public class AppConfigurer extends AndroidConfigurer {

    public AppConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        // Keeps the default instrumentation setup. The line below only adds to it.
        super.configure(builder, interceptors);
        builder.doNotAcquirePackage("org.apache.http");
    }
}
