/*
 * Callback interface that receives the number of a new orders page.
 */
package com.misania.lafitah.installer.interfaces;

public interface OrdersPaginationListener {
    void onNewPage(int page);
}
