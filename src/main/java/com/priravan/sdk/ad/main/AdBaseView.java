/*
 * Base class for one ad placement that loads ad data and routes it to the subclass for display.
 * The constructor checks the manifest meta-data version (and throws if it does not match), reads
 * the optional debug switch and the FileProvider setup, seeds requestInfo, and starts the market.
 * requestAd runs an AdRequest in the background, fills either adInfo (first-party) or
 * thirdPartyAds, then calls showAdByType on the UI thread, which calls the subclass's renderAzAd
 * or renderThirdParty. requestInfo is shared state: the response and setlocation write into it,
 * and the show, click, download and error-report requests read it. clickAd opens a web page or
 * starts an APK download, and downSuccess sends the download report for this view's own download.
 */
package com.priravan.sdk.ad.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.priravan.sdk.ad.async.ImageLoader;
import com.priravan.sdk.ad.async.TaskExecutor;
import com.priravan.sdk.ad.activity.WebActivity;
import com.priravan.sdk.ad.bean.AdInfo;
import com.priravan.sdk.ad.bean.AdRequestParams;
import com.priravan.sdk.ad.bean.AdRequestInfo;
import com.priravan.sdk.ad.bean.ThirdPartyAd;
import com.priravan.sdk.ad.control.AdDownloader;
import com.priravan.sdk.ad.control.DownloadListener;
import com.priravan.sdk.ad.request.AdRequest;
import com.priravan.sdk.ad.request.ClickRequest;
import com.priravan.sdk.ad.request.DownloadRequest;
import com.priravan.sdk.ad.request.ErrorReportRequest;
import com.priravan.sdk.ad.request.ShowAdRequest;
import com.priravan.sdk.ad.util.AdUtils;
import com.priravan.sdk.ad.util.Logger;
import com.priravan.sdk.ad.util.StringEncoder;
import com.priravan.sdk.ad.manage.AnzhiAdCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public abstract class AdBaseView implements DownloadListener {


    /**
     * Keys read from the ad response in requestAd: AD_AZAD_CONTENT holds the first-party array,
     * AD_THR_ADARRAY holds the third-party array, and the AD_AZ_* keys name the fields of one
     * first-party entry.
     */
    public static final String AD_AZAD_CONTENT = "AD_AZAD_CONTENT";
    public static final String AD_THR_ADARRAY = "AD_THR_ADARRAY";
    public static final String AD_AZ_CONTENT_ID = "AD_AZ_CONTENT_ID";
    public static final String AD_AZ_AD_NAME = "AD_AZ_AD_NAME";
    public static final String AD_AZ_LOADURL = "AD_AZ_LOADURL";
    public static final String AD_AZ_AD_TYPE = "AD_AZ_AD_TYPE";
    public static final String AD_AZ_AD_TID = "AD_AZ_AD_TID";
    public static final String AD_AZ_AD_EXTRA = "AD_AZ_AD_EXTRA";
    public static final String AD_AZ_AD_ICONURL = "AD_AZ_AD_ICONURL";
    public static final String AD_AZ_AD_TEXT = "AD_AZ_AD_TEXT";
    public static final String AD_AZ_AD_ICONURL2 = "AD_AZ_AD_ICONURL2";
    public static final String AD_AZ_AD_TEXT2 = "AD_AZ_AD_TEXT2";
    public static final String AD_IS_LOADAZAD = "AD_IS_LOADAZAD";
    /**
     * The constant's name and its value differ; the JSON key actually read for the placement id is
     * the value "AD_THRAD_POSID".
     */
    public static final String AD_THRAD_ADID = "AD_THRAD_POSID";
    public static final String AD_THRAD_APPID = "AD_THRAD_APPID";
    public static final String AD_THRAD_ID = "AD_THRAD_ID";
    public static final String AD_THRAD_SECRET = "AD_THRAD_SECRET";

    protected Activity activity;
    protected String appKey;
    protected String adId;
    protected AdInfo adInfo;
    /**
     * Filled by the constructor, by requestAd from a background thread, and by setlocation; every
     * report request created later receives this same object.
     */
    private AdRequestInfo requestInfo;
    protected List<ThirdPartyAd> thirdPartyAds;
    private String metaVersion;
    /**
     * True only when the response carries a non-empty first-party content array; showAdByType uses
     * it to choose the render path.
     */
    private boolean loadAzAd;
    /**
     * Id returned by AdDownloader.downApk in clickAd; downSuccess compares against it so downloads
     * started elsewhere do not trigger this view's report.
     */
    private long downloadId;

    protected AnzhiAdCallBack callBack;
    private boolean debugMode = false;

    /**
     * Static, so it is shared by every instance; checkProvider overwrites the default with the
     * path attribute of an external-path entry.
     */
    public static String downloadPath = "GDTDOWNLOAD";


    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * FileProvider authority set by checkProvider; it stays unset when the target SDK or the
     * device is below N, or when the provider cannot be found.
     */
    public static String downprovider;

    /**
     * Order matters: the version check runs first and aborts construction with a RuntimeException.
     * This happens also when the meta-data is absent, because getMetaDataString then returns
     * "null" or null. An empty appKey or adId is only logged here; requestAd reports it as a load
     * failure later.
     */
    public AdBaseView(Activity activity, String appKey, String adId, AnzhiAdCallBack callBack) {
        this.appKey = appKey;
        this.adId = adId;
        this.callBack = callBack;
        this.activity = activity;
        this.metaVersion = getMetaDataString(activity);
        if (!AdUtils.getVersionName().equals(metaVersion)) {
            throw new RuntimeException("Err6:<meta_data> ver not match!!please set <meta_data android:name=\"ANZHI_AD_VERSIONS\"> value is:" + AdUtils.getVersionName());
        }
        //debug
        checkDebugMode();
        //provider
        checkProvider();
        if (TextUtils.isEmpty(appKey)) {
            Log.e("zmad", "Err:appkey is null");
        }
        if (TextUtils.isEmpty(adId)) {
            Log.e("zmad", "Err:adId is null");
        }
        if (activity == null) {
            Log.e("zmad", "Err:activity is null");
        }

        // Third-party fields start as empty strings and 0, so a report sent before any third-party
        // ad is parsed still carries defined values.
        thirdPartyAds = new ArrayList<>();
        adInfo = new AdInfo();
        requestInfo = new AdRequestInfo();
        requestInfo.setAzAdid(adId);
        requestInfo.setThrAdId("");
        requestInfo.setThrPlatformId("");
        requestInfo.setThrNum(0);

        // Subclass loadAd methods call startMarket again, so it runs at construction and on every
        // load.
        startMarket();

    }


    /**
     * Runs only when both the app's target SDK and the device are N or above. It looks up the
     * provider by the class name android.support.v4.content.FileProvider. A missing provider,
     * authority or meta-data raises a RuntimeException that the outer catch only logs, so
     * construction continues with whatever was set so far.
     */
    private void checkProvider() {
        // 7.0 以上读取 FileProvider 的配置
        ProviderInfo ei = null;
        if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                ei = activity.getPackageManager().getProviderInfo(new ComponentName(activity.getPackageName(), "android.support.v4.content.FileProvider"), PackageManager.GET_META_DATA);
            } catch (Exception e1) {
                // provider not declared, reported below
            }
            try {

                if (ei == null) {
                    throw new RuntimeException("AndroidManifest.xml中缺少Provider");
                }

                if (ei.authority == null) {
                    throw new RuntimeException(
                            "AndroidManifest.xml中Provider的定义少android:authority属性");
                }
                downprovider = ei.authority;
                Logger.e("downprovider---=" + downprovider);

                if (ei.metaData == null) {
                    throw new RuntimeException(
                            "AndroidManifest.xml中Provider的定义少<meta-data>");
                }

                int resourceId = ei.metaData
                        .getInt("android.support.FILE_PROVIDER_PATHS");

                // A negative resource id ends the scan and leaves downloadPath at its current
                // value.
                if (resourceId < 0) {
                    return;
                }
                XmlResourceParser xrp = activity.getResources().getXml(
                        resourceId);
                String rFileName = activity.getResources().getResourceName(
                        resourceId);

                int eventtype = xrp.getEventType();
                // Walks the paths XML event by event. Every external-path element with at least
                // two attributes and a path longer than one character replaces downloadPath, so
                // the last match wins. For example, path "Download/" is taken, but path "/" is
                // ignored.
                while (eventtype != XmlPullParser.END_DOCUMENT) {
                    if (eventtype == XmlPullParser.START_DOCUMENT) {
                    } else if (eventtype == XmlPullParser.START_TAG) {
                        String elementName = xrp.getName();
                        if (xrp.getAttributeCount() >= 2
                                && "external-path".equals(elementName)) {
                            String path = xrp.getAttributeValue(null, "path");
                            if (path != null && path.length() > 1) {
                                downloadPath = path;
                            }
                        }
                    }

                    eventtype = xrp.next();
                }
                if (downloadPath == null) {
                    throw new RuntimeException(rFileName + ".xml文件中缺少<external-path> TAG");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Anzhi_AD", "", e);
            }
        }
    }


    /**
     * Reads the first line of usercenter/.l on external storage, encodes it with StringEncoder and
     * compares the result to a fixed value; a match turns on debugMode and Logger output. A
     * missing file or any read error leaves debug off without a message.
     */
    private void checkDebugMode() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File debugFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/usercenter/.l");
            if (debugFile.exists()) {
                try {
                    FileInputStream fis = new FileInputStream(debugFile);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                    String isOk = StringEncoder.encodeToString(reader.readLine());
                    if ("fbaa7aefbd0c45db405e29feab4adc1b".equals(isOk)) {
                        this.debugMode = true;
                    }
                    reader.close();
                    Logger.setDebugable(debugMode);

                } catch (Exception e) {
                    // debug switch is optional
                }
            }
        }
    }

    /**
     * start Ad Market
     */
    protected void startMarket() {
        AdUtils.startmarket(activity);
    }

    /**
     * request ad data
     */
    protected void requestAd() {
        // Either value empty: the failure is reported on the calling thread and no network request
        // is made.
        if (TextUtils.isEmpty(adId) || TextUtils.isEmpty(appKey)) {
            reportLoadFailure("adid :" + adId + "     appkey:" + appKey);
            return;
        }
        AdRequestParams rp = new AdRequestParams();
        rp.setAdid(adId);
        final AdRequest adRequest = new AdRequest(this.activity, appKey, rp);
        // The request blocks, so it runs on a TaskExecutor thread; every result is posted back
        // with runOnUiThread.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int code = adRequest.request();
                if (code == 200) {

                    //get click and show keys
                    final JSONObject rsoj = (JSONObject) adRequest.getData();
                    // Click and show keys are kept in requestInfo for the later report requests.
                    requestInfo.setClikKey(rsoj.optString("AD_AZ_CLICK_KEY"));
                    requestInfo.setShowKey(rsoj.optString("AD_AZ_SHOW_KEY"));

                    //get ad data
                    JSONArray ja = rsoj.optJSONArray(AD_AZAD_CONTENT);
                    // First-party content takes priority: when that array is non-empty, the
                    // third-party array is never read.
                    setAdIsLoadazad(ja != null && ja.length() > 0);
                    if (loadAzAd) {
                        try {
                            // Only the first entry is used, parsed from its string form. Absent
                            // fields fall back to the opt defaults (empty string or 0). If parsing
                            // throws, loadAzAd stays true, so renderAzAd still runs with a partly
                            // filled adInfo.
                            JSONObject tg = new JSONObject(ja.optString(0));
                            adInfo.setAdLoadUrl(tg.optString(AD_AZ_LOADURL));
                            adInfo.setAdId(tg.optLong(AD_AZ_CONTENT_ID));
                            adInfo.setAdName(tg.optString(AD_AZ_AD_NAME));
                            adInfo.setAdContentType(tg.optInt(AD_AZ_AD_TYPE));
                            adInfo.setAdtype(tg.optInt(AD_AZ_AD_TID));
                            adInfo.setSubExp(tg.optString(AD_AZ_AD_EXTRA));
                            adInfo.setIconUrl(tg.optString(AD_AZ_AD_ICONURL));
                            adInfo.setAdExp1(tg.optString(AD_AZ_AD_TEXT));
                            adInfo.setIconUrl2(tg.optString(AD_AZ_AD_ICONURL2));
                            adInfo.setAdExp2(tg.optString(AD_AZ_AD_TEXT2));
                            requestInfo.setAdexp(adInfo.getSubExp());
                            // Both icon URLs are passed to the shared ImageLoader before rendering
                            // is posted.
                            ImageLoader.getInstance(activity).downloadBitmap(adInfo.getIconUrl());
                            ImageLoader.getInstance(activity).downloadBitmap(adInfo.getIconUrl2());
                        } catch (Exception e) {
                            Logger.e("-解析安智广告报错-" + e);
                            e.printStackTrace();
                        }
                    } else {
                        // third party ads
                        JSONArray thradArray = rsoj.optJSONArray(AD_THR_ADARRAY);
                        // A null array gives zero iterations, and entries that fail to parse are
                        // skipped. requestInfo's third-party fields are overwritten on each pass
                        // and end with the last entry's values (entries with platId 3 then 5 leave
                        // thrNum 5). The list is not cleared, so another requestAd call appends to
                        // it.
                        for (int i = 0; thradArray != null && i < thradArray.length(); i++) {
                            try {
                                JSONObject pj = new JSONObject(thradArray.optString(i));
                                ThirdPartyAd ad = new ThirdPartyAd();
                                ad.setPlatAppId(pj.optString(AD_THRAD_APPID));
                                ad.setPlatAdPlacesId(pj.optString(AD_THRAD_ADID));
                                ad.setPlatId(pj.optInt(AD_THRAD_ID));
                                ad.setPlatSecret(pj.optString(AD_THRAD_SECRET));
                                requestInfo.setThrNum(ad.getPlatId());
                                requestInfo.setThrAdId(ad.getPlatAdPlacesId());
                                requestInfo.setThrPlatformId(ad.getPlatAppId());
                                thirdPartyAds.add(ad);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Rendering is posted to the UI thread because the subclasses create and
                    // attach views.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAdByType();
                        }
                    });
                } else {
                    // For example, code 404 gives "code 404     msg" followed by the request's
                    // description.
                    final String errInfo = "code " + code + "     msg" + adRequest.getCodeDesc();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reportLoadFailure(errInfo);
                        }
                    });
                }
            }
        });

    }

    /**
     * Stores the tap point and the view's corners as JSON keys x, y, tl and lr on requestInfo,
     * which the report requests receive.
     */
    public void setlocation(float x,float y,String topLeft,String lowerRight) {
        JSONObject object=new JSONObject();
        try {
            object.put("x",x);
            object.put("y",y);
            object.put("tl",topLeft);
            object.put("lr",lowerRight);
            requestInfo.setJson(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //保存坐标
    public void setlocation(View view, MotionEvent event) {
        // Worked example: a view at screen (100,200) sized 300x50, tapped at raw (150,220), gives
        // x=150.0, y=220.0, tl "[100.0, 200.0]" and lr "[400.0, 250.0]", the last two built with
        // List.toString.
        List<Float> tv = new ArrayList<>();
        List<Float> bt = new ArrayList<>();
        Logger.e("---x-:" + event.getRawX());
        Logger.e("---y-:" + event.getRawY());
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        //坐标尺寸
        float x = location[0];
        float y = location[1];
        tv.add(x);
        tv.add(y);
        float[] f = new float[]{view.getWidth() + x, view.getHeight() + y};
        bt.add(f[0]);
        bt.add(f[1]);
        Logger.e("---x0-:" + x);
        Logger.e("---y0-:" + y);
        setlocation(event.getRawX(), event.getRawY(), tv.toString(), bt.toString());
    }

    /**
     * The click report is queued first and runs in the background. Content type 1 starts an APK
     * download with this view as listener, and the toast appears only for a positive download id.
     * Any other type opens WebActivity with the ad URL under LOAD_URL.
     */
    protected void clickAd() {
        subclickAd();
        if (adInfo.getAdContentType() != 1) {
            Intent intent = new Intent();
            intent.setClass(activity, WebActivity.class);
            intent.putExtra("LOAD_URL", adInfo.getAdLoadUrl());
            activity.startActivity(intent);
        } else {
            downloadId = AdDownloader.getInstance(activity.getApplication()).downApk(adInfo.getAdLoadUrl(), activity, this);
            if (downloadId > 0) {
                Toast.makeText(activity,"开始下载",Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * Called only from requestAd's success branch, on the UI thread.
     */
    private void showAdByType() {
        if (loadAzAd) {
            renderAzAd();
        } else {
            renderThirdParty();
        }
    }

    /**
     * Each subclass releases the controller it created in renderThirdParty.
     */
    public abstract void onDestroy();


    /**
     * render the Anzhi ad
     */
    protected abstract void renderAzAd();


    /**
     * Called when no first-party content came back; thirdPartyAds may be empty, and the subclasses
     * treat that as a failure.
     */
    protected abstract void renderThirdParty();

    /**
     * report load ad failure
     *
     * @param errInfo errInfo
     */
    protected void reportLoadFailure(String errInfo) {
        // With a null callBack the failure is dropped; AzNativeExpressView passes null and
        // overrides this method.
        if (callBack != null) {
            callBack.onLoadFailed(errInfo);
        }
    }

    /**
     * set loadAzAd ad
     *
     * @param adisLoadad
     */
    public void setAdIsLoadazad(boolean adisLoadad) {
        this.loadAzAd = adisLoadad;
    }

    /**
     * @return whether the Anzhi ad is loaded
     */
    public boolean isLoadAzAD() {
        return loadAzAd;
    }


    /**
     * Fire-and-forget: the error report is built from the current requestInfo plus the given type
     * and sent in the background; its result is ignored.
     */
    public void subErrorAd(final String type) {
        final ErrorReportRequest errorReportRequest = new ErrorReportRequest(activity, requestInfo, type);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                errorReportRequest.request();
            }
        });
    }

    /**
     * azfinail ad showtask
     */
    public void subShowAd() {
        // Sends the show report in the background with the shared requestInfo; the method returns
        // at once and the outcome is ignored.
        final ShowAdRequest showAdRequest = new ShowAdRequest(activity, requestInfo);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                showAdRequest.request();
            }
        });
    }


    /**
     * Same as the no-argument form, but it reports the caller's request info instead of the shared
     * one.
     */
    public void subDownLoadAd(AdRequestInfo adRequestInfo){
        final DownloadRequest downloadRequest = new DownloadRequest(activity, adRequestInfo);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                downloadRequest.request();
            }
        });
    }

    /**
     * azfinal ad downtask
     */
    public void subDownLoadAd() {
        final DownloadRequest downloadRequest = new DownloadRequest(activity, requestInfo);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                downloadRequest.request();
            }
        });
    }

    /**
     * azfinal ad click task
     */
    public void subclickAd() {
        final ClickRequest clickRequest = new ClickRequest(activity, requestInfo);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                clickRequest.request();
            }
        });
    }

    /**
     * The value is turned into a string by concatenation, so an absent key gives "null", while a
     * failed lookup or a missing meta-data bundle gives null; neither matches the SDK version.
     */
    public String getMetaDataString(Activity context) {
        String version = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            version = appInfo.metaData.get("ANZHI_AD_VERSIONS") + "";
        } catch (Exception e) {
            Logger.e("---" + e);
        }
        return version;
    }

    @Override
    public void downSuccess(Long dId) {
        // dId is unboxed for the comparison, so values are compared, not references; only the
        // download started by this view's clickAd sends the download report.
        if (dId == downloadId) {
            subDownLoadAd();
        }
    }
}
