/*
 * Declares the typed view references for the view_permission_item layout and the static entry
 * points that create them. Every inflate overload ends in ViewDataBinding.inflateInternal with
 * that layout resource, and both bind overloads end in ViewDataBinding.bind. The concrete object
 * returned therefore comes from the data binding library, while callers see only this abstract
 * type. The constructor forwards the component, root and local field count to the base class and
 * stores the seven views, which stay fixed for the binding's life.
 */
package de.taldavo.benradioclock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.taldavo.benradioclock.R;

public abstract class ViewPermissionItemBinding extends ViewDataBinding {
  @NonNull
  public final CardView permissionCard;

  @NonNull
  public final Button permissionConfigButton;

  @NonNull
  public final AppCompatImageView permissionIcon;

  @NonNull
  public final TextView permissionInfoText;

  @NonNull
  public final TextView permissionInfoTitle;

  @NonNull
  public final ConstraintLayout permissionViewRoot;

  @NonNull
  public final AppCompatImageView warningIcon;

  /**
   * Subclasses pass views already found in the inflated hierarchy; nothing is looked up here.
   */
  public ViewPermissionItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView permissionCard, Button permissionConfigButton, AppCompatImageView permissionIcon,
      TextView permissionInfoText, TextView permissionInfoTitle,
      ConstraintLayout permissionViewRoot, AppCompatImageView warningIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.permissionCard = permissionCard;
    this.permissionConfigButton = permissionConfigButton;
    this.permissionIcon = permissionIcon;
    this.permissionInfoText = permissionInfoText;
    this.permissionInfoTitle = permissionInfoTitle;
    this.permissionViewRoot = permissionViewRoot;
    this.warningIcon = warningIcon;
  }

  @NonNull
  public static ViewPermissionItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ViewPermissionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When root is given and attachToRoot is true, the inflated layout is added to root; with
    // attachToRoot false, root only supplies layout params, as with LayoutInflater.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewPermissionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate path ends here with the fixed layout resource, so the returned binding always
    // matches view_permission_item.
    return ViewDataBinding.<ViewPermissionItemBinding>inflateInternal(inflater, R.layout.view_permission_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ViewPermissionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with no parent and no attaching.
    return ViewDataBinding.<ViewPermissionItemBinding>inflateInternal(inflater, R.layout.view_permission_item, null, false, component);
  }

  /**
   * Wraps a view already inflated from view_permission_item instead of inflating a new one.
   */
  public static ViewPermissionItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewPermissionItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the binding found for that layout is a ViewPermissionItemBinding
    // subclass.
    return (ViewPermissionItemBinding)bind(component, view, R.layout.view_permission_item);
  }
}
