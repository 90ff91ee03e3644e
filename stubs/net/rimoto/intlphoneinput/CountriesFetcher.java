// Stand-in for intl-phone-input's CountriesFetcher (net.rimoto:intl-phone-input), which no
// registry serves: the country list comes from libphonenumber's supported regions and their
// calling codes, named with Locale display names in the default locale and sorted by name. Each
// country has a placeholder flag in res/drawable/country_<iso lower case>.png.
package net.rimoto.intlphoneinput;

import android.content.Context;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class CountriesFetcher {
    /** ISO code to calling code; it never changes, so it is read from libphonenumber once. */
    private static Map<String, Integer> dialCodes;

    public static class CountryList extends ArrayList<Country> {
        /** Position of the country with this ISO code (any case), or -1 when it is not listed. */
        public int indexOfIso(String iso) {
            for (int i = 0; i < size(); i++) {
                if (get(i).getIso().equalsIgnoreCase(iso)) return i;
            }
            return -1;
        }
    }

    /** A new list on each call, named in the current default locale. */
    public static CountryList getCountries(Context context) {
        Locale locale = Locale.getDefault();
        CountryList countries = new CountryList();
        for (Map.Entry<String, Integer> e : dialCodes().entrySet()) {
            countries.add(new Country(e.getKey(), new Locale("", e.getKey()).getDisplayCountry(locale), e.getValue()));
        }
        final Collator collator = Collator.getInstance(locale);
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                int byName = collator.compare(a.getName(), b.getName());
                return byName != 0 ? byName : a.getIso().compareTo(b.getIso());
            }
        });
        return countries;
    }

    private static synchronized Map<String, Integer> dialCodes() {
        if (dialCodes == null) {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            Map<String, Integer> codes = new TreeMap<>();
            for (String region : util.getSupportedRegions()) {
                codes.put(region, util.getCountryCodeForRegion(region));
            }
            dialCodes = codes;
        }
        return dialCodes;
    }
}
