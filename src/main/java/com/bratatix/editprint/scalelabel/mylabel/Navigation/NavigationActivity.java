/*
 * Shows the bottom-navigation screen and links the bottom bar to the navigation host fragment, so
 * tapping an item switches the destination and the selected item follows navigation.
 */
package com.bratatix.editprint.scalelabel.mylabel.Navigation;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.bratatix.editprint.scalelabel.mylabel.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class NavigationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        NavigationUI.setupWithNavController(navView,
                Navigation.findNavController(this, R.id.nav_host_fragment));
    }
}
