/*
 * Thin public wrapper that forwards every call to one StoreDialog created in the constructor. The
 * request helpers pass fixed keys ('bye', 'ez_wall') or a market package name to
 * StoreDialog.request, while requestStore calls its own method.
 */
package com.velbevan.ezadsystem;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

public class WallDialog {

    StoreDialog storeDialog;

    public WallDialog(Context context) {
        storeDialog = new StoreDialog(context);
    }

    public void dismiss() {
        storeDialog.dismiss();
    }

    public void request(String market_pkg) {
        storeDialog.request(market_pkg);
    }

    public void requestBye() {
        storeDialog.request("bye");
    }

    public void requestStore() {
        storeDialog.requestStore();
    }

    public void requestWall() {
        storeDialog.request("ez_wall");
    }

    /**
     * The list is passed on unchanged, with no copy made here.
     */
    public void setButtons(ArrayList buttonList) {
        storeDialog.setButtons(buttonList);
    }

    /**
     * Copies the array into a new list in the same order before passing it on; a null array throws
     * NullPointerException.
     */
    public void setButtons(WallButtonItem[] buttons) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < buttons.length; i++) {
            list.add(buttons[i]);
        }
        storeDialog.setButtons(list);
    }

    public void setCancelable(boolean cancelable) {
        storeDialog.setCancelable(cancelable);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        storeDialog.setOnDismissListener(onDismissListener);
    }

    public void setOnResultListener(OnResultListener handler) {
        storeDialog.setResultListener(handler);
    }

    public void show() {
        storeDialog.show();
    }
}
