package com.vc.utils.contacts;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vc.app.App;
import com.vc.utils.log.TraceHelper;

import java.util.Locale;

public class DefaultCountry {
    private static final String TAG = "DefaultCountry";
    private static final boolean PRINT_LOG = false;

    /**
     * Method, which can be used for getting ISO code of the user's country:
     * from the SIM, then the network, then the default locale.
     *
     * @return upper-cased country code, or null if it can't be determined
     */
    public static String getUserCountry() {
        // Each source is tried only if the previous one gave an empty value: SIM first, then
        // network, then the default locale.
        TelephonyManager tm = (TelephonyManager) App.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        String simCountry = "";
        if (tm != null) {
            simCountry = tm.getSimCountryIso();
        }
        if (TextUtils.isEmpty(simCountry) && tm != null) {
            simCountry = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(simCountry)) {
            simCountry = Locale.getDefault().getCountry();
        }
        if (!TextUtils.isEmpty(simCountry)) {
            // Locale.US keeps upper-casing free of locale rules. Under a Turkish default locale,
            // for example, "in" would become "İN".
            return simCountry.toUpperCase(Locale.US);
        }
        return null;
    }

    /**
     * Method, which can be used for printing some information about user default country.
     */
    public static void printUserCountry() {
        TelephonyManager tm = (TelephonyManager) App.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        TraceHelper.print("form sim " + tm.getSimCountryIso() + " form network "
                + tm.getNetworkCountryIso() + " form locale " + Locale.getDefault().getCountry());
    }
}
