/*
 * Hosts EcommerceFragmentNew inside a navigation-drawer layout. Back and Up first close an open
 * drawer and otherwise finish the activity.
 */
package com.fennotro.ecommerce;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.fennotro.edigital_pe.R;
import com.fennotro.ui.EcommerceFragmentNew;

/**
 * E-commerce
 */
public class EcommerceActivity extends AppCompatActivity {

    /**
     * Static, so they hold the views of the most recently created instance and can be reached
     * without an activity reference.
     */
    public static NavigationView navigationView;
    public static DrawerLayout drawerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecommerce);

        getSupportActionBar().setTitle(R.string.ecommerce);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        navigationView = findViewById(R.id.nav_drawer_view);
        drawerLayout = findViewById(R.id.drawer_layout);

        EcommerceFragmentNew ecommerceFragment = new EcommerceFragmentNew();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_frame, ecommerceFragment, "EcommerceFragmentNew");
        // The transaction is put on the back stack, but onBackPressed below finishes the activity
        // instead of popping it.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // While the drawer is open, the first Back only closes it.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Same rule as onBackPressed, applied to the Up button.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            finish();
        }
        return super.onSupportNavigateUp();
    }
}
