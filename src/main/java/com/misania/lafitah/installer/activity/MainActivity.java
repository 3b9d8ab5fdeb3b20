package com.misania.lafitah.installer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.misania.lafitah.installer.R;

/**
 * The home screen: one button per order type (its layout tag is the type) and a menu to the
 * profile and the notifications.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    /**
     * Called by the type buttons of the layout.
     */
    public void openOrders(View view) {
        // The tag must be a String. OrdersActivity matches it, ignoring case, against "get",
        // "remove", "reskin", "alignment" and "reinstall".
        startActivity(new Intent(this, OrdersActivity.class).putExtra("orderType", (String) view.getTag()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true shows the menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_profile) {
            startActivity(new Intent(this, ProfileViewActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_notifications) {
            startActivity(new Intent(this, NotificationActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
