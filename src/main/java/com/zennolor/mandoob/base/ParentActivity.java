package com.zennolor.mandoob.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zennolor.mandoob.R;
import com.zennolor.mandoob.preferences.LanguagePrefManager;
import com.zennolor.mandoob.preferences.SharedPrefManager;
import com.zennolor.mandoob.utils.CommonUtil;

/**
 * The base of every screen. Java, so that subclasses may read mContext both as mContext and as
 * getMContext().
 */
public abstract class ParentActivity extends AppCompatActivity {
    public Context mContext;
    public Activity mActivity;
    public Bundle mSavedInstanceState;
    public SharedPrefManager mSharedPrefManager;
    public LanguagePrefManager mLanguagePrefManager;
    /** Null on screens without a toolbar. */
    public Toolbar toolbar;
    private WaitDialog progressDialog;

    protected abstract int getLayoutResource();

    protected abstract boolean isEnableToolbar();

    protected abstract boolean isFullScreen();

    protected abstract boolean isEnableBack();

    protected abstract boolean isRecycle();

    protected abstract boolean hideInputType();

    protected abstract void initializeComponents();

    public Context getMContext() {
        return mContext;
    }

    /**
     * The stored language is applied before the layout is set, so the layout's strings follow it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any hook is called, so overrides of the is...() methods and
        // initializeComponents may already read these fields.
        mContext = this;
        mActivity = this;
        mSavedInstanceState = savedInstanceState;
        mSharedPrefManager = new SharedPrefManager(this);
        mLanguagePrefManager = new LanguagePrefManager(this);
        // Runs on every onCreate, so a recreated screen picks up a language stored since it was
        // last built.
        CommonUtil.Companion.setConfig(mLanguagePrefManager.getAppLanguage(), this);
        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (hideInputType()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        setContentView(getLayoutResource());
        if (isEnableToolbar()) {
            // When isEnableToolbar() is true the layout must hold a view with id toolbar; the back
            // branch below dereferences it.
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (isEnableBack()) {
                // Not null here, because setSupportActionBar has just installed the toolbar as the
                // action bar.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // The arrow closes this screen instead of navigating to a declared parent
                // activity.
                toolbar.setNavigationOnClickListener(v -> finish());
            }
        }
        // Called last, once the layout, the toolbar and the managers are all in place.
        initializeComponents();
    }

    /**
     * Set through the action bar, so the activity label set after onCreate does not replace it.
     */
    public void setToolbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /** Shows the one progress dialog of this screen with the given text. */
    public void showProgressDialog(String text) {
        // Built lazily and kept, so repeated calls reuse one dialog and only change its text.
        if (progressDialog == null) {
            progressDialog = new WaitDialog(this);
        }
        progressDialog.show(text);
    }

    /** Does nothing when no dialog is showing. */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
