/*
 * Drives the app end to end under Robolectric against the backend that the BackendRule class rule
 * runs. startSignedIn signs a guest in through UserManager, marks the guide as seen, runs
 * SplashActivity until it starts MainActivity, and builds that activity from the captured intent,
 * so every test begins on a live main screen. The tab test clicks the bottom bar's three titles
 * from last to first and checks the pager's page and its fragment. The config test opens tab 1 and
 * reads the game list from the BoostFragment nested inside that page.
 */
package com.melbezo.mobile.acclerater.v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import app.main.BoostFragment;
import app.selvanor.GameAccAdapter;
import backend.BackendRule;
import com.melbezo.mobile.acclerater.model.GameListBean;
import com.melbezo.mobile.acclerater.tool.AppServiceManager;
import com.melbezo.mobile.acclerater.tool.UserManager;
import com.melbezo.mobile.acclerater.widget.BottomNavigation;
import com.tencent.mmkv.MMKV;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user signed in at the stand-in goes from the splash to MainActivity, whose bottom bar opens the three pages. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * One backend is started for the class and shared by both tests.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** Signs a new guest in at the stand-in and runs the splash, which takes the client config from the stand-in, to MainActivity. */
    private MainActivity startSignedIn() {
        // Stays null until the login callback runs, which lets the wait below tell "no answer yet"
        // from a false answer.
        AtomicReference<Boolean> signedIn = new AtomicReference<>();
        UserManager.INSTANCE.guestLogin(ok -> { signedIn.set(ok); return kotlin.Unit.INSTANCE; });
        // Polls on the main looper for up to 10 000 ms until the callback has answered; assertTrue
        // then fails the test if the answer was false.
        BackendRule.Companion.awaitOnMain(10_000, () -> signedIn.get() != null);
        assertTrue(signedIn.get());

        // Marks the first-run guide as seen, so the splash sends a signed-in user to MainActivity
        // rather than StartGuideActivity, as SplashRoutingTest also shows.
        MMKV.defaultMMKV().encode("KeyFirstViewGuideFlag", true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        AtomicReference<Intent> next = new AtomicReference<>();
        // updateAndGet keeps the first intent once it is found: getNextStartedActivity takes the
        // intent off Robolectric's queue, so a later poll would get null and lose it.
        BackendRule.Companion.awaitOnMain(10_000, () -> next.updateAndGet(
                i -> i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next.get().getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next.get()).setup().get();
        // Runs the posted work so the pages reach their resumed state before the tests look at
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void signedInUserGetsTheThreeTabs() throws InterruptedException {
        MainActivity activity = startSignedIn();
        BottomNavigation bar = activity.getBinding().tabNavigationBar;
        assertEquals(3, bar.getAllTabTitleViewList().size());
        // Going from last to first means each click changes the page, and ending on tab 0 is what
        // lets the last check expect Home.
        int[] order = {2, 1, 0};
        for (int tab : order) {
            bar.getAllTabTitleViewList().get(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab, activity.getBinding().contentPanelVp.getCurrentItem());
            // Pages are looked up by the tag "f" plus their index, the same tag boostCards uses
            // for page 1.
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f" + tab);
            assertTrue("page " + tab + " opens", page != null && page.isResumed() && page.getView().isShown());
            Thread.sleep(450); // the tabs take one click per 400 ms
        }
        assertEquals(BottomNavigation.TabFlag.Home, bar.getCurTabFlag());
    }

    /** The client config the stand-in sends reads back in the app: its default boost games are on the Boost tab. */
    @Test
    public void theClientConfigsDefaultBoostGamesAreOnTheBoostTab() {
        MainActivity activity = startSignedIn();
        // Shows the config already reached AppServiceManager before the Boost tab is opened.
        assertTrue(AppServiceManager.INSTANCE.isEasyLobbyGame(1002));
        activity.getBinding().tabNavigationBar.getAllTabTitleViewList().get(1).performClick();
        // The Boost list fills asynchronously, so this waits until it holds exactly the two games.
        BackendRule.Companion.awaitOnMain(10_000, () -> boostCards(activity).size() == 2);
        assertEquals(List.of(1001, 1002), List.of(boostCards(activity).get(0).getGame_id(), boostCards(activity).get(1).getGame_id()));
    }

    /**
     * Returns the Boost page's game list, or an empty list while page f1 or its nested
     * BoostFragment does not exist yet, so the wait above can call it before the page is built.
     */
    private static List<GameListBean.Game> boostCards(MainActivity activity) {
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f1");
        for (Fragment boost : page == null ? List.<Fragment>of() : page.getChildFragmentManager().getFragments()) {
            if (boost instanceof BoostFragment) return ((GameAccAdapter) ((BoostFragment) boost).getBinding().recyclerView.getAdapter()).getData();
        }
        return List.of();
    }
}
