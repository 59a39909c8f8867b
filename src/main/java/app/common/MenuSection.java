/*
 * Lists the app's screens and menu commands, each with a numeric id and a title string resource.
 * The id is the stable key: fromId maps it back, and getTag uses it as text for fragment tags. The
 * predicate methods group sections for navigation, settings, training and ads. shouldShowBanner
 * combines those groups with remote config flags and the purchase state held in AppHelper.
 */
package app.common;

import android.content.res.Resources;

import com.brarilor.mobile.mindmathtricks.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public enum MenuSection {
    ACHIEVEMENTS(0, R.string.title_achievements),
    LEARNING(1, R.string.title_learning),
    SPEED_TRAINING(2, R.string.title_speed_training),
    RESULT_TRAINING(3, R.string.title_result_training),

    //commands
    SETTINGS(8,  R.string.title_settings),
    GET_PRO_VERSION(9, R.string.title_get_pro_version),
    ENTER_INVITE_CODE(7,  R.string.title_enter_invite_code),
    ABOUT(10, R.string.title_about),
    LOGOUT(1000, R.string.title_logout),

    /**
     * Ids don't follow declaration order, and fromId returns the first match, so every id has to
     * stay distinct.
     */
    MULTIPLICATION_TABLE(5, R.string.title_multiplication_table),
    /**
     * Shares its title with LEARNING but has a separate id.
     */
    THEORY(100, R.string.title_learning),

    /**
     * PRACTICE and QUESTION pass 0 as their title resource, so getTitleRes returns 0 for them.
     */
    PRACTICE(101, 0),
    QUESTION(103, 0),
    SPEED_TRAINING_RESULTS(104, R.string.title_training_results),
    QUALITY_TRAINING_RESULTS(105, R.string.title_training_results),
    RESULT_TRAINING_RESULTS(106, R.string.title_training_results),

    RATE_US(108, R.string.title_rate_us),
    HELP_US(110, R.string.title_help_us),
    CHOOSE_TRAINING_TYPE(111, R.string.title_choose_game_type),
    QUALITY_TRAINING(112, R.string.title_quality_training),
    LANGUAGE_SETTINGS(113, R.string.title_config_language),
    NOTIFICATIONS_SETTINGS(114, R.string.title_config_notifications),
    MULTIPLAYER(115, R.string.title_multiplayer),
    MULTIPLAYER_CONFIGURATION(117, R.string.title_multiplayer),
    KEYBOARD_SETTINGS(118, R.string.title_config_keyboard),
    MULTIPLAYER_RESULTS(120, R.string.title_training_results),
    MISTAKES_TRAINING_RESULTS(121, R.string.title_training_results),
    ENDURANCE_TRAINING(122, R.string.title_endurance_training),
    COMPLEXITY_TRAINING(123, R.string.title_complexity_training),
    MT_COMPLEXITY_TRAINING(124, R.string.title_complexity_training),
    ENDURANCE_CONFIGURATION(125, R.string.title_endurance_training),
    THEME_CONFIGURATION(126, R.string.title_config_theme),
    INSTALL_FULL_VERSION(127, R.string.title_buy_full_version),
    BUY_PRO_VERSION(128, R.string.title_get_pro_version),
    AGE(129, R.string.title_survey),

    SURVEY_TRAINING_TYPES(130, R.string.title_survey),
    SURVEY_FREE(131, R.string.title_survey),
    SURVEY_PRO(132, R.string.title_survey),
    SURVEY_BUY_PRO(133, R.string.title_survey),
    SURVEY(134, R.string.title_survey),
    MULTIPLAYER_GAME(135, R.string.title_multiplayer),
    PRICING(136, R.string.title_get_pro_version);

    private int id;
    private int titleRes;

    MenuSection(int id, int titleRes) {
        this.id = id;
        this.titleRes = titleRes;
    }

    /**
     * Example: LOGOUT gives "1000".
     */
    public String getIdText() {
        return Integer.toString(id);
    }

    /**
     * Fragment tag of the page: its id as text.
     */
    public String getTag() {
        return getIdText();
    }

    public int getId() {
        return id;
    }

    public int getTitleRes() {
        return titleRes;
    }

    /**
     * Checks constants one by one and returns null for an id not listed here. A new constant needs
     * its own line to be found, and callers must handle null.
     */
    public static MenuSection fromId(int id) {
        if (ACHIEVEMENTS.getId() == id) return ACHIEVEMENTS;
        if (LEARNING.getId() == id) return LEARNING;
        if (SPEED_TRAINING.getId() == id) return SPEED_TRAINING;
        if (RESULT_TRAINING.getId() == id) return RESULT_TRAINING;
        if (SETTINGS.getId() == id) return SETTINGS;
        if (GET_PRO_VERSION.getId() == id) return GET_PRO_VERSION;
        if (ABOUT.getId() == id) return ABOUT;
        if (LOGOUT.getId() == id) return LOGOUT;
        if (THEORY.getId() == id) return THEORY;

        if (PRACTICE.getId() == id) return PRACTICE;
        if (QUESTION.getId() == id) return QUESTION;
        if (SPEED_TRAINING_RESULTS.getId() == id) return SPEED_TRAINING_RESULTS;
        if (QUALITY_TRAINING_RESULTS.getId() == id) return QUALITY_TRAINING_RESULTS;
        if (RESULT_TRAINING_RESULTS.getId() == id) return RESULT_TRAINING_RESULTS;
        if (RATE_US.getId() == id) return RATE_US;
        if (HELP_US.getId() == id) return HELP_US;
        if (CHOOSE_TRAINING_TYPE.getId() == id) return CHOOSE_TRAINING_TYPE;
        if (QUALITY_TRAINING.getId() == id) return QUALITY_TRAINING;
        if (LANGUAGE_SETTINGS.getId() == id) return LANGUAGE_SETTINGS;
        if (NOTIFICATIONS_SETTINGS.getId() == id) return NOTIFICATIONS_SETTINGS;
        if (MULTIPLAYER.getId() == id) return MULTIPLAYER;
        if (MULTIPLAYER_CONFIGURATION.getId() == id) return MULTIPLAYER_CONFIGURATION;
        if (KEYBOARD_SETTINGS.getId() == id) return KEYBOARD_SETTINGS;
        if (MULTIPLAYER_RESULTS.getId() == id) return MULTIPLAYER_RESULTS;
        if (MISTAKES_TRAINING_RESULTS.getId() == id) return MISTAKES_TRAINING_RESULTS;
        if (ENDURANCE_TRAINING.getId() == id) return ENDURANCE_TRAINING;
        if (MULTIPLICATION_TABLE.getId() == id) return MULTIPLICATION_TABLE;
        if (COMPLEXITY_TRAINING.getId() == id) return COMPLEXITY_TRAINING;
        if (MT_COMPLEXITY_TRAINING.getId() == id) return MT_COMPLEXITY_TRAINING;
        if (ENDURANCE_CONFIGURATION.getId() == id) return ENDURANCE_CONFIGURATION;
        if (THEME_CONFIGURATION.getId() == id) return THEME_CONFIGURATION;
        if (INSTALL_FULL_VERSION.getId() == id) return INSTALL_FULL_VERSION;
        if (BUY_PRO_VERSION.getId() == id) return BUY_PRO_VERSION;
        if (AGE.getId() == id) return AGE;
        if (SURVEY_TRAINING_TYPES.getId() == id) return SURVEY_TRAINING_TYPES;
        if (SURVEY_FREE.getId() == id) return SURVEY_FREE;
        if (SURVEY_PRO.getId() == id) return SURVEY_PRO;
        if (SURVEY_BUY_PRO.getId() == id) return SURVEY_BUY_PRO;
        if (SURVEY.getId() == id) return SURVEY;
        if (MULTIPLAYER_GAME.getId() == id) return MULTIPLAYER_GAME;
        if (PRICING.getId() == id) return PRICING;
        return null;
    }

    /**
     * Only the four settings sub-pages count; SETTINGS itself does not.
     */
    public boolean isSettingsScreen() {
        return this == MenuSection.KEYBOARD_SETTINGS || this == MenuSection.THEME_CONFIGURATION
                || this == MenuSection.NOTIFICATIONS_SETTINGS || this == MenuSection.LANGUAGE_SETTINGS;
    }

    public boolean shouldShowBanner(boolean withNativeBanner, Resources res) {
        // Counts the native ad as shown only when the caller offers one and the remote flag
        // nativeBeforeBanner is on. On choose and achievement screens, a shown native ad then
        // takes the banner's place.
        boolean nativeShown = withNativeBanner && FirebaseRemoteConfig.getInstance().getBoolean("nativeBeforeBanner");
        if (AppHelper.purchaseRestored) {
            // With a restored purchase and rewardedVideoCount at -1, every section except PRACTICE
            // shows the banner.
            if (AppHelper.rewardedVideoCount == -1) {
                return MenuSection.PRACTICE != this;
            } else {
                // Hides the banner on PRACTICE, and on choose or achievement screens when a native
                // ad is shown; every other section shows it.
                boolean b1 = this.isChooseOrAchievement() || MenuSection.PRACTICE == this;
                boolean b2 = !this.isChooseOrAchievement() || nativeShown;
                return !(b1 && b2);
            }
        }
        // With extended placement, placement candidates always show the banner. Choose and
        // achievement screens show it only without a native ad, and every other section hides it.
        if (FirebaseRemoteConfig.getInstance().getBoolean("extendedBannerPlacement")) {
            boolean b1 = !isBannerPlacementCandidate();
            boolean b2 = !isChooseOrAchievement() || nativeShown;
            return !(b1 && b2);
        }

        // By default, only theory-like pages, plus choose and achievement screens without a native
        // ad, show the banner. Example: CHOOSE_TRAINING_TYPE with nativeShown true gives b1 true
        // and b2 true, so the result is false.
        boolean b1 = !isTheoryLike();
        boolean b2 = !isChooseOrAchievement() || nativeShown;
        return !(b1 && b2);
    }

    public boolean isTrainingMode() {
        return this == QUALITY_TRAINING || this == SPEED_TRAINING || this == RESULT_TRAINING
                || this == MULTIPLAYER || this == ENDURANCE_TRAINING;
    }

    /**
     * Training modes other than MULTIPLAYER, the learning pages and every result page.
     */
    public boolean isBannerPlacementCandidate() {
        return this == QUALITY_TRAINING || this == SPEED_TRAINING || this == RESULT_TRAINING
              || this == ENDURANCE_TRAINING || this == LEARNING || this == THEORY || this == MULTIPLICATION_TABLE
              || this == MULTIPLAYER_RESULTS || this == QUALITY_TRAINING_RESULTS || this == SPEED_TRAINING_RESULTS
              || this == RESULT_TRAINING_RESULTS || this == MISTAKES_TRAINING_RESULTS;
    }

    /**
     * Marks the pages where a shown native ad replaces the banner in shouldShowBanner.
     */
    public boolean isChooseOrAchievement() {
        return this == CHOOSE_TRAINING_TYPE || this == MULTIPLAYER_CONFIGURATION || this == ACHIEVEMENTS;
    }

    public boolean isProVersionItem() {
        return this == GET_PRO_VERSION || this == BUY_PRO_VERSION;
    }

    public boolean isTheoryLike() {
        return this == MenuSection.THEORY || this == MenuSection.MULTIPLICATION_TABLE;
    }

    /**
     * Pages the drawer opens, and the first-launch pages, show the drawer toggle; every page
     * reached from them shows a back arrow.
     */
    public boolean hasBackNavigation() {
        return this != ACHIEVEMENTS && this != CHOOSE_TRAINING_TYPE && this != MULTIPLAYER
                && this != LEARNING && this != MULTIPLICATION_TABLE && this != SETTINGS
                && this != ABOUT && this != PRICING && this != SURVEY && this != AGE;
    }
}
