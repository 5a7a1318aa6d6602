/*
 * Shows places in a list where favorites come first, one per row, and the other places follow two
 * per row. setData splits the input into these two groups and refreshes the list. getCount,
 * getItemViewType and getView all map a row position onto the two groups, so they must agree on
 * this favorites-first layout. fillItem binds one place into one cell: it loads the first photo
 * with Picasso, shows the distance from the location last passed to setLocation, and wires taps to
 * open details, the map or a phone call.
 */
package com.dorvania.minsk2014.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.location.Location;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.activity.PlaceDetailsActivity;
import com.dorvania.minsk2014.activity.PlaceMapActivity;
import com.dorvania.minsk2014.api.entity.Place;
import com.dorvania.minsk2014.utils.AppUtils;
import com.dorvania.minsk2014.utils.ResourceUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PlaceListAdapter extends BaseAdapter {

    /**
     * The view type ids name the two kinds of row. A TYPE_BIG row holds one favorite and a
     * TYPE_SMALL row holds a pair of other places. TYPE_COUNT must equal the number of kinds so
     * that ListView recycling keeps each kind apart.
     */
    public static final int TYPE_BIG = 0;
    public static final int TYPE_SMALL = 1;
    public static final int TYPE_COUNT = 2;

    /**
     * Favorites in input order. setData replaces this list and mSmallPlaces together.
     */
    private List<Place> mBigPlaces = new ArrayList<Place>();
    private List<Place> mSmallPlaces = new ArrayList<Place>();

    private Activity mContext;
    private LayoutInflater mInflater;
    private Resources mResources;
    /**
     * Null until setLocation is called, and while it is null the distance text is left blank.
     */
    private Location mLocation;

    public PlaceListAdapter(Activity context) {
        mContext = context;
        mResources = context.getResources();
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Places are split by isFavorite and keep their order within each group. An empty list yields
     * zero rows, and a null list throws in the for-each loop.
     */
    public void setData(List<Place> places) {
        mBigPlaces.clear();
        mSmallPlaces.clear();

        for (Place place : places) {
            if (place.isFavorite()) {
                mBigPlaces.add(place);
            } else {
                mSmallPlaces.add(place);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Each favorite takes a row and the other places are paired, rounding up. For example, 2
        // favorites and 5 others give 2 + (5 + 1) / 2 = 5 rows.
        return mBigPlaces.size() + (mSmallPlaces.size() + 1) / 2;
    }

    @Override
    public Place getItem(int position) {
        // Only a favorite row maps to a single place. Positions on paired rows return null because
        // each of those rows holds two places.
        if (position < mBigPlaces.size()) {
            return mBigPlaces.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = convertView;

        // getViewTypeCount and getItemViewType report the row kinds, so ListView hands back only a
        // view of the same type as the position. A recycled view therefore already has the right
        // layout, and inflating is needed only when none is given.
        if (view == null) {
            if (type == TYPE_BIG) {
                view = mInflater.inflate(R.layout.list_item_place, parent, false);
            } else if (type == TYPE_SMALL) {
                view = mInflater.inflate(R.layout.list_item_place_double, parent, false);
            }
        }

        if (type == TYPE_BIG) {
            Place place = mBigPlaces.get(position);
            fillItem(mContext, view, place);
        } else if (type == TYPE_SMALL) {
            // Paired rows start after the favorites. With 2 favorites, position 4 gives left index
            // (4 - 2) * 2 = 4 and right index 5.
            int indexLeft = (position - mBigPlaces.size()) * 2;

            Place place = mSmallPlaces.get(indexLeft);
            fillItem(mContext, view.findViewById(R.id.left_item), place);

            View right = view.findViewById(R.id.right_item);
            // With an odd number of others, the last row has no right partner. For example, 5
            // others leave index 5 empty, so the right cell is made invisible but still takes its
            // space.
            if (indexLeft + 1 < mSmallPlaces.size()) {
                Place placeRight = mSmallPlaces.get(indexLeft + 1);
                fillItem(mContext, right, placeRight);
                right.setVisibility(View.VISIBLE);
            } else {
                right.setVisibility(View.INVISIBLE);
            }
        }

        return view;
    }

    private void fillItem(Context context, View view, final Place place) {
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(place.name);

        ImageView image = (ImageView) view.findViewById(R.id.place_image);
        // The category default is set first, and a load still running for the cell's earlier place
        // is cancelled. A recycled cell then shows no old photo while Picasso loads, or when the
        // place has no image URL.
        int iconResId = ResourceUtils.getDefaultPlacePhoto(mResources, place.category);
        Picasso.with(context).cancelRequest(image);
        image.setImageResource(iconResId);

        // Only the first URL is used. An empty list or an empty string skips the load and leaves
        // the category default in place.
        String imageUrl = null;
        if (!place.imageUrls.isEmpty()) {
            imageUrl = place.imageUrls.get(0);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(context)
                    .load(imageUrl)
                    .placeholder(ResourceUtils.getDefaultPlacePhoto(mResources, place.category))
                    .fit()
                    .centerCrop()
                    .into(image);
        }

        ImageView favIndicator = (ImageView) view.findViewById(R.id.fav_indicator);
        favIndicator.setVisibility(place.isFavorite() ? View.VISIBLE : View.GONE);

        TextView distance = (TextView) view.findViewById(R.id.distance);
        // distanceBetween writes the result in meters into element 0. Clearing the text otherwise
        // stops a recycled cell from showing another place's distance.
        if (mLocation != null) {
            float[] distanceMeters = new float[1];
            Location.distanceBetween(mLocation.getLatitude(), mLocation.getLongitude(),
                    place.latLng.latitude, place.latLng.longitude, distanceMeters);
            distance.setText(ResourceUtils.getRoundDistance(context, distanceMeters[0]));
        } else {
            distance.setText(null);
        }

        TextView description = (TextView) view.findViewById(R.id.description);
        description.setText(place.description);

        View showMapButton = view.findViewById(R.id.location);
        // Listeners are set again on every bind because cells are recycled, and each one captures
        // the place bound this time.
        showMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaceMapActivity.launch(mContext, place);
            }
        });

        View phoneButton = view.findViewById(R.id.phone);

        // The button is hidden when the place has no numbers, so the listener below runs only when
        // there is at least one.
        phoneButton.setVisibility(place.phones.isEmpty() ? View.GONE : View.VISIBLE);
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single number is dialed directly. Several numbers open a dialog that lists
                // them, and `which` indexes the array built from that same list.
                if (place.phones.size() == 1) {
                    AppUtils.makePhoneCall(mContext, place.phones.get(0));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    final String[] phones = place.phones.toArray(new String[place.phones.size()]);
                    builder.setTitle(R.string.choose_phone_number);
                    builder.setItems(phones, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.makePhoneCall(mContext, phones[which]);
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.show();
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaceDetailsActivity.launch(mContext, place);
            }
        });
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return (position < mBigPlaces.size()) ? TYPE_BIG : TYPE_SMALL;
    }

    /**
     * Stores the location and rebinds the visible rows so their distances update. Passing null
     * clears the distances.
     */
    public void setLocation(Location location) {
        mLocation = location;

        notifyDataSetChanged();
    }
}
