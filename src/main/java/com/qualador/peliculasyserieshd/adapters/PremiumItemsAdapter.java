/*
 * Shows a list of M3UItem entries in a RecyclerView and picks a card layout from folder_type.
 * "movies" and "featured" get image cards with no ads, while any other type gets a linear row
 * layout with banner ad rows mixed in every LIST_AD_DELTA positions. update() supplies the list
 * and the folder, group and route strings, and it must run before the RecyclerView asks for counts
 * or views, because folder_type and mDataFiltered start out null. getFilter narrows mDataFiltered
 * by name. Each row shows and toggles a viewed marker stored through DatabaseHelper, and a tap
 * opens ContinueActivity, resolving "suh/" links over HTTP first.
 */
package com.qualador.peliculasyserieshd.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qualador.peliculasyserieshd.ContinueActivity;
import com.qualador.peliculasyserieshd.R;
import com.qualador.peliculasyserieshd.db.DatabaseHelper;
import com.qualador.peliculasyserieshd.items.M3UItem;
import com.qualador.peliculasyserieshd.util.BannerAds;
import com.qualador.peliculasyserieshd.util.Constant;
import com.qualador.peliculasyserieshd.util.NetworkUtils;
import com.qualador.peliculasyserieshd.util.SecureRequestTokensGenerator;
import com.qualador.peliculasyserieshd.util.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds mDataFiltered, the list on screen, while mItem keeps the full list the filter searches;
 * right after update() both point to the same list.
 */
public class PremiumItemsAdapter extends RecyclerView.Adapter<PremiumItemsAdapter.ItemHolder> implements Filterable {
    private final LayoutInflater mInflater;
    private List<M3UItem> mItem = new ArrayList<>();
    private final Context mContext;
    /**
     * Holds the last letter drawable built in ItemHolder.update; each offline bind of an item with
     * an icon replaces it.
     */
    private TextDrawable textDrawable;
    /**
     * Screen width, read once in the constructor; movie and featured cards are sized from it.
     */
    private int columnWidth;
    private List<M3UItem> mDataFiltered;
    String folder_type, file_name, groupTitle;
    String file_route;
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_Ad = 2;
    /**
     * Static, so the switch to 16 in update() applies to every instance of this adapter, and no
     * code here sets it back to 8.
     */
    private static int LIST_AD_DELTA = 8;
    DatabaseHelper databaseHelper;



    /**
     * Creates one DatabaseHelper per adapter; the list and the folder strings stay null until
     * update() is called.
     */
    public PremiumItemsAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        databaseHelper = new DatabaseHelper(mContext);
        columnWidth = NetworkUtils.getScreenWidth(mContext);
    }

    /**
     * viewType is only consulted for types other than "movies" and "featured", so those two never
     * create ad rows even though getItemViewType still reports ad positions for them.
     */
    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (folder_type.equals("movies")) {
            itemView = mInflater.inflate(R.layout.item_premium, parent, false);
            return new ItemHolder(itemView);
        } else {
            if (folder_type.equals("featured")) {
                itemView = mInflater.inflate(R.layout.item_premium_featured, parent, false);
                return new ItemHolder(itemView);
            } else {
                // The banner is loaded when the ad view is created, not on bind, so a recycled ad
                // holder keeps the banner it already shows.
                if (viewType == VIEW_TYPE_Ad) {
                    itemView = mInflater.inflate(R.layout.ad_adapter, parent, false);
                    LinearLayout linearLayout = itemView.findViewById(R.id.linearLayout_ad_adapter);
                    BannerAds.ShowSmartBannerAds(mContext, linearLayout);
                    return new ItemHolder(itemView);
                } else {
                    if (folder_type.equals("movies")) {
                        itemView = mInflater.inflate(R.layout.item_premium, parent, false);
                    } else if (folder_type.equals("featured")) {
                        itemView = mInflater.inflate(R.layout.item_premium_featured, parent, false);
                        return new ItemHolder(itemView);
                    } else {
                        // Any folder type other than the two card types gets the linear row
                        // layout.
                        itemView = mInflater.inflate(R.layout.item_premium_lineal, parent, false);
                    }
                    return new ItemHolder(itemView);
                }
            }
        }

    }


    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {


        if (folder_type.equals("movies") || folder_type.equals("featured")) {
            M3UItem currentItem = mDataFiltered.get(position);
            if (currentItem != null) {
                holder.update(currentItem);
            }
        } else {
            M3UItem currentItem = mDataFiltered.get(getRealPosition(position));
            if (currentItem != null) {
                holder.update(currentItem);
            }
        }
    }

    /**
     * Subtracts one for each ad row at or before the position. With a delta of 8, position 7 is
     * item 7, position 9 is item 8 and position 17 is item 15, while position 16, an ad row, gives
     * 14.
     */
    private int getRealPosition(int position) {
        if (LIST_AD_DELTA == 0) {
            return position;
        } else {
            return position - position / LIST_AD_DELTA;
        }
    }

    /**
     * Position 0 is never an ad, so with a delta of 8 the ad rows are 8, 16, 24 and so on, and
     * with 16 they are 16, 32 and so on.
     */
    @Override
    public int getItemViewType(int position) {
        if (position > 0 && position % LIST_AD_DELTA == 0) {
            return VIEW_TYPE_Ad;
        } else {
            return VIEW_TYPE_ITEM;
        }


    }

    @Override
    public int getItemCount() {

        if (folder_type.equals("movies")||folder_type.equals("featured")) {
            return mDataFiltered.size();
        } else {
            // For 0 or 1 items the integer division truncates toward zero and adds no ad rows;
            // with a delta of 16, 20 items give 21 rows.
            int itemCount = mDataFiltered.size();
            // The first ad row follows LIST_AD_DELTA items, each later one LIST_AD_DELTA - 1
            // items, and no ad row comes last. With a delta of 8, 20 items give 22 rows and 23
            // items give 26.
            return itemCount + (itemCount - 2) / (LIST_AD_DELTA - 1);
        }
    }

    /**
     * Holds one row's views. The same holder class serves cards, linear rows and ad rows, so a
     * field whose id is missing from a layout gets null from findViewById.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView cImg;
        View view_adapter;
        TextView name;
        final PackageManager pm = mContext.getPackageManager();

        ImageView img_viewed;


        ItemHolder(View item) {
            super(item);
            item.setOnClickListener(this);
            cImg = item.findViewById(R.id.cimg);
            view_adapter = item.findViewById(R.id.view_adapter);

            name = item.findViewById(R.id.item_name);
            try {
                img_viewed = item.findViewById(R.id.img_viewed);
            }catch (Exception e){

            }


        }


        /**
         * Fills a row for one item: first the viewed marker, then the name and picture. Each part
         * sits in its own try block, so a failure in one still lets the other run.
         */
        void update(M3UItem item) {
       //========Viewed marker=========
            try {
            // The viewed key joins route, group and name with spaces, e.g. "movies Action Title",
            // and is paired with folder_type; onClick builds the same key, so both places mark the
            // same record.
            String content_name=file_route+" "+groupTitle+" "+item.getItemName();
            ContentValues contentValues = new ContentValues();
                contentValues.put("content_title",content_name);
                contentValues.put("content_type",folder_type);
                if(databaseHelper.getViewedContent(content_name,folder_type)){
                    img_viewed.setColorFilter(ContextCompat.getColor(mContext,R.color.colorAccent), PorterDuff.Mode.SRC_IN);             }
                else img_viewed.setColorFilter(ContextCompat.getColor(mContext,R.color.bar_icon_tint_color), PorterDuff.Mode.SRC_IN);
            // The listener captures this bind's key and each bind replaces it, so a recycled row
            // toggles the item it now shows. A tap removes the viewed record if present, otherwise
            // adds one, and recolors the icon to match.
            img_viewed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(databaseHelper.getViewedContent(content_name,folder_type)){

                        databaseHelper.removeViewedContent(content_name,folder_type);
                        img_viewed.setColorFilter(ContextCompat.getColor(mContext,R.color.bar_icon_tint_color), PorterDuff.Mode.SRC_IN);
                    }else {
                        databaseHelper.addViewedContent(contentValues,null);
                        img_viewed.setColorFilter(ContextCompat.getColor(mContext,R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    }
                }});
            }catch (Exception e){

            }//=========End==========
 try{
            name.setText(item.getItemName());
            if (folder_type.equals("movies")||folder_type.equals("featured")) {
                // The card image and its overlay get the full screen width and a third of it plus
                // 130 pixels in height, e.g. a width of 1080 gives 1080 by 490.
                cImg.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth, columnWidth / 3 + 130));
                view_adapter.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth, columnWidth / 3 + 130));

            }

            int color = mContext.getResources().getColor(R.color.colorAccent);
            // Clears any picture left from the item this recycled holder showed before.
            cImg.setImageDrawable(null);

            // Online, only "featured" and "movies" load images, and other folder types keep the
            // cleared image. Offline, an item with an icon gets a rounded tile with the
            // upper-cased first letter of its name in the accent color.
            if (!item.getItemIcon().isEmpty() && !item.getItemIcon().equals("") && !item.getItemIcon().equals(" ")) {

                if (Utils.getInstance().isNetworkAvailable(mContext)) {
                    if (folder_type.equals("featured")){
                        Glide.with(mContext).load(item.getItemIcon()).thumbnail(0.1f).placeholder(R.mipmap.ic_launcher_foreground).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(cImg);
                    }else if (folder_type.equals("movies")){
                        Glide.with(mContext).load(item.getItemIcon()).thumbnail(0.1f).placeholder(R.mipmap.ic_launcher_foreground).override(250, 342).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(cImg);

                    }


                } else {

                    textDrawable = TextDrawable.builder()
                            .buildRoundRect(String.valueOf(item.getItemName().toUpperCase().charAt(0)), color, 100);


                    cImg.setImageDrawable(textDrawable);
                }
            } else {
                // With an empty icon, online card folders still hand the empty string to Glide;
                // offline nothing is drawn and the image stays cleared.
                if (Utils.getInstance().isNetworkAvailable(mContext)) {

                    if (folder_type.equals("featured")){
                        Glide.with(mContext).load(item.getItemIcon()).thumbnail(0.1f).placeholder(R.mipmap.ic_launcher_foreground).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(cImg);
                    }else if (folder_type.equals("movies")){
                        Glide.with(mContext).load(item.getItemIcon()).thumbnail(0.1f).placeholder(R.mipmap.ic_launcher_foreground).override(250, 342).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(cImg);

                    }
                }


            }}catch (Exception e){
     }
        }

        /**
         * Opens the tapped item in ContinueActivity after marking it viewed; any exception is
         * logged under "CLIC PREMIUM" and the tap does nothing more.
         */
        @Override
        public void onClick(View v) {

            try {
                // The layout position includes ad rows. Non-movie lists map it back through
                // getRealPosition, just as binding does; a tap on an ad row opens nothing.
                int position = getLayoutPosition();
                M3UItem mCurrentItem;
                if (folder_type.equals("movies")||folder_type.equals("featured")) {
                    mCurrentItem = mDataFiltered.get(position);
                } else {
                if (getItemViewType() == VIEW_TYPE_Ad) return;
                mCurrentItem = mDataFiltered.get(getRealPosition(position));
                }
                // A missing name, URL or icon falls back to the app name string and a missing id
                // to an empty string, so the extras below are never null.
                String item_name;
                if (mCurrentItem.getItemName() != null) {
                    item_name = mCurrentItem.getItemName();
                } else {
                    item_name = mContext.getString(R.string.app_name);
                }

                String item_url;
                if (mCurrentItem.getItemUrl() != null) {
                    item_url = mCurrentItem.getItemUrl();
                } else {
                    item_url = mContext.getString(R.string.app_name);
                }
                String item_image;
                if (mCurrentItem.getItemIcon() != null) {
                    item_image = mCurrentItem.getItemIcon();
                } else {
                    item_image = mContext.getString(R.string.app_name);
                }

                String item_id;
                if (mCurrentItem.getItemId() != null) {
                    item_id = mCurrentItem.getItemId();
                } else {
                    item_id = "";
                }


               //Adding viewed content to database

                String content_name=file_route+" "+groupTitle+" "+mCurrentItem.getItemName();
                ContentValues contentValues = new ContentValues();
                contentValues.put("content_title",content_name);
                contentValues.put("content_type",folder_type);
                // A tap only ever adds the viewed record; removing it is left to the marker icon
                // set up in update().
                if(!(databaseHelper.getViewedContent(content_name,folder_type))){
                    databaseHelper.addViewedContent(contentValues,null);
                    img_viewed.setColorFilter(ContextCompat.getColor(mContext,R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                }//==========End adding

                Intent intent = new Intent(mContext, ContinueActivity.class);
                // A featured item opens as "movies": these locals say so in the extras alone, and
                // the adapter's own fields keep the list featured.
                String folder_type = PremiumItemsAdapter.this.folder_type, file_name = PremiumItemsAdapter.this.file_name, file_route = PremiumItemsAdapter.this.file_route;
                if(folder_type.equals("featured")){
                    folder_type="movies";
                file_name="movies";
                file_route="movies";
                }

                intent.putExtra("Name", item_name);
                intent.putExtra("imageUrl", item_image);
                // episode_name joins route, group and name with slashes, e.g.
                // "movies/Action/Title", after the featured remap above.
                intent.putExtra("episode_name",file_route+"/"+groupTitle+"/"+item_name);
                intent.putExtra("folder_type", folder_type);
         intent.putExtra("file_name",file_name);
                // Because featured was already remapped to "movies", the id goes out for both card
                // folders and never for linear lists.
                if (folder_type.equals("movies")||folder_type.equals("featured")){
                    intent.putExtra("imdb_id", item_id);
                }
//Decoding and fixing URLS

                String primer_tag="t..";
                String encoded_url;
                String final_url;
                // A "t.." prefix marks a Base64 body: every "t.." is removed and the rest decoded,
                // and if decoding throws, the stripped text is kept. Other URLs just lose every
                // "u--".
                if(item_url.startsWith(primer_tag)) {
                    encoded_url=item_url.replace(primer_tag, "");
                    try {
                        byte[] decodedBytes = Base64.decode(encoded_url.getBytes(), Base64.DEFAULT);
                        final_url = new String(decodedBytes);
                    }catch (Exception e){
                        final_url=encoded_url.replace(primer_tag, "");
                    }


                }
                else

                    final_url=item_url.replace("u--","");

                // The decoded or stripped form decides only this branch. A "suh/" prefix is
                // swapped for the storage API address and resolved over HTTP, and the activity
                // then starts later from the callback.
                if (final_url.startsWith("suh/"))
                {
                    decodeUploadHDVideo(final_url.replace("suh/", "https://storage.uploadhd.com/api/check/"),mContext,intent);




                }else{
                    // The hash decoder receives the URL as stored in the item
                    intent.putExtra("Url",SecureRequestTokensGenerator.decodeHash(item_url,mContext));
                    mContext.startActivity(intent);
                }





            } catch (Exception e) {
               Log.d("CLIC PREMIUM",e.toString());          }
        }


        /**
         * Asks the storage API for playable links and starts ContinueActivity with the resolved
         * URL on success; on failure or bad JSON the activity never starts, so the tap shows no
         * result.
         */
        public void decodeUploadHDVideo(String url, Context mContext, Intent intent) {
            AsyncHttpClient client = Constant.getHttpsClient(mContext);
            client.addHeader("User-Agent","UPLOADHD");

           client.addHeader("Content-Type", "application/json");

            // Each request carries a query string from SecureRequestTokensGenerator.rndChar(3).
            client.get(url+"?"+SecureRequestTokensGenerator.rndChar(3), new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String result = new String(responseBody);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jsonArray;
                        // Fall back to the "original" list when there is no "720p" one
                        try {
                            jsonArray = jsonObject.getJSONArray("720p");

                        }catch (Exception e){
                            // If neither key exists, this second getJSONArray throws a
                            // JSONException, which is caught below, and nothing opens.
                            jsonArray = jsonObject.getJSONArray("original");
                        }

                        if (jsonArray.length() > 0) {

                            // Each entry overwrites the "Url" extra.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject innerObj = jsonArray.getJSONObject(i);
                                intent.putExtra("Url",innerObj.getString("url"));


                            }
                            // Started once, with the last entry's url.
                            mContext.startActivity(intent);

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }

                // Failures are dropped with no message and no retry.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        }
    }


    /**
     * Replaces the whole data set and folder context and resets any active filter, since
     * mDataFiltered points back at the full list; the list is kept by reference.
     */
    public void update(List<M3UItem> items,String mfolder_type,String mfile_name,String mgroupTitle,String mfile_route) {
        // The switch is one-way: a later call with a nonzero limit leaves the delta at 16.
        if (Constant.BANNER_ADS_LIMIT == 0) {
            LIST_AD_DELTA = 16;
        }//===== space banners further apart when there is no banner limit
        mItem = items;

        mDataFiltered = mItem;
        folder_type=mfolder_type;
        file_name =mfile_name;
        groupTitle=mgroupTitle;
        file_route=mfile_route;
        notifyDataSetChanged();

    }
    /**
     * Returns a new Filter on each call; matching runs in performFiltering, and the result becomes
     * mDataFiltered in publishResults.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs off the main thread, so the shown list changes only in publishResults.
                List<M3UItem> dataFiltered;
                // An empty query restores the full list itself, not a copy.
                if (charString.isEmpty()) {
                    dataFiltered = mItem;
                } else {
                    List<M3UItem> filteredList = new ArrayList<>();
                    // The HashSet drops duplicates as judged by M3UItem's equals and hashCode, and
                    // its iteration order need not follow the source list, so matches can come out
                    // in a different order.
                    HashSet<M3UItem> playlistSet = new HashSet<>(mItem);
                    List<M3UItem> newList = new ArrayList<>(playlistSet);
                    for (M3UItem row : newList) {
                        // Case-insensitive substring match on the name, e.g. "man" matches
                        // "Batman".
                        if (row.getItemName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    dataFiltered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = dataFiltered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast is unchecked; values always holds the List built in performFiltering.
                mDataFiltered = (List<M3UItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }



}
