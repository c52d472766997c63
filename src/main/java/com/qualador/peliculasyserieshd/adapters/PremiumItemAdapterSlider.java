/*
 * Feeds a RecyclerView with M3UItem rows in one of two modes chosen by folderType. For "movies"
 * and "featured", each position shows one item in the slider layout. Any other type uses the
 * lineal layout and puts a banner-ad row at every eighth position. update must run before the list
 * is laid out, because it sets folderType, the list and the path parts that every later call
 * reads. Binding shows the item name with a Glide-loaded icon or a letter tile. A click builds an
 * Intent for ContinueActivity, fills its "Url" extra locally through
 * SecureRequestTokensGenerator.decodeHash or, for "suh/" urls, through an HTTP request, and then
 * starts the activity.
 */
package com.qualador.peliculasyserieshd.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qualador.peliculasyserieshd.ContinueActivity;
import com.qualador.peliculasyserieshd.R;
import com.qualador.peliculasyserieshd.items.M3UItem;
import com.qualador.peliculasyserieshd.util.BannerAds;
import com.qualador.peliculasyserieshd.util.Constant;
import com.qualador.peliculasyserieshd.util.NetworkUtils;
import com.qualador.peliculasyserieshd.util.SecureRequestTokensGenerator;
import com.qualador.peliculasyserieshd.util.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Positions and data indices differ only in the ad mode, where getRealPosition maps one to the
 * other for both binding and clicks.
 */
public class PremiumItemAdapterSlider extends RecyclerView.Adapter<PremiumItemAdapterSlider.ItemHolder> {

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * update sets mItem and mDataFiltered to the same list reference, and every read in this class
     * goes through mDataFiltered.
     */
    private List<M3UItem> mItem = new ArrayList<>();
    private  List<M3UItem> mDataFiltered;
    private int columnWidth;
    private TextDrawable textDrawable;

    /**
     * All four are set only by update, which must run before RecyclerView queries the adapter,
     * since the adapter methods call folderType.equals.
     */
    String folderType;
    String  groupTitle;
    String fileRoute;
    String fileName;

    // An ad row is inserted after every this many positions.
    private static final int LIST_AD_DELTA = 8;

    /**
     * These are the view type ids returned by getItemViewType, and only the non-slider mode acts
     * on VIEW_TYPE_Ad.
     */
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_Ad = 2;


    public PremiumItemAdapterSlider(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        columnWidth = NetworkUtils.getScreenWidth(mContext);

    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;

        // The slider modes never consult viewType, so every position, including multiples of
        // LIST_AD_DELTA, gets an item layout.
        if (folderType.equals("movies") || folderType.equals("featured")){

            itemView = mInflater.inflate(R.layout.item_premium_slider, parent, false);
            return new PremiumItemAdapterSlider.ItemHolder(itemView);

        } else{

            // The banner is requested once, when the ad holder is created, and not again on each
            // bind.
            if (viewType == VIEW_TYPE_Ad) {
                itemView = mInflater.inflate(R.layout.ad_adapter, parent, false);

                LinearLayout linearLayout = itemView.findViewById(R.id.linearLayout_ad_adapter);
                BannerAds.ShowSmartBannerAds(mContext,linearLayout);

                return new PremiumItemAdapterSlider.ItemHolder(itemView);
            } else {

                if (folderType.equals("movies")|| folderType.equals("featured")) {
                    itemView = mInflater.inflate(R.layout.item_premium_slider, parent, false);
                } else {
                    itemView = mInflater.inflate(R.layout.item_premium_lineal, parent, false);
                }

                return new PremiumItemAdapterSlider.ItemHolder(itemView);
            }
        }
    }
    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        if (folderType.equals("movies") || folderType.equals("featured")) {

            M3UItem mListItem = mDataFiltered.get(position);
            if (null != mListItem) {
                holder.update(mListItem);
            }

        } else {

            M3UItem mListItem = mDataFiltered.get(getRealPosition(position));
            if (null != mListItem) {
                holder.update(mListItem);
            }
        }
    }
    /**
     * Subtracts one for each ad slot at or before position. 10 gives 10 - 1 = 9, and 17 gives 17 -
     * 2 = 15, since ads sit at 8 and 16.
     */
    private int getRealPosition(int position) {
        return position - (position / LIST_AD_DELTA);
    }
    @Override
    public int getItemViewType(int position) {
        // Position 0 is always an item, while 8, 16, 24 and so on are ads. The slider modes still
        // get this type, but onCreateViewHolder ignores it there.
        return (position > 0 && position % LIST_AD_DELTA == 0) ? VIEW_TYPE_Ad : VIEW_TYPE_ITEM;
    }
    @Override
    public int getItemCount() {
        if (folderType.equals("movies")|| folderType.equals("featured")) {
            return mDataFiltered.size();
        } else {
            // For example, 16 items give 16 + 14 / 7 = 18 rows, with ads at 8 and 16 and the last
            // item at 17. Java division truncates toward zero, so 0, 1 or 2 items add no ad.
            int itemCount = mDataFiltered.size();
            // The first ad row follows LIST_AD_DELTA items, each later one LIST_AD_DELTA - 1 items.
            return itemCount + (itemCount - 2) / (LIST_AD_DELTA - 1);
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final PackageManager pm;
        View view_adapter;
        TextView name;
        ImageView cImg;

        ItemHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            pm = mContext.getPackageManager();
            cImg = v.findViewById(R.id.cimg);
            view_adapter = v.findViewById(R.id.view_adapter);
            name = v.findViewById(R.id.item_name);
        }

        /**
         * Any exception, such as a null icon or an empty name, is swallowed, which leaves the
         * image cleared by the setImageDrawable(null) call.
         */
        void update(M3UItem mListItem) {
            try {

                name.setText(mListItem.getItemName());

                // This is the background color of the letter tiles, and 100 is the corner radius
                // passed to buildRoundRect.
                int color_bg_txt= mContext.getResources().getColor(R.color.colorAccent);
                // Clearing first stops a recycled holder from showing the previous item's image
                // while the new one loads.
                cImg.setImageDrawable(null);

                // An icon without "http" counts as missing and gets a rounded letter tile instead.
                // An empty name makes charAt(0) throw, and the catch below then leaves the image
                // empty.
                if (mListItem.getItemIcon().isEmpty() || mListItem.getItemIcon().equals("") || mListItem.getItemIcon().equals(" ") || !mListItem.getItemIcon().contains("http")) {

                    textDrawable = TextDrawable.builder()
                            .buildRoundRect(String.valueOf(mListItem.getItemName().toUpperCase().charAt(0)),color_bg_txt,100);
                    cImg.setImageDrawable(textDrawable);
                } else {

                    // Offline, a letter tile replaces even a valid icon url, so Glide is asked
                    // only when the network is available.
                    if (Utils.getInstance().isNetworkAvailable(mContext)) {

                        // Featured rows use Glide's default disk cache, while other rows set
                        // AUTOMATIC explicitly. Both request a thumbnail at 0.1 of full size and
                        // show the launcher icon until the image arrives.
                        if (folderType.equals("featured")){

                            Glide.with(mContext).load(mListItem.getItemIcon()).thumbnail(.1f).placeholder(R.mipmap.ic_launcher_foreground).into(cImg);

                        }else{
                            Glide.with(mContext).load(mListItem.getItemIcon()).thumbnail(.1f)
                                    .placeholder(R.mipmap.ic_launcher_foreground).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .into(cImg);
                        }

                    } else {
                        textDrawable = TextDrawable.builder()
                                .buildRoundRect(String.valueOf(mListItem.getItemName().toUpperCase().charAt(0)),color_bg_txt,100);
                        cImg.setImageDrawable(textDrawable);
                    }
                }

            } catch (Exception e) {
            }
        }

        @Override
        public void onClick(View view) {

            try {
                // getLayoutPosition counts ad rows too, so the ad mode maps it through
                // getRealPosition just as binding does.
                int position = getLayoutPosition();


                M3UItem mListItem;

                if (folderType.equals("movies")|| folderType.equals("featured")){
                    mListItem = mDataFiltered.get(position);
                } else {
                    // Taps on ad rows do nothing.
                    if (getItemViewType() == VIEW_TYPE_Ad) return;
                    mListItem = mDataFiltered.get(getRealPosition(position));
                }

                String name;

                // A missing name, url or icon falls back to the app name string, so these three
                // extras are never null.
                if (mListItem.getItemName() != null) {
                    name = mListItem.getItemName();
                } else {
                    name = mContext.getString(R.string.app_name);
                }


                String itemId = "";
                String url ;

                if (mListItem.getItemUrl() != null) {
                    url = mListItem.getItemUrl();
                } else {
                    url = mContext.getString(R.string.app_name);
                }

                String icon ;

                if (mListItem.getItemIcon() != null) {
                    icon = mListItem.getItemIcon();
                } else {
                    icon = mContext.getString(R.string.app_name);
                }

                if (mListItem.getItemId() != null) {
                    itemId = mListItem.getItemId();
                }

                Intent intent = new Intent(mContext, ContinueActivity.class);
                intent.putExtra("Name", name);
                intent.putExtra("imageUrl", icon);
                // Joins the route and group set by update with the item name, as in
                // route/group/name.
                intent.putExtra("episode_name", fileRoute + "/" + groupTitle + "/" + name);
                intent.putExtra("folder_type", folderType );
                intent.putExtra("file_name", fileName );
                // Only "movies" carries imdb_id. itemId stays "" when the item has no id.
                if(folderType.equals("movies")) {intent.putExtra("imdb_id", itemId);}

                // "t.." prefixes a Base64-encoded url, "u--" a plain one
                String plainTag = "u--";
                String base64Tag = "t..";
                String strippedUrl ;

                // On the Base64 path, replace removes the tag wherever it occurs, not just at the
                // start, and the rest is decoded. If decoding throws, the stripped text is used as
                // is.
                if (url.startsWith(base64Tag)){

                    String urlDecoded ;

                    try {
                        strippedUrl = url.replace(base64Tag, "");
                        byte[] data = Base64.decode(strippedUrl.getBytes(), Base64.DEFAULT);
                        urlDecoded = new String(data);
                    } catch (Exception e) {
                        urlDecoded = url.replace(base64Tag,"");
                    }


                    // The "suh/" prefix is swapped for the storage check endpoint and resolved
                    // over the network, so the activity starts from the response callback rather
                    // than here.
                    if (urlDecoded.startsWith("suh/")) {

                        String urlConvert = urlDecoded.replace("suh/", "https://storage.uploadhd.com/api/check/");

                        decodeUploadHDVideo(urlConvert, mContext ,intent);

                    } else {

                        // Any other url gets its Url extra from decodeHash, and the activity
                        // starts right away.
                        String decodeHash = SecureRequestTokensGenerator.decodeHash(url, mContext);
                        intent.putExtra("Url", decodeHash);

                        mContext.startActivity(intent);

                    }

                } else {

                    // On the plain path, the "u--" tag is removed wherever it occurs. Untagged
                    // urls pass through unchanged and are checked for the same "suh/" prefix.
                    strippedUrl = url.replace(plainTag, "");

                    if (strippedUrl.startsWith("suh/")) {

                        String urlConvert = strippedUrl.replace("suh/", "https://storage.uploadhd.com/api/check/");

                        decodeUploadHDVideo(urlConvert, mContext ,intent);

                    } else {

                        String decodeHash = SecureRequestTokensGenerator.decodeHash(url, mContext);
                        intent.putExtra("Url", decodeHash);

                        mContext.startActivity(intent);

                    }

                }

            } catch (Exception e) {}

        }

        /**
         * Sends a GET to the given endpoint and copies a url from the JSON reply into the intent
         * before starting the activity. On an HTTP failure or an unparseable reply, nothing
         * starts.
         */
        public void decodeUploadHDVideo(String url, Context context , Intent intent) {
            AsyncHttpClient client = Constant.getHttpsClient(context);
            client.addHeader("User-Agent", "UPLOADHD");
            client.addHeader("Content-Type", "application/json");

            // Every request gets the output of SecureRequestTokensGenerator.rndChar(3) appended as
            // its query string after "?".
            String url_data = url + "?" + SecureRequestTokensGenerator.rndChar(3);

            client.get(url_data, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The body is decoded with the platform default charset.
                    String response = new String(responseBody);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jArray;

                        // The "720p" array is preferred, with "original" read when it is absent.
                        // If both are absent, the JSONException reaches the outer catch and
                        // nothing starts.
                        try {
                            jArray = jsonObject.getJSONArray("720p");
                        } catch (Exception e) {
                            jArray = jsonObject.getJSONArray("original");
                        }

                        if (jArray.length() > 0) {
                            // An empty array starts nothing. Each entry puts its "url" into the
                            // intent, and the activity starts once with the last one.
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject object = jArray.getJSONObject(i);
                                intent.putExtra("Url", object.getString("url"));

                            }
                            context.startActivity(intent);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }

            });
        }

    }

    /**
     * Replaces the data and every mode field, then redraws all rows. The list is stored by
     * reference, not copied.
     */
    public void update(List<M3UItem> mItems, String folderType, String fileName, String groupTitle, String fileRoute) {

        this.mItem = mItems;
        this.mDataFiltered = mItems;
        this.folderType = folderType;
        this.fileName = fileName;
        this.groupTitle = groupTitle;
        this.fileRoute = fileRoute;

        notifyDataSetChanged();
    }

}
