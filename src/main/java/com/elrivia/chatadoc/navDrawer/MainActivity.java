/*
 * Sets the drawer layout as the content view and keeps its root in a protected field, so
 * subclasses call super.onCreate first and then insert their own view into it.
 */
package com.elrivia.chatadoc.navDrawer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.elrivia.chatadoc.R;

/**
 * Base of the screens built on a navigation drawer (HomeActivity). It shows an empty DrawerLayout;
 * the subclass adds its own content view into {@link #drawer} at index 0, the drawer's main
 * content position.
 */
public class MainActivity extends AppCompatActivity {

    /** The screen's root; set in onCreate, before a subclass adds its view. */
    protected DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        // Looked up right after setContentView; until super.onCreate has run, drawer is still
        // null.
        drawer = findViewById(R.id.drawer_layout);
    }
}
