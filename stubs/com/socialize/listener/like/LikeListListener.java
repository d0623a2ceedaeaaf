// Stand-in for the Socialize SDK (com.socialize): com.socialize.listener.like.LikeListListener.
package com.socialize.listener.like;

import com.socialize.entity.Like;
import com.socialize.error.SocializeException;

import java.util.List;

public interface LikeListListener {

    void onList(List<Like> likes, int totalCount);

    void onError(SocializeException error);
}
