/*
 * Hosts the download-manager fragment on its own in a single container, apart from the main tabs.
 */
package com.gartaria.app.activity;

import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.gartaria.app.databinding.ActivityFragmentHostBinding;
import com.gartaria.app.fragment.DownloadManagement;

/**
 * Hosts the download manager on its own, where it shows a back arrow.
 */
public class DownloadManagementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        ActivityFragmentHostBinding binding = ActivityFragmentHostBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Runs only on first creation. After a recreation the fragment manager restores the
        // fragment already there, and replacing it again would build a second instance and drop
        // its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(binding.fragmentContainer.getId(), new DownloadManagement())
                    .commit();
        }
    }
}
