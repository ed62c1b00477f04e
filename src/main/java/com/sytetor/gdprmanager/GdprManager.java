package com.sytetor.gdprmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

/**
 * GdprManager is a manager for saving and retrieving a user's consent to various permissions built in to your project. In addition to storing consent status, management utilities are provided in the form of a ConsentCard and GdprDialog.
 */
public class GdprManager {

    public static final boolean OVERRIDE_GDPR_CHECKS_FOR_DEBUGGING = false;

    private static boolean mIsInitialized;

    private static SharedPreferences sSharedPreferences;
    private static final String APPLICABLE_PERMISSIONS_KEY = "ApplicablePermissions";
    private static final String LAST_MODIFIED_KEY = "LastModified";
    private static final String LOG_TAG = "GdprManager";
    private static final String CURRENT_GDPR_VERSION_KEY = "currentGDPRVersion";
    private static final String COUNTRY_CODE_WEBSERVICE_URL = "https://api.country-lookup.example/geo/get-country-code";
    private static final String HAS_NOT_SEEN_DIALOG_KEY = "HasNotSeenDialog";
    private static final String PRIVACY_POLICY_UPDATED_KEY = "privacyPolicyUpdated";
    private static final String ILLEGAL_STATE = "GdprManager must be initialized before being used";
    private static final String USER_COUNTRY_KEY = "UserCountry";
    private static final String UNKNOWN_COUNTRY = "Unknown";
    public static Date lastModified;
    private GdprManagerListener mListener;
    /**
     * A static in-memory mirror of stored consents, keyed by permission. Its key set is what gets
     * persisted as the applicable permissions.
     */
    private static HashMap<String, Boolean> setPermissions = new HashMap<>();
    /**
     * Null after runQueuedTasks has run once. From then on, addTaskToQueue runs tasks at once
     * instead of queuing them.
     */
    private static Queue<GdprTask> tasks = new LinkedList<>();

    /**
     * Includes "Unknown", so a country that could not be determined is treated as covered.
     */
    private static final List<String> GDPR_APPLICABLE_COUNTRIES = Arrays.asList("AT", "BE", "BG", "CH", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GB", "GR", "HR", "HU", "IE", "IS", "IT", "LI", "LT", "LU", "LV", "MT", "NL", "NO", "PL", "PT", "RO", "SE", "SI", "SK", UNKNOWN_COUNTRY);

    public GdprManager(SharedPreferences sharedPreferences, Context context, @Nullable GdprManagerListener listener, String serializedOptions) {
        sSharedPreferences = sharedPreferences;
        mListener = listener;
        // A missing value gives epoch 0.
        lastModified = new Date(sSharedPreferences.getLong(LAST_MODIFIED_KEY, 0));
        mIsInitialized = false;
        HashSet<String> defaultSet = new HashSet<String>();
        Set<String> previouslySetPermissions = sSharedPreferences.getStringSet(APPLICABLE_PERMISSIONS_KEY, defaultSet);
        // A stored version of "" never matches a real options string, so a first run takes this
        // branch. Any change to serializedOptions also resets consent.
        if (!serializedOptions.equals(sSharedPreferences.getString(CURRENT_GDPR_VERSION_KEY, ""))){
            for (String s : previouslySetPermissions) {
                // Coverage comes from the stored country. On a first run that is "Unknown", which
                // counts as covered, so earlier consents are cleared.
                if (isCoveredUnderGdpr()){
                    setConsentGiven(s, false);
                } else {
                    setPermissions.put(s, hasGivenConsentFor(s));
                }
            }
            sSharedPreferences.edit().putString(CURRENT_GDPR_VERSION_KEY, serializedOptions).apply();
            sSharedPreferences.edit().putBoolean(PRIVACY_POLICY_UPDATED_KEY, true).apply();

            // Makes needsToSeeGdpr true again, as long as the country is covered.
            setHasNotSeenDialog(true);
        } else {
            for (String s : previouslySetPermissions) {
                setPermissions.put(s, hasGivenConsentFor(s));
            }
        }
        String country = getUserCountry();

        // When the SIM gives a country, the listener fires synchronously from this constructor.
        // Otherwise it fires later from the webservice task, and the manager stays uninitialized
        // until then.
        if (country.equals(UNKNOWN_COUNTRY)) {
            fetchUserCountry(context);
        }  else { //Country is already set
            mIsInitialized = true;
            if (mListener != null) {
                mListener.onInitializationComplete();
            }
        }
    }

    /**
     * Adds the passed runnable as a {@link GdprTask} to the queue to be run once the dialog has been
     * answered, if consent has been given. If the queue has already been run, the runnable is run
     * right away when consent has been given.
     * @param permissionKey The permission to check
     * @param runnable The runnable to run when consent is given
     */
    public static void addTaskToQueue(String permissionKey, Runnable runnable){
        // After the queue has been drained, a task without consent is dropped, not kept for later.
        if (tasks == null) {
            if (hasGivenConsentFor(permissionKey)) {
                runnable.run();
            }
        } else {
            tasks.add(new GdprTask(runnable, permissionKey));
        }
    }

    /**
     * Fetches the user's country code from either the SIM or webservice. If the device has an
     * active SIM and if the SIM belongs to a country, the sim's country code is used. In the case
     * that the SIM cannot be detected, an async HttpUrlConnection request is made to the
     * webservice URL
     * @param context The current context to obtain the SIM services
     */
    private void fetchUserCountry(Context context){
        String userCountry = getUserCountryFromSim(context).trim();
        Log.v(LOG_TAG, "Detected country code from sim as " + userCountry);
        // Falls back to the network request only when neither the SIM nor the network country gave
        // a two-letter code.
        if (userCountry.equals(UNKNOWN_COUNTRY)){
            getUserCountryFromWebService();
        } else {
            setUserCountry(userCountry);
            mIsInitialized = true;
            if (mListener != null) {
                mListener.onInitializationComplete();
            }
        }
    }

    /**
     * Grabs an object containing all permissions submitted to GdprManager
     * @return the applicable permissions, as booleans with permission strings in the hashmap keyset
     */
    public static HashMap<String, Boolean> getSetPermissions(){
        return setPermissions;
    }

    /**
     * Retrieve the country associated with the user (from the SIM, or from the webservice if the SIM is not available). If the country has not yet been fetched (or could not be determined) 'Unknown' is returned. This method is not available before GdprManager has been initialized.
     * @return the country code associated with the device
     */
    public static String getUserCountry(){
        if (sSharedPreferences == null){
            throw new IllegalStateException(ILLEGAL_STATE);
        }
        return sSharedPreferences.getString(USER_COUNTRY_KEY, UNKNOWN_COUNTRY);
    }

    /**
     * Attempts to fetch user's country from SIM card. If the SIM card has no country code and the
     * device is not a CDMA phone, the country of the network is used. If neither can be read,
     * Unknown is returned.
     * @param context The current context to retrieve a handle to the SIM
     * @return The country code stored on the SIM card, or Unknown if one cannot be read
     */
    private String getUserCountryFromSim(Context context){
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String sim=manager.getSimCountryIso();
            if (sim != null && sim.length() == 2){
                // Locale.US keeps the upper-casing independent of the device locale, such as the
                // Turkish dotted and dotless i.
                return sim.toUpperCase(Locale.US);
            } else if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String country = manager.getNetworkCountryIso();
                if (country != null && country.length() == 2) { // network country
                    return country.toUpperCase(Locale.US);
                }
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, e.getMessage());
        }
        return UNKNOWN_COUNTRY;
    }

    /**
     * Starts an async background task that fetches the user's country from the webservice
     */
    private void getUserCountryFromWebService() {
        CountryCodeFetcher fetcher = new CountryCodeFetcher(mListener);
        fetcher.execute();
    }

    /**
     * Checks if consent has been given by user to share information about a given permission
     * @param key the permission string associated with a consent request
     * @return true if user has given consent to the key, false otherwise
     */
    public static boolean hasGivenConsentFor(String key){
        if (sSharedPreferences == null){
            throw new IllegalStateException(ILLEGAL_STATE);
        }
        // Defaults to false for keys that were never set.
        return sSharedPreferences.getBoolean(key, false);

    }

    /**
     * Checks in local storage to determine if the privacy policy has been updated since the last time
     * it was seen by the user
     * @return true if the policy has been updated to fall under new requirements
     */
    public static boolean hasPrivacyPolicyUpdate(){
        return sSharedPreferences.getBoolean(PRIVACY_POLICY_UPDATED_KEY, false);
    }

    /**
     * Returns true if app should show GDPR notice to user based on authorization country, false otherwise
     * @return true if the country the user is authorized in requires GDPR (including EU, EEA, and Switzerland) or is unknown, false otherwise
     */
    public static boolean isCoveredUnderGdpr(){
        String country = getUserCountry().trim();
        for (String code : GDPR_APPLICABLE_COUNTRIES){
            if (country.equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines whether or not GdprManager has completed setup
     * @return true if manager has finished loading and fetching data, false otherwise
     */
    public static boolean isInitialized(){
        return mIsInitialized;
    }

    /**
     * Checks in local storage if the user has not yet seen the GdprDialog screen since the policy
     * version last changed (or since a new app install), and whether the user's country falls under
     * GDPR. The manager must be initialized before calling this method.
     * @return true if the dialog needs to be shown and false otherwise
     */
    public static boolean needsToSeeGdpr(){
        //Check if the dialog has not been seen since the policy version last changed
        if (sSharedPreferences == null){
            throw new IllegalStateException(ILLEGAL_STATE);
        }
        // Defaults to true, so a fresh install with a covered or unknown country needs the dialog.
        return sSharedPreferences.getBoolean(HAS_NOT_SEEN_DIALOG_KEY, true) && isCoveredUnderGdpr();
    }

    /**
     * Runs each runnable in the queue as long as consent has been given by the user to the associated permission
     */
    public static void runQueuedTasks(){
        if (tasks != null) {
            // Each task runs at most once. Tasks whose permission is not granted at this point are
            // discarded with the queue.
            for (GdprTask task : tasks) {
                if (hasGivenConsentFor(task.permissionKey)) {
                    task.runnable.run();
                }
            }
        }
        tasks = null;
    }

    /**
     * Sets the user consent for a permission. Note that this does not perform error checking to ensure that the user has seen a screen with the disclosure policy. Use {@link #hasGivenConsentFor} for retrieving consent status for a given permission
     * @param key           The permission in question
     * @param consentStatus True to give user consent, false otherwise
     */
    public static void setConsentGiven(String key, boolean consentStatus){
        if (sSharedPreferences == null){
            throw new IllegalStateException(ILLEGAL_STATE);
        }
        // Permission keys share the preference file with this class's own keys, so they must not
        // equal names such as "UserCountry".
        setPermissions.put(key, consentStatus);
        lastModified = Calendar.getInstance().getTime();
        sSharedPreferences.edit().putBoolean(key, consentStatus).apply();
        sSharedPreferences.edit().putStringSet(APPLICABLE_PERMISSIONS_KEY, setPermissions.keySet()).apply();
        sSharedPreferences.edit().putLong(LAST_MODIFIED_KEY, lastModified.getTime()).apply();
    }

    /**
     * Stores whether the user has not yet seen the dialog
     */
    public static void setHasNotSeenDialog(boolean hasNotSeenDialog){
        if (sSharedPreferences == null){
            throw new IllegalStateException(ILLEGAL_STATE);
        }
        sSharedPreferences.edit().putBoolean(HAS_NOT_SEEN_DIALOG_KEY, hasNotSeenDialog).apply();
    }

    /**
     * Sets the boolean value in local storage to indicate the user has viewed the privacy policy
     * change and acknowledged the notification. This should be called once a verification has been
     * given from the user that they have seen the notice (e.g. call this method inside the onClick()
     * call of a dialog box's dismiss button).
     */
    public static void setPrivacyPolicyUpdateViewed(){
        sSharedPreferences.edit().putBoolean(PRIVACY_POLICY_UPDATED_KEY, false).apply();
    }

    /**
     * Manually sets the user's country. Can be used for testing
     * @param country The country code of the user's sim/network
     */
    public static void setUserCountry(String country){
        if (sSharedPreferences == null){
            throw new IllegalStateException(ILLEGAL_STATE);
        }
        // Strips double quotes, which lets a quoted response be stored as a bare code. For
        // example, "\"DE\"\n" is trimmed by the caller to "\"DE\"" and stored as "DE".
        country = country.replace("\"", "");
        sSharedPreferences.edit().putString(USER_COUNTRY_KEY, country).apply();
    }

    /**
     * Asynchronous task to handle fetching user country from webservice API
     */
    static class CountryCodeFetcher extends AsyncTask<Void, Void, String> {

        private GdprManagerListener listener;

        CountryCodeFetcher(GdprManagerListener listener){
            this.listener = listener;
        }

        private static String readStream(InputStream is) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            try {
                while ((line = reader.readLine()) != null) {
                    // Every line gets a trailing newline, so callers must trim. An IOException
                    // mid-read returns "Unknown", like a failed connection.
                    sb.append(line).append("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
                return UNKNOWN_COUNTRY;
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return sb.toString();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // A connection or read failure returns this default, which is stored as the country
            // and counts as covered under GDPR.
            String result = UNKNOWN_COUNTRY;
            HttpsURLConnection connection = null;
            try {
                connection = (HttpsURLConnection) (new URL(COUNTRY_CODE_WEBSERVICE_URL)).openConnection();
                // Each timeout is capped at 2000 ms, so a failed lookup takes about 4 s at most.
                connection.setConnectTimeout(2000);
                connection.setReadTimeout(2000);
                InputStream coreData = new BufferedInputStream(connection.getInputStream());
                result = readStream(coreData);
                coreData.close();
            } catch (Exception e) {
                Log.w(LOG_TAG, e.getMessage());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        }

        @Override
        protected void onPostExecute(String userCountry) {
            Log.v(LOG_TAG, "Detected country code from webservice as " + userCountry);
            // Runs on the main thread. Initialization is marked complete even when the result is
            // "Unknown", and the lookup is retried on the next construction.
            setUserCountry(userCountry.trim());
            mIsInitialized = true;
            if (listener != null) {
                listener.onInitializationComplete();
            }
        }

    }

}
