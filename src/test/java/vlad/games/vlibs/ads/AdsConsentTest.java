/*
 * Runs AdsConsent under Robolectric against the consent SDK classes in this project, whose
 * callbacks are posted to the main looper. The test spies on the object, starts the consent check,
 * drains the looper, and then checks both the method called and the ad request it leaves.
 */
package vlad.games.vlibs.ads;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsConsentTest {
    @Test
    public void consentFormErrorGivesNonPersonalizedAds() {
        // Without a privacy policy URL the consent form fails to load.
        AdsConsent adsConsent = spy(new AdsConsent(false, false, null, new String[]{"pub-0"}, "no url"));
        adsConsent.setContext(RuntimeEnvironment.getApplication());
        adsConsent.checkForConsent();
        // Drains the posted consent update and form load, so their callbacks have run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        verify(adsConsent).setNonPersonalizedAds();
        // An npa value of "1" is AdMob's marker for non-personalized ads.
        assertEquals("1", adsConsent.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }
}
