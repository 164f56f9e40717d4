/*
 * Gives each test class its own class loader, and with it its own copy of the game's static
 * fields, while one headless device serves the whole run.
 */
package velravan;

import java.net.URL;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;

// Runs a test class as MicroEmulator runs a MIDlet: its classes come through a MIDletClassLoader,
// which turns their getResourceAsStream calls into MIDlet resource loads, on the headless device.
public final class MidletRunner extends BlockJUnit4ClassRunner {
    private static boolean deviceReady;

    public MidletRunner(Class<?> testClass) throws Exception {
        super(load(testClass));
    }

    private static synchronized Class<?> load(Class<?> testClass) throws Exception {
        // The device starts once per JVM; load is synchronized so two runners cannot both start
        // it.
        if (!deviceReady) {
            Headless.main(new String[] {"--resizableDevice", "240", "320"});
            deviceReady = true;
        }
        MIDletClassLoader loader = new MIDletClassLoader(MidletRunner.class.getClassLoader()) {
            public boolean classLoadByParent(String className) {
                // JUnit, Hamcrest and emulator classes come from the parent, so the runner and the
                // test share the same annotation and emulator classes.
                return super.classLoadByParent(className) || className.startsWith("org.junit.")
                        || className.startsWith("org.hamcrest.") || className.startsWith("org.microemu.");
            }
        };
        // Game classes and test classes, with their resources, are found through this loader.
        loader.addURL(location(GameCanvas.class));
        loader.addURL(location(MidletRunner.class));
        // Points the emulator's resource loading at this loader.
        MIDletResourceLoader.classLoader = loader;
        return loader.loadClass(testClass.getName());
    }

    private static URL location(Class<?> type) {
        return type.getProtectionDomain().getCodeSource().getLocation();
    }
}
