// Stand-in for the Socialize SDK (com.socialize): com.socialize.UserUtils.
package com.socialize;

import android.content.Context;

import com.socialize.entity.User;
import com.socialize.error.SocializeException;

public class UserUtils {

    /**
     * The in-memory server has one user, so this never throws.
     */
    public static User getCurrentUser(Context context) throws SocializeException {
        return Socialize.currentUser;
    }
}
