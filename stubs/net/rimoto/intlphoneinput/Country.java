// Stand-in for intl-phone-input's Country (net.rimoto:intl-phone-input), which no registry serves:
// one region with its ISO 3166 code, display name and calling code, as CountriesFetcher lists them.
package net.rimoto.intlphoneinput;

public class Country {
    private final String iso;
    private final String name;
    private final int dialCode;

    Country(String iso, String name, int dialCode) {
        this.iso = iso;
        this.name = name;
        this.dialCode = dialCode;
    }

    /** Upper-case ISO 3166-1 alpha-2 code, e.g. "HK". */
    public String getIso() {
        return iso;
    }

    /** The region's name in the default locale, e.g. "Hong Kong". */
    public String getName() {
        return name;
    }

    /** The calling code without "+", e.g. 852. */
    public int getDialCode() {
        return dialCode;
    }

    @Override
    public String toString() {
        return name + " (" + iso + ", +" + dialCode + ")";
    }
}
