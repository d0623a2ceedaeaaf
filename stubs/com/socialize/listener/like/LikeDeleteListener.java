// Stand-in for the Socialize SDK (com.socialize): com.socialize.listener.like.LikeDeleteListener.
package com.socialize.listener.like;

import com.socialize.error.SocializeException;

public interface LikeDeleteListener {

    void onDelete();

    void onError(SocializeException error);
}
