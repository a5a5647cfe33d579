package com.vc;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs each test in a sandbox of its own, as in a fresh app process: the SDK keeps its state in static fields
 * and singletons (App, TrueConfSDK, EventBus, the engine), which Robolectric does not reset between tests.
 */
public class FreshSandboxRunner extends RobolectricTestRunner {
    /**
     * Gives each test its own package name, e.g. com.vc.sandbox1, then com.vc.sandbox2.
     */
    private static final AtomicInteger SANDBOXES = new AtomicInteger();

    public FreshSandboxRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * Robolectric reuses a sandbox for equal configurations, so every call must build a
     * configuration that differs.
     */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // a package nothing uses makes the configuration, and so the sandbox, new
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("com.vc.sandbox" + SANDBOXES.incrementAndGet())
                .build();
    }
}
