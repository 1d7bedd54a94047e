/*
 * Keeps every class whose name starts with "server." out of Robolectric's instrumenting sandbox,
 * so tests in one JVM share a single ApiServer class and its static state. The constructor calls
 * ApiServer.start, and JUnit builds one runner per test class. Before each test, a first native
 * bitmap use is forced on the main thread through the sandbox's class loader.
 */
package com.calvovo;

import android.graphics.Bitmap;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric with the API server replacement (package server, in stubs/) kept out of the sandbox,
 * so one server with one state serves every test in the JVM; it is started here.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // Called for each test class this runner runs; whether a repeated call reuses a running
        // server is up to ApiServer.start.
        server.ApiServer.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the default configuration, so Robolectric's own settings stay in place and
        // only the "server." prefix is added.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("server.")
                .build();
    }

    // Robolectric's native runtime sets up its JniConstants (FileDescriptor and the NIO buffer
    // classes) on first use with a JNIEnv it keeps in a global, which a second thread's first use
    // overwrites meanwhile: the JVM then aborts ("JniConstants: Class not found:
    // java/nio/FloatBuffer"). So the first use is made here, on the main thread, before any of
    // the app's threads run.
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // FirstNativeUse is loaded through the sandbox's class loader so that its Bitmap call
        // reaches Robolectric's native graphics; a direct call from here would not.
        sandbox.bootstrappedClass(FirstNativeUse.class).getMethod("run").invoke(null);
    }

    public static class FirstNativeUse {
        public static void run() {
            // A 1x1 ARGB_8888 bitmap holds exactly 4 bytes, so a 4-byte buffer takes the whole
            // copy, and the copy goes through the NIO buffer path.
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        }
    }
}
