/*
 * Launches the app to its main screen under Robolectric, with a camera registered and the process
 * lifecycle started, then checks that the two-page pager holds the call page with its flash button
 * and the flashlight page with its power button, and that the tab layout is visible.
 */
package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.talbevio.FlashlightFragment;
import app.talbevio.IdRes;
import app.talbevio.TalbeVioFragment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.registerCamera();
        AppHost.startProcessLifecycle();
    }

    @Test
    public void launcherReachesMainScreenWithBothTabPages() throws Exception {
        MainActivity main = AppHost.launchToMain().get();

        ViewPager2 pager = main.findViewById(IdRes.view_pager);
        assertEquals(2, pager.getAdapter().getItemCount());
        // Moving to page 1 without animation and idling 100 ms lets the second page's fragment
        // exist before the fragment manager is read.
        pager.setCurrentItem(1, false);
        AppHost.idle(100);
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        TalbeVioFragment callPage = null;
        FlashlightFragment flashlightPage = null;
        // Pages are matched by type rather than by list position, so the order the fragment
        // manager returns them in does not matter.
        for (Fragment page : pages) {
            if (page instanceof TalbeVioFragment) {
                callPage = (TalbeVioFragment) page;
            } else if (page instanceof FlashlightFragment) {
                flashlightPage = (FlashlightFragment) page;
            }
        }
        assertNotNull(callPage);
        assertNotNull(flashlightPage);
        assertNotNull(callPage.getView().findViewById(IdRes.flashButton));
        assertNotNull(flashlightPage.getView().findViewById(IdRes.powerButton));
        assertTrue(main.findViewById(IdRes.tab_layout).isShown());
    }
}
