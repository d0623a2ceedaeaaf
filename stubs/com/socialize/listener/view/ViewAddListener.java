// Stand-in for the Socialize SDK (com.socialize): com.socialize.listener.view.ViewAddListener.
package com.socialize.listener.view;

import com.socialize.entity.SocializeObject;
import com.socialize.error.SocializeException;

public interface ViewAddListener {

    void onCreate(SocializeObject view);

    void onError(SocializeException error);
}
