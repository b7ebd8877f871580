/*
 * Declares the views of one station row as fields that each layout variant's binding fills, so
 * StationViewHolder can use one type whichever variant was inflated. A concrete subclass finds the
 * views and passes them to the constructor; inflate asks the data binding library to inflate
 * recycler_station_layout and build the subclass that matches the inflated variant.
 */
package de.taldavo.benradioclock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.taldavo.benradioclock.R;

/**
 * Base binding for recycler_station_layout, one row of the station list. stationUrl is null in the
 * large variant, which has no such view.
 */
public abstract class RecyclerStationLayoutBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout rowLayout;

  @NonNull
  public final TextView stationBitrate;

  @NonNull
  public final TextView stationCountry;

  @NonNull
  public final Button stationFavButton;

  @NonNull
  public final TextView stationGenres;

  @NonNull
  public final TextView stationName;

  @NonNull
  public final Button stationPlayButton;

  @Nullable
  public final TextView stationUrl;

  @NonNull
  public final CardView topCard;

  /**
   * The three leading arguments go to ViewDataBinding unchanged; the remaining ones are the views,
   * stored once in final fields.
   */
  public RecyclerStationLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout rowLayout, TextView stationBitrate, TextView stationCountry,
      Button stationFavButton, TextView stationGenres, TextView stationName,
      Button stationPlayButton, TextView stationUrl, CardView topCard) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rowLayout = rowLayout;
    this.stationBitrate = stationBitrate;
    this.stationCountry = stationCountry;
    this.stationFavButton = stationFavButton;
    this.stationGenres = stationGenres;
    this.stationName = stationName;
    this.stationPlayButton = stationPlayButton;
    this.stationUrl = stationUrl;
    this.topCard = topCard;
  }

  @NonNull
  public static RecyclerStationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default binding component, so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RecyclerStationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout, attaching it to root only when attachToRoot is true,
    // and returns the binding the library maps to the inflated variant, cast to this type.
    return ViewDataBinding.<RecyclerStationLayoutBinding>inflateInternal(inflater, R.layout.recycler_station_layout, root, attachToRoot, component);
  }
}
