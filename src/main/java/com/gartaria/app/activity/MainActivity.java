/*
 * Hosts four main fragments under a bottom navigation bar and swaps one into the container for
 * each selected item. The item listener turns the chosen menu item into its position. showTab
 * reuses a fragment found under that position's tag or asks createTab for a new one. The
 * navigation bar is padded by the system navigation-bar inset.
 */
package com.gartaria.app.activity;

import android.os.Bundle;
import android.view.Menu;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.gartaria.app.R;
import com.gartaria.app.fragment.DownloadManagement;
import com.gartaria.app.fragment.ProfileFragment;
import com.gartaria.app.fragment.ToolsFragment;
import com.gartaria.app.fragment.WallpaperCollection;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Launcher screen: a bottom navigation whose tabs host the app's main fragments.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);
        BottomNavigationView navigation = findViewById(R.id.custom_bottom_navigation_container);
        // Pads only the bottom of the navigation view by the navigation-bar height and returns the
        // insets unchanged, so other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (view, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            navigation.setPadding(0, 0, 0, bars.bottom);
            return insets;
        });
        navigation.setOnItemSelectedListener(item -> {
            Menu menu = navigation.getMenu();
            // The item's position in the menu is the tab index, so the menu order must match
            // createTab.
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i) == item) {
                    showTab(i);
                }
            }
            return true;
        });
        // On recreation the fragment manager restores the shown tab, so only a fresh start selects
        // the first tab.
        if (savedInstanceState == null) {
            showTab(0);
        }
    }

    private void showTab(int index) {
        String tag = "tab" + index;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            fragment = createTab(index);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment, tag).commit();
    }

    /** The tabs in the order of R.menu.main_navigation. */
    private Fragment createTab(int index) {
        // Index 0 and any index outside 1 to 3 fall through to ToolsFragment.
        if (index == 1) {
            return WallpaperCollection.newInstance(getString(R.string.tools_wallpaper_collection_title), "/wallpapers", "wallpaper-topics");
        }
        if (index == 2) {
            return new DownloadManagement();
        }
        if (index == 3) {
            return new ProfileFragment();
        }
        return new ToolsFragment();
    }
}
