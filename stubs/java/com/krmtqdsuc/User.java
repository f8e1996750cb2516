// Stand-in for the channel SDK (sign-in, pay, exit): not the real SDK; lets the app run.
package com.krmtqdsuc;

import android.app.Activity;

import com.krmtqdsuc.entity.GameRoleInfo;
import com.krmtqdsuc.entity.UserInfo;
import com.krmtqdsuc.notifier.LoginNotifier;

import java.util.UUID;

public class User {

    private static final User INSTANCE = new User();
    private static final String GUEST_UID = UUID.randomUUID().toString();

    private GameRoleInfo gameRoleInfo;

    private User() {
    }

    public static User getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        LoginNotifier notifier = Platform.getInstance().getLoginNotifier();
        if (notifier != null) {
            notifier.onSuccess(new UserInfo(GUEST_UID, "guest", UUID.randomUUID().toString()));
        }
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo, boolean isCreateRole) {
        this.gameRoleInfo = gameRoleInfo;
    }

    public GameRoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }
}
