/*
 * Checks SearchViewModel's history. Six keys saved into one model leave the five newest, newest
 * first, and saving "c" again moves it to the front without a duplicate. A second model built
 * afterwards reads the same list, so the history is kept outside the model.
 */
package com.melbezo.mobile.acclerater.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.tencent.mmkv.MMKV;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search history: newest first, at most five, a repeated key moves to the front, kept across pages. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    @Before
    public void setUp() {
        // Initialises MMKV before any view model is made.
        MMKV.initialize(RuntimeEnvironment.getApplication());
    }

    private List<String> historyOfNewPage() {
        SearchViewModel next = new SearchViewModel();
        next.initData();
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is run before reading, since the history reaches the LiveData through posted
        // work.
        return next.getSearchHistoryLiveData().getValue();
    }

    @Test
    public void keepsFiveNewestFirstAndMovesARepeatedKeyToTheFront() {
        SearchViewModel vm = new SearchViewModel();
        vm.initData();
        for (String key : Arrays.asList("a", "b", "c", "d", "e", "f")) {
            vm.saveSearchKey(key);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // "a" was dropped when "f", the sixth key, arrived.
        assertEquals(Arrays.asList("f", "e", "d", "c", "b"), vm.getSearchHistoryLiveData().getValue());

        vm.saveSearchKey("c");
        shadowOf(Looper.getMainLooper()).idle();
        // "c" leaves its old place between "d" and "b" and goes to the front, and the list stays
        // at five.
        assertEquals(Arrays.asList("c", "f", "e", "d", "b"), vm.getSearchHistoryLiveData().getValue());
        assertEquals(Arrays.asList("c", "f", "e", "d", "b"), historyOfNewPage());
    }
}
