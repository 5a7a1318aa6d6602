/*
 * Builds a single list from a Place's phone numbers, opening hours and cuisines. Each section that
 * has entries gets a header row followed by one row per entry, and empty or null sections are left
 * out. getItemViewType and getView both find a row's section by subtracting the earlier sections'
 * sizes, which come from the three count helpers. Those sizes include the section's header.
 * Opening-hour strings are turned into day names from a string array resource.
 */
package com.dorvania.minsk2014.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.api.entity.Place;

public class PlaceDetailAdapter extends BaseAdapter {

  private static final int TYPE_HEADER = 0;
  /**
   * Besides being a row type, TYPE_PHONE is 1, and the count helpers use that 1 to add the header
   * row to each non-empty section.
   */
  public static final int TYPE_PHONE = 1;
  private static final int TYPE_TIME_OPTIONS = 2;
  private static final int TYPE_COUSINES = 3;
  private static final int TYPE_COUNT = 4;
  private LayoutInflater mInflater;
  private Place mPlace;
  private Context mContext;
  private String[] mDays;

  public PlaceDetailAdapter(Context context, Place place) {
    mContext = context;
    mDays = mContext.getResources().getStringArray(R.array.days_of_week);
    mInflater = LayoutInflater.from(context);
    mPlace = place;
  }

  @Override
  public int getCount() {
    // For example, 2 phones, 3 opening-hour entries and no cuisines give 3 + 4 + 0 = 7 rows.
    return getPhonesCount() + getOpenHoursCount() + getCousinesCount();
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @SuppressWarnings("ResourceType")
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int type = getItemViewType(position);
    if (convertView == null) {
      if (type == TYPE_HEADER) {
        convertView = mInflater.inflate(R.layout.list_item_place_header, parent, false);
      } else if (type == TYPE_PHONE) {
        convertView = mInflater.inflate(R.layout.item_phone, parent, false);
      } else if (type == TYPE_TIME_OPTIONS) {
        convertView = mInflater.inflate(R.layout.item_open_hours, parent, false);
      } else if (type == TYPE_COUSINES) {
        convertView = mInflater.inflate(R.layout.item_cousine, parent, false);
      }
    }
    if (type == TYPE_HEADER) {
      // The header's title comes from which section's range holds the position. With 2 phones, row
      // 0 is the phones header and row 3 is the opening-hours header.
      int string = position < getPhonesCount() ? R.string.place_info_phones
          : position < getPhonesCount() + getOpenHoursCount() ? R.string.place_info_open_hours : R.string.place_info_cousines;
      ((TextView) convertView.findViewById(R.id.text)).setText(string);
    } else if (type == TYPE_PHONE) {
      if (position < getPhonesCount()) {
        // Skips the section header, so row 1 reads phones.get(0).
        position--;
        ((TextView) convertView.findViewById(R.id.number)).setText(mPlace.phones.get(position));
      }
    } else if (type == TYPE_TIME_OPTIONS) {
      // Removes the phones section and this section's header. With 3 phone-section rows, row 4
      // gives 4 - 1 - 3 = 0.
      position = position - 1 - getPhonesCount();
      TextView openHour = (TextView) convertView.findViewById(R.id.open_hour);
      fillOpenHours(openHour, mPlace.timeOptions.get(position));
    } else if (type == TYPE_COUSINES) {
      position = position - 1 - getPhonesCount() - getOpenHoursCount();
      ((TextView) convertView.findViewById(R.id.cousine)).setText(mPlace.cousines.get(position));
    }
    return convertView;
  }

  @Override
  public int getViewTypeCount() {
    return TYPE_COUNT;
  }

  @Override
  public int getItemViewType(int position) {
    if (position < getPhonesCount()) {
      // Each section is tested in order on a shrinking position, and the first row of a section is
      // its header. With counts 3 and 4, row 3 becomes 0 within opening hours, so it is a header.
      return position == 0 ? TYPE_HEADER : TYPE_PHONE;
    }
    position -= getPhonesCount();
    if (position < getOpenHoursCount()) {
      return position == 0 ? TYPE_HEADER : TYPE_TIME_OPTIONS;
    }
    position -= getOpenHoursCount();
    return position == 0 ? TYPE_HEADER : TYPE_COUSINES;
  }

  private int getPhonesCount() {
    // Returns the list size plus one for the header, or 0 if the list is null or empty.
    return  mPlace.phones != null && !mPlace.phones.isEmpty() ?  mPlace.phones.size() + TYPE_PHONE : 0;
  }
  
  private int getOpenHoursCount() {
    return  mPlace.timeOptions != null && !mPlace.timeOptions.isEmpty() ?  mPlace.timeOptions.size() + TYPE_PHONE : 0;
  }
  
  private int getCousinesCount() {
    return  mPlace.cousines != null && !mPlace.cousines.isEmpty() ?  mPlace.cousines.size() + TYPE_PHONE : 0;
  }

  private void fillOpenHours(TextView openHour, String string) {
    // Expects text such as "1-5,09:00-18:00": a day number or day range before the first comma,
    // and the hours after it. Text with no comma leaves the view unchanged. A day part that is not
    // a number makes Integer.parseInt throw NumberFormatException.
    String[] values = string.split(",");
    if (values != null && values.length > 1) {
      String[] days = values[0].split("-");
      // The modulo makes the day number wrap around the day names array. With seven names, day 7
      // maps to index 0.
      int rawDay = Integer.parseInt(days[0]) % mDays.length;
      String lastDay = null;
      if (days.length > 1) {
        int endDay = Integer.parseInt(days[1]) % mDays.length;
        lastDay = mDays[endDay];
      }
      // A single day prints as "day hours", and a range prints as "first - last hours".
      if (TextUtils.isEmpty(lastDay)) {
        openHour.setText(String.format("%s %s", mDays[rawDay], values[1]));
      } else {
        openHour.setText(String.format("%s - %s %s", mDays[rawDay], lastDay, values[1]));
      }

    }
  }
}
