/*
 * Base for screens that inflate a layout chosen by the subclass, install that layout's toolbar as
 * the action bar with the subclass's title and an up arrow, and share a toast helper and one
 * progress dialog. Subclass subscribers get bus events only between onResume and onPause, because
 * registration follows those two callbacks.
 */
package com.misania.lafitah.installer.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.utils.BusProvider;

/**
 * A screen with the layout's toolbar as its action bar, a progress dialog, and bus events while
 * it is resumed.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private ProgressDialog mProgressDialog;

    protected abstract int getLayoutResource();

    protected abstract String getActionBarTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain a view with id toolbar, because it becomes the support action
        // bar before the title is set.
        setContentView(getLayoutResource());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getActionBarTitle());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like the back key, so it returns to whichever screen is below
            // instead of a fixed parent.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showProgress() {
        // The dialog is built once and then reused; it is not cancellable, so it stays on screen
        // until dismissProgress runs.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setCancelable(false);
        }
        // The isShowing check stops repeated calls, such as a second request, from showing it
        // twice.
        if (!mProgressDialog.isShowing()) mProgressDialog.show();
    }

    public void dismissProgress() {
        // Does nothing when showProgress has never run or the dialog is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
    }
}
