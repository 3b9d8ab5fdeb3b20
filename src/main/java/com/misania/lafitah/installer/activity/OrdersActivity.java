package com.misania.lafitah.installer.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.misania.lafitah.installer.interfaces.OrdersPaginationListener;

public class OrdersActivity extends AppCompatActivity implements OrdersPaginationListener {

    private static OrdersActivity sInstance;

    public static OrdersActivity getInstance() {
        return sInstance;
    }

    @Override
    public void onNewPage(int page) {
    }
}
