/*
 * Rotates banner ads for a page inside an ImageSwitcher. The constructor starts a background
 * thread that reads the page's banners from the database and picks a random starting index. That
 * thread then sets up the switcher on the UI thread. startAds waits for the loader thread before
 * scheduling a fixed-rate task on a single-thread scheduler. Each tick advances the index with
 * wraparound and asks the banner to load its picture. The download listener then sets the image
 * and reports the scaled height to the observer. The ad list and index are shared by the loader,
 * scheduler and UI threads, and stopAds cancels the task and shuts the scheduler down.
 */
package com.selbero.azimov.controllers;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.AdControllerObserver;
import com.selbero.azimov.model.Ad;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.IBanner;
import com.selbero.azimov.util.Analytics;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.ResizableImageView;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * this class controls running through different ads on the screen
 * <p>
 * Rotates banner ads for a page in an ImageSwitcher on a single-threaded scheduler and reports
 * the shown ad's height to the observer.
 */
public class AdController {
  public static final String TABLE_NAME = "advertising_banners";
  public static final String LINKS_TABLE_NAME = "advertising_links";
  private static final String TAG = AdController.class.toString();
  private static final long ANIMATION_DURATION = 500;
  /**
   * Replaced wholesale by the loader thread. Until the loader finishes it is empty, and the timer
   * and switch task treat that as nothing to show.
   */
  public ArrayList<IBanner> mAds = new ArrayList<>();
  private ImageSwitcher mSwitcher;
  private Context mContext;
  private Animation mHideAnimation;
  private ScheduledExecutorService mScheduler;
  /**
   * Index into mAds of the ad currently loaded. The click listener also reads it to pick the
   * banner to track and open.
   */
  private int mCurrentAdPosition = 0;
  private ScheduledFuture<?> mFutureToCancel;
  private AdControllerObserver mObserver;
  private FileCache.ListenerBitmap fileDownloadListener = new FileCache.ListenerBitmap() {
    @Override
    public void resourceLoaded(String filepath, final Bitmap fileDownloaded, boolean cached) {
      // The bitmap may arrive off the UI thread, so the switcher update is posted to the view's
      // queue.
      mSwitcher.post(new Runnable() {
        @Override
        public void run() {
          final Drawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), fileDownloaded);
          if (bitmapDrawable == null || mSwitcher == null) {
            return;
          }

          mSwitcher.setImageDrawable(bitmapDrawable);
          // Posted again so the sizes are read on a later pass of the UI queue, after
          // setImageDrawable has run.
          mSwitcher.post(new Runnable() {
            @Override
            public void run() {
              int h = bitmapDrawable.getMinimumHeight();
              int w = bitmapDrawable.getMinimumWidth();
              // A zero width would divide by zero below, so empty drawables report nothing.
              if (h <= 0 || w <= 0) {
                return;
              }

              int width = mSwitcher.getWidth();
              // Scales the bitmap's aspect ratio to the switcher width with integer division. A
              // 600x200 bitmap in a 1080 px wide switcher gives 1080 * 200 / 600 = 360.
              int height = width * h / w;
              mObserver.onNewAdShown(height);
            }
          });
        }
      });

    }

  };
  private Runnable mSwitchRunnable = new Runnable() {
    @Override
    public void run() {
      if (Thread.currentThread().isInterrupted() || mAds.isEmpty()) {
        return;
      }
      // The index advances before loading, and the first tick runs with no delay. So the first ad
      // shown is the one after the random start: with 3 ads and a start of 2 it wraps to 0.
      mCurrentAdPosition++;
      if (mCurrentAdPosition >= mAds.size()) {
        mCurrentAdPosition = 0;
      }

      loadAd();

      // with fewer than two ads there is nothing to rotate, so the timer is cancelled
      if (mAds.size() < 2) {
        stopAds();
      }
    }
  };
  private boolean mAdStarted;
  /**
   * the thread to load the ad banners
   */
  private Thread mLoadBanners;
  private View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
      // Reports the switcher's own height only when all four edges moved.
      if (oldRight != right && oldLeft != left && oldBottom != bottom && oldTop != top) {
        mObserver.onNewAdShown(mSwitcher.getHeight());
      }
    }
  };

  public AdController(Page page, ImageSwitcher switcher, AdControllerObserver observer) {
    mContext = Controller.getContext();

    // A single worker thread, so switch ticks never overlap.
    mScheduler = Executors.newScheduledThreadPool(1);
    mHideAnimation = AnimationUtils.loadAnimation(Controller.getContext(), R.anim.ad_slide_out_top);
    // The listener makes the switcher INVISIBLE once the slide-out ends.
    mHideAnimation.setAnimationListener(getAnimationListener());

    mSwitcher = switcher;
    mObserver = observer;
    initAdController(page);
  }

  public void startAds() {
    new Thread(new Runnable() {
      public void run() {
        synchronized (this) {
          try {
            // Waiting for the loader means mAds is filled before initTimer checks it. For an empty
            // page no loader exists and the wait is skipped.
            if (mLoadBanners != null) {
              mLoadBanners.join();
            }
            // Starts only when no timer is live and the ads are not marked started, so repeated
            // calls schedule a single task.
            if ((mScheduler.isShutdown() || mFutureToCancel == null) && !mAdStarted) {
              mAdStarted = true;
              initTimer();
            }
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
    }).start();
  }

  protected void loadAd() {
    boolean isLandscape = this.mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    boolean isDualPane = this.mContext.getResources().getBoolean(R.bool.is_dual);
    // Orientation and the dual-pane resource flag are passed so the banner can pick a picture for
    // the current layout.
    IBanner banner = mAds.get(mCurrentAdPosition);
    // Counted as an impression each time the banner is loaded, including repeat rotations.
    trackBanner(banner, "Impression");

    banner.loadPicture(mContext, isLandscape, isDualPane, fileDownloadListener);
  }

  private void trackBanner(IBanner banner, String type) {
    String name = banner.text();
    Analytics.getInstance().trackEvent("Advertising/Banners", type, name);
  }

  public void showAd(boolean show) {
    if (show) {
      mSwitcher.setVisibility(View.VISIBLE);
      mSwitcher.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.ad_slide_in_top));
    } else {
      // Hiding sets GONE at once. The slide-out then plays, and its end listener changes the
      // visibility to INVISIBLE.
      mSwitcher.setVisibility(View.GONE);
      mSwitcher.startAnimation(mHideAnimation);
    }
  }

  public void initAdController(final Page page) {

    // An empty page loads nothing, leaving mAds empty and mLoadBanners null.
    if (!pageIsValid(page)) {
      return;
    }

    Runnable loadBanners = new Runnable() {
      @Override
      public void run() {
        mAds = getBannersForPage(page);
        Random rand = new Random();

        if (mAds.size() > 0) {
          // Picks a random starting index in 0..size-1. It is skipped on an empty list, where
          // nextInt(0) would throw.
          mCurrentAdPosition = rand.nextInt(mAds.size());
        }

        Util.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            initSwitcher();
          }
        });
      }
    };

    mLoadBanners = new Thread(loadBanners);
    mLoadBanners.start();
  }

  protected Animation.AnimationListener getAnimationListener() {
    return new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        mSwitcher.setVisibility(View.INVISIBLE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    };
  }

  private boolean hasBanners() {
    return mAds.size() > 0;
  }

  private boolean pageIsValid(Page page) {
    return page != Page.empty;
  }

  private synchronized void initTimer() {
    if (hasBanners()) {
      // stopAds shuts the scheduler down, so a restart after it takes a new one
      if (mScheduler.isShutdown()) {
        mScheduler = Executors.newScheduledThreadPool(1);
      }
      mFutureToCancel = mScheduler.scheduleAtFixedRate(
          mSwitchRunnable,
          0,
          AdController.getBannerAdDurationMs(),
          TimeUnit.MILLISECONDS);
    }
  }

  private void initSwitcher() {
    // With zero or one ad there is no rotation, so switching uses no animation.
    if (mAds.size() < 2) {
      mSwitcher.setInAnimation(null);
      mSwitcher.setOutAnimation(null);
    } else {
      // The incoming view jumps in with duration 0, while the outgoing one slides left over 500
      // ms.
      mSwitcher.setInAnimation(inFromRightAnimation(0));
      mSwitcher.setOutAnimation(outToLeftAnimation());
    }

    mSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
      @Override
      public View makeView() {
        ImageView myView = new ResizableImageView(mContext, null);
        // Caps each ad view at 200 dp tall while it fills the width.
        int pixels = Util.dpToPixel(200);
        myView.setMaxHeight(pixels);
        myView.setLayoutParams(new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return myView;
      }
    });

    mSwitcher.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        IBanner banner = mAds.get(mCurrentAdPosition);
        trackBanner(banner, "Click Through");
        Util.OpenWebSite.with(mContext, banner.url_link()).open();
      }
    });

    mSwitcher.addOnLayoutChangeListener(onLayoutChangeListener);
  }

  private Animation inFromRightAnimation(long duration) {

    Animation inFromRight = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
    inFromRight.setDuration(duration);
    inFromRight.setInterpolator(new AccelerateInterpolator());
    return inFromRight;
  }

  private Animation outToLeftAnimation() {
    Animation outtoLeft = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
    outtoLeft.setDuration(ANIMATION_DURATION);
    outtoLeft.setInterpolator(new AccelerateInterpolator());
    return outtoLeft;
  }

  public ArrayList<IBanner> getBannersForPage(AdController.Page page) {

    ArrayList<IBanner> result;
    // For the events page, when the links table is missing or empty, every banner is returned
    // regardless of page.
    if (page.equals(Page.events) &&
        (!SqliteDB.tableExists(Database.getDB(mContext), LINKS_TABLE_NAME)
            || DataObject.isTableEmpty(mContext, LINKS_TABLE_NAME))) {
      result = getBanners(mContext);
    } else {
      result = new ArrayList<IBanner>();
      try {
        // Joins banners to their page links, filtered by the page key from Page.toString and by an
        // ad_type matching banner.
        String query = "SELECT serial"
            + " FROM " + AdController.TABLE_NAME + " "
            + " JOIN " + AdController.LINKS_TABLE_NAME + " ON serial = serial_ref"
            + " AND page = ? WHERE ad_type LIKE ? ";

        // Orders by sort_order when that column exists, otherwise by serial.
        if (SqliteDB.fieldExists(Database.getDB(mContext), AdController.TABLE_NAME, "sort_order")) {
          query = query + "ORDER BY sort_order";
        } else {
          query = query + "ORDER BY serial";
        }

        String subst[] = new String[]{page.toString(), "banner"};
        Cursor cur = Database.getDB(mContext).query(query, subst);

        if (cur != null) {
          while (cur.moveToNext()) {
            // Each row yields an Ad built from its serial alone.
            result.add(new Ad(cur.getInt(0)));
          }

          cur.close();
        }
      } catch (Throwable t) {
      }
    }
    return result;
  }

  /**
   * Gets all banners
   */
  public static ArrayList<IBanner> getBanners(Context context) {
    ArrayList<IBanner> result = new ArrayList<>();

    // Uses the same ordering rule as getBannersForPage. Any error is logged, and the rows read so
    // far are returned.
    try {
      String query = "SELECT serial"
          + " FROM " + AdController.TABLE_NAME + " WHERE ad_type LIKE ?1";

      if (SqliteDB.fieldExists(Database.getDB(context), AdController.TABLE_NAME, "sort_order")) {
        query = query + "ORDER BY sort_order";
      } else {
        query = query + "ORDER BY serial";
      }

      String subst[] = new String[]{"banner"};
      Cursor cur = Database.getDB(context).query(query, subst);

      if (cur != null) {
        while (cur.moveToNext()) {
          result.add(new Ad(cur.getInt(0)));
        }

        cur.close();
      }

    } catch (Throwable t) {
      Log.e(TAG + ".getBanners()", t.toString());
    }
    return result;
  }

  /**
   * Reads the duration setting in seconds and converts it to milliseconds, so the default of 5
   * gives 5000.
   */
  public static int getBannerAdDurationMs() {
    //Return the duration in ms of a banner ad.
    return Settings.getInt("info_banner_ad_duration_secs", 5) * 1000;
  }

  public synchronized void stopAds() {
    // Cleared so that startAds may start a new timer.
    mAdStarted = false;
    if (mFutureToCancel != null) {
      mFutureToCancel.cancel(true);
      // cleared so that startAds can start the timer again
      mFutureToCancel = null;
    }
    // releases the worker thread too; initTimer makes a new scheduler when the ads start again
    mScheduler.shutdownNow();
  }

  /**
   * Page keys used in the links query, and empty means no ads are loaded. matches computes its key
   * on each toString call, giving matches-tablet in landscape and matches-portrait otherwise.
   */
  public enum Page {
    events,
    empty,
    matches {
      @Override
      public String toString() {
        return Controller.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
               ? "matches-tablet"
               : "matches-portrait";
      }
    }
  }

}
