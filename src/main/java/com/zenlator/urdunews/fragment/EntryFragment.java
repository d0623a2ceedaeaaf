/*
 * Shows a feed's entries one per page in a ViewPager and handles the reading actions on the page
 * in view. loadEntries queries the ids of the entries to show into entryIds. The adapter makes an
 * EntryView for each page and starts a loader whose id is the page index. onCursorLoaded binds
 * each loaded cursor into its view, and showEntry then updates the title, icon, star, read state,
 * mobilize progress and the Socialize stats of the selected page (pagerPos). entryIds, pagerPos,
 * the column indexes, currentEntity and liked are shared by all these steps. onCreateLoader reads
 * entryIds[pos], so loadEntries, or restored state, must set entryIds before any page is built.
 */
package com.zenlator.urdunews.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.LoaderManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenlator.messagelibrary.AnalyticsHit;
import com.zenlator.messagelibrary.AppInvites;
import com.zenlator.urdunews.MainApplication;
import com.zenlator.urdunews.R;
import com.zenlator.urdunews.activity.BaseActivity;
import com.zenlator.urdunews.activity.EntryActivity;
import com.zenlator.urdunews.activity.HomeActivity;
import com.zenlator.urdunews.provider.FeedData;
import com.zenlator.urdunews.service.FetcherService;
import com.zenlator.urdunews.textToSpeech.TextToSpeechHandler;
import com.zenlator.urdunews.utils.HtmlUtils;
import com.zenlator.urdunews.utils.PrefUtils;
import com.zenlator.urdunews.view.EntryView;
import com.socialize.CommentUtils;
import com.socialize.EntityUtils;
import com.socialize.LikeUtils;
import com.socialize.Socialize;
import com.socialize.UserUtils;
import com.socialize.ViewUtils;
import com.socialize.api.action.like.LikeOptions;
import com.socialize.entity.Entity;
import com.socialize.entity.EntityStats;
import com.socialize.entity.Like;
import com.socialize.entity.SocializeObject;
import com.socialize.entity.User;
import com.socialize.error.SocializeException;
import com.socialize.listener.entity.EntityAddListener;
import com.socialize.listener.entity.EntityGetListener;
import com.socialize.listener.like.LikeAddListener;
import com.socialize.listener.like.LikeDeleteListener;
import com.socialize.listener.like.LikeListListener;
import com.socialize.listener.view.ViewAddListener;
import com.socialize.networks.PostData;
import com.socialize.networks.SocialNetwork;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the loader callbacks for the per-page entry cursors, as the activity's full-screen
 * listener, and as the listener that each EntryView reports video, mobilize, enclosure and
 * full-screen events to.
 */
public class EntryFragment extends SwipeRefreshFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        BaseActivity.OnFullScreenListener, EntryView.EntryViewManager {

    private AnalyticsHit analyticsHit;

    /**
     * Column positions in the entry cursor, looked up once from the first loaded cursor and reused
     * for every page.
     */
    private int dateIndex;
    /**
     * Starts at -1, and onCursorLoaded uses that value as the sign that the indexes have not been
     * resolved yet.
     */
    private int titleIndex = -1;
    private int abstractIndex;
    private int mobilizedIndex;
    private int linkIndex;
    private int favoriteIndex;
    private int isreadIndex;
    private int enclosureIndex;
    private int authorIndex;

    /**
     * Feed columns read by showEntry for the title, which falls back to url when name is null.
     */
    private int nameIndex;
    private int urlIndex;
    private int iconIndex;

    /**
     * Entry ids in the query's date order; a page index is an index into this array and is also
     * the id of that page's loader. Null means the pager has no pages.
     */
    private long[] entryIds;
    /**
     * Id taken from the last segment of the URI given to loadEntries, or -1 when that segment is
     * not a number; the page holding this id becomes pagerPos.
     */
    private long initialEntryId = -1;

    /**
     * Whether the current bind shows the mobilized HTML rather than the abstract; bindCursor sets
     * it and the mobilize callbacks preset it before a rebind.
     */
    private boolean mobilizing;

    /**
     * Selected page index, -1 until loadEntries finds the initial entry or a page is selected.
     */
    private int pagerPos = -1;
    /**
     * starred mirrors the favorite column of the shown entry for the menu. resumed lets late
     * Socialize callbacks skip touching views once the fragment is paused, stopped or detached.
     */
    private boolean starred, resumed;
    private boolean ttsSelected = true;
    private View fullScreenCancelView;


    private ToggleButton playPauseButton;
    private ImageButton nextButton;
    private ImageButton previousButton;

    /**
     * Shown while text-to-speech is speaking and hidden when it is stopped from the play/pause
     * button.
     */
    public static ProgressBar progressBar;

    private TextView likeTextView;
    private TextView sharesTextView;
    private TextView commentsTextView;
    private TextView viewsTextView;

    private Button likeButton;
    private Button shareButton;
    private Button commentButton;

    /**
     * Socialize entity of the entry on screen; its key is the MD5 hex of the entry's link.
     */
    private Entity currentEntity;
    private Uri baseUri;
    /**
     * Whether the user is taken to have liked currentEntity; the like button flips it before the
     * network call, and the error callbacks set it back.
     */
    private boolean liked = false;

    private EntryPagerAdapter pagerAdapter;

    /**
     * Static so code outside this instance can reach the pager and the speech handler.
     */
    public static ViewPager pager;
    public static TextToSpeechHandler ttsHandler;


    private TextToSpeech tts;
    /**
     * Plain text of the page bound most recently; the pager also binds neighbouring pages, so this
     * is whichever page was bound last.
     */
    public String ttsText;
    /**
     * Starts true, so the first tap on the play/pause button stops the speech that
     * toggleTextToSpeech started.
     */
    private boolean ttsPaused = true;


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // All loaders of this fragment are per-page entry loaders, so every result goes to
        // onCursorLoaded.
        onCursorLoaded(loader, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The menu holds star, share, copy, full-screen, mark-unread and speech items for the
        // shown entry.
        setHasOptionsMenu(true);
        // Created here so the adapter exists before inflateView hands it to the pager.
        pagerAdapter = new EntryPagerAdapter();
        if ("UrduNews".equals("BanglaNews")) {
            ttsHandler = new TextToSpeechHandler(getActivity());
        }
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("CutPasteId")
    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true the returned view is the container itself, so the lookups below
        // search the container that now holds the inflated layout.
        View rootView = inflater.inflate(R.layout.fragment_entry, container, true);
        fullScreenCancelView = rootView.findViewById(R.id.cancelFullscreenBtn);
        fullScreenCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullScreen(false);
            }
        });

        pager = (ViewPager) rootView.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        // Restores the ids and page so the pages can be rebuilt before any new loadEntries call;
        // notifyDataSetChanged makes getCount see the restored entryIds before setCurrentItem uses
        // the position.
        if (savedInstanceState != null) {
            baseUri = savedInstanceState.getParcelable("STATE_BASE_URI");
            entryIds = savedInstanceState.getLongArray("STATE_ENTRIES_IDS");
            initialEntryId = savedInstanceState.getLong("STATE_INITIAL_ENTRY_ID");
            pagerPos = savedInstanceState.getInt("STATE_CURRENT_PAGER_POS");

            pager.getAdapter().notifyDataSetChanged();
            pager.setCurrentItem(pagerPos);
        }

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pagerPos = position;
                pagerAdapter.pauseAllViews();
                pagerAdapter.resumeCurrentView();
                showEntry(pagerAdapter.getCursor(pagerPos));
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        // Pull-to-refresh is off on this screen; the swipe progress is only shown from code, while
        // an entry is being mobilized.
        disableSwipe();


        nextButton = (ImageButton) rootView.findViewById(R.id.btnNext);
        playPauseButton = (ToggleButton) rootView.findViewById(R.id.btn_Play_Pause);
        previousButton = (ImageButton) rootView.findViewById(R.id.btnPrevious);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        likeTextView = (TextView) rootView.findViewById(R.id.likeTextView);
        sharesTextView = (TextView) rootView.findViewById(R.id.sharesTextView);
        commentsTextView = (TextView) rootView.findViewById(R.id.commentsTextView);
        viewsTextView = (TextView) rootView.findViewById(R.id.viewsTextView);

        likeButton = (Button) rootView.findViewById(R.id.likeButton);
        shareButton = (Button) rootView.findViewById(R.id.shareButton);
        commentButton = (Button) rootView.findViewById(R.id.commentButton);
        // The social buttons stay disabled until recordViewAndLoadStats has an entity to act on.
        likeButton.setEnabled(false);
        shareButton.setEnabled(false);
        commentButton.setEnabled(false);
        liked = false;
        resumed = true;

        Socialize.initAsync(getActivity());

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the request, so a second tap sends an unlike rather
                // than a second like; each listener's onError restores it.
                if (!liked) {
                    liked = true;
                    addLike();
                } else {
                    liked = false;
                    removeLike();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareEntry();

            }
        });

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the comment screen for the entity of the entry on screen.
                CommentUtils.showCommentView(getActivity(), currentEntity);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager keeps the index within its pages, so pressing next on the last page or
                // previous on the first leaves the page unchanged.
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });
        return rootView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves exactly the four values that inflateView restores.
        outState.putParcelable("STATE_BASE_URI", baseUri);
        outState.putLongArray("STATE_ENTRIES_IDS", entryIds);
        outState.putLong("STATE_INITIAL_ENTRY_ID", initialEntryId);
        outState.putInt("STATE_CURRENT_PAGER_POS", pagerPos);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.entry, menu);
        // starred was set by showEntry, which calls invalidateOptionsMenu so this method runs
        // again with the shown entry's value.
        if (starred) {
            menu.findItem(R.id.menu_star).setTitle(R.string.menu_unstar).setIcon(R.drawable.rating_important);
        }
        if (ttsSelected) {
            MenuItem menuItem = menu.findItem(R.id.text_to_speech);
            menuItem.setTitle("UnSelect").setIcon(R.drawable.tts_deactive);
            if (!"UrduNews".equals("BanglaNews")) {
                menuItem.setVisible(false);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // With no entries loaded, every item is ignored, yet the method still returns true and
        // consumes the selection.
        if (entryIds != null) {
            final Activity activity = getActivity();

            switch (item.getItemId()) {
                case R.id.text_to_speech:
                    toggleTextToSpeech(item);

                    break;
                case R.id.menu_star: {
                    toggleStarred(item);
                    break;
                }
                case R.id.menu_mark_as_unread: {
                    // The URI is built on the main thread from the current page, the content
                    // update runs on a separate thread, and the activity finishes without waiting
                    // for that update.
                    final Uri uri = ContentUris.withAppendedId(baseUri, entryIds[pagerPos]);

                    (new Thread() {
                        public void run() {
                            MainApplication.getContext().getContentResolver().update(uri, FeedData.markAsUnread(), null, null);
                        }
                    }).start();

                    activity.finish();
                    break;
                }
                case R.id.menu_share: {
                    shareEntry();
                    break;
                }
                case R.id.menu_copy_clipboard: {
                    // Reads the link from the cursor cached as the current page's tag.
                    String link = pagerAdapter.getCursor(pagerPos).getString(linkIndex);
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("Copied Text", link));
                    Toast.makeText(activity, R.string.copied_clipboard, Toast.LENGTH_SHORT).show();
                    break;
                }

                case R.id.menu_full_screen:
                    setFullScreen(true);
                    break;
            }
        }

        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((BaseActivity) activity).setOnFullScreenListener(this);
    }

    @Override
    public void onDetach() {
        ((BaseActivity) getActivity()).setOnFullScreenListener(null);
        resumed = false;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the selected page's view is resumed, while onPause pauses all of them.
        pagerAdapter.resumeCurrentView();
        // The cancel button is visible only when the activity is already in full-screen mode on
        // return.
        if (((BaseActivity) getActivity()).isFullScreen()) {
            fullScreenCancelView.setVisibility(View.VISIBLE);
        } else {
            fullScreenCancelView.setVisibility(View.GONE);
        }
        // Each lifecycle step is passed on to Socialize in the matching callback, from onStart
        // through onDestroy.
        Socialize.onResume(getActivity());
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        pagerAdapter.pauseAllViews();
        Socialize.onPause(getActivity());
        resumed = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        Socialize.onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        Socialize.onStop(getActivity());
        resumed = false;


    }

    @Override
    public void onDestroy() {
        Socialize.onDestroy(getActivity());

        // Releases the speech handler when one was created.
        if (ttsHandler != null) {
            ttsHandler.release();
        }
        super.onDestroy();
        resumed = false;
        if (tts != null) {
            Log.e("TTS", "speech on destroy");
            tts.shutdown();
            tts.stop();
        }
    }


    /**
     * Posts a like for currentEntity; on success the shown count goes up by one from the text, so
     * "4" becomes "5". The text is always a number set by the stats or their defaults.
     */
    private void addLike() {
        LikeOptions options = LikeUtils.getUserLikeOptions(getActivity());
        // Along with the like, LikeUtils is also given two social networks to share it to.
        LikeUtils.like(getActivity(), currentEntity, options, new LikeAddListener() {
            @Override
            public void onCreate(SocializeObject socializeObject) {
                Like like = (Like) socializeObject;
                updateLikeCount(like);
            }

            @Override
            public void onError(SocializeException error) {
                // The like was not taken, so the next tap tries it again.
                liked = false;
            }

            public void updateLikeCount(Like like) {
                String likesCount = likeTextView.getText().toString();
                int intLikesCount = Integer.parseInt(likesCount) + 1;
                likeTextView.setText("" + intLikesCount);
                likeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_favorite_white_24dp));

            }

            @Override
            public void onNetworkError(Activity activity, SocialNetwork network, Exception error) {
            }

            @Override
            public boolean onBeforePost(Activity activity, SocialNetwork network, PostData postData) {
                return false;
            }

            @Override
            public void onAfterPost(Activity activity, SocialNetwork network, JSONObject response) {
            }

            @Override
            public void onCancel() {
            }

        }, SocialNetwork.FACEBOOK, SocialNetwork.TWITTER);
    }

    private void removeLike() {
        // Removes the user's like by entity key; on success the shown count drops by one but never
        // below zero, so "3" becomes "2" and "0" stays "0".
        LikeUtils.unlike(getActivity(), currentEntity.getKey(), new LikeDeleteListener() {
            @Override
            public void onDelete() {
                String likesCount = likeTextView.getText().toString();
                int intLikesCount = Integer.parseInt(likesCount);
                if (intLikesCount > 0)
                    intLikesCount--;
                else
                    intLikesCount = 0;

                likeTextView.setText("" + intLikesCount);
                likeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_favorite_border_white_24dp));

            }

            @Override
            public void onError(SocializeException error) {
                // The like was not removed, so the next tap tries again.
                liked = true;
            }
        });
    }

    /**
     * Creates the entity on the Socialize server; recordViewAndLoadStats calls it when fetching
     * the entity finds none. The result is ignored.
     */
    void saveEntity(final Entity entity) {
        EntityUtils.saveEntity(getActivity(), entity, new EntityAddListener() {
            @Override
            public void onCreate(SocializeObject entityObject) {
                onEntityAdded((Entity) entityObject);
            }

            public void onEntityAdded(Entity entity) {
            }

            @Override
            public void onError(SocializeException error) {
            }
        });
    }

    /**
     * Records a view of the entity, then fetches its stats; both calls are asynchronous, and the
     * buttons at the end are enabled at once rather than after either reply.
     */
    private void recordViewAndLoadStats(final Entity entity) {
        ViewUtils.view(getActivity(), entity, new ViewAddListener() {
            @Override
            public void onCreate(SocializeObject socializeObject) {
                onViewAdded((com.socialize.entity.View) socializeObject);
            }

            public void onViewAdded(com.socialize.entity.View view) {
                Log.d("Tariq", "Viewed");
            }

            @Override
            public void onError(SocializeException error) {
                Log.d("Tariq", "View error");
            }
        });

        EntityUtils.getEntity(getActivity(), entity.getKey(), new EntityGetListener() {
            @Override
            public void onGet(SocializeObject entityObject) {
                onEntityLoaded((Entity) entityObject);
            }

            public void onEntityLoaded(Entity refreshedEntity) {
                // A reply can arrive after the user has moved to another page or left, so stats
                // are shown only while resumed and only if the fetched key still matches
                // currentEntity.
                if (resumed == true && currentEntity.getKey().equals(refreshedEntity.getKey())) {

                    // Show stats
                    EntityStats stats = refreshedEntity.getEntityStats();

                    Log.d("Tariq", "views " + stats.getViews() + "");
                    Log.d("Tariq", "likes " + stats.getLikes() + "");
                    Log.d("Tariq", "shares " + stats.getShares() + "");
                    Log.d("Tariq", "comments " + stats.getComments() + "");

                    viewsTextView.setText("" + stats.getViews() + "");
                    likeTextView.setText("" + stats.getLikes() + "");
                    sharesTextView.setText("" + stats.getShares() + "");
                    commentsTextView.setText("" + stats.getComments() + "");

                    // The like state is loaded only after the counts are shown, because it may
                    // correct the like count written just above.
                    loadUserLikeState(entity);
                }
            }

            @Override
            public void onError(SocializeException error) {
                if (resumed == true) {
                    // When the entity does not exist yet, the counters start at one view and zero
                    // for the rest, and the entity is created so the next fetch finds it.
                    if (isNotFoundError(error)) {
                        // This is a 404 - needing to construct entity

                        Log.d("Tariq", "Entity Not Found Error");
                        viewsTextView.setText("1");
                        likeTextView.setText("" + 0);
                        sharesTextView.setText("" + 0);
                        commentsTextView.setText("" + 0);
                        saveEntity(entity);

                    } else {
                        Log.d("Tariq", "Entity other Error");
                    }
                }

            }
        });


        // Enabled once the requests are sent, so a tap can act on currentEntity before its stats
        // arrive.
        likeButton.setEnabled(true);
        shareButton.setEnabled(true);
        commentButton.setEnabled(true);


    }


    /**
     * Fetches the current user's likes, from offset 0 and at most 40, and marks the shown entry
     * liked if any of them has its key. If the user lookup throws, user stays null and the request
     * is still sent.
     */
    private void loadUserLikeState(final Entity entity) {

        User user = null;
        try {
            user = UserUtils.getCurrentUser(getActivity());
        } catch (SocializeException e) {
            e.printStackTrace();
        }
        LikeUtils.getLikesByUser(getActivity(), user, 0, 40, new LikeListListener() {
            @Override
            public void onList(List<Like> likes, int totalCount) {
                if (resumed == true) {
                    boolean currentEntityIslikedByUser = false;
                    if (likes != null) {
                        for (int x = 0; x < likes.size(); x++) {
                            if (currentEntity.getKey().equals(likes.get(x).getEntity().getKey())) {
                                currentEntityIslikedByUser = true;
                            }

                        }
                    }
                    // The list may arrive after the page changed, so the button and count are
                    // updated only if currentEntity is still the entity this call was made for.
                    if (currentEntity.getKey().equals(entity.getKey())) {
                        if (currentEntityIslikedByUser == true) {
                            liked = true;
                            String likesCount = likeTextView.getText().toString();
                            int intLikesCount = Integer.parseInt(likesCount);
                            // A liked entry never shows zero likes: a count of "0" is shown as
                            // "1", and "7" stays "7".
                            int fixIntLikesCount = 1;
                            if (intLikesCount != 0) {
                                fixIntLikesCount = intLikesCount;
                            }
                            likeTextView.setText("" + fixIntLikesCount);
                            likeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_favorite_white_24dp));

                        } else {
                            likeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_favorite_border_white_24dp));
                        }
                    }
                }
            }

            @Override
            public void onError(SocializeException error) {
                Log.d("Tariq", "Likes Error");
            }
        });

    }

    /**
     * Flips the star and its menu item on the main thread, then writes the favorite column on a
     * separate thread. It queries the row again and caches it as the page's cursor, so getCursor
     * returns the new value.
     */
    private void toggleStarred(MenuItem item) {
        starred = !starred;
        if (starred) {
            item.setTitle(R.string.menu_unstar).setIcon(R.drawable.rating_important);
        } else {
            item.setTitle(R.string.menu_star).setIcon(R.drawable.rating_not_important);
        }

        // The URI and the page are taken before the thread starts, so they are the entry that was
        // visible when the item was tapped.
        final Uri uri = ContentUris.withAppendedId(baseUri, entryIds[pagerPos]);
        final int pos = pagerPos;

        (new Thread() {
            public void run() {
                ContentValues values = new ContentValues();
                // Stored as 1 or 0 to match the test in showEntry, which reads favorite == 1 as
                // starred.
                values.put("favorite", starred ? 1 : 0);

                ContentResolver cr = MainApplication.getContext().getContentResolver();
                cr.update(uri, values, null, null);
                Cursor cursor = cr.query(uri, null, null, null, null);
                cursor.moveToFirst();

                pagerAdapter.replaceCursor(pos, cursor);
            }
        }).start();
    }


    /**
     * Shows the speech popup centred under the menu item and speaks ttsText, or hides it and
     * releases the speech. The popup's x is itemX - popupWidth/2 + itemWidth/2, so an item at 600
     * and 48 wide with a 200-wide popup gives 600 - 100 + 24 = 524.
     */
    private void toggleTextToSpeech(MenuItem item) {
        checkTtsData();
        RelativeLayout ttsPop;
        int location[] = new int[2];
        View v = getActivity().findViewById(R.id.text_to_speech);
        v.getLocationOnScreen(location);
        ttsPop = (RelativeLayout) getActivity().findViewById(R.id.ttsPOP);
        ttsPop.setX(location[0] - ttsPop.getWidth() / 2 + v.getWidth() / 2);

        if (!ttsSelected) {
            ttsPop.setVisibility(View.INVISIBLE);
            item.setTitle(R.string.menu_tts_unselected).setIcon(R.drawable.tts_deactive);
            ttsHandler.showPlayNotification();
            ttsHandler.release();

        } else {
            ttsPop.setVisibility(View.VISIBLE);
            item.setTitle(R.string.menu_tts_selected).setIcon(R.drawable.tts_active);
            ttsHandler.showPlayNotification();
            ttsHandler.speak(ttsText);
            ttsHandler.speakRepeatedly();
            progressBar.setVisibility(View.VISIBLE);
        }

        // ttsSelected is flipped only after its old value chose the branch above.
        ttsSelected = !ttsSelected;
        checkTtsData();

        // The listener is attached again on every toggle; each tap either releases the speech or
        // starts it again from ttsText, then flips ttsPaused.
        playPauseButton = (ToggleButton) ttsPop.findViewById(R.id.btn_Play_Pause);

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ttsPaused) {
                    ttsHandler.release();
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    ttsHandler.showPlayNotification();
                    progressBar.setVisibility(View.VISIBLE);
                    ttsHandler.speak(ttsText);
                    ttsHandler.speakRepeatedly();
                    ttsHandler.showPlayNotification();


                }
                ttsPaused = !ttsPaused;
            }
        });
    }

    /**
     * Asks the speech engine to check its voice data, with request code 1.
     */
    private void checkTtsData() {
        // check if language resources are available

        Intent check = new Intent();
        check.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(check, 1);
    }

    /**
     * Shares the current page's title and abstract. If the abstract holds an image URL, Picasso
     * loads it into picassoTarget, which writes the file and then shares; otherwise the share
     * happens at once. Nothing happens if the page has no cursor or no link.
     */
    private void shareEntry() {
        Cursor info = pagerAdapter.getCursor(pagerPos);
        if (info != null && info.getString(linkIndex) != null) {

            shareTitle = info.getString(titleIndex);
            String imgUrl = HtmlUtils.getMainImageURL(info.getString(abstractIndex));
            appInvites = new AppInvites(getActivity());
            shareText = info.getString(abstractIndex).toString();
            if (imgUrl != null) {
                // picassoTarget shares once it has written this entry's image.
                Picasso.with(MainApplication.getContext()).load(imgUrl).into(picassoTarget);
            } else {
                // Without an image the text is shared at once, with no earlier entry's image.
                appInvites.share(shareTitle, shareText, null);
            }


        }

    }

    /**
     * The share that waits for picassoTarget: the entry's title and text.
     */
    private AppInvites appInvites;
    private String shareTitle, shareText;

    /**
     * Held in a field because Picasso keeps only a weak reference to a Target; a target made
     * inline could be collected before the image arrives.
     */
    private Target picassoTarget = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            // onBitmapLoaded runs on the main thread, so the file write happens on a separate
            // thread, and the share follows the write on the main thread.
            Thread saveImageThread = new Thread(new Runnable() {
                public void run() {
                    // The file name is fixed, so each share overwrites the image written for the
                    // last one; the bitmap is saved as JPEG at quality 75.
                    final File imgFile = new File(Environment.getExternalStorageDirectory().getPath() + "/UrduNewsShare.jpg");
                    try {
                        imgFile.createNewFile();
                        FileOutputStream fos = new FileOutputStream(imgFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Posting to the pager runs the share on the main thread.
                    pager.post(new Runnable() {
                        public void run() {
                            appInvites.share(shareTitle, shareText, Uri.fromFile(imgFile));
                        }
                    });
                }
            });
            saveImageThread.start();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // If the image cannot be loaded, the text is shared without one.
            appInvites.share(shareTitle, shareText, null);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };


    /**
     * Updates the activity for the entry on screen: the title from the feed name or URL, the
     * Socialize entity and analytics event, the icon, the star, the mobilize progress and the read
     * state. A null cursor does nothing.
     */
    private void showEntry(Cursor cursor) {

        if (cursor != null) {
            String feedName;
            if (cursor.isNull(nameIndex)) {
                feedName = cursor.getString(urlIndex);
            } else {
                feedName = cursor.getString(nameIndex);
            }

            BaseActivity mainActivity = (BaseActivity) getActivity();

            mainActivity.setTitle(feedName);
            String title = cursor.getString(titleIndex);
            // The entity key is derived only from the link, so the same article always maps to the
            // same Socialize entity. A reload of the shown entry (once it is marked read or
            // starred) counts no second view or read.
            String entityKey = md5Hex(cursor.getString(linkIndex));
            // A new entity, with its view, stats and analytics event, is made only when the key
            // changes, so a rebind of the same page counts nothing twice.
            if (currentEntity == null || !currentEntity.getKey().equals(entityKey)) {
                currentEntity = Entity.newInstance(entityKey, title);
                // Not liked until loadUserLikeState finds the user's like of this entry.
                liked = false;
                recordViewAndLoadStats(currentEntity);


                analyticsHit = new AnalyticsHit(mainActivity, mainActivity.getResources().getBoolean(R.bool.isDebug), HomeActivity.fullVersion);
                analyticsHit.trackEvent(feedName, "Read", title);
            }

            Bitmap bitmap = null;
            BitmapDrawable bd = null;
            // The first name that contains a listed word picks the icon, so the order matters: a
            // name containing both "World" and "Sports" gets the world icon.
            if (feedName.contains("Latest")) {
                bd = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_latest_w);
            } else if (feedName.contains("Science")) {
                bd = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_science_w);
            } else if (feedName.contains("Pakistan")) {
                bd = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_pakistan_w);
            } else if (feedName.contains("India")) {
                bd = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_india_w);
            } else if (feedName.contains("World")) {
                bd = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_world_w);
            } else if (feedName.contains("Sports")) {
                bd = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_sports_w);
            } else if (feedName.contains("Multimedia")) {
                bd = (BitmapDrawable) getResources().getDrawable(R.drawable.icon_multimedia);
            } else if (feedName.contains("VOA")) {
                bd = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_voa_w);
            } else if (feedName.contains("Geo")) {
                bd = (BitmapDrawable) getResources().getDrawable(R.drawable.icon_geo);
            } else if (feedName.contains("Afghanistan")) {
                bd = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_afghanistan_w);
            } else if (feedName.contains("Pakhtunkhwa")) {
                bd = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_pokhtonkhwa_w);
            } else if (feedName.contains("PashtoVOA")) {
                bd = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_voa_w);
            } else if (feedName.contains("BanglaVOA")) {
                bd = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_voa_w);
            } else if (feedName.contains("Ittefaq")) {
                bd = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_ittefaq_w);
            } else if (feedName.contains("Iran")) {
                bd = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_iran_w);
            } else if (feedName.contains("شرق أوسط")) {
                bd = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_middleeast_w);
            } else if (feedName.contains("عالم")) {
                bd = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_world_w);
            } else if (feedName.contains("رياضة")) {
                bd = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_sports_w);
            } else if (feedName.contains("علوم وتكنولوجيا")) {
                bd = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_science_w);
            }


            // When no name matched, bd is null and getBitmap throws; the catch leaves bitmap null,
            // which clears the action bar icon below.
            try{
                bitmap = bd.getBitmap();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bitmap != null) {
                mainActivity.getActionBar().setIcon(new BitmapDrawable(getResources(), bitmap));
            } else {
                mainActivity.getActionBar().setIcon(null);
            }

            // Read again on each show so the star always reflects the entry on screen.
            starred = cursor.getInt(favoriteIndex) == 1;

            // Rebuilds the menu so onCreateOptionsMenu applies starred.
            getActivity().invalidateOptionsMenu();

            // If the fetcher still has a mobilize task for this entry, progress is shown, and the
            // service is started unless the IS_REFRESHING preference says a refresh is already
            // running.
            if (FetcherService.hasMobilizeTask(entryIds[pagerPos])) {

                showSwipeProgress();

                if (!PrefUtils.getBoolean("IS_REFRESHING", false)) {
                    MainApplication.getContext().startService(
                            new Intent(MainApplication.getContext(), FetcherService.class).setAction(FetcherService.ACTION_MOBILIZE_FEEDS));
                }
            } else {

                hideSwipeProgress();
            }

            // An unread entry is marked read on a separate thread, then its row is queried again
            // and cached as that page's cursor.
            if (cursor.getInt(isreadIndex) != 1) {
                final Uri uri = ContentUris.withAppendedId(baseUri, entryIds[pagerPos]);
                // The page is taken now: by the time the thread runs, another page may be shown.
                final int pos = pagerPos;

                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ContentResolver cr = MainApplication.getContext().getContentResolver();
                        cr.update(uri, FeedData.markAsRead(), null, null);

                        Cursor cursor = cr.query(uri, null, null, null, null);
                        cursor.moveToFirst();

                        pagerAdapter.replaceCursor(pos, cursor);
                    }
                })).start();
            }

            ((EntryActivity) getActivity()).onEntryShown();
        }
    }

    /**
     * Builds the page list for a URI: the entry list URI is its parent, and the wanted entry id is
     * its last segment. The ids are queried in date order, and the page holding the wanted id
     * becomes the selected one.
     */
    public void loadEntries(Uri uri) {
        pagerPos = -1;
        baseUri = FeedData.EntryColumns.getParentUri(uri.getPath());

        try {
            // A last segment that is not a number, or any parse failure, gives -1, so no page
            // matches and pagerPos stays -1.
            initialEntryId = Long.parseLong(uri.getLastPathSegment());
        } catch (Exception e) {
            initialEntryId = -1;
        }

        if (baseUri != null) {
            Bundle extras = getActivity().getIntent().getExtras();
            // A null filter shows every entry; the filter applies only when
            // FeedData.shouldShowEntry is false for baseUri and the intent did not come from the
            // widget, and then only unread rows are listed.
            String where = FeedData.shouldShowEntry(baseUri) || (extras != null && extras.getBoolean("fromWidget", false)) ? null : "(isread IS NULL OR isread=0)";
            // The display_oldest_first preference chooses ascending dates; otherwise the newest
            // come first.
            String order = PrefUtils.getBoolean("display_oldest_first", false) ? " ASC" : " DESC";
            Cursor cursor = MainApplication.getContext().getContentResolver().query(baseUri, FeedData.EntryColumns.PROJECTION_ID, where, null, "date" + order);

            if (cursor != null && cursor.getCount() > 0) {
                entryIds = new long[cursor.getCount()];
                // The cursor starts before its first row, so moveToNext visits every row once and
                // idx stays aligned with entryIds.
                for (int idx = 0; cursor.moveToNext(); idx++) {
                    entryIds[idx] = cursor.getLong(0);
                    if (entryIds[idx] == initialEntryId) {
                        pagerPos = idx;
                    }
                }
            } else {
                // No entries: the pager empties rather than keep the last list's.
                entryIds = null;
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            entryIds = null;
        }

        // The count changes first so the pager knows its new pages before the move; when no page
        // matched, the current item is left as it is.
        pagerAdapter.notifyDataSetChanged();
        if (pagerPos != -1) {
            pager.setCurrentItem(pagerPos);
        }
    }


    /**
     * Hashes the text's bytes in the platform default charset and writes each of the 16 digest
     * bytes as two lowercase hex digits, giving 32 characters. If MD5 is unavailable the result is
     * the empty string.
     */
    public String md5Hex(String text) {
        String md5 = "";

        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking turns the signed byte into 0 to 255, so -1 gives "ff" rather than
                // "ffffffff", and 0x0A gives "a", which the loop pads to "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            md5 = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return md5;
    }


    /**
     * Keeps the live EntryView of each page by position; each view's tag holds the cursor last
     * bound or cached for that page.
     */
    private class EntryPagerAdapter extends PagerAdapter {

        private final SparseArray<EntryView> entryViews = new SparseArray<>();

        @Override
        public int getCount() {
            return entryIds != null ? entryIds.length : 0;
        }

        /**
         * Makes the page's view and starts its loader with the position as id; restartLoader drops
         * any earlier loader with that id, so a page built again gets a fresh query.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            EntryView view = new EntryView(getActivity());
            entryViews.put(position, view);
            container.addView(view);
            view.setListener(EntryFragment.this);
            getLoaderManager().restartLoader(position, null, EntryFragment.this);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            getLoaderManager().destroyLoader(position);
            container.removeView((View) object);
            entryViews.delete(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Binds a cursor into the page's view; a null cursor rebinds the one cached in the tag, as
         * the mobilize callbacks do. Mobilized HTML is shown when present and either the bind
         * comes from the loader or mobilizing is already true; a mobilize-event bind with
         * mobilizing false falls back to the abstract.
         */
        public void bindCursor(int position, Cursor cursor, boolean fromMobilize) {
            EntryView view = entryViews.get(position);
            if (view != null) {
                if (cursor == null) {
                    cursor = (Cursor) view.getTag();
                }

                if (cursor != null && cursor.moveToFirst()) {
                    String mobilizedHtml = cursor.getString(mobilizedIndex);
                    String abstractHtml;

                    if (mobilizedHtml != null && (!fromMobilize || mobilizing)) {
                        mobilizing = true;
                        abstractHtml = mobilizedHtml;
                    } else {
                        mobilizing = false;
                        abstractHtml = cursor.getString(abstractIndex);
                    }

                    // An entry with no text is shown empty rather than passing null to the view.
                    if (abstractHtml == null) {
                        abstractHtml = "";
                    }

                    String authorName = cursor.getString(authorIndex);
                    long dateMillis = cursor.getLong(dateIndex);
                    String link = cursor.getString(linkIndex);
                    String entryTitle = cursor.getString(titleIndex);
                    String enclosure = cursor.getString(enclosureIndex);

                    view.setHtml(entryIds[position], entryTitle, link, abstractHtml, enclosure, authorName, dateMillis, mobilizing);
                    // Speech uses the plain text of this bind, which may be a neighbouring page.
                    ttsText = view.plainText;

                    // there can be several cursors for the same elements after a configuration change, so we need to replace it
                    view.setTag(cursor);

                    // Only the selected page updates the title, marks the entry read and counts
                    // views; neighbouring pages are just rendered.
                    if (position == pagerPos) {
                        showEntry(cursor);
                    }
                }
            }
        }

        /**
         * Returns null when the page has no view yet or its cursor has not arrived.
         */
        public Cursor getCursor(int position) {
            EntryView view = entryViews.get(position);
            return view != null ? (Cursor) view.getTag() : null;
        }

        /**
         * Caches a cursor made outside the loader as the page's tag. It closes only the cursor it
         * cached before under updated_cursor, never the loader's own cursor. A null value closes
         * that cursor and clears both tags.
         */
        public void replaceCursor(int position, Cursor newCursor) {
            EntryView view = entryViews.get(position);
            if (view != null) {
                Cursor oldCursor = (Cursor) view.getTag(R.id.updated_cursor);
                if (oldCursor != null) {
                    oldCursor.close();
                }
                view.setTag(newCursor);
                view.setTag(R.id.updated_cursor, newCursor);
            }
        }

        /**
         * Resumes only the selected page's view, and only when there are entries.
         */
        public void resumeCurrentView() {
            if (entryIds != null) {
                EntryView view = entryViews.get(pagerPos);
                if (view != null) {
                    view.onResume();
                }
            }
        }

        /**
         * Pauses every page's view that is kept, not only the selected one.
         */
        public void pauseAllViews() {
            for (int i = 0; i < entryViews.size(); i++) {
                entryViews.valueAt(i).onPause();
            }
        }
    }

    /**
     * The enclosure string holds the link, then "[@]", then the MIME type, then "[@]", so the type
     * is the text between the two markers; in "link[@]audio/mpeg[@]..." it is "audio/mpeg". If no
     * activity accepts that type, it tries again without a type, and if that also fails it shows
     * the error.
     */
    private void openEnclosure(Uri link, String enclosureString, int typeStart, int typeEnd) {
        try {
            startActivityForResult(new Intent(Intent.ACTION_VIEW).setDataAndType(link, enclosureString.substring(typeStart + 3, typeEnd)), 0);
        } catch (Exception e) {
            try {
                // let's try without the mime type
                startActivityForResult(new Intent(Intent.ACTION_VIEW, link), 0);
            } catch (Throwable t) {
                Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Immersive full screen is switched on and off by the host activity.
     */
    private void setFullScreen(boolean fullScreen) {
        ((BaseActivity) getActivity()).setImmersiveFullScreen(fullScreen);
    }

    @Override
    public void onVideoStopped() {

    }

    /**
     * Can be called off the main thread, so the rebind is posted to it; with mobilizing false, the
     * bind shows the abstract again.
     */
    @Override
    public void onMobilizeStopped() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mobilizing = false;
                pagerAdapter.bindCursor(pagerPos, null, true);
            }
        });
    }

    /**
     * Shows mobilized text already stored at once. Otherwise, when no refresh is running and a
     * network is connected, it queues this entry for the fetcher and shows progress. Without a
     * network it shows an error, and during a refresh the request is ignored.
     */
    @Override
    public void onMobilizeRequested() {
        final BaseActivity activity = ((BaseActivity) getActivity());
        Cursor cursor = pagerAdapter.getCursor(pagerPos);
        boolean isArticleAlreadyMobilized = !cursor.isNull(mobilizedIndex);
        if (isArticleAlreadyMobilized) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mobilizing = true;
                    pagerAdapter.bindCursor(pagerPos, null, true);
                }
            });
        } else if (!isRefreshing()) {
            // check network state
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.getState() == NetworkInfo.State.CONNECTED) {

                FetcherService.addEntriesToMobilize(new long[]{entryIds[pagerPos]});
                activity.startService(
                        new Intent(activity, FetcherService.class).setAction(FetcherService.ACTION_MOBILIZE_FEEDS));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSwipeProgress();
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Splits the enclosure string as openEnclosure does, then offers to open the link or download
     * it into the public Downloads folder under the link's last path segment.
     */
    @Override
    public void onEnclosureClick() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String enclosure = pagerAdapter.getCursor(pagerPos).getString(enclosureIndex);
                final int typeStart = enclosure.indexOf("[@]");
                final int typeEnd = enclosure.indexOf("[@]", typeStart + 3);
                final Uri link = Uri.parse(enclosure.substring(0, typeStart));
                final String fileName = link.getLastPathSegment();

                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.open_enclosure)
                        .setMessage(getString(R.string.file) + ": " + fileName)
                        .setPositiveButton(R.string.open_link, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                openEnclosure(link, enclosure, typeStart, typeEnd);
                            }
                        })
                        .setNegativeButton(R.string.download_and_save, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    DownloadManager.Request request = new DownloadManager.Request(link);
                                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                                    request.allowScanningByMediaScanner();
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                                    DownloadManager dm = (DownloadManager) MainApplication.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                                    dm.enqueue(request);
                                } catch (Exception e) {
                                    // Any failure to build or queue the download is reported with
                                    // a generic error message.
                                    Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Normal full screen is switched on or off by the host activity on request from the entry
     * view.
     */
    @Override
    public void showFullScreenBar() {
        ((BaseActivity) getActivity()).setNormalFullScreen(true);
    }

    @Override
    public void hideFullScreenBar() {
        ((BaseActivity) getActivity()).setNormalFullScreen(false);
    }

    @Override
    public void setFullScreenCancelVisible(boolean isFullScreen, boolean isFullscreenMode) {
        // Shows the cancel button only when normal full screen ends while the activity stays in
        // full-screen mode; this method never hides it.
        if (!isFullScreen && isFullscreenMode) {
            fullScreenCancelView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideFullScreenCancel() {
        fullScreenCancelView.setVisibility(View.GONE);
    }

    /**
     * Returns null before the fragment's view exists.
     */
    @Override
    public FrameLayout getVideoLayout() {
        View rootView = getView();
        return rootView == null ? null : (FrameLayout) rootView.findViewById(R.id.videoLayout);
    }

    /**
     * The loader id is the page index, so entryIds[pos] selects the entry; the throttle allows at
     * most one reload per second when the row changes.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int pos, Bundle args) {
        CursorLoader loader = new CursorLoader(getActivity(), FeedData.EntryColumns.getEntryUri(entryIds[pos]),
                null, null, null, null);
        loader.setUpdateThrottle(1000);
        return loader;
    }

    /**
     * Ignores results while no entry list is loaded. The first cursor resolves the column indexes
     * for all pages, and the loader id gives the page to bind.
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        if (baseUri != null && cursor != null) {
            cursor.moveToFirst();

            if (titleIndex == -1) {


                titleIndex = cursor.getColumnIndex("title");
                dateIndex = cursor.getColumnIndex("date");
                abstractIndex = cursor.getColumnIndex("abstract");
                mobilizedIndex = cursor.getColumnIndex("mobilized");
                linkIndex = cursor.getColumnIndex("link");
                favoriteIndex = cursor.getColumnIndex("favorite");
                isreadIndex = cursor.getColumnIndex("isread");
                enclosureIndex = cursor.getColumnIndex("enclosure");
                authorIndex = cursor.getColumnIndex("author");

                nameIndex = cursor.getColumnIndex("name");
                urlIndex = cursor.getColumnIndex("url");
                iconIndex = cursor.getColumnIndex("icon");


            }


            int pos = loader.getId();
            if (pos != -1) {
                pagerAdapter.bindCursor(pos, cursor, false);
            }

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Closes any cursor cached for the page and clears its tags, so nothing keeps the loader's
        // old cursor.
        pagerAdapter.replaceCursor(loader.getId(), null);
    }


}
