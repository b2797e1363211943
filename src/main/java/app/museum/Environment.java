package app.museum;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Environment flavor resolver based on package configuration.
 */
public final class Environment {

    /**
     * The only instance; the private constructor below keeps any other from being created.
     */
    public static final Flavor instance = new Flavor();

    public static final class Flavor {
        private static final String US_PACKAGE = "com.example.museum.us";
        private static final String CN_PACKAGE = "com.example.museum.cn";
        /**
         * This value is a prefix of the other two, but every check uses exact equality, so the US
         * and CN packages never count as EMEA.
         */
        private static final String EU_PACKAGE = "com.example.museum";
        private static final String DEBUG_TYPE = "debug";
        private static final String PACKAGE_NAME = "com.example.museum.us";
        private static final String BUILD_TYPE = "release";

        public enum Variant {
            ProdEMEA,
            ProdNA,
            ProdCN,
            PreProdEMEA,
            PreProdNA,
            PreProdCN
        }

        private Flavor() {
            super();
        }

        /** Resolve the active Environment variant from the package name and the build type. */
        public Variant getVariant() {
            // Release builds are production and debug builds pre-production. With PACKAGE_NAME set
            // to the US package and BUILD_TYPE release, this first check matches and ProdNA is
            // returned.
            if (isNaPackage() && !isDebugBuild()) {
                return Variant.ProdNA;
            }
            if (isEmeaPackage() && !isDebugBuild()) {
                return Variant.ProdEMEA;
            }
            if (isChinaPackage() && !isDebugBuild()) {
                return Variant.ProdCN;
            }
            if (isNaPackage()) {
                return Variant.PreProdNA;
            }
            if (isChinaPackage()) {
                return Variant.PreProdCN;
            }
            return Variant.PreProdEMEA;
        }

        /** China package ID detection. */
        public boolean isChinaPackage() {
            return TextUtils.equals(PACKAGE_NAME, CN_PACKAGE);
        }

        /** NA package ID detection (US). */
        public boolean isNaPackage() {
            return TextUtils.equals(PACKAGE_NAME, US_PACKAGE);
        }

        /** EMEA package ID detection. */
        public boolean isEmeaPackage() {
            return TextUtils.equals(PACKAGE_NAME, EU_PACKAGE);
        }

        /** Debug build detection. */
        public boolean isDebugBuild() {
            return TextUtils.equals(BUILD_TYPE, DEBUG_TYPE);
        }

        /** Public flag for China flavor. */
        public boolean isChina() {
            return resolveChina();
        }

        /** The China variant asks for consent to its privacy terms before the app starts. */
        public boolean requiresPrivacyConsent() {
            return isChina();
        }

        /** The China variant hides sharing. */
        public boolean isShareHidden() {
            return isChina();
        }

        /** China detection by package for known variants, otherwise by the default locale. */
        public boolean resolveChina() {
            // An unrecognised package falls back to the device locale. For example, a default
            // locale of zh_CN gives true and en_US gives false.
            return isKnownMuseum() ? isChinaPackage() : isChinaLocale();
        }

        /** Whether the default locale's country is China. */
        private boolean isChinaLocale() {
            // Only the country code is compared, so a locale such as en_CN also counts as China.
            return TextUtils.equals(Locale.getDefault().getCountry(), Locale.CHINA.getCountry());
        }

        /** Whether the package is one of the known Museum variants. */
        private boolean isKnownMuseum() {
            return isChinaPackage() || isNaPackage() || isEmeaPackage();
        }
    }
}
