// Stand-in for the Socialize SDK (com.socialize): com.socialize.listener.entity.EntityAddListener.
package com.socialize.listener.entity;

import com.socialize.entity.SocializeObject;
import com.socialize.error.SocializeException;

public interface EntityAddListener {

    void onCreate(SocializeObject entity);

    void onError(SocializeException error);
}
