/*
 * Holds one install record: a device id, an invitation id, an integer wear value and an ad status.
 * It also carries string constants that match its field names and the ad-status values, plus
 * integer codes for the ways ads can become disabled. It has no logic: every value goes in through
 * a setter and comes back unchanged through its getter.
 */
package com.brarilor.mobile.mindmathtricks.dao;

public class Install {

    public static final String INSTALL = "Install";


    public static final String INSTALL_DEVICE_ID = "deviceId";

    public static final String INSTALL_WEAR = "wear";
    public static final String INSTALL_INVITATION_ID = "inviteId";


    public static final String INSTALL_ORDER_ID = "orderId";


    /**
     * These two strings equal the AdsStatus constant names, so AdsStatus.valueOf and name() can
     * convert between stored text and the enum.
     */
    public static final String INSTALL_ADS_STATUS_ENABLED = "ENABLED";
    public static final String INSTALL_ADS_STATUS_DISABLED = "DISABLED";
    public static final String INSTALL_ADS_STATUS = "adsStatus";

    public static final String INSTALL_ADS_DISABLED_TYPE = "disabledType";

    /**
     * Codes -1 through 3, each distinct. Only the before-code is negative.
     */
    public final static int INSTALL_ADS_DISABLED_BEFORE = -1 ;
    public final static int INSTALL_ADS_DISABLED_AFTER_PURCHASE = 0;

    public final static int INSTALL_ADS_DISABLED_AFTER_INVITE = 1 ;
    public final static int INSTALL_ADS_DISABLED_AFTER_REWARDED_VIDEO = 2;
    public final static int INSTALL_ADS_DISABLED_AFTER_CUSTOM_PROMOCODE = 3;



    /**
     * isDisabled compares by identity, which is valid because each enum constant is a single
     * instance.
     */
    public enum AdsStatus {ENABLED, DISABLED;
        public boolean isDisabled() {
            return DISABLED == this;
        }
    };

    private String deviceId;
    private String invitationId;
    /**
     * Defaults to 0 until setWear is called.
     */
    private int wear;
    /**
     * Null until setAdsStatus is called, so getAdsStatus().isDisabled() throws
     * NullPointerException on a fresh instance.
     */
    private AdsStatus adsStatus;



    public AdsStatus getAdsStatus() {
        return adsStatus;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getInvitationId()  {
        return invitationId;
    }

    public int getWear() {
        return wear;
    }



    public void setAdsStatus(AdsStatus adsStatus) {
        this.adsStatus = adsStatus;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }



    public void setInvitationId(String invitationId) {
        this.invitationId = invitationId;
    }

    public void setWear(int wear) {
        this.wear = wear;
    }



}
