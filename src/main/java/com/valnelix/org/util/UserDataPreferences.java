/*
 * Stores the app's user profile, membership and auth flags, update details, cached article and
 * committee lists, filter tags, push registration values and chat state in several private
 * SharedPreferences files. Static setter and getter pairs share the key constants declared at the
 * top. Lists are written as Gson JSON array strings, and every write uses commit(), so it is
 * stored synchronously before the method returns. The chat calls form a chain: createSession
 * checks the auth flag and chat username, then opens a QuickBlox session whose success calls
 * callLogin. A failed login goes to registerUser, whose successful sign-up calls callLogin again,
 * while a successful login stores the chat user id and sends a "loggedInBc" broadcast.
 */
package com.valnelix.org.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.amazonaws.com.google.gson.Gson;
import com.valnelix.org.BOSApplication;
import com.valnelix.org.core.ChatService;
import com.valnelix.org.model.ArticlesListItem;
import com.valnelix.org.model.ExecutiveCommitteeListItem;
import com.valnelix.org.model.FilterTagData;
import com.quickblox.auth.QBAuth;
import com.quickblox.auth.model.QBSession;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import static android.content.Context.MODE_PRIVATE;

public class UserDataPreferences {
    /**
     * Name of the file that holds only the endpoint ARN string under the endArn key;
     * saveEndpointArn clears the whole file before it writes.
     */
    public static String END_ARN_PREF = "BoaEndArnPref"
            ,endArn = "endarn";


    /**
     * USER_AUTH_PREFERENCES names the profile file and the other strings are its keys;
     * saveCellNoANdID writes all of them together, and each getter returns an empty string for a
     * missing key.
     */
    public static String
            USER_AUTH_PREFERENCES = "BOAUserAuthPreference" ,
            cellNo = "cellNo",
            userImage = "userImage",
            userName = "userName",
            userCell2 = "userCell2",
            userEducation="userEducation",
            userEmail = "userEmail", countrycode ="cCode",countryisocode="isocode";

    /**
     * File for the member, auth and requested-member flags and both tag entries; its setters write
     * single keys without clearing, so the other values in the file survive each write.
     */
    public static String AUTHENTICATION_PREF = "BoaAuthPref";
    public static String  is_member = "member", is_authenticated = "auth",is_requested = "requestedMember";


    /**
     * Each cached list has its own file, and its save method clears that file before writing, so
     * each save replaces the earlier list as a whole.
     */
    public static String ARTICLES_LIST_PREF = "BoaArticlesListPref";
    public static String articlesList = "articlesList";
    public static String COMMITTEE_LIST_PREF = "BoaCommitteeListPref";
    public static String committeeList = "committeeList";

    /**
     * Update state: setUpdateData writes updateType and serverVersionCode together, while
     * setUpdateCancelled writes isCancelled on its own.
     */
    public static String VERSION_PREF = "BoaversionPrefPref";

    public static String  updateType = "updateType", serverVersionCode = "serverVersionCode",isCancelled = "isCancelled";

    public static String CHAT_PREF = "chatPref";

    /**
     * chatUserId is kept in CHAT_PREF, but setChatUserList and getChatUserList use chatUserList as
     * a key inside the separate "ChatUserPref" file.
     */
    public static String isChatActivated = "chatActivated",chatUserId = "chatUserId",chatDialogList = "chatDialogList" , chatUserList = "chatUserList";

    private static String Save_TagPosition = "tagPosition";

    private static String Save_Tag = "tagName";
    private static String Save_SingleTag = "singleTagName";
    private static ProgressDialog chatDialog;

    /**
     * callLogin calls this with the logged-in user's id before it sends its broadcast.
     */
    public static void setChatUserId(Context context, String id){
        SharedPreferences editSharedPreferences = context.getSharedPreferences(CHAT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor edito = editSharedPreferences.edit();
        edito.putString(chatUserId, id);
        edito.commit();
    }

    /**
     * Returns an empty string until setChatUserId has run.
     */
    public static String getChatUserId(Context context) {
        return context.getSharedPreferences(CHAT_PREF, MODE_PRIVATE).getString(chatUserId, "");
    }

    /**
     * Writes the whole list as one JSON array string and clears "ChatUserPref" first, so each call
     * replaces the earlier list instead of merging with it.
     */
    public static void setChatUserList(Context context, ArrayList<QBUser> userList) {
        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(userList);

        SharedPreferences editSharedPreferences = context.getSharedPreferences("ChatUserPref", MODE_PRIVATE);
        SharedPreferences.Editor edito = editSharedPreferences.edit();
        edito.clear();
        edito.putString(chatUserList, jsonFavorites);
        edito.commit();
    }

    public static ArrayList<QBUser> getChatUserList(Context context) {
        SharedPreferences editSharedPreferences = context.getSharedPreferences("ChatUserPref", MODE_PRIVATE);;
        // Read as an empty array until a list has been saved.
        String jsonFavorites = editSharedPreferences.getString(chatUserList, "[]");
        Gson gson = new Gson();
        QBUser[] favoriteItems = gson.fromJson(jsonFavorites,
                QBUser[].class);
        List<QBUser> favorites = Arrays.asList(favoriteItems);
        // Arrays.asList is a fixed-size view, so it is copied into a real ArrayList; the copy
        // makes the cast on return valid and lets callers add or remove users.
        List<QBUser> favorites1 = new ArrayList<QBUser>(favorites);

        return (ArrayList<QBUser>)favorites1;
    }

    /**
     * Both values go in one commit, so a single call never leaves the flag updated without the
     * version code.
     */
    public static void setUpdateData(Context context, boolean type, int code){
        SharedPreferences editSharedPreferences = context.getSharedPreferences(VERSION_PREF, MODE_PRIVATE);
        SharedPreferences.Editor edito = editSharedPreferences.edit();
        edito.putBoolean(updateType, type);
        edito.putInt(serverVersionCode, code);
        edito.commit();
    }

    /**
     * False when setUpdateData has never run.
     */
    public static boolean getUpdateType(Context context) {
        return context.getSharedPreferences(VERSION_PREF, MODE_PRIVATE).getBoolean(updateType, false);
    }

    public static void setUpdateCancelled(Context context, boolean isCancel){
        SharedPreferences editSharedPreferences = context.getSharedPreferences(VERSION_PREF, MODE_PRIVATE);
        SharedPreferences.Editor edito = editSharedPreferences.edit();
        edito.putBoolean(isCancelled, isCancel);
        edito.commit();
    }

    public static boolean getUpdateCancelled(Context context) {
        return context.getSharedPreferences(VERSION_PREF, MODE_PRIVATE).getBoolean(isCancelled, false);
    }

    /**
     * With no saved code this falls back to AppConstant.getCurrentVersionCode(context); after
     * setUpdateData(context, true, 42) it returns 42.
     */
    public static int getServerVersionCode(Context context) {
        return context.getSharedPreferences(VERSION_PREF, MODE_PRIVATE).getInt(serverVersionCode , AppConstant.getCurrentVersionCode(context));
    }

    /**
     * The registration id is the only value in "regidPref", and the file is cleared first;
     * getRegId returns an empty string until it has been saved.
     */
    public static void saveRegId(Context context, String regId){
        SharedPreferences prefs = context.getSharedPreferences("regidPref", MODE_PRIVATE);
        SharedPreferences.Editor edito = prefs.edit();
        edito.clear();
        edito.putString("regid", regId);
        edito.commit();
    }

    public static String getRegId(Context context) {
        return context.getSharedPreferences("regidPref", MODE_PRIVATE).getString("regid", "");
    }

    /**
     * The list becomes one JSON array string; since the file is cleared before the write, an
     * earlier list is fully replaced.
     */
    public static void SaveArticlesList( Context context, List<ArticlesListItem> articlesListItems) {
        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(articlesListItems);

        SharedPreferences editSharedPreferences = context.getSharedPreferences(ARTICLES_LIST_PREF, MODE_PRIVATE);
        SharedPreferences.Editor edito = editSharedPreferences.edit();
        edito.clear();
        edito.putString(articlesList, jsonFavorites);
        edito.commit();
    }



    /**
     * Returns null, not an empty list, when nothing has been saved, so callers must check for
     * null; a saved empty list reads back as an empty ArrayList.
     */
    public static ArrayList<ArticlesListItem> GetArticlesList( Context context) {
        List<ArticlesListItem> favorites = null;
        SharedPreferences editSharedPreferences = context.getSharedPreferences(ARTICLES_LIST_PREF, MODE_PRIVATE);
        if (editSharedPreferences.contains(articlesList)) {
            String jsonFavorites = editSharedPreferences.getString(articlesList, null);
            Gson gson = new Gson();
            ArticlesListItem[] favoriteItems = gson.fromJson(jsonFavorites,
                    ArticlesListItem[].class);
            List<ArticlesListItem> favorites1 = Arrays.asList(favoriteItems);
            // Copying out of the fixed-size Arrays.asList view gives a mutable list and makes the
            // ArrayList cast valid.
            favorites = new ArrayList<ArticlesListItem>(favorites1);
            return (ArrayList<ArticlesListItem>)favorites;
        }
        return (ArrayList<ArticlesListItem>)favorites;
    }

    /**
     * Uses the same pattern as SaveArticlesList, writing to the committee file.
     */
    public static void SaveCommitteeList( Context context, List<ExecutiveCommitteeListItem> committeeListItems) {
        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(committeeListItems);

        SharedPreferences editSharedPreferences = context.getSharedPreferences(COMMITTEE_LIST_PREF, MODE_PRIVATE);
        SharedPreferences.Editor edito = editSharedPreferences.edit();
        edito.clear();
        edito.putString(committeeList, jsonFavorites);
        edito.commit();
    }

    /**
     * Like GetArticlesList, this gives null when nothing has been saved and a new mutable
     * ArrayList otherwise.
     */
    public static ArrayList<ExecutiveCommitteeListItem> GetCommitteeList( Context context) {
        List<ExecutiveCommitteeListItem> favorites = null;
        SharedPreferences editSharedPreferences = context.getSharedPreferences(COMMITTEE_LIST_PREF, MODE_PRIVATE);
        if (editSharedPreferences.contains(committeeList)) {
            String jsonFavorites = editSharedPreferences.getString(committeeList, null);
            Gson gson = new Gson();
            ExecutiveCommitteeListItem[] favoriteItems = gson.fromJson(jsonFavorites,
                    ExecutiveCommitteeListItem[].class);
            List<ExecutiveCommitteeListItem> favorites1 = Arrays.asList(favoriteItems);
            favorites = new ArrayList<ExecutiveCommitteeListItem>(favorites1);
            return (ArrayList<ExecutiveCommitteeListItem>)favorites;
        }
        return (ArrayList<ExecutiveCommitteeListItem>)favorites;
    }

    /**
     * All eight profile fields go in one commit and overwrite earlier values; a null argument
     * removes its key, so the matching getter then returns an empty string. Only the name is
     * logged.
     */
    public static void saveCellNoANdID(Context context, String Number, String name,
                                       String cell2, String education, String email,
                                       String image,String cCode,String isoCode){
        Log.d("saveCellNoANdID",""+name);
        SharedPreferences editSharedPreferences = context.getSharedPreferences(USER_AUTH_PREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor edito = editSharedPreferences.edit();
        edito.putString(cellNo, Number);
        edito.putString(userImage, image);
        edito.putString(userName, name);
        edito.putString(userCell2, cell2);
        edito.putString(userEducation, education);
        edito.putString(userEmail, email);
        edito.putString(countrycode,cCode);
        edito.putString(countryisocode,isoCode);
        edito.commit();

    }
    /**
     * The profile getters below all read USER_AUTH_PREFERENCES and return an empty string for any
     * field not yet saved.
     */
    public static String getCountryCode(Context context) {
        return context.getSharedPreferences(USER_AUTH_PREFERENCES, MODE_PRIVATE).getString(countrycode, "");
    }

    public static String getCountryIsoCode(Context context) {
        return context.getSharedPreferences(USER_AUTH_PREFERENCES, MODE_PRIVATE).getString(countryisocode, "");
    }

    public static String getCellNo(Context context) {
        return context.getSharedPreferences(USER_AUTH_PREFERENCES, MODE_PRIVATE).getString(cellNo, "");
    }

    public static String getUserImage(Context context) {
        return context.getSharedPreferences(USER_AUTH_PREFERENCES, MODE_PRIVATE).getString(userImage, "");
    }

    public static String getCell2No(Context context) {
        return context.getSharedPreferences(USER_AUTH_PREFERENCES, MODE_PRIVATE).getString(userCell2, "");
    }

    public static String getEmail(Context context) {
        return context.getSharedPreferences(USER_AUTH_PREFERENCES, MODE_PRIVATE).getString(userEmail, "");
    }

    public static String getEducation(Context context) {
        return context.getSharedPreferences(USER_AUTH_PREFERENCES, MODE_PRIVATE).getString(userEducation, "");
    }

    public static void saveIsRequestedMember(Context context, boolean isRequested){
        SharedPreferences editSharedPreferences = context.getSharedPreferences(AUTHENTICATION_PREF, MODE_PRIVATE);
        SharedPreferences.Editor edito = editSharedPreferences.edit();
        edito.putBoolean(is_requested, isRequested);
        edito.commit();
    }

    public static boolean getIsRequestedMember(Context context) {
        SharedPreferences editSharedPreferences = context.getSharedPreferences(AUTHENTICATION_PREF, MODE_PRIVATE);
        return editSharedPreferences.getBoolean(is_requested,false);
    }


    public static void saveIsMember(Context context, boolean is_member){
        SharedPreferences editSharedPreferences = context.getSharedPreferences(AUTHENTICATION_PREF, MODE_PRIVATE);
        SharedPreferences.Editor edito = editSharedPreferences.edit();
        // The parameter hides the key constant, so the key has to be written as
        // UserDataPreferences.is_member.
        edito.putBoolean(UserDataPreferences.is_member, is_member);
        edito.commit();
    }

    public static boolean getIsMember(Context context) {
        SharedPreferences editSharedPreferences = context.getSharedPreferences(AUTHENTICATION_PREF, MODE_PRIVATE);
        return editSharedPreferences.getBoolean(is_member,false);
    }


    /**
     * The flag stored here gates createSession and logOutFromChat: while it is false, neither one
     * reaches the chat service.
     */
    public static void saveIsAuth(Context context, boolean is_auth){
        Log.d("saveIsAuth",""+is_auth);
        SharedPreferences editSharedPreferences = context.getSharedPreferences(AUTHENTICATION_PREF, MODE_PRIVATE);
        SharedPreferences.Editor edito = editSharedPreferences.edit();
        edito.putBoolean(is_authenticated, is_auth);
        edito.commit();
    }
    /**
     * Reads only the plain tag from saveTag, or an empty string if none is saved.
     */
    public static String getTag(Context context) {

        SharedPreferences editSharedPreferences = context.getSharedPreferences(AUTHENTICATION_PREF, MODE_PRIVATE);
        return editSharedPreferences.getString(Save_SingleTag,"");
    }
    public static void saveTag(Context context, String tag){
        SharedPreferences editSharedPreferences = context.getSharedPreferences(AUTHENTICATION_PREF, MODE_PRIVATE);
        SharedPreferences.Editor edito = editSharedPreferences.edit();
        edito.putString(Save_SingleTag, tag);
        edito.commit();
    }

    public static boolean getIsAuth(Context context) {
        SharedPreferences editSharedPreferences = context.getSharedPreferences(AUTHENTICATION_PREF, MODE_PRIVATE);
        return editSharedPreferences.getBoolean(is_authenticated,false);
    }

     /**
      * Reads the same userImage key as getUserImage; callLogin and registerUser append this value
      * to the picture address.
      */
     public static String getImageUrl(Context context) {
        SharedPreferences editSharedPreferences = context.getSharedPreferences(USER_AUTH_PREFERENCES, MODE_PRIVATE);
        String url = editSharedPreferences.getString(userImage, "");
        return url;
    }
     public static String getUserName(Context context) {
        SharedPreferences editSharedPreferences = context.getSharedPreferences(USER_AUTH_PREFERENCES, MODE_PRIVATE);
        return editSharedPreferences.getString(userName, "");
    }



    /**
     * Returns an empty string until saveEndpointArn has stored a value.
     */
    public static String getEndpointArn(Context context) {
        SharedPreferences editSharedPreferences = context.getSharedPreferences(END_ARN_PREF, MODE_PRIVATE);
        return editSharedPreferences.getString(endArn, "");
    }

    public static void saveEndpointArn(Context context, String strEndArn) {
        SharedPreferences editSharedPreferences = context.getSharedPreferences(END_ARN_PREF, MODE_PRIVATE);
        SharedPreferences.Editor edito = editSharedPreferences.edit();
        edito.clear();
        edito.putString(endArn, strEndArn);
        edito.commit();
    }

    /**
     * Returns without doing anything unless the auth flag is set and BOSApplication.CHAT_USERNAME
     * is non-empty. Otherwise it starts a QuickBlox session and returns at once; login begins only
     * in the success callback, and a session error is only logged.
     */
    public static void createSession(final Context context) throws Exception{
         if(!getIsAuth(context) || BOSApplication.CHAT_USERNAME.isEmpty()){
            return;
        }
        QBAuth.createSession(new QBEntityCallbackImpl<QBSession>() {
            @Override
            public void onSuccess(QBSession session, Bundle params) {
                Log.d("App Session Created", " App Session Created");
                callLogin(context);

            }

            @Override
            public void onError(List<String> errors) {
                Log.d("userDataFref"," With user" + " onError() errors = [" + errors + "]");
            }
        });
    }

    /**
     * Builds the chat user from the BOSApplication credentials, the stored name and, when there is
     * one, the picture, then logs in through ChatService. registerUser also calls this again after
     * a successful sign-up.
     */
    public static void callLogin( final Context context) {
        final QBUser user;
        user = new QBUser();
        user.setLogin(BOSApplication.CHAT_USERNAME);
        user.setPassword(BOSApplication.CHAT_PASS);
        user.setFullName(UserDataPreferences.getUserName(context));
        // The picture is attached only when the stored image is neither empty nor the literal text
        // "false"; for example, a stored "" or "false" leaves the custom data unset.
        if(!UserDataPreferences.getUserImage(context).isEmpty() && !UserDataPreferences.getUserImage(context).equals("false")) {
            JSONObject customObj = new JSONObject();
            try {
                // Joins the media host base address and the stored image path, then stores the
                // result as JSON custom data; on a JSON error only the stack trace is printed and
                // the user goes out without a picture.
                customObj.put("user_picture", "https://api.media-host.example:1341/" + UserDataPreferences.getImageUrl(context));
                user.setCustomData(customObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // initIfNeed is called before getInstance on every attempt, including each retry that
        // comes back from registerUser.
        ChatService.initIfNeed(context);
        final ChatService chatService = ChatService.getInstance();

        // Unknown chat user: sign up, which logs in again afterwards
        chatService.login(user, new QBEntityCallbackImpl() {
            @Override
            public void onSuccess() {
                // Saves the id of the user object once login succeeds, then announces the login
                // with the "loggedInBc" broadcast.
                setChatUserId(context,user.getId().toString());
                Intent intent = new Intent("loggedInBc");
                context.sendBroadcast(intent);
            }

            @Override
            public void onError(List list) {

               // Every login error, not only an unknown user, leads to a sign-up attempt.
               registerUser(context);
            }
        });
    }

    /**
     * Signs up a user built the same way as in callLogin; on success it calls callLogin again, and
     * on failure it only logs the errors, which ends the chain without a broadcast.
     */
    public static void registerUser( final Context context){
        final QBUser user = new QBUser();
        user.setLogin(BOSApplication.CHAT_USERNAME);
        user.setPassword(BOSApplication.CHAT_PASS);
        user.setFullName(UserDataPreferences.getUserName(context));
        JSONObject customObj = new JSONObject();
        try {
            if(!UserDataPreferences.getUserImage(context).isEmpty() && !UserDataPreferences.getUserImage(context).equals("false")) {
                customObj.put("user_picture", "https://api.media-host.example:1341/" + UserDataPreferences.getImageUrl(context));
                user.setCustomData(customObj.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        QBUsers.signUp(user, new QBEntityCallbackImpl<QBUser>() {
            @Override
            public void onSuccess(QBUser userResult, Bundle params) {
                Log.d("Registered","onSuccess() called with: ");
                callLogin(context);
            }

            @Override
            public void onError(List<String> errors) {
                Log.d("registration Error",errors.toString());
            }
        });


    }


    /**
     * Logs out of the chat service only when the auth flag is set; any exception from getInstance
     * or logout is printed and swallowed, so callers never see the failure.
     */
    public static void logOutFromChat(Context context) {
        try {
            if (UserDataPreferences.getIsAuth(context)) {
                ChatService.getInstance().logout();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Save_Tag holds only this JSON list; saveTag keeps its single plain tag under its own key, so
     * getTagList never parses a plain tag name.
     */
    public static void  saveTagList(Context context,List<FilterTagData> taglist){
        context.getSharedPreferences(AUTHENTICATION_PREF, MODE_PRIVATE).edit()
                .putString(Save_Tag,new Gson().toJson(taglist))
                .commit();
    }

    /**
     * Unlike the article and committee getters, this returns a new empty list instead of null when
     * no tag list has been saved; otherwise it parses the JSON array into a mutable ArrayList.
     */
    public static ArrayList<FilterTagData> getTagList(Context context) {
        List<FilterTagData> favorites = null;
        SharedPreferences editSharedPreferences = context.getSharedPreferences(AUTHENTICATION_PREF, MODE_PRIVATE);
        if (editSharedPreferences.contains(Save_Tag)) {
            String jsonFavorites = editSharedPreferences.getString(Save_Tag, null);
            Gson gson = new Gson();
            FilterTagData[] favoriteItems = gson.fromJson(jsonFavorites,
                    FilterTagData[].class);
            List<FilterTagData> favorites1 = Arrays.asList(favoriteItems);
            favorites = new ArrayList<FilterTagData>(favorites1);
            return  (ArrayList<FilterTagData>)favorites;
        }
        return new ArrayList<FilterTagData>();
    }
}
