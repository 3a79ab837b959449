/*
 * Keeps the parent app's persistent settings and session data in the default SharedPreferences of
 * the application context, with one static setter and getter per key. Every public method is
 * static synchronized, so all calls share the class lock, and the lazily created preferences
 * instance is set up under that lock. Each setter opens its own editor and calls apply(), which
 * updates the in-memory values at once and writes to disk in the background, so a getter called
 * right after a setter sees the new value. Getters return a fixed default when a key was never
 * stored, and setAccessToken(null) also clears the cookie JSON.
 */
package com.dormenix.kgparent.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dormenix.kgparent.app.KinderGartenApplication;

public class PreferenceUtil {
    /**
     * Cached handle that getPreferences creates on first use. It stays null until a public method
     * runs, and KinderGartenApplication.getInstance() must return a live instance by then.
     */
    private static SharedPreferences preferences;
    /**
     * Not synchronized itself, but only the synchronized public methods call it, so the null check
     * and the assignment cannot race between threads.
     */
    private static final SharedPreferences getPreferences() {
        if (preferences == null) {
            // Takes the application context, so the cached instance does not depend on which
            // component happens to trigger its creation.
            preferences = PreferenceManager.getDefaultSharedPreferences(KinderGartenApplication.getInstance().getApplicationContext());
        }
        return preferences;
    }

    /**
     * The stored default is true, so needReport() says device info should be uploaded until false
     * is stored here.
     */
    public static final synchronized void setNeedReport(boolean report){
        getPreferences().edit().putBoolean("device_info_upload",report).apply();
    }

    /**
     * Reads the same "device_info_upload" key that setNeedReport writes, and returns true when the
     * key is absent.
     */
    public static final synchronized boolean needReport(){
        return getPreferences().getBoolean("device_info_upload",true);
    }

    /**
     * Stored under "day_of_year". getReportDay returns 0 when nothing was stored, so a stored 0
     * cannot be told apart from no value.
     */
    public static final synchronized void setReportDay(int day){
        getPreferences().edit().putInt("day_of_year",day).apply();
    }

    public static final synchronized int getReportDay(){
        return getPreferences().getInt("day_of_year",0);
    }

    /**
     * Removes only "user_info". The separate user id, name, phone and token keys stay as they are.
     */
    public static final synchronized void clearUserInfo(){
        getPreferences().edit().remove("user_info").apply();
    }

    /**
     * Returns null after clearUserInfo has run or if the key was never written.
     */
    public static final synchronized String getUserInfo(){
        return getPreferences().getString("user_info",null);
    }

    /**
     * Static synchronized methods lock the class object, and Java monitors are reentrant, so the
     * nested call to setCookieInfoJson below does not block. Passing null to putString has the
     * same effect as removing the key, so getAccessToken then returns null.
     */
    public static final synchronized void setAccessToken(String accessToken){
        getPreferences().edit().putString("access_token",accessToken).apply();
        // clearing the token also drops the stored cookies
        if (accessToken == null){
            // This is a second, separate edit and apply, so the token change and the cookie change
            // are not written as one atomic commit.
            setCookieInfoJson(null);
        }
    }

    /**
     * Returns null before any token is stored and after setAccessToken(null).
     */
    public static final synchronized String getAccessToken(){
        return getPreferences().getString("access_token",null);
    }

    public static final synchronized void setUserId(String userId){
        getPreferences().edit().putString("user_id",userId).apply();
    }

    public static final synchronized String getUserId(){
        return getPreferences().getString("user_id",null);
    }

    /**
     * Each current-student field has its own key and its own apply, so switching students means
     * calling every relevant setter. A reader on another thread between those calls can see a mix
     * of old and new fields.
     */
    public static final synchronized void setCurrentStudentId(String studentId){
        getPreferences().edit().putString("current_student_id",studentId).apply();
    }

    public static final synchronized String getCurrentStudentId(){
        return getPreferences().getString("current_student_id",null);
    }

    /**
     * Stores the JSON text exactly as given, without parsing or checking it.
     */
    public static final synchronized void setStudentsJsonStr(String studentsJsonStr){
        getPreferences().edit().putString("students_json_str",studentsJsonStr).apply();
    }

    public static final synchronized String getStudentsJsonStr(){
        return getPreferences().getString("students_json_str",null);
    }

    /**
     * needUpdateLatestInfo reads back the key "latest_info_6" and defaults to true, so the flag
     * counts as set until false is stored.
     */
    public static final synchronized void setNeedUpdateLatestInfo(boolean needNotify){
        getPreferences().edit().putBoolean("latest_info_6",needNotify).apply();
    }

    public static final synchronized boolean needUpdateLatestInfo(){
        return getPreferences().getBoolean("latest_info_6",true);
    }

    public static final synchronized void setCurrentClassId(String classId){
        getPreferences().edit().putString("current_class_id",classId).apply();
    }

    public static final synchronized String getCurrentClassId(){
        return getPreferences().getString("current_class_id",null);
    }

    public static final synchronized void setCurrentClassName(String className){
        getPreferences().edit().putString("current_class_name",className).apply();
    }

    public static final synchronized String getCurrentClassName(){
        return getPreferences().getString("current_class_name",null);
    }

    public static final synchronized void setCurrentStudentName(String studentName){
        getPreferences().edit().putString("current_student_name",studentName).apply();
    }

    public static final synchronized String getCurrentStudentName(){
        return getPreferences().getString("current_student_name",null);
    }

    /**
     * Sex, relation and is-main are stored as ints with a default of 0, so a stored 0 and an
     * absent key read the same.
     */
    public static final synchronized void setCurrentStudentSex(int sex){
        getPreferences().edit().putInt("current_student_sex",sex).apply();
    }

    public static final synchronized int getCurrentStudentSex(){
        return getPreferences().getInt("current_student_sex",0);
    }

    /**
     * Age is kept as a String, not an int, and reads back null when unset.
     */
    public static final synchronized void setCurrentStudentAge(String age){
        getPreferences().edit().putString("current_student_age",age).apply();
    }

    public static final synchronized String getCurrentStudentAge(){
        return getPreferences().getString("current_student_age", null);
    }

    public static final synchronized void setCurrentStudentRelation(int relation){
        getPreferences().edit().putInt("current_student_relation",relation).apply();
    }

    public static final synchronized int getCurrentStudentRelation(){
        return getPreferences().getInt("current_student_relation", 0);
    }

    public static final synchronized void setCurrentStudentIsMain(int isMain){
        getPreferences().edit().putInt("current_student_ismain",isMain).apply();
    }

    public static final synchronized int getCurrentStudentIsMain(){
        return getPreferences().getInt("current_student_ismain",0);
    }

    public static final synchronized void setCurrentStudentPhoto(String photo){
        getPreferences().edit().putString("current_student_photo",photo).apply();
    }

    public static final synchronized String getCurrentStudentPhoto(){
        return getPreferences().getString("current_student_photo",null);
    }

    public static final synchronized void setCurrentStudentBirth(String birth){
        getPreferences().edit().putString("current_student_birth",birth).apply();
    }

    public static final synchronized String getCurrentStudentBirth(){
        return getPreferences().getString("current_student_birth",null);
    }

    public static final synchronized void setCurrentSchoolID(String schoolID){
        getPreferences().edit().putString("current_school_id",schoolID).apply();
    }

    public static final synchronized String getCurrentSchoolID(){
        return getPreferences().getString("current_school_id",null);
    }

    public static final synchronized void setCurrentSchoolName(String schoolName){
        getPreferences().edit().putString("current_school_name",schoolName).apply();
    }

    public static final synchronized String getCurrentSchoolName(){
        return getPreferences().getString("current_school_name",null);
    }

    public static final synchronized void setUserPhone(String userPhone){
        getPreferences().edit().putString("user_phone",userPhone).apply();
    }

    public static final synchronized String getUserPhone(){
        return getPreferences().getString("user_phone",null);
    }

    public static final synchronized void setUserNickName(String userNickName){
        getPreferences().edit().putString("user_nick_name",userNickName).apply();
    }

    public static final synchronized String getUserNickName(){
        return getPreferences().getString("user_nick_name",null);
    }

    public static final synchronized void setUserName(String userName){
        getPreferences().edit().putString("user_name",userName).apply();
    }

    public static final synchronized String getUserName(){
        return getPreferences().getString("user_name",null);
    }

    public static final synchronized void setUserHeadImg(String userHeadImg){
        getPreferences().edit().putString("user_head_img",userHeadImg).apply();
    }

    public static final synchronized String getUserHeadImg(){
        return getPreferences().getString("user_head_img",null);
    }

    public static final synchronized void setUserPhoto(String userPhoto){
        getPreferences().edit().putString("user_photo",userPhoto).apply();
    }

    public static final synchronized String getUserPhoto(){
        return getPreferences().getString("user_photo",null);
    }

    /**
     * The three notification id getters below default to an empty string rather than null, unlike
     * the other String getters, so callers get a non-null value even before any id is stored.
     */
    public static final synchronized void setQinziNotiId(String notiId){
        getPreferences().edit().putString("qinzi_noti_id",notiId).apply();
    }

    public static final synchronized String getQinziNotiId(){
        return getPreferences().getString("qinzi_noti_id","");
    }

    public static final synchronized void setClassDymicNotiId(String notiId){
        getPreferences().edit().putString("classdymic_noti_id",notiId).apply();
    }

    public static final synchronized String getClassDymicNotiId(){
        return getPreferences().getString("classdymic_noti_id","");
    }

    public static final synchronized void setReplyRecordNotiId(String notiId){
        getPreferences().edit().putString("replyrecord_noti_id",notiId).apply();
    }

    public static final synchronized String getReplyRecordNotiId(){
        return getPreferences().getString("replyrecord_noti_id","");
    }

    /**
     * The base URL and the id-secret value are stored as plain strings under their own keys, and
     * each reads back null when unset.
     */
    public static final synchronized void setBelviLorBaseUrl(String belviLorBaseUrl){
        getPreferences().edit().putString("belvilor_baseurl",belviLorBaseUrl).apply();
    }

    public static final synchronized String getBelviLorBaseUrl(){
        return getPreferences().getString("belvilor_baseurl",null);
    }

    public static final synchronized void setBelviLorAppIdSecret(String belviLorAppIdSecret){
        getPreferences().edit().putString("belvilor_id_secret",belviLorAppIdSecret).apply();
    }

    public static final synchronized String getBelviLorAppIdSecret(){
        return getPreferences().getString("belvilor_id_secret",null);
    }

    /**
     * setAccessToken also calls this with null, which removes the stored cookie JSON.
     */
    public static final synchronized void setCookieInfoJson(String cookieInfoJson){
        getPreferences().edit().putString("cookie_info_json",cookieInfoJson).apply();
    }

    public static final synchronized String getCookieInfoJson(){
        return getPreferences().getString("cookie_info_json",null);
    }

    /**
     * Defaults to false, so hasNewVersion reports no new version until true is stored.
     */
    public static final synchronized void setHasNewVersion(boolean newVersion){
        getPreferences().edit().putBoolean("new_version",newVersion).apply();
    }

    public static final synchronized boolean hasNewVersion(){
        return getPreferences().getBoolean("new_version",false);
    }

    /**
     * Both first-open flags default to true, so the first read on a fresh install returns true
     * until the matching setter stores false.
     */
    public static final synchronized void setFirstOpenGrow(boolean isFirst){
        getPreferences().edit().putBoolean("first_open_grow",isFirst).apply();
    }

    public static final synchronized boolean isFirstOpenGrow(){
        return getPreferences().getBoolean("first_open_grow",true);
    }

    public static final synchronized void setFirstOpenJS(boolean isFirst){
        getPreferences().edit().putBoolean("first_open_js",isFirst).apply();
    }

    public static final synchronized boolean isFirstOpenJS(){
        return getPreferences().getBoolean("first_open_js",true);
    }

    /**
     * Returns 0 when unset.
     */
    public static final synchronized void setChildCount(int childCount){
        getPreferences().edit().putInt("child_count",childCount).apply();
    }

    public static final synchronized int getChildCount(){
        return getPreferences().getInt("child_count",0);
    }

    /**
     * Keeps a single int position shared by all callers, so a later save overwrites the earlier
     * one.
     */
    public static final synchronized void savePlayPosition(int position){
        getPreferences().edit().putInt("play_position",position).apply();
    }

    public static final synchronized int getPlayPosition(){
        return getPreferences().getInt("play_position",0);
    }

    /**
     * Like the report day, this returns 0 when unset, so 0 also serves as the no-value marker.
     */
    public static final synchronized void setCardOpendDay(int dayOfYear){
        getPreferences().edit().putInt("card_open_day",dayOfYear).apply();
    }

    public static final synchronized int getCardOpendDay(){
        return getPreferences().getInt("card_open_day",0);
    }

    /**
     * The class-dynamic flag and count default to false and 0.
     */
    public static final synchronized void setClassDymicNoti(boolean doNoti){
        getPreferences().edit().putBoolean("class_dynamic_noti",doNoti).apply();
    }

    public static final synchronized boolean isClassDymicNoti(){
        return getPreferences().getBoolean("class_dynamic_noti",false);
    }

    public static final synchronized void setClassDymicCount(int count){
        getPreferences().edit().putInt("class_dynamic_count",count).apply();
    }

    public static final synchronized int getClassDymicCount(){
        return getPreferences().getInt("class_dynamic_count",0);
    }

    public static final synchronized void setXiuxiuSwitch(boolean isOpen){
        getPreferences().edit().putBoolean("xiuxiu_switch",isOpen).apply();
    }

    public static final synchronized boolean getXiuxiuSwitch(){
        return getPreferences().getBoolean("xiuxiu_switch",false);
    }

    /**
     * The stored key "record_card" differs from the method name. The key string, not the name, is
     * what persists, so changing a key string makes existing installs read the default.
     */
    public static final synchronized void setJumpCard(boolean jump){
        getPreferences().edit().putBoolean("record_card",jump).apply();
    }

    public static final synchronized boolean isJumpCard(){
        return getPreferences().getBoolean("record_card",false);
    }

    /**
     * Defaults to false, as do the cartoon-url and empty-photo flags below.
     */
    public static final synchronized void setJumpAIPhoto(boolean jump){
        getPreferences().edit().putBoolean("ai_photo",jump).apply();
    }

    public static final synchronized boolean isJumpAIPhoto(){
        return getPreferences().getBoolean("ai_photo",false);
    }

    public static final synchronized void setHasCartoonUrl(boolean hasCartoonUrl){
        getPreferences().edit().putBoolean("has_cartoon_url",hasCartoonUrl).apply();
    }

    public static final synchronized boolean hasCartoonUrl(){
        return getPreferences().getBoolean("has_cartoon_url",false);
    }

    public static final synchronized void setChildPhotoEmpty(boolean isEmpty){
        getPreferences().edit().putBoolean("child_photo_empty",isEmpty).apply();
    }

    public static final synchronized boolean isChildPhotoEmpty(){
        return getPreferences().getBoolean("child_photo_empty",false);
    }

    /**
     * Protocol text is stored whole as a String and reads back null when unset.
     */
    public static final synchronized void setProtocol(String protocolPack){
        getPreferences().edit().putString("protocol",protocolPack).apply();
    }

    public static final synchronized String getProtocol(){
        return getPreferences().getString("protocol",null);
    }
}
