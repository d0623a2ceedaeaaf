// Stand-in for the Socialize SDK (com.socialize): com.socialize.listener.like.LikeAddListener.
package com.socialize.listener.like;

import android.app.Activity;

import com.socialize.entity.SocializeObject;
import com.socialize.error.SocializeException;
import com.socialize.networks.PostData;
import com.socialize.networks.SocialNetwork;

import org.json.JSONObject;

/**
 * The network callbacks are never called: the stand-in posts to no social network.
 */
public interface LikeAddListener {

    void onCreate(SocializeObject like);

    void onError(SocializeException error);

    void onNetworkError(Activity activity, SocialNetwork network, Exception error);

    boolean onBeforePost(Activity activity, SocialNetwork network, PostData postData);

    void onAfterPost(Activity activity, SocialNetwork network, JSONObject response);

    void onCancel();
}
