/*
 * Each listed class is a generated view binding whose static inflate(LayoutInflater) is called
 * reflectively through one shared themed inflater. Any binding that cannot find its views in its
 * layout fails the test, and the failure message is the binding's class name.
 */
package com.gartaria.app.databinding;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;

import androidx.appcompat.view.ContextThemeWrapper;

import com.gartaria.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each binding class finds every view it names in the layout it inflates. */
@RunWith(RobolectricTestRunner.class)
public class BindingsInflateTest {

    /**
     * This list is kept by hand, so a binding that is left out is never checked. Every entry must
     * expose a public static inflate(LayoutInflater), or getMethod throws NoSuchMethodException.
     */
    private static final Class<?>[] BINDINGS = {
            ActivityAboutAuthorBinding.class, ActivityCoinGuideBinding.class, ActivityFragmentHostBinding.class,
            ActivityLeaderboardBinding.class, ActivityNovaFavoritesBinding.class, FragmentDownloadManagementBinding.class,
            FragmentProfileBinding.class, FragmentWallpaperCollectionBinding.class, RecyclerviewWallpaper2Binding.class,
            ActivityComicBrowserBinding.class, ActivityComicReaderBinding.class, ActivityCoupleAgreementBinding.class,
            ActivityHiddenImageBinding.class, ActivityMediaSearchBinding.class, ActivityShortDramaSearchBinding.class,
            ActivityShortVideoParserBinding.class, ItemComicCardBinding.class, ViewFullscreenPlayerControllerBinding.class,
            ActivityMusicSearchBinding.class, ItemMusicDownloadEntryBinding.class, ItemMusicSourceBinding.class,
            ItemMusicTrackBinding.class, LayoutMusicPlayerBarBinding.class,
    };

    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        // Material components need a Material-based theme, so the app theme is applied to the
        // application context through a ContextThemeWrapper before inflating.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_酷软工坊));
        for (Class<?> binding : BINDINGS) {
            // invoke gets a null receiver because inflate is static. An exception thrown inside
            // inflate arrives wrapped in InvocationTargetException and fails the test.
            assertNotNull(binding.getName(), binding.getMethod("inflate", LayoutInflater.class).invoke(null, inflater));
        }
    }
}
