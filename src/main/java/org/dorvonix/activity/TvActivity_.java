/*
 * Extends TvActivity to create its preferences object, save and restore two of its fields, bind
 * its views and click handlers, and start it through an intent builder. onCreate prepares state
 * before the parent's onCreate and then sets the ac_tv layout. Every setContentView overload then
 * looks up the views into the parent's fields, attaches four click listeners and calls
 * onAfterViews last, so that hook sees all fields bound. askParentalPassword and refreshProgress
 * are deferred through a Handler, and mWasPlaying and mArchiveProgress travel through the
 * saved-instance Bundle under their own names.
 */
package org.dorvonix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.googlecode.androidannotations.api.SdkVersionHelper;

import org.dorvonix.OTTPPrefs_;
import org.dorvonix.R;
import org.dorvonix.model.Channel;

public final class TvActivity_
    extends TvActivity
{

    /**
     * Created with the activity, so it is tied to the looper of the thread that constructs it; the
     * two deferred overrides below post their work here.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that mPrefs and the restored fields are already set when
        // the parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Goes through the overridden setContentView, which binds the views and then calls
        // onAfterViews.
        setContentView(R.layout.ac_tv);
    }

    private void init_(Bundle savedInstanceState) {
        mPrefs = new OTTPPrefs_(this);
        restoreSavedInstanceState_(savedInstanceState);
    }

    private void afterSetContentView_() {
        // Each lookup stores null if the id is absent from the current layout, and a view of a
        // different type than the cast makes this line throw ClassCastException.
        mFavoritesButton=((ImageButton) findViewById(R.id.ib_favorites));
        mTuningGroup=((ViewGroup) findViewById(R.id.vg_tuning));
        mPlayerInfoGroup=((ViewGroup) findViewById(R.id.vg_controls_data));
        mTimeToTextView=((TextView) findViewById(R.id.tv_to));
        mSettingsRequiredView=(findViewById(R.id.tv_settings_required));
        mResizeButton=((ImageButton) findViewById(R.id.ib_resize));
        mTimeToNextTextView=((TextView) findViewById(R.id.tv_to_next));
        mDashTextView=((TextView) findViewById(R.id.tv_dash));
        mTopClockGroup=((ViewGroup) findViewById(R.id.vg_top_panel_clock));
        mDescriptionTouch=(findViewById(R.id.iv_description_touch));
        mSeekHintTextView=((TextView) findViewById(R.id.tv_seek_info));
        mDescriptionName=((TextView) findViewById(R.id.tv_description_name));
        mDescriptionScroll=((ViewGroup) findViewById(R.id.sv_description));
        mMenuButton=((ImageButton) findViewById(R.id.ib_menu));
        mTopPanelGroup=((ViewGroup) findViewById(R.id.vg_top_panel));
        mDashNextTextView=((TextView) findViewById(R.id.tv_dash_next));
        mDescriptionGroup=((ViewGroup) findViewById(R.id.vg_description));
        mDescriptionText=((TextView) findViewById(R.id.tv_description_text));
        mPlayerWrapperGroup=((ViewGroup) findViewById(R.id.vg_player_wrapper));
        mPlayerTextsGroup=((ViewGroup) findViewById(R.id.vg_controls_texts));
        mSmallDateTextView=((TextView) findViewById(R.id.tv_small_date));
        mPlayerContentGroupParent=((ViewGroup) findViewById(R.id.vg_player_content_parent));
        mLargeControlsGroup=((ViewGroup) findViewById(R.id.vg_controls_large));
        mDescriptionTime=((TextView) findViewById(R.id.tv_description_time));
        mNameNextTextView=((TextView) findViewById(R.id.tv_name_next));
        mTuningTextView=((TextView) findViewById(R.id.tv_tuning));
        mPlayPauseButton=((ImageButton) findViewById(R.id.ib_play_pause));
        mDescriptionImage=((ImageView) findViewById(R.id.iv_description_icon));
        mTimeFromTextView=((TextView) findViewById(R.id.tv_from));
        mSmallClockTextView=((TextView) findViewById(R.id.tv_small_clock));
        mFavoriteHintTextView=((TextView) findViewById(R.id.tv_favorites_info));
        mTimeSeek=((SeekBar) findViewById(R.id.sb_time));
        mDarkOverlayGroup=((ViewGroup) findViewById(R.id.vg_dark_overlay));
        mTimeFromNextTextView=((TextView) findViewById(R.id.tv_from_next));
        mNameTextView=((TextView) findViewById(R.id.tv_name));
        mVideoView=((VideoView) findViewById(R.id.vv_content));
        mPlayerContentGroup=((ViewGroup) findViewById(R.id.vg_player_content));
        mAppLogoImageView=((ImageView) findViewById(R.id.iv_app_logo));
        mDurationTextView=((TextView) findViewById(R.id.tv_duration));
        mChannelLogo=((ImageView) findViewById(R.id.iv_logo));
        {
            // The null check lets a layout without this button skip its listener instead of
            // failing; the same pattern repeats for the menu, resize and description-touch views.
            View view = findViewById(R.id.ib_favorites);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onFavoritesClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.ib_menu);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onMenuClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.ib_resize);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onResizeClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.iv_description_touch);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onDescriptionTouchClicked();
                    }

                }
                );
            }
        }
        // Called last so the parent's hook can rely on every field and listener above being in
        // place.
        onAfterViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three overloads rebind, so replacing the content view points the fields at the new
        // hierarchy.
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Platforms below API level 5 do not route the back key to onBackPressed, so it is called
        // here for the first press only (repeat count 0); the event is still passed to super
        // afterwards.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    public static IntentBuilder_ intent(Context context) {
        // Typical use is TvActivity_.intent(context).flags(...).start().
        return new IntentBuilder_(context);
    }

    @Override
    public void askParentalPassword(final Channel item) {
        // Posting makes this call return at once and runs the parent's method later on the
        // handler's looper; a RuntimeException thrown there is logged and swallowed rather than
        // reaching the caller.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    TvActivity_.super.askParentalPassword(item);
                } catch (RuntimeException e) {
                    Log.e("TvActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void refreshProgress() {
        // Deferred in the same way as askParentalPassword, so several calls queue several
        // refreshes that run in order.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    TvActivity_.super.refreshProgress();
                } catch (RuntimeException e) {
                    Log.e("TvActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These keys must match the ones read in restoreSavedInstanceState_.
        bundle.putBoolean("mWasPlaying", mWasPlaying);
        bundle.putInt("mArchiveProgress", mArchiveProgress);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Null on a fresh start, in which case both fields keep their initial values.
        if (savedInstanceState!= null) {
            // getBoolean and getInt return false and 0 when a key is missing.
            mWasPlaying = savedInstanceState.getBoolean("mWasPlaying");
            mArchiveProgress = savedInstanceState.getInt("mArchiveProgress");
        }
    }

    /**
     * Wraps an explicit Intent for TvActivity_ with chaining setters; get returns that same Intent
     * instance, so changes made to it affect a later start.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, TvActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public IntentBuilder_ flags(int flags) {
            // setFlags replaces any flags set earlier rather than adding to them.
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Only an Activity can receive a result; for any other Context the intent is started
            // plainly and requestCode is ignored.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

    }

}
