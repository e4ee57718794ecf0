/*
 * Tests the main screen's layout and taps, and the help screen's language toggle, through the
 * shared Screens helpers. The main screen stores a 1280 by 720 size in static fields, and the
 * margins checked here follow from it. Each tap is checked by the class name in the next start
 * intent. The help screen is then opened from that intent, toggled twice so the second tap is seen
 * to restore the first images, and closed with its back button.
 */
package com.renberio.symago;

import static com.renberio.symago.Screens.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen and the help screen. */
@RunWith(RobolectricTestRunner.class)
public class MainAndHelpTest {
    /**
     * Destroys every screen opened through Screens, so activities from one test are not carried
     * into the next.
     */
    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void mainScreenLaysOutFromTheScreenSizeAndOpensFlightAndHelp() {
        MainActivity main = Screens.main();
        assertEquals(1280, MainActivity.width);
        assertEquals(720, MainActivity.height);
        RelativeLayout.LayoutParams logo = (RelativeLayout.LayoutParams) main.findViewById(R.id.smlogov).getLayoutParams();
        assertEquals(72, logo.height);
        assertEquals(224, logo.width);
        // The logo is centred: (1280 - 224) / 2 = 528, with a 1 px tolerance for rounding.
        assertEquals((1280 - 224) / 2, logo.leftMargin, 1);
        RelativeLayout.LayoutParams start = (RelativeLayout.LayoutParams) main.findViewById(R.id.starticonv).getLayoutParams();
        assertEquals(558, start.topMargin);
        assertEquals(1024, ((RelativeLayout.LayoutParams) main.findViewById(R.id.helpiconv).getLayoutParams()).leftMargin);

        main.findViewById(R.id.starticonv).performClick();
        // Each click queues one start intent and getNextStartedActivity removes it, so the help
        // click below is read on its own.
        assertEquals(NewlibStartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.helpiconv).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void languageButtonFlipsManualAndButtonAndBackCloses() {
        MainActivity main = Screens.main();
        main.findViewById(R.id.helpiconv).performClick();
        HelpActivity help = Screens.next(main);
        // The screen opens with helpmanualc and the english button. Each tap on chglang swaps both
        // images.
        assertEquals(R.drawable.helpmanualc, image(help.findViewById(R.id.helpcontent)));
        assertEquals(R.drawable.english, image(help.findViewById(R.id.chglang)));
        help.findViewById(R.id.chglang).performClick();
        assertEquals(R.drawable.helpmanuale, image(help.findViewById(R.id.helpcontent)));
        assertEquals(R.drawable.chinese, image(help.findViewById(R.id.chglang)));
        help.findViewById(R.id.chglang).performClick();
        assertEquals(R.drawable.helpmanualc, image(help.findViewById(R.id.helpcontent)));
        assertEquals(R.drawable.english, image(help.findViewById(R.id.chglang)));
        help.findViewById(R.id.helpback).performClick();
        // Back is checked only by the help screen finishing.
        assertTrue(help.isFinishing());
    }
}
