/*
 * Tests AdsContainer under Robolectric with a short ERROR_TIMEOUT. The first test feeds a cascade
 * two AdMob interstitials that fail to load, then steps the main looper's clock to see when a
 * failed ad is prepared again. The second test uses a mocked ad that reports itself prepared and
 * checks how a repeat show is handled.
 */
package vlad.games.vlibs.adsbase;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import vlad.games.vlibs.ads.AdMobInterstitial;
import vlad.games.vlibs.ads.AdsConsent;

@RunWith(RobolectricTestRunner.class)
public class AdsContainerTest {
    private static final int ERROR_TIMEOUT = 30;

    @Test
    public void failedLoadHandsOverToNextAdAndRetriesAfterTimeout() {
        AdsContainer container = new AdsContainer(false, AdsContainer.TypeContainer.CASCADE, 0, ERROR_TIMEOUT, null);
        AdsConsent adsConsent = new AdsConsent(false, false, null, null, null);
        // An empty ad unit id fails to load.
        AdBase first = spy(new AdMobInterstitial(false, adsConsent, ""));
        AdBase second = spy(new AdMobInterstitial(false, adsConsent, ""));
        container.add(first);
        container.add(second);
        container.init(RuntimeEnvironment.getApplication(), null);
        container.prepare();
        // Runs the posted load failures: the first ad's failure hands over to the second, so both
        // have been prepared once.
        shadowOf(Looper.getMainLooper()).idle();
        verify(first).prepare();
        verify(second).prepare();
        // At 29 s the first ad has not been retried; one more second reaches ERROR_TIMEOUT and
        // triggers the retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(ERROR_TIMEOUT - 1));
        verify(first, times(1)).prepare();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        verify(first, times(2)).prepare();
    }

    @Test
    public void secondShowInsideTimeoutOnlyRunsCallback() {
        int[] callbacks = {0};
        AdsContainer container = new AdsContainer(false, AdsContainer.TypeContainer.CASCADE, 60, ERROR_TIMEOUT,
                () -> callbacks[0]++);
        AdBase ad = mock(AdBase.class);
        when(ad.getPrepared()).thenReturn(true);
        container.add(ad);
        // The first show displays the prepared ad without the callback; the second comes within
        // the 60 passed to the constructor, so it skips the ad and runs the callback once.
        container.show();
        container.show();
        verify(ad, times(1)).show();
        assertEquals(1, callbacks[0]);
    }
}
