/*
 * Opens the app on the document download fragment, placed in the content view, and passes it the
 * EXTAR_NETCODE extra, or 22 when the launching intent has none.
 */
package com.jalralor.showcase;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.ui1.documentdownload.v6DocumentDownloadFragment;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding another here would stack a duplicate.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putInt("EXTAR_NETCODE", getIntent().getIntExtra("EXTAR_NETCODE", 22));
            v6DocumentDownloadFragment fragment = new v6DocumentDownloadFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
