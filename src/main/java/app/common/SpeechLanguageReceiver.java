/*
 * Finds a speech recognition service, asks each broadcast receiver that handles the
 * language-details action for its preferred and supported recognition languages, and lets the user
 * pick one from a dialog. The choice is stored under the "sttLangCountryCode" preference.
 * requestLanguageDetails must run first: it records the service name and sends the ordered
 * broadcasts whose results arrive in onReceive. onReceive fills supportedLocales and sets the
 * three-state languagesLoaded flag. showLanguageDialog reads that flag to choose between the
 * picker, the system voice settings, or an install prompt when no service was found. reset clears
 * the flag so a later request goes out again.
 */
package app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpeechLanguageReceiver extends BroadcastReceiver
{
    /**
     * Flattened "package/class" name of the chosen recognition service, or null if none was found;
     * set only through loadRecognitionService.
     */
    private String recognitionService;
    /**
     * Locales from the latest reply that carried a supported-languages list, sorted by display
     * name; the picker's radio ids are indexes into this list.
     */
    private List<Locale> supportedLocales;
    /**
     * Null until a reply reaches the end of onReceive, false if replies arrived without a
     * supported-languages key, true once one supplied a list; a reply whose list value is null
     * leaves it unchanged.
     */
    private Boolean languagesLoaded;

    public String getSavedLanguageCode(Context context)
    {
        return PreferenceStore.getString(context, "sttLangCountryCode");
    }

    public String getRecognitionService()
    {
        return recognitionService;
    }

    /**
     * Walks the services that answer the recognition-service interface and returns the first whose
     * class is not the excluded name, as "package/class". A bind is attempted per candidate, but
     * the name is returned whether or not the bind succeeded. Only an unparsable name or a
     * SecurityException moves on to the next candidate, and null comes back when the list is empty
     * or every candidate is skipped.
     */
    private String findRecognitionService(Context context)
    {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentServices(new Intent(RecognitionService.SERVICE_INTERFACE), 0);
        for (ResolveInfo info : activities)
        {
            String packegeName = info.serviceInfo.packageName;
            String serviceName = info.serviceInfo.name;
            String flattenStr = packegeName + "/" + serviceName;
            // Callbacks are empty; the connection exists only so bindService and unbindService
            // have an object to pair on.
            ServiceConnection serviceConnection = new ServiceConnection()
            {
                public void onServiceConnected(ComponentName name, IBinder service)
                {
                }

                public void onServiceDisconnected(ComponentName name)
                {
                }
            };

            Intent intent = new Intent(RecognitionService.SERVICE_INTERFACE);
            ComponentName comp = ComponentName.unflattenFromString(flattenStr);
            if (comp == null) continue;
            intent.setComponent(comp);
            try
            {
                // A SecurityException here is caught below, which turns this candidate into a
                // skip.
                boolean serviceExists = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                if (serviceExists)
                {
                    // Unbinding right after a successful bind keeps the probe from leaving a live
                    // connection behind.
                    context.unbindService(serviceConnection);
                }

                // this recognition service is never chosen
                if (!serviceName.equals("com.google.android.apps.miphone.aiai.app.AiAiSpeechRecognitionService"))
                {
                    return flattenStr;
                }
            }
            catch (SecurityException ex)
            {
            }
        }

        return null;
    }

    private void loadRecognitionService(Context context)
    {
        recognitionService = findRecognitionService(context);
    }

    /**
     * Does nothing once any reply has set languagesLoaded; otherwise it refreshes
     * recognitionService and broadcasts the request, and any exception from sending is swallowed.
     */
    public void requestLanguageDetails(Activity context)
    {
        if (languagesLoaded != null)
        {
            return;
        }

        loadRecognitionService(context);

        Intent detailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
        try
        {
            sendBroadcastToReceivers(detailsIntent, this, 333, context);
        }
        catch (Exception ex)
        {
        }
    }

    public Boolean getLanguagesLoaded()
    {
        return languagesLoaded;
    }

    /**
     * Makes the next requestLanguageDetails query again; supportedLocales and recognitionService
     * are kept as they are.
     */
    public void reset()
    {
        languagesLoaded = null;
    }

    @Override
    public void onReceive(Context context, Intent callbackIntent)
    {
        // With true, getResultExtras creates an empty bundle when no responder set one, so results
        // is not null here.
        Bundle results = getResultExtras(true);
        if (results.containsKey(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE))
        {
            // The recognizer's preferred language is stored only when nothing is saved, so an
            // earlier user pick is never overwritten.
            if (getSavedLanguageCode(context) == null)
            {
                saveLanguageCode(context, results.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE));
            }
        }
        if (results.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES))
        {
            ArrayList<String> supportedLanguages = results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
            if (supportedLanguages == null)
            {
                return;
            }
            // Each reply with a list replaces the previous locales rather than merging; a reply
            // listing "en-US" and "fr-FR" yields two locales, then sorted by display name.
            supportedLocales = new ArrayList<>(supportedLanguages.size());
            for (String lang : supportedLanguages)
            {
                supportedLocales.add(LocaleUtils.parseLocale(lang));
            }

            LocaleUtils.sortLocalesByName(supportedLocales);

            languagesLoaded = true;
        }

        // Records that a reply arrived even without a language list, so requestLanguageDetails
        // stops re-querying; an earlier true is never downgraded.
        if (languagesLoaded == null)
        {
            languagesLoaded = false;
        }
    }

    // sends the intent as an ordered broadcast to each matching receiver, results come back to the given receiver
    private void sendBroadcastToReceivers(Intent intent, BroadcastReceiver receiver, final int resultCode, final Activity context)
    {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = pm.queryBroadcastReceivers(intent, 0);
        for (ResolveInfo info : activities)
        {
            // A copy per receiver gives each broadcast exactly one target component while the
            // shared intent stays untouched.
            Intent targeted = new Intent(intent);
            targeted.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));
            context.sendOrderedBroadcast(targeted, null, receiver, null, resultCode, null, null);
        }
    }

    /**
     * Falls back to an install prompt when no recognition service was found, and to the system
     * voice settings when no language list is loaded. Otherwise it builds a scrollable radio list
     * of supportedLocales and preselects the saved language. On OK it saves the pick, then calls
     * callback with null.
     */
    public void showLanguageDialog(final MainActivity context, final ResultCallback<Void> callback)
    {
        if (recognitionService == null)
        {
            showInstallDialog(context);
            return;
        }

        if (languagesLoaded == null || !languagesLoaded || supportedLocales == null || supportedLocales.size() == 0)
        {
            openVoiceSettings(context);
            return;
        }

        final RadioGroup radioGroup = new RadioGroup(context);

        radioGroup.setOrientation(RadioGroup.VERTICAL);

        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        // 10dp converted to pixels and truncated, e.g. 15 at density 1.5; used as the top and
        // bottom margin of every button.
        int paddingLR = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        layoutParams.setMargins(0, paddingLR, 0, paddingLR);

        for (int i = 0; i < supportedLocales.size(); i++)
        {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setText(supportedLocales.get(i).getDisplayName());
            // The button id equals its list index, which is how OK maps the checked id back to a
            // locale.
            radioButton.setId(i);
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
            radioButton.setTextColor(ResourceUtils.resolveThemeColor(context, R.attr.textColorPrimary));
            radioButton.setLayoutParams(layoutParams);
            radioGroup.addView(radioButton);
        }

        // -1 when the saved code matches no supported locale, leaving nothing checked.
        final int preselected = findSelectedLanguageIndex(context);
        if (preselected != -1) radioGroup.check(preselected);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppDialogTheme_Alert);

        final ScrollView scrollView = new ScrollView(context);

        scrollView.setSmoothScrollingEnabled(true);
        FrameLayout.LayoutParams lpFrm = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int paddingAll = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        scrollView.setLayoutParams(lpFrm);
        scrollView.setPadding(paddingAll, paddingAll, paddingAll, 0);
        scrollView.addView(radioGroup);

        builder.setView(scrollView)
                .setPositiveButton(context.getResources().getString(R.string.ok_resp), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // -1 means nothing is checked; OK then saves nothing and skips the
                        // callback.
                        if (radioGroup.getCheckedRadioButtonId() == -1)
                        {
                            return;
                        }

                        Locale selectedLocale = supportedLocales.get(radioGroup.getCheckedRadioButtonId());
                        // Stored in the text form from formatLocale, which
                        // findSelectedLanguageIndex later parses back to preselect it.
                        String languageCode = LocaleUtils.formatLocale(selectedLocale);
                        saveLanguageCode(context, languageCode);

                        if (callback != null)
                        {
                            callback.onResult(null);
                        }
                        context.logEvent("STT - Lang - " + languageCode);
                    }
                })
                .setNeutralButton(context.getResources().getString(R.string.more_languages), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        openVoiceSettings(context);
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.cancel_resp), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        context.logEvent("STT - Lang - Cancel");
                    }
                });
        final Dialog dialog = builder.create();
        // Scrolling is deferred to onShow, since before the dialog is shown the buttons have not
        // been laid out and getTop would report zero.
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                if (preselected != -1)
                    scrollToRadio(preselected, radioGroup, scrollView);
            }
        });
        try
        {
            // Any failure while showing is swallowed and the dialog simply does not appear.
            dialog.show();
        }
        catch (Throwable th)
        {
        }
    }

    private void scrollToRadio(int preIdx, RadioGroup radioGroup, ScrollView scrollView)
    {
        View radio = radioGroup.findViewById(preIdx);
        // getTop is measured within the radio group, so the scroll lands on that button; an
        // unknown id does nothing.
        if (radio != null) scrollView.smoothScrollTo(0, radio.getTop());
    }

    /**
     * Linear search by Locale equality against the parsed saved code, returning the first matching
     * index or -1.
     */
    private int findSelectedLanguageIndex(Context context)
    {
        Locale savedLocale = LocaleUtils.parseLocale(getSavedLanguageCode(context));
        for (int i = 0; i < supportedLocales.size(); i++)
        {
            if (supportedLocales.get(i).equals(savedLocale)) return i;
        }

        return -1;
    }

    private void openVoiceSettings(MainActivity context)
    {
        AppHelper.openVoiceSearchSettings(context);
    }

    private void saveLanguageCode(Context context, String languageCode)
    {
        PreferenceStore.putString(context, "sttLangCountryCode", languageCode);
    }

    /**
     * Clears languagesLoaded first so the next requestLanguageDetails queries again, then offers a
     * download button whose target package depends on AppHelper.isTvMode.
     */
    public void showInstallDialog(final MainActivity context)
    {
        reset();
        context.logEvent("STT - Install");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setMessage(context.getString(R.string.search_engine_fail_dscr))
                .setPositiveButton(context.getString(R.string.download), new android.content.DialogInterface.OnClickListener()
                {
                    public void onClick(android.content.DialogInterface dialog, int id)
                    {
                        context.logEvent("STT - Install - Open");
                        AppHelper.rateApp(context, "STT Module", AppHelper.isTvMode ? "com.google.android.katniss" : AppHelper.voiceSearchPackage);
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel_resp), new android.content.DialogInterface.OnClickListener()
                {
                    public void onClick(android.content.DialogInterface dialog, int id)
                    {
                        context.logEvent("STT - Install - Cancel");
                    }
                });

        android.app.Dialog dialog = builder.create();
        try
        {
            dialog.show();
        }
        catch (Throwable th)
        {
        }
    }
}
