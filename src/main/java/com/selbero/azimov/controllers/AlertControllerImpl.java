/*
 * Shows an alert from the app bus as an infinite Crouton on the activity, listening only between
 * onResume and onPause. onAlertInfo takes the alert text, title, picture and button labels from
 * the AlertInfo's Nav, and its colors from theme resources. Each button, or the whole Crouton when
 * there is no OK label, gets a listener built by getOnClickListenerForUrl. That listener dismisses
 * all Croutons and posts a Nav for the target URL with its alert message cleared. The other
 * lifecycle callbacks do nothing.
 */
package com.selbero.azimov.controllers;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.AlertController;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.InteractiveNotifAction;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.AlertInfo;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtil;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.net.URI;
import java.util.ArrayList;

/**
 * A generic implementation of the {@link AlertController}.
 * <p>
 * Shows an AlertInfo as an infinite Crouton while the activity is resumed, wiring OK and Cancel
 * buttons to navigation targets.
 */
public class AlertControllerImpl implements AlertController {

  private static final String TAG = "AlertControllerImpl";

  /**
   * Supplies theme colors and drawables, and hosts the Crouton.
   */
  private final Activity mActivity;

  public AlertControllerImpl(Activity activity) {
    mActivity = activity;
  }

  /**
   * Called by the bus only while this object is registered, which is between onResume and onPause.
   */
  @Subscribe
  public void onAlertInfo(AlertInfo alertInfo) {
    Nav nav = alertInfo.getNav();

    // colors
    Integer bgColor = Theme.GetColor.with(mActivity)
                                    .res(R.color.in_app_notif_bgColor)
                                    .getColor();
    Integer titleTextColor = Theme.GetColor.with(mActivity)
                                           .res(R.color.in_app_notif_title_textColor)
                                           .getColor();
    Integer messageTextColor =
        Theme.GetColor.with(mActivity).res(R.color.in_app_notif_message_textColor).getColor();
    Integer interactiveBtnTextColor = Theme.GetColor.with(mActivity)
                                                    .res(R.color.in_app_notif_interactive_btn_textColor)
                                                    .getColor();

    // icon
    Drawable placeHolderDrawable = Theme.DrawableBuilder.with(mActivity)
                                                        .name(nav.getAlertPicture())
                                                        .res(R.drawable.ic_beacon_notif)
                                                        .tint(titleTextColor)
                                                        .build();

    // message
    String message = nav.getAlertMessage();
    // Infinite, so the Crouton stays until a click listener cancels it.
    ViewUtil.CroutonBuilder croutonBuilder =
        ViewUtil.CroutonBuilder.with(mActivity, message).asInfinite()
                      .withBackgroundColor(bgColor)
                      .withTitleTextColor(titleTextColor)
                      .withMessageTextColor(messageTextColor)
                      .withTitle(nav.getAlertTitle())
                      .withIconDrawable(placeHolderDrawable)
                      .withInteractiveBtnTextColor(interactiveBtnTextColor);

    ArrayList<InteractiveNotifAction> interactiveActions = new ArrayList<>();

    // register the OK button or the OnClickListener for generic view
    View.OnClickListener onClickListener = getOnClickListenerForUrl(nav.urlString(false));
    // With an OK label, the URL listener goes on an OK button. Otherwise the whole Crouton is
    // clickable and no OK button is added.
    if (!TextUtils.isEmpty(nav.getAlertOk())) {
      interactiveActions.add(new InteractiveNotifAction(nav.getAlertOk(), onClickListener));
    } else {
      // register the generic view OnClickListener
      croutonBuilder.withOnClickListener(onClickListener);
    }

    // register the cancel/close onclick listener
    if (!TextUtils.isEmpty(nav.getAlertCancel())) {
      // the listener to handle the Cancel button

      View.OnClickListener cancelOnClickListener;
      // The Cancel button opens its own URL when one is given.
      if (!TextUtils.isEmpty(nav.getAlertCancelUrl())) {
        cancelOnClickListener = getOnClickListenerForUrl(nav.getAlertCancelUrl());
      } else {
        // fallback to OK button onClickListener
        cancelOnClickListener = onClickListener;
      }
      interactiveActions.add(new InteractiveNotifAction(nav.getAlertCancel(), cancelOnClickListener));
    }

    // The list is empty when neither label is set.
    croutonBuilder.withInteractiveActions(interactiveActions);

    croutonBuilder.show();
  }

  private View.OnClickListener getOnClickListenerForUrl(final String urlString) {
    return new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Dismisses every shown Crouton before navigating, including this alert.
        Crouton.cancelAllCroutons();
        // URI.create throws IllegalArgumentException on a malformed URL, at click time rather than
        // when the alert is built; then the alert is only dismissed.
        try {
          // Built from the URL alone, so it carries only what the URL encodes and none of the
          // other fields of the incoming Nav.
          Nav navWithoutAlert = new Nav(URI.create(urlString));
          // set the updated nav model without Alert Information
          navWithoutAlert.setAlertMessage(null);
          // posting the nav with its alert message cleared
          ReplaceInfoUtil.post(navWithoutAlert);
        } catch (IllegalArgumentException e) {
          Log.e(TAG, "Invalid alert url: " + urlString, e);
        }
      }
    };
  }

  @Override
  public void onCreate(Bundle savedState) {
  }

  @Override
  public void onRestore(Bundle savedState) {
  }

  @Override
  public void onSave(Bundle stateToSave) {
  }

  @Override
  public void onStop() {
  }

  @Override
  public void onStart() {
  }

  @Override
  public void onRestart() {
  }

  @Override
  public void onResume() {
    // Paired with the unregister in onPause, so alerts arrive only while the activity is resumed.
    BusProvider.register(this);
  }

  @Override
  public void onPause() {
    unregisterBus();
  }

  private void unregisterBus() {
    // An IllegalArgumentException from the bus, which Otto throws for an object that is not
    // registered, is logged instead of breaking the pause.
    try {
      BusProvider.unregister(this);
    } catch (IllegalArgumentException e) {
      Log.e(TAG, "unregisterBus(). Error while unregistering from the bus", e);
    }
  }

  @Override
  public void onDestroy() {
  }

  @Override
  public boolean onBackPress() {
    // Returns false so the back press is not consumed here.
    return false;
  }
}
