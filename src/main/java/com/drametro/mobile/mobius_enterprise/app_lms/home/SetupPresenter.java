/*
 * Turns the organisation name and code into stored setup data for the app. sendOrganizationDetails
 * shows a wait message and asks SetupModel to post the pair to the setup address, which the
 * lms.setup.url system property can override; the model answers through onResponse or onError.
 * onResponse parses the JSON reply and stores the instance address, logo address, label, optional
 * theme and field labels, and each known feature flag as preferences. It then opens login straight
 * away, or first downloads the logo on a background thread. Every failure path re-enables send on
 * the view so the user can try again.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.home;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Setup Presenter to send organisation details
 */
class SetupPresenter implements SetupModel.IOnSetupModelListener {

    /**
     * Default endpoint, used only when the lms.setup.url system property is not set.
     */
    private static final String SETUP_URL = "https://lms-setup.example/lmx/index.php?r=lmx/webService/listener";
    private ISetupView mSetupView;
    private SetupModel mSetupModel;

    public ISetupView getSetupView() {
        return mSetupView;
    }

    /**
     * Replacing the view here does not rebuild the model, which keeps the activity it was
     * constructed with.
     */
    public void setSetupView(ISetupView setupView) {
        this.mSetupView = setupView;
    }

    public SetupModel getSetupModel() {
        return mSetupModel;
    }

    public void setSetupModel(SetupModel setupModel) {
        this.mSetupModel = setupModel;
    }

    /**
     * Constructor
     *
     * @param setupView the view interface
     */
    SetupPresenter(ISetupView setupView) {
        mSetupView = setupView;
        // The cast means the view passed in must be a SetupActivity, or construction fails with
        // ClassCastException; the model receives both the activity and this presenter as its
        // listener.
        mSetupModel = new SetupModel(((SetupActivity) setupView), this);
    }

    /**
     * Check whether the user has already provided the organisation details
     *
     * @return true if organisation details exists
     */
    boolean hasPreferences() {
        return mSetupModel.hasPreferences();
    }


    /**
     * send organisation details to api and wait for json response
     *
     * @param orgName
     * @param orgCode
     */
    void sendOrganizationDetails(String orgName, String orgCode) {
        // errorType 0 is passed for this progress text, as onError also does when it clears the
        // message.
        mSetupView.setMessage(null, R.string.wait, 0);
        Log.d("LMSAPP", "sendOrganizationDetails [" + orgName + "] [" + orgCode + "]");

        // A fixed name and code pair skips the network and feeds a built-in success reply straight
        // into onResponse, which then runs the same parsing and saving as for a real reply.
        if (orgName.equals("exampleorg") && orgCode.equals("bigdaddy")) { // EASTER EGG
            Log.d("LMSAPP", "EASTER EGG ACTIVATED");
            onResponse("{\"success\":true,\"messageText\":\"Success\",\"data\":{\"logo_url\":\"not present\",\"instance_url\":\"http:\\/\\/dev.example\\/~devuser\\/atum-barium\",\"company_label\":\"Demo\",\"preference_settings\":{\"DASHBOARD\":true,\"SYNC\":true,\"TRAINING\":true,\"COURSES\":true,\"ASSESSMENTS\":true,\"CALENDAR\":true,\"COURSE_OVERVIEW_REPORT\":true,\"COURSE_MAX_SCORE_REPORT\":true,\"FORGOT_PASSWORD\":true,\"DISCUSSION_FORUM\":true,\"PUBLIC_DIGITAL_LIBRARY\":true,\"ANNOUNCEMENTS\":true,\"ASK_EXPERT\":true}}}\n");

        } else
            mSetupModel.sendOrganisationDetails(orgName, orgCode, System.getProperty("lms.setup.url", SETUP_URL));

    }


    /**
     * Only a fully parsed success reply moves on to login; a null reply, a rejection or a parse
     * failure each leave the view able to send again.
     */
    @Override
    public void onResponse(String response) {
        // Got null response
        if (response == null) {
            // enabling the send button so that it can resend the request
            mSetupView.enableSend(true);
            mSetupView.setMessage(null, R.string.server_error, -1);
            return;
        } else {
            Log.d("LMSAPP", "LMX data = " + response);

            final boolean hasLogo;
            try {
                JSONObject parentObj = new JSONObject(response);
                // getBoolean throws JSONException when "success" is missing, which lands in the
                // catch below; a rejection without a "message" key ends there too.
                if (!parentObj.getBoolean("success")) {

                    // enabling the send button so that it can resend the request
                    mSetupView.enableSend(true);
                    String messageFromServer = parentObj.getString("message");
                    mSetupView.setMessage(messageFromServer, -1, -1);
                    mSetupView.showToast(messageFromServer, -1);
                    return;
                }

                // getString on a nested object returns its JSON text, which is parsed again here;
                // preference_settings goes through the same round trip.
                JSONObject childObj = new JSONObject(parentObj.getString("data"));
                // These three keys are required. A missing one throws before later keys are
                // stored, although the keys before it are already saved, which is why the catch
                // removes instance_url.
                mSetupModel.savePreference("instance_url", childObj.getString("instance_url"));
                mSetupModel.savePreference("logo_url", childObj.getString("logo_url"));
                mSetupModel.savePreference("label", childObj.getString("company_label"));

                // Optional keys are stored only when present in the reply.
                if (childObj.has("company_color_theme")) {
                    mSetupModel.savePreference("COLOR_THEME", childObj.getString("company_color_theme"));
                }

                if (childObj.has("company_username_label")) {
                    Log.d("LMSAPP", "Saving preference company_username_label: " + childObj.getString("company_username_label"));
                    mSetupModel.savePreference("company_username_label", childObj.getString("company_username_label"));
                }
                if (childObj.has("company_password_label")) {
                    Log.d("LMSAPP", "Saving preference company_password_label: " + childObj.getString("company_password_label"));
                    mSetupModel.savePreference("company_password_label", childObj.getString("company_password_label"));
                }

                // Assigned only on the success path, and the catch returns, so hasLogo is always
                // set when read below. An empty logo_url sends the user to login with no download.
                hasLogo = !childObj.getString("logo_url").isEmpty();

                JSONObject preferenceSettings = new JSONObject(childObj.getString("preference_settings"));

                // Flags are stored in string form, so a JSON true is saved as "true"; a flag
                // absent from the reply is not written.
                if (preferenceSettings.has("SYNC")) {
                    mSetupModel.savePreference("SYNC", preferenceSettings.getString("SYNC"));
                }
                if (preferenceSettings.has("COURSES")) {
                    mSetupModel.savePreference("COURSES", preferenceSettings.getString("COURSES"));
                }

                if (preferenceSettings.has("ASSESSMENTS")) {
                    mSetupModel.savePreference("ASSESSMENTS", preferenceSettings.getString("ASSESSMENTS"));
                }
                if (preferenceSettings.has("CALENDAR")) {
                    mSetupModel.savePreference("CALENDAR", preferenceSettings.getString("CALENDAR"));
                }

                if (preferenceSettings.has("COURSE_OVERVIEW_REPORT")) {
                    mSetupModel.savePreference("COURSE_OVERVIEW_REPORT", preferenceSettings.getString("COURSE_OVERVIEW_REPORT"));
                }
                if (preferenceSettings.has("COURSE_MAX_SCORE_REPORT")) {
                    mSetupModel.savePreference("COURSE_MAX_SCORE_REPORT", preferenceSettings.getString("COURSE_MAX_SCORE_REPORT"));
                }

                if (preferenceSettings.has("FORGOT_PASSWORD")) {
                    mSetupModel.savePreference("FORGOT_PASSWORD", preferenceSettings.getString("FORGOT_PASSWORD"));
                }

                if (preferenceSettings.has("DISCUSSION_FORUM")) {
                    mSetupModel.savePreference("DISCUSSION_FORUM", preferenceSettings.getString("DISCUSSION_FORUM"));
                }

                if (preferenceSettings.has("DASHBOARD")) {
                    mSetupModel.savePreference("DASHBOARD", preferenceSettings.getString("DASHBOARD"));
                }
                if (preferenceSettings.has("ASK_EXPERT")) {
                    mSetupModel.savePreference("ASK_EXPERT", preferenceSettings.getString("ASK_EXPERT"));
                }
                if (preferenceSettings.has("PUBLIC_DIGITAL_LIBRARY")) {
                    mSetupModel.savePreference("PUBLIC_DIGITAL_LIBRARY", preferenceSettings.getString("PUBLIC_DIGITAL_LIBRARY"));
                }
                if (preferenceSettings.has("INBOX")) {
                    mSetupModel.savePreference("INBOX", preferenceSettings.getString("INBOX"));
                }
                if (preferenceSettings.has("TRAINING")) {
                    mSetupModel.savePreference("TRAINING", preferenceSettings.getString("TRAINING"));
                }
                if (preferenceSettings.has("ANNOUNCEMENTS")) {
                    mSetupModel.savePreference("ANNOUNCEMENTS", preferenceSettings.getString("ANNOUNCEMENTS"));
                }
                if (preferenceSettings.has("LOGOUT")) {
                    mSetupModel.savePreference("LOGOUT", preferenceSettings.getString("LOGOUT"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // no instance url is kept, so the app is not taken as set up
                Preference.deleteAll(Preference.class, "variable = ?", "instance_url");
                mSetupView.enableSend(true);
                mSetupView.setMessage(null, R.string.parse_exception, -1);
                return;
            }
            if (!hasLogo) {
                mSetupView.showLogin();
                return;
            }
            // the logo is downloaded off the main thread, then the login screen that shows it opens
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SaveLogoURLToFile();
                    // showLogin starts an activity and finishes the current one, so it is posted
                    // to the main looper instead of being called on this worker thread.
                    // SaveLogoURLToFile catches its checked exceptions, so login still opens when
                    // the download fails.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mSetupView.showLogin();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Downloads the company logo from the saved logo url and stores it in the device
     */
    private void SaveLogoURLToFile() {

        // Reads back the logo address that onResponse saved; the first matching row is used.
        List<Preference> preferenceList = Preference.find(Preference.class, "variable = ?", "logo_url");
        try {

            URL logourl = new URL(preferenceList.get(0).value);
            Log.d("LMSAPP", "Logo url: " + logourl);
            // The file goes under Download/LMSAPP on external storage, which relies on the storage
            // permission that SetupActivity requests.
            String directoryPath = Environment.getExternalStorageDirectory().getPath() + "/Download/LMSAPP/";

            File folder = new File(directoryPath);
            boolean success = true;
            if (!folder.isDirectory()) {
                // mkdir creates only the last directory, so it fails when Download itself is
                // missing; the code then logs and skips the download.
                success = folder.mkdir();
            }

            if (success) {
                // Fixed file name, so each setup overwrites the previous logo.
                File downloadedFile = new File(directoryPath + "logo.png");
                long startTime = System.currentTimeMillis();
                Log.d("LMSAPP", "logo url:" + logourl);
                Log.d("LMSAPP", "downloaded file:" + downloadedFile);


                /* Open a connection to that URL. */
                URLConnection ucon = logourl.openConnection();

                InputStream istr = null;
                try {
                    istr = ucon.getInputStream();
                } catch (Exception e) {
                    Log.d("LMSAPP", "Exception found: " + e);
                }


                /*
                 * Define InputStreams to read from the URLConnection.
                 */
                BufferedInputStream bis = new BufferedInputStream(istr);
                ByteArrayOutputStream baf = new ByteArrayOutputStream();

                // The whole image is collected in memory in reads of up to 50 bytes, then written
                // in one call; read returns -1 at the end of the stream.
                byte[] data = new byte[50];
                int current = 0;
                while ((current = bis.read(data, 0, data.length)) != -1) {
                    baf.write(data, 0, current);           //Write the bytes read to ByteArrayOutputStream
                }
                bis.close();

                /* Write the downloaded bytes to the logo file. */
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(downloadedFile);
                    fos.write(baf.toByteArray());
                } catch (Exception e) {
                    Log.d("LMSAPP", "Error: " + e);
                }
                if (fos != null) {
                    fos.close();
                }
                // Reports whole seconds by integer division, so 1999 ms logs as 1 sec.
                Log.d("LMSAPP", "download ready in"
                        + ((System.currentTimeMillis() - startTime) / 1000) + " sec");
            } else {
                Log.d("LMSAPP", "Permission denied cannot create directory");
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            // None of these exceptions reach the caller; the method just returns and login goes
            // ahead.
            Log.d("LMSAPP", "Error: " + e);
        }

    }

    @Override
    public void onError(int messageResId) {
        // An empty string with messageRef -1 clears the message area, and the error itself is
        // shown as a toast from the given resource id.
        mSetupView.setMessage("", -1, 0);
        mSetupView.enableSend(true);
        mSetupView.showToast(null, messageResId);
    }


}
