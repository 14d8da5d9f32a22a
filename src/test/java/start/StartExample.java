/*
 * Runs the app in Robolectric as a walkthrough. It starts the backend itself, optionally signs in,
 * launches the manifest's launcher activity and then follows each activity a screen starts, up to
 * MAX_SCREENS. For every screen it prints the visible texts and saves a PNG; a screen with a
 * BottomNavigation is also shown once per tab, and once per further page of a visible TabLayout.
 * Before a tab or page is shown, settle runs the looper so server answers can arrive. The user is
 * logged out at the end so the sandbox is left signed out.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import backend.BackendRule;
import backend.BackendServer;
import com.google.android.material.tabs.TabLayout;
import com.melbezo.mobile.acclerater.tool.UserManager;
import com.melbezo.mobile.acclerater.widget.BottomNavigation;
import com.tencent.mmkv.MMKV;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the program in Robolectric from the activity the manifest marks
 * MAIN/LAUNCHER, with the backend stand-in running, follows the activities each screen starts, prints each screen's visible texts
 * and saves a PNG of each under target/screens/. With -Dstart.signedIn=true the user first signs in at the stand-in (as a guest,
 * past the guide), and a screen with a bottom bar is shown once per tab, and once per page of a tab's page tabs.
 *
 * mvn -o -B -q test -Dtest=StartExample [-Dstart.signedIn=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-mdpi")
public class StartExample {

    /**
     * MAX_SCREENS caps the chain of followed activities; WAIT_MS bounds both the wait for a next
     * activity and each settle after a tab or page click.
     */
    private static final int MAX_SCREENS = 8;
    private static final long WAIT_MS = 5000;

    @Test
    public void start() throws Exception {
        // The backend is started by hand on its default port and data file rather than through
        // BackendRule, and stopped in finally even when run throws.
        BackendServer backend = BackendServer.start(BackendServer.DEFAULT_PORT,
                Paths.get(BackendServer.DEFAULT_DATA_FILE));
        try {
            run();
        } finally {
            UserManager.INSTANCE.logout(); // the next test in this sandbox starts signed out
            backend.stop();
        }
    }

    private void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean reads the JVM system property, which is true only for the text
        // "true", as passed with -Dstart.signedIn=true.
        if (Boolean.getBoolean("start.signedIn")) signIn();
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Only the first launcher activity is used when several resolve.
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
        if (launchers.isEmpty()) {
            System.out.println("No MAIN/LAUNCHER activity in the manifest");
            return;
        }
        intent.setClassName(app, launchers.get(0).activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        // Each round builds the current screen through create, start and resume, waits for it to
        // start another activity, and then shows it. The intent it started becomes the next
        // round's screen; a null intent or the screen cap ends the walk.
        for (int n = 1; intent != null && n <= MAX_SCREENS; n++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Waiting before showing gives the screen up to WAIT_MS of looper time to load, so a
            // splash that moves on is shown as it ends, marked finished.
            intent = waitForNextActivity(app);
            String name = String.format("%02d-%s", n, cls.getSimpleName());
            System.out.println("== " + name + (activity.isFinishing() ? " (finished)" : ""));
            show(activity, new File(dir, name + ".png"));
            BottomNavigation bar = find(activity.getWindow().getDecorView(), BottomNavigation.class);
            // The tab list is read again on each round, since a click can rebuild the bar's views.
            for (int tab = 0; bar != null && tab < bar.getAllTabTitleViewList().size(); tab++) {
                // Sleeping 450 ms of real time keeps each click past the bar's 400 ms spacing, so
                // none is ignored.
                Thread.sleep(450); // the bar takes one click per 400 ms
                bar.getAllTabTitleViewList().get(tab).performClick();
                settle(WAIT_MS);
                System.out.println("== " + name + " tab " + tab);
                show(activity, new File(dir, name + "-tab" + tab + ".png"));
                TabLayout pages = find(activity.getWindow().getDecorView(), TabLayout.class);
                // Pages start at 1, because page 0 is the one already shown right after the tab
                // click.
                for (int page = 1; pages != null && page < pages.getTabCount(); page++) {
                    pages.getTabAt(page).select();
                    settle(WAIT_MS);
                    System.out.println("== " + name + " tab " + tab + " page " + page);
                    show(activity, new File(dir, name + "-tab" + tab + "-page" + page + ".png"));
                }
            }
        }
    }

    /** Signs in as a guest at the stand-in, as a user who has already seen the guide. */
    private static void signIn() {
        AtomicReference<Boolean> ok = new AtomicReference<>();
        // The Kotlin callback must return Unit, so the lambda returns kotlin.Unit.INSTANCE.
        UserManager.INSTANCE.guestLogin(done -> { ok.set(done); return kotlin.Unit.INSTANCE; });
        // ok stays null until the login answers; after 10 s the wait fails and the walk does not
        // run.
        BackendRule.Companion.awaitOnMain(10_000, () -> ok.get() != null);
        System.out.println("Signed in at the stand-in: " + ok.get());
        // Marking the guide as seen makes the walk open past the guide.
        MMKV.defaultMMKV().encode("KeyFirstViewGuideFlag", true);
    }

    private static void show(Activity activity, File png) throws Exception {
        for (String text : visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
        savePng(activity.getWindow().getDecorView(), png);
        System.out.println("   -> " + png.getPath());
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        // A hidden or off-screen view ends the search of its whole subtree, so the first match is
        // the one on screen and not one on a pager page beside it.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return null; // a pager's pages beside the current one
        if (cls.isInstance(v)) return cls.cast(v);
        if (!(v instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) return found;
        }
        return null;
    }

    /** Runs the main looper for a while, so that the page's server answers arrive and show. */
    private static void settle(long ms) throws InterruptedException {
        // Each round advances the main looper by 100 ms of virtual time and sleeps 50 ms of real
        // time, until ms of real time have passed.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    /** Runs the main looper (posted and delayed work) until the screen starts another activity. */
    private static Intent waitForNextActivity(Application app) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // Each call hands out one recorded start; an intent without a component is consumed
            // and skipped.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            if (System.currentTimeMillis() > end) return null;
            Thread.sleep(50);
        }
    }

    private static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // only what is on screen: the pages beside the current one in a pager are laid out off it
        if (v.getVisibility() != View.VISIBLE || (v.getRootView().getWidth() > 0 && !v.getGlobalVisibleRect(new Rect()))) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Texts are trimmed, and blank ones are left out.
            if (t != null && t.toString().trim().length() > 0) texts.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), texts);
        }
    }

    private static void savePng(View root, File file) throws Exception {
        // An unlaid-out root falls back to a 320 by 470 bitmap, so drawing still produces a file.
        int w = root.getWidth() > 0 ? root.getWidth() : 320;
        int h = root.getHeight() > 0 ? root.getHeight() : 470;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
