/*
 * Binds rows of a news-entry cursor into list rows that show a title, a time, a main image or
 * coloured text tile, author and category icons, a favourite mark and read state, and puts native
 * ad rows at the positions getItemViewType picks. Two ad slot views, viewA and viewB, are filled
 * from the shared NativeAdvancedAdLoader when the adapter is built and replaced again on a
 * repeating Handler timer. getView hands each ad position one of the two slots in turn, using the
 * flipped flag. Column indices are cached whenever a new cursor arrives, and bindView reads every
 * row through them. toggleRead and toggleFavorite change a row's ViewHolder and its look at once,
 * then write the new value to the content provider on a background thread.
 */
package com.zenlator.urdunews.adapter;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.zenlator.urdunews.MainApplication;
import com.zenlator.urdunews.R;
import com.zenlator.urdunews.activity.HomeActivity;
import com.zenlator.urdunews.com.amulyakhare.textdrawable.TextDrawable;
import com.zenlator.urdunews.com.amulyakhare.textdrawable.util.ColorGenerator;
import com.zenlator.urdunews.fragment.EntriesListFragment;
import com.zenlator.urdunews.provider.FeedData;
import com.zenlator.urdunews.utils.CircleTransform;
import com.zenlator.urdunews.utils.NativeAdvancedAdLoader;
import com.zenlator.urdunews.utils.NetworkUtils;
import com.zenlator.urdunews.utils.PrefUtils;
import com.zenlator.urdunews.utils.StringUtils;
import com.squareup.picasso.Picasso;

/**
 * Registered with the ad loader as its completion listener in the constructor; stopAdRefresh
 * removes that registration.
 */
public class EntriesCursorAdapter extends ResourceCursorAdapter implements NativeAdvancedAdLoader.OnAdLoadingComplete {

    /**
     * Base URI for writes to a single entry; toggleRead and toggleFavorite append the entry id to
     * it.
     */
    private final Uri contentUri;
    /**
     * When false, getItemViewType returns 0 for every position, so no ad rows appear.
     */
    private final boolean withAds;
    private final CircleTransform circleTransform = new CircleTransform();
    /**
     * Column indices are set only by cacheColumnIndices and stay 0 until a cursor with at least
     * one row has been seen; a null or empty cursor leaves the last values in place.
     */
    private int titleColumn;
    private int authorColumn;
    private int dateColumn;
    private int imageUrlColumn;
    private int isReadColumn;
    private int favoriteColumn;
    /**
     * Title colour for unread rows, read from resources once in the constructor.
     */
    private int secondaryTextColor;
    private int nameColumn;
    private int feedidColumn;
    private int iconColumn;
    private Context context;
    private int idColumn;
    private NativeAdvancedAdLoader adLoader;

    /**
     * The two ad slot views that getView returns for ad positions; nextAdView replaces them at
     * construction and on each refresh.
     */
    View viewA, viewB;
    /**
     * Flipped on every ad-row getView: true returns viewB and false returns viewA, so consecutive
     * ad rows get different slots.
     */
    Boolean flipped;

    public EntriesCursorAdapter(Context context, Uri contentUri, Cursor cursor, int layout, boolean withAds) {
        // With flags 0, CursorAdapter neither requeries automatically nor registers a content
        // observer, so new data arrives only through changeCursor or swapCursor.
        super(context, layout, cursor, 0);

        // Ad loading starts before the slot views are first filled below, so nextAdView may
        // already find a loaded ad.
        adLoader = NativeAdvancedAdLoader.getInstance();
        adLoader.setLoadingCompleteListener(this);
        adLoader.loadAds();

        // getView unboxes flipped, so it starts as false. A null Boolean there would throw.
        flipped = false;
        viewA = new View(context);
        viewB = new View(context);

        // Plain empty views 240 pixels high, so an ad row with no ad loaded shows a blank strip of
        // that height.
        viewA.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 240));
        viewB.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 240));

        // With no ad loaded, each slot keeps its own placeholder, so two ad rows never share a
        // view.
        viewA = nextAdView(viewA);
        viewB = nextAdView(viewB);
        // The no-argument Handler binds to the Looper of the constructing thread, so the refresh
        // runnable and its view swaps run on that thread, normally the UI thread.
        handler = new Handler();
        scheduleAdRefresh();

        this.contentUri = contentUri;
        this.withAds = withAds;
        this.secondaryTextColor = context.getResources().getColor(R.color.abc_secondary_text_material_light);
        this.context = context;

        // The superclass constructor has already stored the cursor, so its indices can be cached
        // here.
        cacheColumnIndices(getCursor());
    }

    Handler handler;
    /**
     * Replaces both ad slots every 10 seconds and re-posts itself on every run, so the refresh
     * keeps repeating until stopAdRefresh.
     */
    private void scheduleAdRefresh() {
        // The delay is 10000 ms, so the slots are swapped every 10 seconds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewA = nextAdView(viewA);
                viewB = nextAdView(viewB);
                scheduleAdRefresh();
            }
        }, 10000L);
    }

    /**
     * Ends the ad refresh and hands the ad loader no longer this adapter, once its list is
     * replaced or closed.
     */
    public void stopAdRefresh() {
        // A null token removes every pending runnable on this handler, including the next queued
        // refresh.
        handler.removeCallbacksAndMessages(null);
        adLoader.setLoadingCompleteListener(null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Ad positions return a slot view directly and ignore convertView, so newView and bindView
        // never run for them and the cursor row at such a position is not shown.
        switch (getItemViewType(position)) {
            case 1:
                // Types 1 and 2 are handled the same way: each flips the flag and takes the
                // matching slot.
                flipped = !flipped;
                return flipped ? viewB : viewA;
            case 2:
                flipped = !flipped;
                return flipped ? viewB : viewA;
            default:
                break;
        }

        // For entry rows, the superclass moves the cursor to this position and then calls newView
        // or bindView.
        return super.getView(position, convertView, parent);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates the layout resource that was passed to the constructor.
        return super.newView(context, cursor, parent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Rows whose title contains "native_ads" are not bound at all; the title must not be null
        // here, because contains is called on it.
        if (!cursor.getString(titleColumn).contains("native_ads")) {

            // The holder is built once per inflated view and kept under the R.id.holder tag, so
            // the font, image sizing and background setup below runs only on the first bind of
            // that view.
            if (view.getTag(R.id.holder) == null) {
                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.title_textview);
                holder.timeView = (TextView) view.findViewById(R.id.time_textview);
                holder.mainImageView = (ImageView) view.findViewById(R.id.main_image);
                holder.favoriteIconView = (ImageView) view.findViewById(R.id.favorite_icon);
                holder.authorImageView = (ImageView) view.findViewById(R.id.author_image);
                holder.categoryImageView = (ImageView) view.findViewById(R.id.categ_image);
                holder.authorLayout = (RelativeLayout) view.findViewById(R.id.author_relativelayout);
                holder.categoryLayout = (RelativeLayout) view.findViewById(R.id.categ_relativelayout);
                view.setTag(R.id.holder, holder);


                // Title font depends on the app edition
                switch ("UrduNews") {
                    case "PashtoNews":
                        // Custom fonts load only on API 19 (KitKat) and higher; below that, the
                        // title keeps the default typeface.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/ScheherazadeRegOT.ttf");
                            holder.titleView.setTypeface(tf);
                        }
                        break;
                    case "ArabicNews":
                        break;
                    case "BanglaNews":
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/PDMS_NafeesJauharShip.ttf");
                            holder.titleView.setTypeface(tf);
                        }
                        break;
                    case "UrduNews":
                    default:
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Mehr_Nastaliq_beta.ttf");
                            holder.titleView.setTypeface(tf);
                        }
                }


                // Below API 18 the image gets a minimum height of screen width / 1.6, for example
                // 720 px wide gives 450; on API 18 and higher, adjustViewBounds lets the image set
                // its own aspect ratio.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    float width = this.context.getResources().getDisplayMetrics().widthPixels;
                    holder.mainImageView.setMinimumHeight((int) (width / 1.6));
                } else {
                    holder.mainImageView.setAdjustViewBounds(true);
                }
                // Only on API 16, and only with the light theme (the default is true), do the
                // author and category strips get a fixed background colour.
                if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN && PrefUtils.getBoolean("lighttheme", true)) {
                    holder.authorLayout.setBackgroundColor(context.getResources().getColor(R.color.list_item_categ_author_color));
                    holder.categoryLayout.setBackgroundColor(context.getResources().getColor(R.color.list_item_categ_author_color));
                }
            }

            ViewHolder holder = (ViewHolder) view.getTag(R.id.holder);

            // The title is read once and used again below to build the tile text.
            String titleText = cursor.getString(titleColumn);
            holder.titleView.setText(titleText);

            // The feed id chooses the tile colour further down.
            long feedId = cursor.getLong(feedidColumn);
            String catTitle = cursor.getString(nameColumn);
            String auth = cursor.getString(authorColumn);


            // Order matters: "BBC Urdu" is tested before "BBC " so the more specific match wins.
            // If nothing matches, the author image is cleared, so a recycled view does not keep
            // the previous row's icon. The author must be non-null.
            if (auth.contains("Jasarat")) {
                holder.authorImageView.setImageDrawable(this.context.getResources().getDrawable(PrefUtils.getBoolean("lighttheme", true) ? R.drawable.ic_jasarat : R.drawable.ic_jasarat_w));
            } else if (auth.contains("BBC Urdu")) {
                holder.authorImageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_bbc_urdu));
            } else if (auth.contains("Jang")) {
                holder.authorImageView.setImageDrawable(this.context.getResources().getDrawable(PrefUtils.getBoolean("lighttheme", true) ? R.drawable.ic_jang : R.drawable.ic_jang_w));
            } else if (auth.contains("VOA")) {
                holder.authorImageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_voa_blue));
            } else if (auth.contains("BBC ")) {
                holder.authorImageView.setImageDrawable(this.context.getResources().getDrawable(PrefUtils.getBoolean("lighttheme", true) ? R.drawable.ic_bbc : R.drawable.ic_bbc_w));
            } else if (auth.contains("Ittefaq")) {
                holder.authorImageView.setImageDrawable(this.context.getResources().getDrawable(PrefUtils.getBoolean("lighttheme", true) ? R.drawable.ic_ittefaq : R.drawable.ic_ittefaq_w));
            } else if (auth.contains("voa")) {
                holder.authorImageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_voa_blue));
            } else {
                holder.authorImageView.setImageDrawable(null);
            }

            // A nameless feed (null catTitle) matches no case, like any other unmatched name.
            // Unmatched names clear the category icon.
            switch (catTitle == null ? "" : catTitle) {
                case "Latest":
                    holder.categoryImageView.setImageDrawable(this.context.getResources().getDrawable(PrefUtils.getBoolean("lighttheme", true) ? R.drawable.ic_latest : R.drawable.ic_latest_w));
                    break;
                case "Science":
                    holder.categoryImageView.setImageDrawable(this.context.getResources().getDrawable(PrefUtils.getBoolean("lighttheme", true) ? R.drawable.ic_science : R.drawable.ic_science_w));
                    break;
                case "Pakistan":
                    holder.categoryImageView.setImageDrawable(this.context.getResources().getDrawable(PrefUtils.getBoolean("lighttheme", true) ? R.drawable.ic_pakistan : R.drawable.ic_pakistan_w));
                    break;
                case "India":
                    holder.categoryImageView.setImageDrawable(this.context.getResources().getDrawable(PrefUtils.getBoolean("lighttheme", true) ? R.drawable.ic_india : R.drawable.ic_india_w));
                    break;
                case "World":
                    holder.categoryImageView.setImageDrawable(this.context.getResources().getDrawable(PrefUtils.getBoolean("lighttheme", true) ? R.drawable.ic_world : R.drawable.ic_world_w));
                    break;
                case "Sports":
                    holder.categoryImageView.setImageDrawable(this.context.getResources().getDrawable(PrefUtils.getBoolean("lighttheme", true) ? R.drawable.ic_sports : R.drawable.ic_sports_w));
                    break;
                case "Multimedia":
                    holder.categoryImageView.setImageDrawable(this.context.getResources().getDrawable(PrefUtils.getBoolean("lighttheme", true) ? R.drawable.icon_multimedia : R.drawable.icon_multimedia));
                    break;
                case "VOA":
                    holder.categoryImageView.setImageDrawable(this.context.getResources().getDrawable(PrefUtils.getBoolean("lighttheme", true) ? R.drawable.ic_voa : R.drawable.ic_voa_w));
                    break;
                case "Geo":
                    holder.categoryImageView.setImageDrawable(this.context.getResources().getDrawable(PrefUtils.getBoolean("lighttheme", true) ? R.drawable.icon_geo : R.drawable.icon_geo));
                    break;
                case "Afghanistan":
                    holder.categoryImageView.setImageDrawable(this.context.getResources().getDrawable(PrefUtils.getBoolean("lighttheme", true) ? R.drawable.ic_afghanistan : R.drawable.ic_afghanistan_w));
                    break;
                case "Pakhtunkhwa":
                    holder.categoryImageView.setImageDrawable(this.context.getResources().getDrawable(PrefUtils.getBoolean("lighttheme", true) ? R.drawable.ic_pokhtonkhwa : R.drawable.ic_pokhtonkhwa_w));
                    break;
                case "PashtoVOA":
                    holder.categoryImageView.setImageDrawable(this.context.getResources().getDrawable(PrefUtils.getBoolean("lighttheme", true) ? R.drawable.ic_voa : R.drawable.ic_voa_w));
                    break;
                case "BanglaVOA":
                    holder.categoryImageView.setImageDrawable(this.context.getResources().getDrawable(PrefUtils.getBoolean("lighttheme", true) ? R.drawable.ic_voa : R.drawable.ic_voa_w));
                    break;
                case "Ittefaq":
                    holder.categoryImageView.setImageDrawable(this.context.getResources().getDrawable(PrefUtils.getBoolean("lighttheme", true) ? R.drawable.ic_ittefaq : R.drawable.ic_ittefaq_w));
                    break;
                case "Iran":
                    holder.categoryImageView.setImageDrawable(this.context.getResources().getDrawable(PrefUtils.getBoolean("lighttheme", true) ? R.drawable.ic_iran : R.drawable.ic_iran_w));
                    break;
                case "\u0639\u0627\u0644\u0645":
                    holder.categoryImageView.setImageDrawable(this.context.getResources().getDrawable(PrefUtils.getBoolean("lighttheme", true) ? R.drawable.ic_world : R.drawable.ic_world_w));
                    break;
                case "\u0631\u064a\u0627\u0636\u0629":
                    holder.categoryImageView.setImageDrawable(this.context.getResources().getDrawable(PrefUtils.getBoolean("lighttheme", true) ? R.drawable.ic_sports : R.drawable.ic_sports_w));
                    break;
                case "\u0634\u0631\u0642 \u0623\u0648\u0633\u0637":
                    holder.categoryImageView.setImageDrawable(this.context.getResources().getDrawable(PrefUtils.getBoolean("lighttheme", true) ? R.drawable.ic_middleeast : R.drawable.ic_middleeast_w));
                    break;
                case "\u0639\u0644\u0648\u0645 \u0648\u062a\u0643\u0646\u0648\u0644\u0648\u062c\u064a\u0627":
                    holder.categoryImageView.setImageDrawable(this.context.getResources().getDrawable(PrefUtils.getBoolean("lighttheme", true) ? R.drawable.ic_science : R.drawable.ic_science_w));
                    break;
                default:
                    holder.categoryImageView.setImageDrawable(null);
            }


            // An empty or null URL becomes null, so the row gets the text tile; any other URL is
            // resolved together with the entry id.
            String imageUrl = cursor.getString(imageUrlColumn);

            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = null;
            } else {
                imageUrl = NetworkUtils.resolveImageUrl(cursor.getLong(idColumn), imageUrl);
            }


            // The tile colour comes from the feed id, not from the entry.
            int color = ColorGenerator.MATERIAL.getColor(feedId);
            String tileText;
            // The tile text is the title cut to its first 14 characters; for example, a
            // 20-character title keeps characters 0 to 13, and a title of 14 characters or fewer
            // is used whole.
            if (titleText.length() > 14) {
                tileText = titleText.substring(0, 14);
            } else {
                tileText = titleText;
            }


            // A tile containing "Latest" has its text replaced by a fixed string.
            if (tileText.contains("Latest")) {
                tileText = "\u062a\u062c\u0627\u0631\u062a\u06cc \u062e\u0628\u0631\u06cc\u06ba";
            }

            // Tile size is 160 x 90 on phones and 220 x 120 where the isTablet resource is true.
            int width = 160;
            int height = 90;
            boolean isTablet = this.context.getResources().getBoolean(R.bool.isTablet);
            if (isTablet) {
                width = 220;
                height = 120;
            }

            // When the feed name is null, the tile keeps its colour but shows no text.
            TextDrawable drawable = TextDrawable.builder().beginConfig().fontSize(14).width(width).height(height).endConfig().buildRect(catTitle == null ? "" : tileText, color);



            // For this author a fixed drawable is used even when an image URL exists (a pending
            // load of an earlier row is cancelled). All other authors load the URL through Picasso
            // with the text tile.
            if (imageUrl != null) {
                if (auth.contains("Jasarat")) {
                        Picasso.with(context).cancelRequest(holder.mainImageView);
                        holder.mainImageView.setImageDrawable(this.context.getResources().getDrawable(
                                PrefUtils.getBoolean("lighttheme", true) ? R.drawable.jasarat_3 : R.drawable.jasarat_3_w));
                }
                else {
                    // The text tile shows while the image loads and stays in place if the load
                    // fails.
                    Picasso.with(context).load(imageUrl).placeholder(drawable).error(drawable).into(holder.mainImageView);
                }
            } else {
                // Cancelling first stops an image still loading for this recycled view's earlier
                // row from later covering the tile.
                Picasso.with(context).cancelRequest(holder.mainImageView);
                holder.mainImageView.setImageDrawable(drawable);
            }


            // Only the integer 1 counts as favourite; the cached flag is what toggleFavorite
            // flips.
            holder.isFavorite = cursor.getInt(favoriteColumn) == 1;
            holder.favoriteIconView.setVisibility(holder.isFavorite ? View.VISIBLE : View.INVISIBLE);

            holder.timeView.setText(StringUtils.formatDate(cursor.getLong(dateColumn)));

            holder.titleView.setEnabled(true);

            // A NULL isread value means unread, and any non-null value, 0 included, counts as read
            // and greys the title; the cached flag is what toggleRead flips.
            if (cursor.isNull(isReadColumn)) {
                holder.titleView.setTextColor(secondaryTextColor);
                holder.isRead = false;
            } else {

                holder.titleView.setTextColor(Color.parseColor("#B6B6B4"));

                holder.isRead = true;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is an entry row, and types 1 and 2 are the two kinds of ad position returned by
        // getItemViewType.
        return 3;
    }

    /**
     * Example with adInterval 5 and adCount 3: position 0 gives 2, 4 gives 1, 9 gives 2, 14 gives
     * 1, and everything else gives 0. In the full version, or without ads, every position is 0.
     */
    @Override
    public int getItemViewType(int position) {
        // The static values are read on every call, so a change to them takes effect on the next
        // layout.
        int adInterval = EntriesListFragment.adInterval;
        int numAds = EntriesListFragment.adCount;

        if (HomeActivity.fullVersion || !withAds) {
            return 0;
        }
        if (position == 0) {
            return 2;
        }
        // Ad number n sits at position adInterval * n - 1; odd n gives type 1 and even n gives
        // type 2. With adCount 0, only position 0 is an ad.
        for (int ad = 1; ad <= numAds; ad++) {
            if (position == adInterval * ad - 1) {
                switch (ad % 2) {
                    case 0:
                        return 2;
                    case 1:
                        return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Views without a holder, such as ad slots or views never bound, are ignored. The row's colour
     * changes at once, before the database write.
     */
    public void toggleRead(final long id, View view) {
        final ViewHolder holder = (ViewHolder) view.getTag(R.id.holder);
        if (holder != null) {

            holder.isRead = !holder.isRead;
            holder.titleView.setEnabled(true);

            if (holder.isRead) {
                holder.titleView.setTextColor(Color.parseColor("#B6B6B4"));
            } else {
                holder.titleView.setTextColor(secondaryTextColor);
            }

            // The write runs off the calling thread and reads holder.isRead when it runs; the
            // entry URI is contentUri with the id appended.
            new Thread() {
                @Override
                public void run() {
                    MainApplication.getContext().getContentResolver().update(ContentUris.withAppendedId(contentUri, id),
                            holder.isRead ? FeedData.markAsRead() : FeedData.markAsUnread(), null, null);
                }
            }.start();
        }
    }

    /**
     * Works like toggleRead: the icon changes first, then the favourite column is written as 1 or
     * 0 on a new thread, matching the == 1 test in bindView.
     */
    public void toggleFavorite(final long id, View view) {
        final ViewHolder holder = (ViewHolder) view.getTag(R.id.holder);
        if (holder != null) {
            holder.isFavorite = !holder.isFavorite;

            if (holder.isFavorite) {
                holder.favoriteIconView.setVisibility(View.VISIBLE);
            } else {
                holder.favoriteIconView.setVisibility(View.INVISIBLE);
            }

            new Thread() {
                @Override
                public void run() {
                    ContentValues values = new ContentValues();
                    values.put("favorite", holder.isFavorite ? 1 : 0);
                    MainApplication.getContext().getContentResolver().update(ContentUris.withAppendedId(contentUri, id), values, null, null);
                }
            }.start();
        }
    }

    /**
     * Returns the next loaded ad view, or the slot's current view when none is ready or the popped
     * type is neither 1 nor 2. When fewer than 3 types are loaded, it also starts another load in
     * the background.
     */
    private View nextAdView(View current) {
        // Whenever fewer than 3 ad types are loaded, each call starts another loadAds on its own
        // thread, so every refresh can start a new load.
        if (adLoader.getLoadedAdTypeCount() < 3) {
            new Thread(new Runnable() {
                public void run() {
                    adLoader.loadAds();
                }
            }).start();
        }


        // When the entry peeked at is the last one loaded (count 1), the shared loaded flag is
        // cleared before it is popped, so later calls fall through and return the current view
        // until more ads arrive.
        if (adLoader.isAdsLoaded()) {
            int next = adLoader.peekLoadedAdType();
            if (adLoader.getLoadedAdTypeCount() == 1)
                NativeAdvancedAdLoader.setAdsLoaded(false);
            adLoader.popLoadedAdType();
            switch (next) {
                case 1:
                    return adLoader.getContentAdView();
                case 2:
                    return adLoader.getAppInstallAdView();
                default:
                    break;
            }
        }

        return current;
    }


    @Override
    public void changeCursor(Cursor cursor) {
        // Indices are cached before the superclass call, because that call can trigger binding
        // that needs the new cursor's columns.
        cacheColumnIndices(cursor);
        super.changeCursor(cursor);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        cacheColumnIndices(newCursor);
        return super.swapCursor(newCursor);
    }

    @Override
    public void notifyDataSetChanged() {
        cacheColumnIndices(null);
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        cacheColumnIndices(null);
        super.notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        // Counts cursor rows only; ad positions take the place of rows instead of being added to
        // the count.
        return super.getCount();
    }

    /**
     * getColumnIndex returns -1 for a column the cursor lacks; a null cursor or one with no rows
     * leaves every cached index unchanged.
     */
    private void cacheColumnIndices(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            idColumn = cursor.getColumnIndex("_id");
            titleColumn = cursor.getColumnIndex("title");
            authorColumn = cursor.getColumnIndex("author");
            imageUrlColumn = cursor.getColumnIndex("image_url");
            dateColumn = cursor.getColumnIndex("date");
            isReadColumn = cursor.getColumnIndex("isread");
            favoriteColumn = cursor.getColumnIndex("favorite");
            nameColumn = cursor.getColumnIndex("name");
            feedidColumn = cursor.getColumnIndex("feedid");
            iconColumn = cursor.getColumnIndex("icon");
        }
    }

    /**
     * Holds the row's views so they are looked up once, plus the read and favourite state that the
     * toggle methods flip without reading the cursor again.
     */
    private static class ViewHolder {
        public TextView titleView;
        public TextView timeView;
        public ImageView mainImageView;
        public ImageView favoriteIconView;
        public ImageView authorImageView;
        public ImageView categoryImageView;
        public RelativeLayout authorLayout;
        public RelativeLayout categoryLayout;
        public boolean isRead;

        public boolean isFavorite;
    }
}
