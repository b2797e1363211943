/*
 * Robolectric tests of Environment.Flavor for this build. One test checks the variant and package
 * flags with the default locale forced to China. The other uses reflection to check the private
 * locale fallback across five locales.
 */
package app.museum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 15: this build is the US package: production NA, never China, whatever the device locale. */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentTest {

    /**
     * The default locale is captured at construction so restoreLocale can undo each test's
     * Locale.setDefault, which is JVM-wide and would otherwise affect later tests.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void usPackageIsProdNaAndDecidesChinaOverTheLocale() {
        Environment.Flavor environment = Environment.instance;
        // Setting China first means the false China checks below show that the package decides,
        // not the locale.
        Locale.setDefault(Locale.CHINA);
        assertEquals(Environment.Flavor.Variant.ProdNA, environment.getVariant());
        assertTrue(environment.isNaPackage());
        assertFalse(environment.isChinaPackage() || environment.isEmeaPackage() || environment.isDebugBuild());
        assertFalse(environment.isChina() || environment.requiresPrivacyConsent() || environment.isShareHidden());
    }

    /** The fallback for an unknown package compares the locale's country only. */
    @Test
    public void localeFallbackCountsEveryLocaleOfChinaAndNoOther() throws Exception {
        Method chinaLocale = Environment.Flavor.class.getDeclaredMethod("isChinaLocale");
        chinaLocale.setAccessible(true);
        List<Object> china = new ArrayList<>();
        // Expected: zh_CN and en_CN count, since both have country CN. Plain Chinese without a
        // country does not count, and neither do zh_TW or en_US.
        for (Locale each : new Locale[] {Locale.CHINA, new Locale("en", "CN"), Locale.CHINESE, Locale.TAIWAN, Locale.US}) {
            Locale.setDefault(each);
            china.add(chinaLocale.invoke(Environment.instance));
        }
        assertEquals(Arrays.asList(true, true, false, false, false), china);
    }
}
