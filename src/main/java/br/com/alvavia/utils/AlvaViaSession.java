/*
 * Keeps the signed-in state in a singleton that is created on first use. init parses the sign-in
 * JSON and reads the user object, account type, approval value and token from it. The session
 * becomes active only after all of these parse. destroy clears the static reference, so the next
 * get() returns a fresh, inactive session. Any code still holding the old instance keeps its data.
 * Flagged photo ids live in a list that is created on first access.
 */
package br.com.alvavia.utils;

import br.com.alvavia.model.AccountType;
import br.com.alvavia.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the session by storing the JSON response from sign in.
 */
public final class AlvaViaSession {

    private JSONObject mSessionData;
    private JSONObject mUserData;
    private boolean mIsActive;
    private String mToken;
    private AccountType mAccountType;
    private int mApproved;

    private static AlvaViaSession sSession;

    private List<Long> mUserFlags;

    private AlvaViaSession() {
        mIsActive = false;
    }

    public static AlvaViaSession get() {
        if (sSession == null) {
            sSession = new AlvaViaSession();
        }
        return sSession;
    }

    public void init(String jsonData) {
        try {
            mSessionData = new JSONObject(jsonData);
            mUserData = mSessionData.getJSONObject("user");

            // Check if it's a girl session or user.
            String accountType = mSessionData.getString("account_type");
            // Any code other than "U" or "G" leaves mAccountType as it was, which is null in a
            // fresh session.
            if (accountType.equals("U")) {
                mAccountType = AccountType.USER;
            }
            else if (accountType.equals("G")) {
                mAccountType = AccountType.GIRL;
            }

            // A user object without "approved" counts as approved, with the value 1.
            if (mUserData.has("approved")) {
                mApproved = mUserData.getInt("approved");
            }
            else {
                mApproved = 1;
            }

            // The token is read last, and mIsActive is set only after it. If any step throws a
            // JSONException, the session stays inactive. The fields assigned before that step keep
            // their new values.
            mToken = mUserData.getString("token");
            mIsActive = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        sSession = null;
    }

    public int getApproved() {
        return mApproved;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * Returns null before init, or when "id" is missing, since that exception is only logged.
     */
    public String getUserId() {
        String id = null;
        try {
            if (mUserData != null) {
                id = mUserData.getString("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }

    public AccountType getAccountType() {
        return mAccountType;
    }

    public JSONObject getUserDataJson() {
        return mUserData;
    }

    /**
     * Always returns null; the user data is available only as JSON through getUserDataJson.
     */
    public User getUser() {
        return null;
    }

    public boolean isActive() {
        return mIsActive;
    }

    /**
     * Stores the given list rather than a copy, so addUserFlaggedPhoto later adds into the
     * caller's list, which must support add.
     */
    public void setUserFlags(List<Long> flags) {
        mUserFlags = flags;
    }

    /**
     * Goes through getUserFlags, so it also works before setUserFlags has ever been called.
     */
    public void addUserFlaggedPhoto(Long id) {
        getUserFlags().add(id);
    }

    public List<Long> getUserFlags() {

        if (mUserFlags == null) {
            mUserFlags = new ArrayList<Long>();
        }

        return mUserFlags;
    }

}
