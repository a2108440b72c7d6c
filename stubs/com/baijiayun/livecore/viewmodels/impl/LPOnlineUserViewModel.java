/* Stand-in for the live SDK's online users of a room, in the order UserListManager keeps them. */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IUserModel;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class LPOnlineUserViewModel {
    private final PublishSubject<List<IUserModel>> users = PublishSubject.create();
    private final UserListManager manager;
    private volatile List<IUserModel> last = new ArrayList<>();

    public LPOnlineUserViewModel(LPSDKContext context) {
        users.subscribe(list -> last = list);
        manager = new UserListManager(context, users);
    }

    public int getUserCount() {
        return last.size();
    }

    public Observable<List<IUserModel>> getObservableOfOnlineUser() {
        return users;
    }

    public void onUserIn(LPUserModel user) {
        manager.addUser(user);
    }

    public void onUserOut(LPUserModel user) {
        manager.removeUser(user);
    }

    public void destroy() {
        manager.reset();
    }
}
