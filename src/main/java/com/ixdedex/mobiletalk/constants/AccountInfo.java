/*
 * Keeps the logged-in user's profile and session values as separate preference entries, one key
 * per field, behind one instance created when the class loads. setData and resetData copy a
 * LoginModel into those entries: setData goes through the chained setters, which skip empty
 * strings so earlier values survive, while resetData writes every field directly. Both then call
 * updateUserInfo, which reads the stored values back and mirrors the profile into the local
 * contact database. Getters read preferences on every call with no in-memory copy, so a value is
 * visible to the next read as soon as it is put.
 */
package com.ixdedex.mobiletalk.constants;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.ixdedex.core.database.dao.ContactRepository;
import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.core.utils.PreferenceUtils;
import com.ixdedex.mobiletalk.ui.model.LoginModel;
import com.ixdedex.mobiletalk.util.AppLogger;

/**
 * The Android Keep annotation keeps this class from being removed or renamed by code shrinking.
 */
@Keep
public class AccountInfo {

    public static final String KEY_CONTACT_TIME = "key_contact_time";

    /**
     * Each KEY_ constant names one preference entry. The value stored under KEY_ACCOUNT is also
     * appended by SettingInfo.createKey to every setting key, so it decides which account's
     * settings are read.
     */
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_NICKNAME = "nickName";//用户昵称
    private static final String KEY_PORTRAITURI = "portraitUri";//用户头像
    private static final String KEY_SEX = "sex";//用户性别
    private static final String KEY_PHONENUM = "phoneNum";//用户电话号码
    private static final String KEY_AUTHORIZATION = "authorization";//权限
    private static final String KEY_ISSETPWD = "key_issetpwd";

    private static final String KEY_ZEGOID = "key_zegoid";
    private static final String KEY_CLIENT_ID = "key_client_id";
    private static final String KEY_CLIENT_PWD = "key_client_pwd";

    private static final String KEY_IXDEDEX_SID = "key_ixdedex_sid";
    private static final String KEY_IXDEDEX_TOKEN = "key_ixdedex_token";

    private static final String KEY_ACCOUNT_SIG = "key_account_sig";
    private static final String KEY_MASTER_ACCOUNT = "key_master_account";

    private static final String KEY_SID = "key_sid";

    /**
     * Built during class initialization, so getInstance needs no locking and returns the same
     * object on every call; the private constructor keeps it the only instance.
     */
    private static AccountInfo accountInfo = new AccountInfo();

    public static AccountInfo getInstance() {
        return accountInfo;
    }

    public void setData(LoginModel loginInfo) {
        // The chain works because every setter returns this. String setters ignore null or empty
        // input. For example, if the stored nickname is "Ann" and loginInfo.getNickName() returns
        // "", the nickname stays "Ann". Sex and isSetPwd are ints and are always overwritten.
        setAccount(loginInfo.getAccount())
                .setNickName(loginInfo.getNickName())
                .setPortraitUri(loginInfo.getPortraitUri())
                .setSex(loginInfo.getSex())
                .setPhoneNum(loginInfo.getPhoneNum())
                .setIsSetPwd(loginInfo.getIsSetPwd())
                .setZegoid(loginInfo.getZegoid())
                .setClientId(loginInfo.getClientId())
                .setClientPwd(loginInfo.getClientPwd())
                .setIxdedexSid(loginInfo.getIxdedexSid())
                .setIxdedexToken(loginInfo.getIxdedexToken())
                .setAccountSig(loginInfo.getAccountSig())
                .setMasterAccount(loginInfo.getMasterAccount())
                .setSid(loginInfo.getSid())
                .setAuthorization(loginInfo.getAuthorization());
        // Must come after the setters, because it builds the contact record from the stored
        // values, not from loginInfo.
        updateUserInfo();
    }

    /**
     * 强制性设置，不判断当前是否有值，直接覆盖
     */
    public void resetData(LoginModel loginInfo) {
        // Unlike setData there is no emptiness check here, so an empty field in loginInfo replaces
        // whatever was stored under that key.
        PreferenceUtils.put(KEY_ACCOUNT, loginInfo.getAccount());
        PreferenceUtils.put(KEY_NICKNAME, loginInfo.getNickName());
        PreferenceUtils.put(KEY_PORTRAITURI, loginInfo.getPortraitUri());
        PreferenceUtils.put(KEY_SEX, loginInfo.getSex());
        PreferenceUtils.put(KEY_PHONENUM, loginInfo.getPhoneNum());
        PreferenceUtils.put(KEY_AUTHORIZATION, loginInfo.getAuthorization());

        PreferenceUtils.put(KEY_ISSETPWD, loginInfo.getIsSetPwd());
        PreferenceUtils.put(KEY_ZEGOID, loginInfo.getZegoid());
        PreferenceUtils.put(KEY_CLIENT_ID, loginInfo.getClientId());
        PreferenceUtils.put(KEY_CLIENT_PWD, loginInfo.getClientPwd());
        PreferenceUtils.put(KEY_IXDEDEX_SID, loginInfo.getIxdedexSid());
        PreferenceUtils.put(KEY_IXDEDEX_TOKEN, loginInfo.getIxdedexToken());
        PreferenceUtils.put(KEY_ACCOUNT_SIG, loginInfo.getAccountSig());
        PreferenceUtils.put(KEY_MASTER_ACCOUNT, loginInfo.getMasterAccount());
        PreferenceUtils.put(KEY_SID, loginInfo.getSid());
        updateUserInfo();
    }

    private AccountInfo() {
    }

    /**
     * 更新本地数据库联系人信息
     */
    public void updateUserInfo() {
        // The start time is used only for the duration in the debug log below.
        long start = System.currentTimeMillis();
        // A new repository is opened for each call and closed after the single write.
        ContactRepository repository = new ContactRepository();
        ContactModel model = new ContactModel();
        // The record describes the user themself, with accountType and friendType fixed at 1 and
        // an empty alias. Sex is turned into text by concatenation, so 2 becomes "2".
        model.setAccount(getAccount())
                .setAccountType(1)
                .setAliasName("")
                .setClientId(getClientId())
                .setNickName(getNickName())
                .setPhoneNum(getPhoneNum())
                .setPortraitUri(getPortraitUri())
                .setZegoid(getZegoid())
                .setFriendType(1)
                .setSex(getSex() + "");
        // Inserts the user's own contact row or updates the existing one, so repeated logins keep
        // refreshing it.
        repository.insertOrUpdate(model);
        repository.close();
        AppLogger.debug("contact time = " + (System.currentTimeMillis() - start) + "ms");
    }

    public String getAccount() {
        // Returns "" until an account has been stored. In that case SettingInfo keys end in a bare
        // "|".
        return (String) PreferenceUtils.get(KEY_ACCOUNT, "");
    }

    public AccountInfo setAccount(String account) {
        // TextUtils.isEmpty is true for both null and "", so this setter can never clear the
        // account. Only resetData, with an empty value, erases it.
        if (!TextUtils.isEmpty(account)) {
            PreferenceUtils.put(KEY_ACCOUNT, account);
        }
        return this;
    }

    public String getNickName() {
        return (String) PreferenceUtils.get(KEY_NICKNAME, "");
    }

    public AccountInfo setNickName(String nickName) {
        if (!TextUtils.isEmpty(nickName)) {
            PreferenceUtils.put(KEY_NICKNAME, nickName);
        }
        return this;
    }

    public String getPortraitUri() {
        return (String) PreferenceUtils.get(KEY_PORTRAITURI, "");
    }

    public AccountInfo setPortraitUri(String portraitUri) {
        if (!TextUtils.isEmpty(portraitUri)) {
            PreferenceUtils.put(KEY_PORTRAITURI, portraitUri);
        }
        return this;
    }

    public int getSex() {
        // Returns 1 when nothing is stored. The cast expects an Integer under this key.
        return (int) PreferenceUtils.get(KEY_SEX, 1);
    }

    public AccountInfo setSex(int sex) {
        // Ints have no emptiness check, so every call overwrites the stored value, including with
        // 0.
        PreferenceUtils.put(KEY_SEX, sex);
        return this;
    }

    public String getPhoneNum() {
        return (String) PreferenceUtils.get(KEY_PHONENUM, "");
    }

    public AccountInfo setPhoneNum(String phoneNum) {
        if (!TextUtils.isEmpty(phoneNum)) {
            PreferenceUtils.put(KEY_PHONENUM, phoneNum);
        }
        return this;
    }

    public String getAuthorization() {
        return (String) PreferenceUtils.get(KEY_AUTHORIZATION, "");
    }

    public AccountInfo setAuthorization(String authorization) {
        if (!TextUtils.isEmpty(authorization)) {
            PreferenceUtils.put(KEY_AUTHORIZATION, authorization);
        }
        return this;
    }

    /**
     * Needed because setAuthorization ignores "" and so cannot clear the value. This writes ""
     * directly instead.
     */
    public void clearAuthorization() {
        PreferenceUtils.put(KEY_AUTHORIZATION, "");
    }

    public int getIsSetPwd() {
        // Returns 0 when the flag was never stored.
        return (int) PreferenceUtils.get(KEY_ISSETPWD, 0);
    }

    public AccountInfo setIsSetPwd(int isSetPwd) {
        PreferenceUtils.put(KEY_ISSETPWD, isSetPwd);
        return this;
    }


    public String getClientId() {
        return (String) PreferenceUtils.get(KEY_CLIENT_ID, "");
    }

    public AccountInfo setClientId(String clientId) {
        // Uses the same rule as the other string setters: null or empty input leaves the previous
        // client id in place.
        if (!TextUtils.isEmpty(clientId)) {
            PreferenceUtils.put(KEY_CLIENT_ID, clientId);
        }
        return this;
    }

    public String getClientPwd() {
        return (String) PreferenceUtils.get(KEY_CLIENT_PWD, "");
    }

    public AccountInfo setClientPwd(String clientPwd) {
        if (!TextUtils.isEmpty(clientPwd)) {
            PreferenceUtils.put(KEY_CLIENT_PWD, clientPwd);
        }
        return this;
    }

    public String getIxdedexSid() {
        return (String) PreferenceUtils.get(KEY_IXDEDEX_SID, "");
    }

    public AccountInfo setIxdedexSid(String ixdedexSid) {
        if (!TextUtils.isEmpty(ixdedexSid)) {
            PreferenceUtils.put(KEY_IXDEDEX_SID, ixdedexSid);
        }
        return this;
    }

    public String getIxdedexToken() {
        return (String) PreferenceUtils.get(KEY_IXDEDEX_TOKEN, "");
    }

    public AccountInfo setIxdedexToken(String ixdedexToken) {
        if (!TextUtils.isEmpty(ixdedexToken)) {
            PreferenceUtils.put(KEY_IXDEDEX_TOKEN, ixdedexToken);
        }
        return this;
    }

    public String getAccountSig() {
        return (String) PreferenceUtils.get(KEY_ACCOUNT_SIG, "");
    }

    public AccountInfo setAccountSig(String accountSig) {
        if (!TextUtils.isEmpty(accountSig)) {
            PreferenceUtils.put(KEY_ACCOUNT_SIG, accountSig);
        }
        return this;
    }


    public String getMasterAccount() {
        return (String) PreferenceUtils.get(KEY_MASTER_ACCOUNT, "");
    }

    public AccountInfo setMasterAccount(String masterAccount) {
        if (!TextUtils.isEmpty(masterAccount)) {
            PreferenceUtils.put(KEY_MASTER_ACCOUNT, masterAccount);
        }
        return this;
    }


    public String getZegoid() {
        return (String) PreferenceUtils.get(KEY_ZEGOID, "");
    }

    public AccountInfo setZegoid(String zegoid) {
        // The zegoid is one of the fields that updateUserInfo copies into the contact record, so
        // changing it only reaches the database after the next updateUserInfo call.
        if (!TextUtils.isEmpty(zegoid)) {
            PreferenceUtils.put(KEY_ZEGOID, zegoid);
        }
        return this;
    }

    public String getSid() {
        return (String) PreferenceUtils.get(KEY_SID, "");
    }

    public AccountInfo setSid(String sid) {
        // Stored under KEY_SID, separate from the ixdedex sid. setData and resetData fill both
        // from their own LoginModel getters.
        if (!TextUtils.isEmpty(sid)) {
            PreferenceUtils.put(KEY_SID, sid);
        }
        return this;
    }

}
