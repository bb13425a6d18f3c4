/*
 * Builds the server endpoint addresses from one base address, read from the JVM system property
 * "binder.base_url", with a fallback default when that property is unset. Each URL field is
 * concatenated once, when the class initializes, so assigning BASE_URL later does not change the
 * others. Entries ending in "?id=" expect the caller to append an id value.
 */
package com.talvavo.live;

public class Constants  {

public  static  String BASE_URL = System.getProperty("binder.base_url", "https://app.example");
    public static  String HELP_URL = BASE_URL+"/help/";
    /**
     * Sender id that Login and SignUp pass to GCMClientManager when they register for push
     * messages.
     */
    public  static  String GCM_KEY = "YOUR_GCM_SENDER_ID";
    public  static  String LOGIN_URL = BASE_URL+"/userApi/login";
    public static String GET_USER_MESSAGE = BASE_URL+"/userApi/getUserMessage";
    public  static  String SIGN_UP = BASE_URL+"/userApi/signup";
    public  static final String PROFILEIMAGEURL = BASE_URL+"/userApi/profileImage";
    public  static  final String UPDATEPROFILE = BASE_URL+"/userApi/updateProfile";
    public  static final String SetAnswerUrl = BASE_URL+"/userApi/answer";
    public  static  String GetQuestionsUrl = BASE_URL+"/userApi/getQuestions?id=";
    public  static  String PROFILEURL =  BASE_URL+"/userApi/profile?id=";
    public  static  String  DELETE_ACCOUNT= BASE_URL+"/userApi/deleteAccount?id=";
    public  static  String GET_ALL_LOCATION = BASE_URL+"/userApi/get_all_locations?id=";
    public  static  String GET_PREFERENCES = BASE_URL+"/userApi/getPreferences?id=";
    public  static  String SAVE_PREFERENCES = BASE_URL+"/userApi/preferenceSave";
    public  static  String ADD_USER_LOCATION =  BASE_URL+"/userApi/add_user_location";
    public  static  String SEARCH = BASE_URL+"/search";
    public  static  String LIKE = BASE_URL+"/userApi/like";
    public  static  String MESSAGES = BASE_URL+"/userApi/messages?id=";
    public  static  String BLOCK = BASE_URL+"/userApi/block";
    public  static  String SINGLE = BASE_URL+"/single";
    public  static  String CHANGE_PASSWORD = BASE_URL+"/userApi/changePassword";
    public  static  String TERMS = BASE_URL+"/userApi/terms";
    public  static  String DELETE_USER_LOCATION = BASE_URL+"/userApi/delete_user_location?id=";



}
