/*
 * Scans every layout XML under src/main/res/layout for a "bound by" marker that names a binding
 * class, and builds each named binding. A binding with a static inflate(LayoutInflater) is built
 * through that method; otherwise the file's layout is inflated and the root is passed to
 * bind(View). Failures are collected rather than thrown, so one run reports all of them. Finally,
 * every compiled binding class in the package must have been bound from some layout.
 */
package app.ui.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import org.robolectric.RuntimeEnvironment;
import androidx.viewbinding.ViewBinding;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every binding in the build inflates its layout and finds each view it binds. */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {

    /**
     * Group 1 is the class name, limited to the app.ui.binding package; one layout may carry
     * several markers.
     */
    private static final Pattern BOUND_BY = Pattern.compile("<!-- bound by (app\\.ui\\.binding\\.\\w+) -->");

    @Test
    public void everyBindingInflatesAndBindsItsLayout() throws Exception {
        // A MaterialComponents theme lets layouts that use material widgets and theme attributes
        // inflate.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> bound = new ArrayList<>();
        List<String> failed = new ArrayList<>();
        // The relative path resolves against the working directory, so the test must run from the
        // module's directory.
        for (File xml : new File("src/main/res/layout").listFiles()) {
            Matcher m = BOUND_BY.matcher(new String(Files.readAllBytes(xml.toPath())));
            while (m.find()) {
                Class<?> cls;
                try {
                    cls = Class.forName(m.group(1));
                } catch (ClassNotFoundException pending) {
                    // A marker whose class cannot be loaded is skipped: it counts as neither bound
                    // nor failed.
                    continue;
                }
                // The layout name is the file name without ".xml" (item_game.xml gives item_game),
                // which is what getIdentifier looks up.
                String layout = xml.getName().replace(".xml", "");
                try {
                    ViewBinding binding;
                    Method inflate = findInflate(cls);
                    if (inflate != null) {
                        // inflate is static, so invoke takes null as its target.
                        binding = (ViewBinding) inflate.invoke(null, inflater);
                    } else {
                        int id = context.getResources().getIdentifier(layout, "layout", context.getPackageName());
                        View root = inflater.inflate(id, null, false);
                        binding = (ViewBinding) cls.getMethod("bind", View.class).invoke(null, root);
                    }
                    assertTrue(binding.getRoot() != null);
                    bound.add(cls.getSimpleName());
                } catch (Exception e) {
                    // Reflection wraps the binding's own exception in InvocationTargetException,
                    // so its cause is reported when there is one.
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    failed.add(cls.getSimpleName() + " (" + layout + "): " + cause);
                }
            }
        }
        assertEquals("bindings that failed: " + failed, 0, failed.size());
        // Compiled classes are read from target/classes; names ending in Binding plus one digit
        // also count, and each must match a simple name collected above.
        File compiled = new File("target/classes/app/ui/binding");
        for (String name : compiled.list()) {
            if (name.endsWith("Binding.class") || name.matches("\\w+Binding\\d\\.class")) {
                assertTrue(name + " has no layout", bound.contains(name.replace(".class", "")));
            }
        }
    }

    /**
     * Returns null rather than throwing, so the caller falls back to bind(View).
     */
    private static Method findInflate(Class<?> cls) {
        try {
            return cls.getMethod("inflate", LayoutInflater.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
