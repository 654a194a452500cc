/*
 * Every test class here runs with this runner, which changes only Robolectric's class-loader setup
 * for each test method.
 */
package com.hm.soft.mywallet;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs every test on Robolectric with httpclient's own org.apache.http classes: android-all 35 holds an older,
 * incompatible part of that package and lacks DefaultHttpClient.
 */
public class WalletTestRunner extends RobolectricTestRunner {

    public WalletTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // doNotAcquirePackage keeps classes under this prefix out of Robolectric's instrumenting
        // loader, so they load from the test classpath.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
