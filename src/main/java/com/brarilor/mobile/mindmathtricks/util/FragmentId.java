/*
 * Enumerates the app's screens, pairing each with a numeric id and a title string resource, and
 * offers lookups and classification checks over them. getItem maps a stored id back to its
 * constant, getFragmentTag turns the id into a tag string, and the is... methods group constants
 * for banner ads, native ads, content and theory. isBannerFragment also reads two static fields in
 * CommonUtils, so its answer can change at runtime, while the other checks depend only on the
 * constant.
 */
package com.brarilor.mobile.mindmathtricks.util;

import com.brarilor.mobile.mindmathtricks.R;

public enum FragmentId {
    //navigation drawer fragments
    ACHIEVEMENTS(0, R.string.dr_menu_title_achievements),
    LEARNING(1, R.string.dr_menu_title_learning),
    SPEED_TRAINING(2, R.string.speedTrainingTitle),
    RESULT_TRAINING(3, R.string.resultTrainingTitle),
    SETTINGS(8, R.string.settings),
    GET_PRO_VERSION(9, R.string.dr_menu_title_get_pro_version),
    ENTER_INVITE_CODE(7, R.string.dr_menu_title_enter_invite_code),
    ABOUT(10, R.string.dr_menu_title_about),
    LOGOUT(1000, R.string.dr_menu_title_exit),
    MULTIPLICATION_TABLE(5, R.string.dr_menu_multiplication_table),
    //theory fragment
    THEORY(100, R.string.dr_menu_title_learning),
    //practice fragment
    PRACTICE(101, 0),
    //practice fragments
    QUESTION(103, 0),
    /**
     * Several constants share one title resource, so a title cannot tell them apart.
     */
    SPEED_TRAINING_RESULTS(104, R.string.trainingCompleted),
    QUALITY_TRAINING_RESULTS(105, R.string.trainingCompleted),
    RESULT_TRAINING_RESULTS(106, R.string.trainingCompleted),
    RATE_US(108, R.string.rateOurApp),
    HELP_US(110, R.string.weNeedYourHelp),
    CHOOSE_TRAINING_TYPE(111, R.string.chooseTrainingType),
    QUALITY_TRAINING(112, R.string.qualityTrainingTitle),
    LANGUAGE_SETTINGS(113, R.string.language),
    NOTIFICATIONS_SETTINGS(114, R.string.notifications),
    MULTIPLAYER(115, R.string.chooseGameCompetitor),
    MULTIPLAYER_COMPETITOR(117, R.string.chooseGameCompetitor),
    KEYBOARD_SETTINGS(118, R.string.keyboard),
    MULTIPLAYER_RESULTS(120, R.string.matchCompleted),
    MISTAKES_TRAINING_RESULTS(121, R.string.trainingCompleted),
    ENDURANCE_TRAINING(122, R.string.enduranceTrainingTitle),
    COMPLEXITY_TRAINING(123, R.string.complexityTrainingTitle),
    MT_COMPLEXITY_TRAINING(124, R.string.complexityTrainingTitle),
    ENDURANCE_CONFIGURATION(125, R.string.enduranceTrainingTitle);

    /**
     * Ids are neither contiguous nor in declaration order (SETTINGS is 8, ENTER_INVITE_CODE is 7),
     * but each is distinct, which getItem and getFragmentTag depend on.
     */
    private int id;

    /**
     * String resource for the title; PRACTICE and QUESTION carry 0, which is not a valid resource
     * id.
     */
    private int titleId;

    FragmentId(int id, int titleId) {
        this.id = id;
        this.titleId = titleId;
    }

    /**
     * Checks all 31 constants one by one; an id with no match, such as 6, returns null, so callers
     * must handle null, and any new constant has to be added here to be found.
     */
    public static FragmentId getItem(int id) {
        if (ACHIEVEMENTS.getId() == id) {
            return ACHIEVEMENTS;
        } else if (LEARNING.getId() == id) {
            return LEARNING;
        } else if (SPEED_TRAINING.getId() == id) {
            return SPEED_TRAINING;
        } else if (RESULT_TRAINING.getId() == id) {
            return RESULT_TRAINING;
        } else if (SETTINGS.getId() == id) {
            return SETTINGS;
        } else if (GET_PRO_VERSION.getId() == id) {
            return GET_PRO_VERSION;
        } else if (ABOUT.getId() == id) {
            return ABOUT;
        } else if (LOGOUT.getId() == id) {
            return LOGOUT;
        } else if (THEORY.getId() == id) {
            return THEORY;
        } else if (PRACTICE.getId() == id) {
            return PRACTICE;
        } else if (QUESTION.getId() == id) {
            return QUESTION;
        } else if (SPEED_TRAINING_RESULTS.getId() == id) {
            return SPEED_TRAINING_RESULTS;
        } else if (QUALITY_TRAINING_RESULTS.getId() == id) {
            return QUALITY_TRAINING_RESULTS;
        } else if (RESULT_TRAINING_RESULTS.getId() == id) {
            return RESULT_TRAINING_RESULTS;
        } else if (ENTER_INVITE_CODE.getId() == id) {
            return ENTER_INVITE_CODE;
        } else if (RATE_US.getId() == id) {
            return RATE_US;
        } else if (HELP_US.getId() == id) {
            return HELP_US;
        } else if (CHOOSE_TRAINING_TYPE.getId() == id) {
            return CHOOSE_TRAINING_TYPE;
        } else if (QUALITY_TRAINING.getId() == id) {
            return QUALITY_TRAINING;
        } else if (LANGUAGE_SETTINGS.getId() == id) {
            return LANGUAGE_SETTINGS;
        } else if (NOTIFICATIONS_SETTINGS.getId() == id) {
            return NOTIFICATIONS_SETTINGS;
        } else if (MULTIPLAYER.getId() == id) {
            return MULTIPLAYER;
        } else if (MULTIPLAYER_COMPETITOR.getId() == id) {
            return MULTIPLAYER_COMPETITOR;
        } else if (KEYBOARD_SETTINGS.getId() == id) {
            return KEYBOARD_SETTINGS;
        } else if (MULTIPLAYER_RESULTS.getId() == id) {
            return MULTIPLAYER_RESULTS;
        } else if (MISTAKES_TRAINING_RESULTS.getId() == id) {
            return MISTAKES_TRAINING_RESULTS;
        } else if (ENDURANCE_TRAINING.getId() == id) {
            return ENDURANCE_TRAINING;
        } else if (MULTIPLICATION_TABLE.getId() == id) {
            return MULTIPLICATION_TABLE;
        } else if (COMPLEXITY_TRAINING.getId() == id) {
            return COMPLEXITY_TRAINING;
        } else if (MT_COMPLEXITY_TRAINING.getId() == id) {
            return MT_COMPLEXITY_TRAINING;
        } else if (ENDURANCE_CONFIGURATION.getId() == id) {
            return ENDURANCE_CONFIGURATION;
        }
        return null;
    }

    /**
     * The tag is the id in decimal, so SETTINGS gives "8", and tags are unique exactly as ids are.
     */
    public String getFragmentTag() {
        return Integer.toString(id);
    }

    public int getId() {
        return id;
    }

    public int getTitleId() {
        return titleId;
    }

    /**
     * With CommonUtils.chinaBannerAd off, only THEORY shows a banner. With it on and nativeAdsType
     * equal to -1, every constant except PRACTICE does; with any other nativeAdsType, the three
     * native-ad constants are excluded as well.
     */
    public boolean isBannerFragment() {
        if (CommonUtils.chinaBannerAd) {
            if (CommonUtils.nativeAdsType == -1) {
                return !(PRACTICE == this);
            } else {
                return !(isNativeAdFragment()
                        || PRACTICE == this);
            }
        } else {
            return this == THEORY;
        }
    }

    /**
     * True for six constants: four training modes, MULTIPLAYER and LEARNING.
     */
    public boolean isContentFragment() {
        return this == QUALITY_TRAINING
                || this == SPEED_TRAINING
                || this == RESULT_TRAINING
                || this == MULTIPLAYER
                || this == ENDURANCE_TRAINING
                || this == LEARNING;
    }

    /**
     * These three are the constants isBannerFragment leaves out when nativeAdsType is not -1.
     */
    public boolean isNativeAdFragment() {
        return this == CHOOSE_TRAINING_TYPE
                || this == MULTIPLAYER_COMPETITOR
                || this == ACHIEVEMENTS;
    }

    public boolean isTheoryFragment() {
        return this == THEORY
                || this == MULTIPLICATION_TABLE;
    }
}
