/*
 * Loads product details and then restores purchases through the given billing service on an
 * AsyncTask worker thread, then calls the optional listener on the main thread.
 */
package com.veldadex.euclidea.utils;

import android.os.AsyncTask;

import com.android.vending.billing.IInAppBillingService;
import com.veldadex.euclidea.managers.ProductManager;

public class GetProductsTask extends AsyncTask<Void, Void, Void> {
    private GetProductTaskListener listener;
    private IInAppBillingService service;

    public GetProductsTask(IInAppBillingService service, GetProductTaskListener listener) {
        this.listener = listener;
        this.service = service;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Both calls block the worker thread, and onPostExecute waits for them to return.
        ProductManager.getInstance().queryProductDetails(service);
        ProductManager.getInstance().restorePurchases(service);
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        // A null listener just skips the notification.
        if (listener != null) {
            listener.onTaskComplete();
        }
    }
}
