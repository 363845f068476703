/*
 * Launches the app without binding a light and checks the start screen: the colour title and
 * plate, and a bottom bar of four tabs with Music last. Choosing the mode tab must show the wheel
 * and take the colour plate out of the view tree, not just hide it.
 */
package com.fenvara.colorful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.Menu;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

public class StartTest extends LightTestBase {

    @Test
    public void startsOnTheColourScreenAndTheBottomTabsSwapScreens() {
        launch();
        assertEquals("Colour", text(R.id.tv_topbar));
        assertNotNull(activity.findViewById(R.id.colorview_01));

        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals(4, menu.size());
        assertEquals("Music", menu.getItem(3).getTitle().toString());

        tab(R.id.mode);
        assertEquals("Mode", text(R.id.tv_topbar));
        assertNotNull(activity.findViewById(R.id.wp_mode));
        assertNull(activity.findViewById(R.id.colorview_01));
    }
}
