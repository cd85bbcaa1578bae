/*
 * Process-wide setup and shared state. Loading the class loads the native bridania library.
 * onCreate then stores the instance, derives the site, mobile and image base URLs from the web_url
 * resource, and reads the version code. It also records which of two runtime permissions are not
 * yet granted, and initializes the local stores and the image loader that the activities use.
 */
package com.bridania;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bridania.entities.AppBatchNo;
import com.bridania.local.CatalogLocal;
import com.bridania.local.CommonLocal;
import com.bridania.local.MainPreferences;
import com.bridania.local.UserLocal;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MApplication extends Application {
    public static String WebUrl;
    public static String WebMUrl;
    public static String WebImgUrl;
    public static String appId = "1";
    /**
     * Holds the device's Android release string, not the app's version.
     */
    public static String currentVesion = Build.VERSION.RELEASE;
    /**
     * Stays 1 if the package lookup fails.
     */
    public static int currentVesionNumber = 1;
    public static String WXAppId = "wxbridania";
    public static String QQAppKey = "bridania";
    public static List<AppBatchNo> CommendBatch = new ArrayList<>();
    public static boolean isBookshelfChange = false;
    public static int mainShowWidth;
    public static int mainShowHeight;
    /**
     * Filled in onCreate with the permissions still missing; it is empty when both are granted.
     */
    public static List<String> mPermissionList = new ArrayList<>();
    public static boolean WXPaySuccess = false;
    private static MApplication instance;

    static {
        System.loadLibrary("bridania");
    }

    public static MApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        WebUrl = getString(R.string.web_url);
        WebMUrl = WebUrl + "m/";
        WebImgUrl = WebUrl + "img/";
        try {
            currentVesionNumber = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Cleared before the check so the list reflects only the current grants.
        mPermissionList.clear();
        for (String permission : new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permission);
            }
        }
        // Application.onCreate runs before any activity is created, so these stores are ready when
        // activities call their getInstance methods.
        CommonLocal.init(this);
        UserLocal.init(this);
        MainPreferences.init(this);
        CatalogLocal.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
