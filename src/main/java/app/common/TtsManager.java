/*
 * Drives an Android TextToSpeech engine for the main activity. It creates the engine, tracks
 * whether the engine initialised and whether the chosen locale is usable, speaks text, and offers
 * dialogs that lead the user to install voice data, switch engines or pick a language. Control
 * runs from initTts to onInit to applyLanguageAsync, which resolves the saved or default locale
 * off the main thread and records the outcome in languageOk. Speak requests that arrive before
 * that outcome are flagged in speakPending and replayed once the language is accepted. Locale,
 * pitch and rate persist through PreferenceStore, and most buttons that leave the app clear ready,
 * so the next speakSafely call repeats the data check.
 */
package app.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class TtsManager implements TextToSpeech.OnInitListener {

    private MainActivity activity;
    private TextToSpeech tts;
    /**
     * Set by a successful onInit and cleared by shutdown, by init failure and by every path that
     * sends the user to settings or to another screen.
     */
    private boolean ready;
    /**
     * Null until a language check has finished. True when the engine accepted the resolved locale;
     * false when the engine rejected it or init failed.
     */
    private Boolean languageOk;
    /**
     * Marks a speak request that could not run yet; onPostExecute in applyLanguageAsync replays it
     * once the language is accepted.
     */
    private boolean speakPending;
    /**
     * Records whether the caller of checkTtsData wants an error dialog if the check cannot go on;
     * it is consumed by a failed onInit or by a missing check activity.
     */
    private boolean checkDataPending;
    private boolean dataCheckAvailable = true;
    /**
     * Static, so the latest updateDecimalEscape result is read through the static getters without
     * an instance.
     */
    private static boolean needsDecimalEscape;
    private static boolean defaultEngineIsGoogle;
    public static String decimalEscape;
    /**
     * Fallback locale codes that loadAvailableLocales uses when the engine cannot list its
     * languages.
     */
    private List<String> localeCodes;
    /**
     * Lazily built list for the language picker. It is set to null on each successful onInit, so a
     * new engine's languages are reloaded.
     */
    private List<Locale> availableLocales;
    private boolean langDialogShowing;
    /**
     * Counts language-missing dialogs shown on the path where AppHelper.adsDisabled is false; it
     * is reset when a language is accepted.
     */
    private int retryCount = 0;

    private Locale currentLocale;

    public TtsManager(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * A saved preference wins. Otherwise the engine's default locale is taken and saved, or the
     * device default when the engine's locale is null or has no language. With no preference and
     * no engine, the previous currentLocale is returned, which may be null.
     */
    private Locale resolveLocale() {
        String langCode = PreferenceStore.getString(activity, "ttsLangCountryCode");
        if (langCode != null) {
            currentLocale = LocaleUtils.parseLocale(langCode);
        } else if (tts != null) {
            currentLocale = getDefaultLocale();
            if (currentLocale == null || currentLocale.getLanguage().isEmpty()) {
                currentLocale = Locale.getDefault();
                if (currentLocale != null) {
                    saveLocale(currentLocale);
                }
            } else {
                saveLocale(currentLocale);
            }
        }
        return currentLocale;
    }

    /**
     * Only Japanese locales are changed: double quotes are removed when the Google engine is the
     * default, and guillemets are removed for other engines.
     */
    private String cleanText(String text) {
        if (currentLocale != null && text != null && currentLocale.getLanguage().toLowerCase().contains("ja")) {
            if (getDefaultEngineIsGoogle()) {
                text = text.replace("\"", "");
            } else {
                text = text.replace("\u00ab", "").replace("\u00bb", "");
            }
        }
        return text;
    }

    public static boolean getNeedsDecimalEscape() {
        return needsDecimalEscape;
    }

    public static boolean getDefaultEngineIsGoogle() {
        return defaultEngineIsGoogle;
    }

    private void saveLocale(Locale locale) {
        currentLocale = locale;
        PreferenceStore.putString(activity, "ttsLangCountryCode", LocaleUtils.formatLocale(locale));
    }

    /**
     * Scrolls so that the radio button's top edge sits at the top of the scroll view.
     */
    private void scrollToRadio(int radioId, RadioGroup radioGroup, ScrollView scrollView) {
        View radioButton = radioGroup.findViewById(radioId);
        if (radioButton != null) {
            int radioButtonBottom = radioButton.getTop();
            scrollView.smoothScrollTo(0, radioButtonBottom);
        }
    }

    private void speakText(String text) {
        // Nothing is spoken or flagged unless AppHelper.ratingPromptAllowed is set.
        if (!AppHelper.ratingPromptAllowed) return;
        // When the engine is absent, not initialised or its language is unchecked, the request is
        // only flagged, and applyLanguageAsync replays it later.
        if (tts == null || !ready || languageOk == null) {
            speakPending = true;
            return;
        }
        // The language was rejected. The request stays flagged while the user is routed according
        // to which engines exist and which is the default.
        if (!languageOk) {
            speakPending = true;
            if (AppHelper.adsDisabled) {
                if (!hasGoogleEngine()) {
                    showInstallGoogleDialog();
                } else if (!isGoogleDefaultEngine()) {
                    // Recreates the engine on the Google package with this as listener; its onInit
                    // repeats the language check and can replay the flagged request.
                    tts = new TextToSpeech(activity, this, "com.google.android.tts");
                } else {
                    showLanguageMissingDialog(resolveLocale() != null ? resolveLocale().getDisplayName() : "", true);
                }
            } else {
                if (hasEngines()) {
                    // retryCount starts at 0. The first two rejections show the language-missing
                    // dialog, raising the count to 1 and then 2. The third rejection offers to
                    // select or install the Google engine instead.
                    if (retryCount >= 2) {
                        if (!isGoogleDefaultEngine()) {
                            showSelectGoogleDialog();
                        } else {
                            showInstallGoogleDialog();
                        }
                    } else {
                        showLanguageMissingDialog(resolveLocale() != null ? resolveLocale().getDisplayName() : "", true);
                        retryCount += 1;
                    }
                } else {
                    showInstallGoogleDialog();
                }
            }
            return;
        }
        text = cleanText(text);
        // API 21 and later use the Bundle overload of speak; older versions use the HashMap one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            speakWithBundle(text);
        } else {
            speakLegacy(text);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void speakWithBundle(String text) {
        Bundle bundle = new Bundle();
        // Queue mode 0 is TextToSpeech.QUEUE_FLUSH, so new text cuts off whatever is playing.
        // Every utterance uses the id "1234".
        tts.speak(text, 0, bundle, String.valueOf(1234));
    }

    @SuppressWarnings("deprecation")
    private void speakLegacy(String text) {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(1234));
        tts.speak(text, 0, params);
    }

    private void updateDecimalEscape(Locale locale) {
        if (locale == null) return;
        defaultEngineIsGoogle = isGoogleDefaultEngine();
        // Compares the locale's country, not its language, and applies only while the Google
        // engine is the default.
        if (defaultEngineIsGoogle && ("de".equals(locale.getCountry().toLowerCase())
                || "id".equals(locale.getCountry().toLowerCase())
                || "no".equals(locale.getCountry().toLowerCase()))) {
            needsDecimalEscape = true;
            // A backslash followed by the default locale's decimal separator, for example "\,"
            // where the separator is a comma.
            decimalEscape = "\\" + DecimalFormatSymbols.getInstance().getDecimalSeparator();
        } else {
            needsDecimalEscape = false;
            decimalEscape = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void loadAvailableLocales() {
        availableLocales = new ArrayList<>();
        // On API 21 and later the engine's own set is preferred. A null set or an exception falls
        // back to localeCodes, and with neither source the list stays empty rather than null.
        Set<Locale> languages = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                languages = tts.getAvailableLanguages();
            } catch (Exception e) {
                // ignore
            }
        }
        if (languages != null) {
            for (Locale language : languages) {
                availableLocales.add(language);
            }
        } else {
            if (localeCodes != null) {
                for (String langCode : localeCodes) {
                    availableLocales.add(LocaleUtils.parseLocale(langCode));
                }
            }
        }
        LocaleUtils.sortLocalesByName(availableLocales);
    }

    /**
     * Finds currentLocale by equals and returns its index, or -1 when it is absent.
     * showLanguagePicker uses this index as a radio button id.
     */
    private int indexOfCurrentLocale() {
        int checkedId = -1;
        for (int i = 0; i < availableLocales.size(); i++) {
            Locale l = availableLocales.get(i);
            if (l.equals(currentLocale)) {
                checkedId = i;
                break;
            }
        }
        return checkedId;
    }

    private Locale getDefaultLocale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getDefaultVoiceLocale();
        } else {
            return getEngineLocale();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Locale getDefaultVoiceLocale() {
        Locale locale = null;
        try {
            if (tts.getDefaultVoice() != null) {
                locale = tts.getDefaultVoice().getLocale();
            } else if (tts.getVoice() != null) {
                locale = tts.getVoice().getLocale();
            } else if (tts.getDefaultLanguage() != null) {
                locale = tts.getDefaultLanguage();
            }
        } catch (Exception e) {
            // ignore
        }
        return locale;
    }

    @SuppressWarnings("deprecation")
    private Locale getEngineLocale() {
        return tts.getLanguage();
    }

    /**
     * Matches the default engine's package name against getEngines and returns that engine's
     * label. Returns null when there is no default or no match.
     */
    private String getDefaultEngineLabel() {
        String defaultEngine = tts.getDefaultEngine();
        if (defaultEngine == null) {
            return null;
        }
        for (TextToSpeech.EngineInfo info: tts.getEngines()) {
            if (defaultEngine.equals(info.name)) {
                return info.label;
            }
        }
        return null;
    }

    /**
     * Returns true only once the engine is ready. Otherwise it starts the platform data-check
     * activity through the main activity and returns false.
     */
    public boolean checkTtsData(boolean enterCheck) {
        if (!AppHelper.ratingPromptAllowed) return false;
        if (!ready) {
            checkDataPending = enterCheck;
            Intent intent = new Intent();
            intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                dataCheckAvailable = true;
                activity.startTtsCheckActivity(intent);
            } else {
                dataCheckAvailable = false;
                if (checkDataPending) {
                    checkDataPending = false;
                    showInstallGoogleDialog();
                }
            }
            return false;
        }
        return true;
    }

    public boolean getLangDialogShowing() {
        return langDialogShowing;
    }

    public boolean getDataCheckAvailable() {
        return dataCheckAvailable;
    }

    public void openInstallData(Activity activity) {
        Intent installIntent = new Intent();
        installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        try {
            activity.startActivity(installIntent);
        } catch (Exception ignored) {
        }
    }

    public boolean openTtsSettings(Activity activity) {
        if (activity == null) return false;

        // Cleared first so that, after the user returns from settings, the next speakSafely
        // triggers a new data check.
        ready = false;

        Intent intent = new Intent();
        intent.setAction("com.android.settings.TTS_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception ignored) {
        }

        // Used when the settings action has no handler: two explicit settings screens are tried in
        // order, and false is returned only if neither starts.
        intent = new Intent("android.intent.action.MAIN");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName[] cn = {
                new ComponentName("com.android.settings", "com.android.settings.TextToSpeechSettings"),
                new ComponentName("com.android.settings", "com.android.settings.LanguageSettings")};
        for (ComponentName aCn : cn) {
            try {
                intent.setComponent(aCn);
                activity.startActivity(intent);
                return true;
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    public void setLocaleCodes(List<String> localeCodes) {
        this.localeCodes = localeCodes;
    }

    /**
     * A zero pitch is replaced by 0.01 before it is saved and applied. With no engine, nothing is
     * saved.
     */
    public void setPitch(float pitch) {
        if (tts != null) {
            if (pitch == 0) {
                pitch = 0.01f;
            }
            PreferenceStore.setTtsPitch(activity, pitch);
            tts.setPitch(pitch);
        }
    }

    /**
     * A zero rate becomes 0.01, the same as pitch; nothing is stored while the engine is absent.
     */
    public void setSpeechRate(float speechRate) {
        if (tts != null) {
            if (speechRate == 0) {
                speechRate = 0.01f;
            }
            PreferenceStore.setTtsSpeed(activity, speechRate);
            tts.setSpeechRate(speechRate);
        }
    }

    /**
     * Does nothing until onInit has succeeded. The locale is resolved and set on a background
     * thread, and onPostExecute stores the result on the main thread.
     */
    public void applyLanguageAsync() {
        if (!ready) {
            return;
        }
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    if (isCancelled() || tts == null) return false;
                    Locale forSpeech = resolveLocale();
                    int result = tts.setLanguage(forSpeech);
                    updateDecimalEscape(forSpeech);
                    // setLanguage returns non-negative codes when the language or a variant of it
                    // is available, and negative codes when data is missing or the language is
                    // unsupported.
                    return result >= 0;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                if (isCancelled()) return;
                languageOk = ok;
                if (languageOk) {
                    // Resets the escalation counter that speakText uses.
                    retryCount = 0;
                }
                if (languageOk && speakPending) {
                    if (activity != null) {
                        // A speak request that arrived before the language check finished is
                        // replayed here, but with the text from getTextTaskForTTS(), not the
                        // original text, which was not stored.
                        speakSafely(activity.getPracticePage().getTextTaskForTTS());
                    }
                    speakPending = false;
                }
            }

        };
        // The task starts only while an engine exists; doInBackground checks again in case
        // shutdown runs in between.
        if (tts != null) {
            AppHelper.executeInParallel(task, new Void[0]);
        }
    }

    public void showLanguageMissingDialog(final String language, boolean showSettings) {
        activity.logEvent("TTS - Language missed - " + language);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String engineLabel = getDefaultEngineLabel();
        if (engineLabel != null) {
            // The default engine's label is appended when it can be found.
            builder.setMessage(activity.getString(R.string.no_voice_lang_package, language) + " - " + engineLabel);
        } else {
            builder.setMessage(activity.getString(R.string.no_voice_lang_package, language));
        }
        // The positive label depends on showSettings, but both labels open the install-data
        // screen. The neutral general-settings button is added only when showSettings is true.
        builder.setPositiveButton(activity.getString(showSettings ? R.string.settings : R.string.general_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing ready makes the data check run again when the user comes back.
                ready = false;
                activity.logEvent("TTS - Language missed - Download Lang Settings - " + language);
                openInstallData(activity);
            }
        });
        if (showSettings) {
            builder.setNeutralButton(activity.getString(R.string.general_settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ready = false;
                    openTtsSettings(activity);
                    activity.logEvent("TTS - Language missed - Open General Settings - " + language);
                }
            });
        }
        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.logEvent("TTS - Language missed - Cancel - " + language);
            }
        });
        Dialog dialog = builder.create();
        try {
            // Any failure to show the dialog is ignored.
            dialog.show();
        } catch (Throwable t) {
            // ignore
        }
    }

    public void showOfflinePackageDialog() {
        activity.logEvent("TTS - Offline Package");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.tts_offline_package));
        builder.setPositiveButton(activity.getString(R.string.open), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openInstallData(activity);
                activity.logEvent("TTS - Offline Package - Open");
            }
        });
        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.logEvent("TTS - Offline Package - Cancel");
            }
        });
        Dialog dialog = builder.create();
        try {
            // The dialog window is put into full screen before it is shown.
            DisplayUtils.enterFullscreen(dialog.getWindow());
            dialog.show();
        } catch (Throwable ignored) {
        }
    }

    public void showEngineErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.engine_failed_init));
        activity.logEvent("TTS - Engine Init Error");
        builder.setPositiveButton(activity.getString(R.string.general_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ready = false;
                activity.logEvent("TTS - Engine Init Error - Open");
                openTtsSettings(activity);
            }
        });
        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.logEvent("TTS - Engine Init Error - Cancel");
            }
        });
        Dialog dialog = builder.create();
        try {
            DisplayUtils.enterFullscreen(dialog.getWindow());
            dialog.show();
        } catch (Throwable ignored) {
        }
    }

    public void showInstallGoogleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.null_tts));
        activity.logEvent("TTS - Install Google TTS Engine");
        builder.setPositiveButton(activity.getString(R.string.Install), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ready = false;
                // Passes the Google engine package to AppHelper.rateApp.
                AppHelper.rateApp(activity, "TTS Settings", "com.google.android.tts");
                activity.logEvent("TTS - Install Google TTS Engine - Open");
            }
        });
        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.logEvent("TTS - Install Google TTS Engine - Cancel");
            }
        });
        Dialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Throwable ignored) {
        }
    }

    public void showSelectGoogleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.null_tts));
        activity.logEvent("TTS - Select Google TTS Engine");
        builder.setPositiveButton(activity.getString(R.string.open), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ready = false;
                // Switches to the Google engine; readiness returns through onInit on this
                // instance.
                tts = new TextToSpeech(activity, TtsManager.this, "com.google.android.tts");
                activity.logEvent("TTS - Select Google TTS Engine - Ok");
            }
        });
        builder.setNeutralButton(activity.getString(R.string.general_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ready = false;
                openTtsSettings(activity);
                activity.logEvent("TTS - Select Google TTS Engine - Settings");
            }
        });
        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.logEvent("TTS - Select Google TTS Engine - Cancel");
            }
        });
        Dialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Throwable ignored) {
        }
    }

    public void showLanguagePicker(final MainActivity activity, final ResultCallback<Void> callback) {
        // The checks run in order: with no data-check activity the install dialog is shown; when
        // not ready, settings open; with no locales, settings open.
        if (!this.activity.getSpeechHelper().getDataCheckAvailable()) {
            this.activity.getSpeechHelper().showInstallGoogleDialog();
            return;
        }
        if (!ready) {
            openTtsSettings(this.activity);
            return;
        }
        if (availableLocales == null) {
            // Loaded once and then reused until onInit clears it.
            loadAvailableLocales();
            if (availableLocales == null || availableLocales.size() == 0) {
                openTtsSettings(this.activity);
                return;
            }
        }
        final int checkedId = indexOfCurrentLocale();

        // language radio group
        final RadioGroup languageGroup = new RadioGroup(activity);
        languageGroup.setOrientation(RadioGroup.VERTICAL);
        final RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                activity.getResources().getDisplayMetrics());
        lp.setMargins(0, topMargin, 0, topMargin);
        for (int i = 0; i < availableLocales.size(); i++) {
            RadioButton radioButton = new RadioButton(activity);
            radioButton.setText(availableLocales.get(i).getDisplayName());
            // Radio ids equal list indices, so the positive button uses getCheckedRadioButtonId
            // directly as an index into availableLocales.
            radioButton.setId(i);
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
            radioButton.setTextColor(ResourceUtils.resolveThemeColor(activity, R.attr.colorBackgroundMarkSecond));
            radioButton.setLayoutParams(lp);
            languageGroup.addView(radioButton);
        }
        if (checkedId != -1) {
            languageGroup.check(checkedId);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogDarked);
        final View dialogView = LayoutInflater.from(activity).inflate(R.layout.tts_settings_dialog, null);
        final ScrollView scrollView = dialogView.findViewById(R.id.scrollView);
        scrollView.setSmoothScrollingEnabled(true);
        scrollView.addView(languageGroup);
        final SeekBar speedSeekBar = dialogView.findViewById(R.id.tts_speed);
        final SeekBar pitchSeekBar = dialogView.findViewById(R.id.tts_pitch);
        // The seek bars use 33 steps per unit. A saved rate of 1.0 becomes progress 33, and
        // progress 66 maps back to 2.0. Progress 0 maps to 0, which setSpeechRate and setPitch
        // replace with 0.01.
        speedSeekBar.setProgress((int) (PreferenceStore.getTtsSpeed(activity) * 33));
        pitchSeekBar.setProgress((int) (PreferenceStore.getTtsPitch(activity) * 33));
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // In TV mode every step is applied and previewed by speaking "1+2"; otherwise the
                // value is applied only when the drag ends.
                if (AppHelper.isTvMode) {
                    TtsManager.this.activity.getSpeechHelper().setSpeechRate((float) seekBar.getProgress() / 33L);
                    TtsManager.this.activity.getSpeechHelper().speakSafely("1+2");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                TtsManager.this.activity.getSpeechHelper().setSpeechRate((float) seekBar.getProgress() / 33L);
                TtsManager.this.activity.getSpeechHelper().speakSafely("1+2");
            }
        });
        pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (AppHelper.isTvMode) {
                    TtsManager.this.activity.getSpeechHelper().setPitch((float) seekBar.getProgress() / 33L);
                    TtsManager.this.activity.getSpeechHelper().speakSafely("1+2");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                TtsManager.this.activity.getSpeechHelper().setPitch((float) seekBar.getProgress() / 33L);
                TtsManager.this.activity.getSpeechHelper().speakSafely("1+2");
            }
        });
        builder.setView(dialogView);
        builder.setPositiveButton(activity.getResources().getString(R.string.open), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                langDialogShowing = false;
                // With no selection, nothing changes. Otherwise the locale is saved, applied
                // asynchronously, and the callback runs with null.
                if (languageGroup.getCheckedRadioButtonId() == -1 || availableLocales == null) return;
                Locale locale = availableLocales.get(languageGroup.getCheckedRadioButtonId());
                saveLocale(locale);
                applyLanguageAsync();
                if (callback != null) {
                    callback.onResult(null);
                }
                activity.logEvent("TTS - Lang - " + locale.getDisplayName());
            }
        })
                .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        langDialogShowing = false;
                        activity.logEvent("TTS - Lang - Cancel");
                    }
                });
        // The general-settings button is omitted in TV mode.
        if (!AppHelper.isTvMode) {
            builder.setNeutralButton(activity.getResources().getString(R.string.general_settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    langDialogShowing = false;
                    ready = false;
                    openTtsSettings(TtsManager.this.activity);
                    activity.logEvent("TTS - Lang - Settings");
                }
            });
        }

        Dialog dialog = builder.create();

        // Scrolls after the dialog is shown, once layout has given the radio buttons their
        // positions.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (checkedId != -1) {
                    scrollToRadio(checkedId, languageGroup, scrollView);
                }
            }
        });

        try {
            DisplayUtils.enterFullscreen(dialog.getWindow());
            dialog.show();
            // Set only after show returns, so a failed show leaves the flag false.
            langDialogShowing = true;
        } catch (Throwable ignored) {
        }
    }

    /**
     * Stops and releases the engine. tts is nulled in every case, so later speak requests are only
     * flagged.
     */
    public void shutdown() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            ready = false;
        }
        tts = null;
    }

    public void speakSafely(String text) {
        // Does nothing once the activity is destroyed. Otherwise it starts a data check with error
        // dialogs enabled, then tries to speak.
        if (activity != null && !activity.isDestroyed()) {
            checkTtsData(true);
            speakText(text);
        }
    }

    /**
     * True while the engine still has queued speech to say.
     */
    public boolean hasPendingUtterances() {
        return tts != null && tts.isSpeaking();
    }

    public void stopSpeaking() {
        // Stops speech only when the language has been verified as usable.
        if (tts != null && ready && languageOk != null && languageOk) {
            tts.stop();
        }
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // ready is set before the null check, so it becomes true even if shutdown has already
            // cleared tts.
            ready = true;
            if (tts == null) return;
            activity.setSpeechListener(tts);
            // Saved pitch and rate are restored. The locale cache is dropped, and the language is
            // applied again for this engine.
            tts.setPitch(PreferenceStore.getTtsPitch(activity));
            tts.setSpeechRate(PreferenceStore.getTtsSpeed(activity));
            availableLocales = null;
            applyLanguageAsync();
        } else {
            // Failure marks the language as unusable, so speakText takes the rejection path. The
            // engine-error dialog appears only if a check with dialogs was requested.
            ready = false;
            languageOk = false;
            if (checkDataPending) {
                checkDataPending = false;
                showEngineErrorDialog();
            }
        }
    }

    public boolean hasGoogleEngine() {
        if (tts == null) return false;
        for (TextToSpeech.EngineInfo engineInfo : tts.getEngines()) {
            if ("com.google.android.tts".equals(engineInfo.name)) {
                return true;
            }
        }
        return false;
    }

    public boolean isGoogleDefaultEngine() {
        if (tts == null) return false;
        return "com.google.android.tts".equals(tts.getDefaultEngine());
    }

    public boolean hasEngines() {
        if (tts == null) return false;
        List<TextToSpeech.EngineInfo> engines = tts.getEngines();
        // True when at least one engine is installed.
        return engines != null && engines.size() >= 1;
    }

    public void initTts() {
        // With AppHelper.adsDisabled set, the Google engine package is requested explicitly;
        // otherwise the system default engine is used.
        if (AppHelper.adsDisabled) {
            tts = new TextToSpeech(activity, this, "com.google.android.tts");
        } else {
            tts = new TextToSpeech(activity, this);
        }
    }

    public String getSavedLocaleCode(Context context) {
        // Returns the raw stored code that resolveLocale reads.
        return PreferenceStore.getString(context, "ttsLangCountryCode");
    }

}
