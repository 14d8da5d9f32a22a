// Stand-in for Android's loader of the APK's jniLibs under Robolectric, which turns System.loadLibrary into a no-op.
package nativelibs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Loads the stand-in native libraries (stubs/native, built into target/native by the build) from
 * java.library.path with System.load, so the app's classes loaded by the same class loader find
 * their native methods. The host (a test, the start example) calls it once before the app runs.
 */
public final class NativeLibraries {
    private NativeLibraries() {
    }

    public static synchronized void load(String... names) {
        String path = System.getProperty("java.library.path", "");
        for (String name : names) {
            File found = null;
            for (String dir : path.split(File.pathSeparator)) {
                File f = new File(dir, System.mapLibraryName(name));
                if (f.isFile()) {
                    found = f;
                    break;
                }
            }
            if (found == null) {
                throw new UnsatisfiedLinkError("no " + name + " in java.library.path: " + path);
            }
            try {
                System.load(found.getAbsolutePath());
            } catch (UnsatisfiedLinkError e) {
                // A JVM binds one file to one class loader; another sandbox gets its own copy.
                try {
                    File copy = File.createTempFile(name, ".so");
                    copy.deleteOnExit();
                    Files.copy(found.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    System.load(copy.getAbsolutePath());
                } catch (java.io.IOException io) {
                    throw e;
                }
            }
        }
    }
}
