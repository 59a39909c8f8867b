/*
 * Tracks a time-limited discount and picks the store product id to sell. The discount level is
 * stored under "trainingMode": 0 is none, 1 is labelled 33% and 2 is labelled 50%. The remote
 * config "saleMode" acts as the default until a level is written. The sale window is stored as
 * start_of_sale and end_of_sale. startSale or startTwoDaySale write the window, isSaleRunning
 * checks it and zeroes the level once it has passed, and getProductId combines billing period,
 * level and TCL device status into a product id.
 */
package app.common;

import android.content.Context;

import com.brarilor.mobile.mindmathtricks.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProSale {

    public static String discountTag;
    public static boolean saleEnabled;

    /**
     * allProductIds lists every known id. Despite its name, monthlyProductIds holds the one-month,
     * six-month and one-year subscription ids, and lifetimeProductIds holds the one-time
     * purchases. All three lists are public, mutable and filled once in the static block.
     */
    public static List<String> allProductIds;
    public static List<String> monthlyProductIds;
    public static List<String> lifetimeProductIds;

    static {
        allProductIds = new ArrayList<>();
        allProductIds.add("pro_version_one_month_23_05_18");
        allProductIds.add("pro_version_six_months_23_05_18");
        allProductIds.add("pro_version_one_year_23_05_18");
        allProductIds.add("pro_version_one_year_3_days_free_01_07_19");
        allProductIds.add("pro_version_lifetime_22_05_18");
        allProductIds.add("pro_version_lifetime_12_months");
        allProductIds.add("pro_version_lifetime_6_months");

        allProductIds.add("pro_version_one_month_33_discount");
        allProductIds.add("pro_version_six_months_33_discount");
        allProductIds.add("pro_version_one_year_33_discount");
        allProductIds.add("pro_version_lifetime_33_discount");
        allProductIds.add("pro_version_lifetime_12_months_33");
        allProductIds.add("pro_version_lifetime_6_months_33");

        allProductIds.add("pro_version_lifetime_sale_22_05_18");

        allProductIds.add("pro_version_one_month_50_discount");
        allProductIds.add("pro_version_six_months_50_discount");
        allProductIds.add("pro_version_one_year_50_discount");
        allProductIds.add("pro_version_lifetime_12_months_50");
        allProductIds.add("pro_version_lifetime_6_months_50");

        allProductIds.add("pro_version");
        allProductIds.add("pro_version_sale");
        allProductIds.add("pro_version_lifetime_sale");
        allProductIds.add("pro_version_one_month");
        allProductIds.add("pro_version_six_months");
        allProductIds.add("pro_version_one_year");
        allProductIds.add("pro_version_lifetime");

        allProductIds.add("pro_version_one_month_tcl_10_05_20");
        allProductIds.add("pro_version_one_month_33_discount_tcl_10_05_20");
        allProductIds.add("pro_version_one_month_50_discount_tcl_10_05_20");
        allProductIds.add("pro_version_one_year_3_days_free_tcl_10_05_20");
        allProductIds.add("pro_version_one_year_tcl_10_05_20");
        allProductIds.add("pro_version_one_year_33_discount_tcl_10_05_20");
        allProductIds.add("pro_version_one_year_50_discount_tcl_10_05_20");
        allProductIds.add("pro_version_lifetime_tcl_10_05_20");
        allProductIds.add("pro_version_lifetime_33_discount_tcl_10_05_20");
        allProductIds.add("pro_version_lifetime_50_discount_tcl_10_05_20");

        monthlyProductIds = new ArrayList<>();
        monthlyProductIds.add("pro_version_one_month_23_05_18");
        monthlyProductIds.add("pro_version_one_month_33_discount");
        monthlyProductIds.add("pro_version_one_month");
        monthlyProductIds.add("pro_version_one_month_50_discount");
        monthlyProductIds.add("pro_version_one_month_tcl_10_05_20");
        monthlyProductIds.add("pro_version_one_month_33_discount_tcl_10_05_20");
        monthlyProductIds.add("pro_version_one_month_50_discount_tcl_10_05_20");

        monthlyProductIds.add("pro_version_six_months_23_05_18");
        monthlyProductIds.add("pro_version_six_months_33_discount");
        monthlyProductIds.add("pro_version_six_months");
        monthlyProductIds.add("pro_version_six_months_50_discount");

        monthlyProductIds.add("pro_version_one_year_23_05_18");
        monthlyProductIds.add("pro_version_one_year_33_discount");
        monthlyProductIds.add("pro_version_one_year");
        monthlyProductIds.add("pro_version_one_year_50_discount");
        monthlyProductIds.add("pro_version_one_year_3_days_free_01_07_19");
        monthlyProductIds.add("pro_version_one_year_3_days_free_tcl_10_05_20");
        monthlyProductIds.add("pro_version_one_year_tcl_10_05_20");
        monthlyProductIds.add("pro_version_one_year_33_discount_tcl_10_05_20");
        monthlyProductIds.add("pro_version_one_year_50_discount_tcl_10_05_20");

        lifetimeProductIds = new ArrayList<>();
        lifetimeProductIds.add("pro_version_lifetime_22_05_18");
        lifetimeProductIds.add("pro_version_lifetime");
        lifetimeProductIds.add("pro_version_lifetime_33_discount");
        lifetimeProductIds.add("pro_version_lifetime_sale_22_05_18");
        lifetimeProductIds.add("pro_version_lifetime_sale");
        lifetimeProductIds.add("pro_version");
        lifetimeProductIds.add("pro_version_sale");

        lifetimeProductIds.add("pro_version_lifetime_12_months");
        lifetimeProductIds.add("pro_version_lifetime_12_months_33");
        lifetimeProductIds.add("pro_version_lifetime_12_months_50");
        lifetimeProductIds.add("pro_version_lifetime_6_months");
        lifetimeProductIds.add("pro_version_lifetime_6_months_33");
        lifetimeProductIds.add("pro_version_lifetime_6_months_50");
        lifetimeProductIds.add("pro_version_lifetime_tcl_10_05_20");
        lifetimeProductIds.add("pro_version_lifetime_33_discount_tcl_10_05_20");
        lifetimeProductIds.add("pro_version_lifetime_50_discount_tcl_10_05_20");
    }

    public static String getDiscountIcon() {
        String discountIcon;
        // The remote long is cast to int. Values 1 to 6 each choose a code point, and any other
        // value, including an unset 0, gets the same one as case 1. Every result ends with a
        // space.
        switch ((int) FirebaseRemoteConfig.getInstance().getLong("discountIcon")) {
            case 1:
                discountIcon = new String(Character.toChars(0x1F381)) + " ";
                break;
            case 2:
                discountIcon = new String(Character.toChars(0x1F383)) + " ";
                break;
            case 3:
                discountIcon = new String(Character.toChars(0x1F384)) + " ";
                break;
            case 4:
                discountIcon = new String(Character.toChars(0x1F337)) + " ";
                break;
            case 5:
                discountIcon = new String(Character.toChars(0x1F525)) + " ";
                break;
            case 6:
                discountIcon = new String(Character.toChars(0x1F389)) + " ";
                break;
            default:
                discountIcon = new String(Character.toChars(0x1F381)) + " ";
                break;
        }

        return discountIcon;
    }

    public static int getTrainingMode(Context context) {
        // A stored level wins, and the remote saleMode is only the fallback while nothing is
        // stored. Once setSaleMode or clearSaleMode writes a level, remote changes no longer
        // apply. A null context also returns the remote value.
        return PreferenceStore.getInt(context, "trainingMode", (int) FirebaseRemoteConfig.getInstance().getLong("saleMode"));
    }

    public static String getDiscountLabel(Context context) {
        int trainingMode = getTrainingMode(context);
        String discountLabel = "";
        // Level 0 returns an empty string without formatting. Any other level is formatted into
        // the limited-time string, with an empty label for levels other than 1 and 2.
        if (trainingMode != 0) {
            switch (trainingMode) {
                case 1:
                    discountLabel = "33%";
                    break;
                case 2:
                    discountLabel = "50%";
                    break;
            }
            return context.getString(R.string.limited_time_discount, discountLabel);
        }
        return discountLabel;
    }

    public static String getDiscountPercentText(Context context) {
        int trainingMode = getTrainingMode(context);

        // Levels other than 1 and 2 give an empty string.
        switch (trainingMode) {
            case 1:
                return "-33%";
            case 2:
                return "-50%";
        }

        return "";
    }

    /**
     * Returns the next occurrence of hour:minute, with hour -1 meaning 13:00. At 14:20 with hour
     * -1, today's 13:00 has passed, so the result is 13:00 tomorrow. The milliseconds field keeps
     * its current value.
     */
    public static long getNextTimeInMillis(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        if(hour == -1) {
            calendar.set(Calendar.HOUR_OF_DAY, 13);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
        }

        if(calendar.getTimeInMillis() < System.currentTimeMillis()) {
            // The lenient Calendar rolls an out-of-range day into the next month, so the 31st plus
            // one becomes the 1st.
            calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH)+1);
        }

        return calendar.getTimeInMillis();
    }

    /**
     * The billingPeriod codes are 2 for one month, 4 for six months, 5 for one year and 6 for
     * lifetime. Any other period, or a level outside 0 to 2, falls through to the undiscounted
     * lifetime id at the end.
     */
    public static String getProductId(int billingPeriod, Context context, boolean proPage) {
        int trainingMode = 0;
        trainingMode = ProSale.getTrainingMode(context);
        boolean isTcl = AppHelper.isTclDevice();
        
        // Outside the sale window, or on the pro page, the level is forced to 0. isSaleRunning can
        // also write 0 to the stored level as a side effect.
        if(!ProSale.isSaleRunning(context) || proPage){
            trainingMode = 0;
        }

        switch (billingPeriod) {
            case 2: // one month
                // With disableOneMonthDiscount set, levels 0, 1 and 2 all return the undiscounted
                // monthly id.
                boolean originalDisabled = FirebaseRemoteConfig.getInstance().getBoolean("disableOneMonthDiscount");
                if(originalDisabled) {
                    if(trainingMode == 0) {
                        return isTcl ? "pro_version_one_month_tcl_10_05_20": "pro_version_one_month_23_05_18";
                    }
                    if(trainingMode == 1){
                        return isTcl ? "pro_version_one_month_tcl_10_05_20": "pro_version_one_month_23_05_18";
                    } else if(trainingMode == 2) {
                        return isTcl ? "pro_version_one_month_tcl_10_05_20": "pro_version_one_month_23_05_18";
                    }
                } else {
                    if(trainingMode == 0) {
                        return isTcl ? "pro_version_one_month_tcl_10_05_20": "pro_version_one_month_23_05_18";
                    }
                    if(trainingMode == 1){
                        return isTcl ? "pro_version_one_month_33_discount_tcl_10_05_20": "pro_version_one_month_33_discount";
                    } else if(trainingMode == 2) {
                        return isTcl ? "pro_version_one_month_50_discount_tcl_10_05_20": "pro_version_one_month_50_discount";
                    }
                }
                break;
            case 4: // six months
                // Six-month ids have no TCL variants.
                if (trainingMode == 0) {
                    return "pro_version_six_months_23_05_18";
                }
                if(trainingMode == 1) {
                    return "pro_version_six_months_33_discount";
                } else if(trainingMode == 2) {
                    return "pro_version_six_months_50_discount";
                }
                break;
            case 5: // one year
                // The free trial is on when the global flag is set, or on a TCL device when the
                // TCL flag is set. The nested ternary below picks, in order, the TCL trial id, the
                // trial id, the TCL id, and then the plain yearly id.
                boolean enableFreeTrial = FirebaseRemoteConfig.getInstance().getBoolean("enableFreeDaysFree") || (AppHelper.isTclDevice() && FirebaseRemoteConfig.getInstance().getBoolean("tclEnableFreeDaysFree"));
                if(trainingMode == 0) {
                    return enableFreeTrial ? isTcl ? "pro_version_one_year_3_days_free_tcl_10_05_20" : "pro_version_one_year_3_days_free_01_07_19" : isTcl ? "pro_version_one_year_tcl_10_05_20" : "pro_version_one_year_23_05_18";
                }
                if(trainingMode == 1) {
                    return isTcl ? "pro_version_one_year_33_discount_tcl_10_05_20": "pro_version_one_year_33_discount";
                } else if(trainingMode == 2) {
                    return isTcl ? "pro_version_one_year_50_discount_tcl_10_05_20": "pro_version_one_year_50_discount";
                }
                break;
            case 6: // lifetime
                if(trainingMode == 0) {
                    return isTcl ? "pro_version_lifetime_tcl_10_05_20" : "pro_version_lifetime_22_05_18";
                }
                if(trainingMode == 1) {
                    return isTcl ? "pro_version_lifetime_33_discount_tcl_10_05_20" : "pro_version_lifetime_33_discount";
                } else if(trainingMode == 2) {
                    // On other devices, level 2 maps to the lifetime sale id, not to a 50_discount
                    // id.
                    return isTcl ? "pro_version_lifetime_50_discount_tcl_10_05_20" : "pro_version_lifetime_sale_22_05_18";
                }
                break;
        }

        return isTcl ? "pro_version_lifetime_tcl_10_05_20" : "pro_version_lifetime_22_05_18";
    }

    /**
     * Alias of getProductId with the same arguments.
     */
    public static String getSku(int billingPeriod, Context context, boolean proPage) {
        return getProductId(billingPeriod, context, proPage);
    }

    public static int getPurchasePageMode(Context context) {
        return (int) FirebaseRemoteConfig.getInstance().getLong("purchasePageMode");
    }

    /**
     * The plan the pricing page selects first: 1 is lifetime, 0 is annual.
     */
    public static int getFocusedPlan(Context context) {
        return (int) FirebaseRemoteConfig.getInstance().getLong("focusedPlan");
    }

    public static boolean isDiscountActive(Context context) {
        // Uses the same test as hasDiscount: it reads only the stored level and ignores whether
        // the sale window is open.
        return PreferenceStore.getInt(context, "trainingMode", (int) FirebaseRemoteConfig.getInstance().getLong("saleMode")) != 0;
    }

    public static boolean isSaleRunning(Context context) {
        long nowTime = System.currentTimeMillis();
        long start = PreferenceStore.getLong(context, "start_of_sale");
        long end = PreferenceStore.getLong(context, "end_of_sale");
        int mode = getTrainingMode(context);
        // Both ends are inclusive. With no window stored, start and end read 0, so the sale is not
        // running.
        boolean period = start <= nowTime && end >= nowTime;
        boolean saleExpired = nowTime > end;
        // Once past end, a nonzero level is written back as 0. Since end reads 0 when nothing is
        // stored, even the remote default level gets pinned to 0 here, and later getTrainingMode
        // calls return 0.
        if(saleExpired && mode != 0) {
            clearSaleMode(context);
        }
        return period;
    }

    public static boolean isSaleActive(Context context) {
        // Alias of isSaleRunning, so it shares that method's side effect on the stored level.
        return isSaleRunning(context);
    }

    public static boolean hasDiscount(Context context) {
        // Reads the level alone, so a stored nonzero level counts even outside the window if no
        // isSaleRunning call has reset it.
        return getTrainingMode(context) != 0;
    }

    /**
     * True only while a stored start lies in the future, as after startSale with a delay. With
     * nothing stored, start reads 0 and this is false.
     */
    public static boolean isSaleUpcoming(Context context) {
        long nowTime = System.currentTimeMillis();
        long start = PreferenceStore.getLong(context, "start_of_sale");
        return nowTime < start;
    }

    public static void startSale(Context context) {
        long start = System.currentTimeMillis();
        // Without the instant flag, the start is pushed back by saleDelayInDays days; 3 days adds
        // 3 × 86,400,000 = 259,200,000 ms.
        if(!FirebaseRemoteConfig.getInstance().getBoolean("showDiscountAfterProPageClose")) {
            start += FirebaseRemoteConfig.getInstance().getLong("saleDelayInDays") * 60 * 60 * 24 * 1000;
        }

        long end;
        // The instant flag takes the length from instantSalePeriod and the level from
        // discountModeAfterProPageClose; otherwise salePeriod and saleMode are used. Both lengths
        // are added as milliseconds.
        if(FirebaseRemoteConfig.getInstance().getBoolean("showDiscountAfterProPageClose")) {
            end = start + (long)FirebaseRemoteConfig.getInstance().getLong("instantSalePeriod");
            setSaleMode(context,(int)FirebaseRemoteConfig.getInstance().getLong("discountModeAfterProPageClose"));
        } else {
            end = start + (long)FirebaseRemoteConfig.getInstance().getLong("salePeriod");
            setSaleMode(context,(int)FirebaseRemoteConfig.getInstance().getLong("saleMode"));
        }

        PreferenceStore.putLong(context, "start_of_sale", start);
        PreferenceStore.putLong(context, "end_of_sale", end);
        // Each new window resets pro_sale_was_shown to false.
        PreferenceStore.putBoolean(context, "pro_sale_was_shown", false);
    }

    public static void setSaleMode(Context context, int mode) {
        PreferenceStore.putInt(context, "trainingMode", mode);
    }

    public static void clearSaleMode(Context context) {
        PreferenceStore.putInt(context, "trainingMode", 0);
    }

    /**
     * Opens a window from now to 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms later, which fits in an
     * int. The level is left as it is, so the window only yields a discount if a nonzero level is
     * already stored or defaulted.
     */
    public static void startTwoDaySale(Context context) {
        long start = System.currentTimeMillis();
        PreferenceStore.putLong(context, "start_of_sale", start);
        PreferenceStore.putLong(context, "end_of_sale", start + 2 * 24 * 60 * 60 * 1000);
        PreferenceStore.putBoolean(context, "pro_sale_was_shown", false);
    }

}
