/*
 * Callback interface that receives the position of an item to remove.
 */
package com.misania.lafitah.installer.interfaces;

public interface OnRemoveListener {
    void onRemove(int position);
}
