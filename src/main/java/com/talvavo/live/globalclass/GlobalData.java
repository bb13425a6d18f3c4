/*
 * Holds process-wide values as public static fields that any screen can read or overwrite: ids and
 * tokens for login and signup, device and user details, coordinates, two bitmaps and option lists.
 * Nothing here loads or saves them, so they last only as long as the process. Each starts empty
 * except LOGINNAME, which starts null.
 */
package com.talvavo.live.globalclass;

import android.content.Context;
import android.graphics.Bitmap;

import com.talvavo.live.ModelClass.GetProfileModel;
import com.talvavo.live.session.SessionManager;

import java.util.ArrayList;

public class GlobalData {

    public static String USERNAME = "";
    Context context;
    public static String SuggestId = "";
    public static String lat = "";
    public static String lng = "";
    /**
     * Static bitmaps keep their images in memory until they are replaced or the process ends.
     */
    public static Bitmap bitmapKitchen;
    public static Bitmap bitmapchef;
    public static String USERID = "";
    public static String SIGNUPTOKEN = "";
    public static String LOGINNAME;
    public static String LOGINUSERID = "";
    public static String LOGINTOKEN = "";
    public static String DEVICETOKEN = "";
    public static String DEVICETYPE = "";
    public static String LOGINBY = "";
    public static String EMAIL = "";
    public static String GENDER = "";
    public static String SlideMusic = "";
    public static String SlideFit = "";
    public static String SlideCook = "";


    /**
     * Each list is created once and shared, so callers add to the same instance and entries build
     * up unless cleared.
     */
    public static ArrayList<String> Industry = new ArrayList<>();
    public static ArrayList<String> HighestQuali = new ArrayList<>();
    public static ArrayList<String> Income = new ArrayList<>();
    public static ArrayList<String> Experience = new ArrayList<>();

    public static String LOGINEMAIL = "";
    public static ArrayList<GetProfileModel> getProfileModelsList = new ArrayList<>();
    SessionManager sessionManager;
    String id, token;


}
