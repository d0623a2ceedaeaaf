// Stand-in for the Socialize SDK (com.socialize): com.socialize.listener.entity.EntityGetListener.
package com.socialize.listener.entity;

import com.socialize.entity.SocializeObject;
import com.socialize.error.SocializeException;

public abstract class EntityGetListener {

    public abstract void onGet(SocializeObject entity);

    public abstract void onError(SocializeException error);

    public boolean isNotFoundError(SocializeException error) {
        return error.getResultCode() == 404;
    }
}
