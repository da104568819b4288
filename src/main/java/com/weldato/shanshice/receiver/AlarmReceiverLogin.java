/*
 * Retries the chat-service login each time the broadcast arrives, and after a successful login
 * rebuilds the locally stored contacts. If a session already exists, onReceive only stops the
 * PPTimer. Otherwise it reads the saved user name and password and starts an asynchronous login.
 * The login callback stops the timer, clears the stored users and calls processContactsAndGroups.
 * That method saves a fixed "item_new_friends" row, sends one HTTP profile request per contact,
 * and then pulls the blacklist and groups from the server; each profile reply fills in nick,
 * avatar and header before that contact is saved.
 */
package com.weldato.shanshice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.weldato.shanshice.R;
import com.weldato.shanshice.entity.body.BodyUserDetail;
import com.weldato.shanshice.utils.BambooCallBackAdapter;
import com.weldato.shanshice.utils.EMCallBackAdapter;
import com.weldato.shanshice.utils.bzy.GsonQuick;
import com.weldato.shanshice.utils.bzy.HttpTools;
import com.weldato.shanshice.utils.bzy.LogUtils;
import com.weldato.shanshice.utils.bzy.PPTimer;
import com.weldato.shanshice.utils.camera.SharePreferenceUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmReceiverLogin extends BroadcastReceiver {

    private Context mContext;

    private SharePreferenceUtil mSharePreference;

    /**
     * One callback instance, reused for every login attempt this receiver makes.
     */
    private MyEMCallBackAdapter myAdapter = new MyEMCallBackAdapter();

    /**
     * Created lazily on the first broadcast that needs a login; the success callback and every
     * profile reply write contacts through it.
     */
    UserDao userDao;
    /**
     * Replaced with an empty map on each successful login and filled later by profile replies, so
     * it holds only contacts whose lookup returned errCode "2002".
     */
    Map<String, User> userlist;

    @Override
    public void onReceive(Context oContext, Intent intent) {
        mContext = oContext;

        // With a session already open there is nothing left to retry, so the timer is stopped and
        // no login is attempted.
        if (EMChat.getInstance().isLoggedIn()) {
            PPTimer.getInstance().stop();
        } else {
            if (mSharePreference == null) {
                mSharePreference = new SharePreferenceUtil(mContext);
            }
            if (userDao == null) {
                userDao = new UserDao(mContext);
            }

            String strUsername = mSharePreference.getUserName();
            String strPwd = mSharePreference.getPassword();

            // A login starts only when both stored values are non-empty; otherwise this broadcast
            // does nothing and the timer is not stopped.
            if (!TextUtils.isEmpty(strUsername) && !TextUtils.isEmpty(strPwd)) {
                EMChatManager.getInstance().login(strUsername, strPwd, myAdapter);
            }
        }

    }

    private class MyEMCallBackAdapter extends EMCallBackAdapter {
        @Override
        public void onSuccess() {
            super.onSuccess();
            // The timer is stopped before the rebuild, so it stays stopped even if the rebuild
            // below throws.
            PPTimer.getInstance().stop();
            LogUtils.d("hx:login success");
            try {
                //delete old data
                userDao.deleteUsers();
                // An EaseMobException from any server call inside aborts the remaining steps, for
                // example the blacklist and group fetches after a contact-list failure, and is
                // only printed.
                processContactsAndGroups();
            } catch (EaseMobException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int i, String s) {
            // Errors go only to the base adapter; the session stays absent, so the next broadcast
            // tries the login again.
            super.onError(i, s);
        }
    }

    private void processContactsAndGroups() throws EaseMobException {
        // The placeholder row uses the reserved user name that setUserHeader maps to an empty
        // header.
        User newFriends = new User();
        newFriends.setUsername("item_new_friends");
        String strChat = mContext.getResources().getString(R.string.Application_and_notify);
        newFriends.setNick(strChat);
        userDao.saveContact(newFriends);

        List<String> usernames = EMContactManager.getInstance().getContactUserNames();
        EMLog.d("roster", "contacts size: " + usernames.size());

        userlist = new HashMap<String, User>();
        // Each request is sent without waiting, so the loop ends before any reply arrives and
        // contacts are saved in reply order; a contact whose request fails is never saved.
        for (String uLoginName : usernames) {
            User user = new User();
            user.setUsername(uLoginName);
            getUserInfoByULoginName(uLoginName, user);
        }

        // The blacklist and group fetches run as soon as the profile requests are queued, not
        // after their replies arrive.
        List<String> blackList = EMContactManager.getInstance().getBlackListUsernamesFromServer();
        EMContactManager.getInstance().saveBlackList(blackList);
        // 获取群聊列表
        EMGroupManager.getInstance().getGroupsFromServer();
    }


    /**
     * Looks up one contact's profile by login name with a GET request; the User passed in is
     * completed and saved only inside the reply callback.
     */
    private void getUserInfoByULoginName(String uLoginName, User user) {
        HttpTools oHttpTools = HttpTools.getInstance();
        RequestParams oParams = new RequestParams();
        oParams.addQueryStringParameter("ULoginName", uLoginName);
        oHttpTools.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/WebServer/webserverapi.ashx/GetUserInfoByULoginName"
                , oParams, new BambooCallBackAdapter(){
            @Override
            public void onSuccess(ResponseInfo<String> oResponseInfo) {
                super.onSuccess(oResponseInfo);
                String strResult = oResponseInfo.result;
                LogUtils.d("getUserInfoByULoginName"+ strResult);
                if (!TextUtils.isEmpty(strResult)) {
                    BodyUserDetail oBodyUserDetail = (BodyUserDetail) GsonQuick.fromJsontoBean(strResult, BodyUserDetail.class);
                    // Only errCode "2002" stores the contact; a null parse result or any other
                    // code leaves it out of both userlist and the database.
                    if (oBodyUserDetail != null && "2002".equals(oBodyUserDetail.errCode)) {
                        user.setNick(oBodyUserDetail.data.uNeName);
                        user.setAvatar(oBodyUserDetail.data.headImg);
                        // The header is computed after setNick, so it comes from the server
                        // nickname when that is non-empty.
                        setUserHeader(uLoginName, user);
                        userlist.put(uLoginName, user);
                        userDao.saveContact(user);
                    }
                }
            }
        });
    }

    /**
     * Picks the one-character index header for a contact: empty for the placeholder row, "#" when
     * the display name (nick, else user name) starts with a digit, and otherwise the upper-cased
     * first letter of the pinyin of its first character. For example, the nick "9lives" gives "#".
     */
    protected void setUserHeader(String username, User user) {
        String headerName = null;
        if (!TextUtils.isEmpty(user.getNick())) {
            headerName = user.getNick();
        } else {
            headerName = user.getUsername();
        }
        if (username.equals("item_new_friends")) {
            user.setHeader("");
        } else if (Character.isDigit(headerName.charAt(0))) {
            user.setHeader("#");
        } else {
            // header is the upper-case first pinyin letter, "#" if not a letter
            user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
                    .toUpperCase());
            // Lower-casing the stored header lets one a to z range check reject anything that is
            // not a Latin letter, which then becomes "#".
            char header = user.getHeader().toLowerCase().charAt(0);
            if (header < 'a' || header > 'z') {
                user.setHeader("#");
            }
        }
    }

}
