// Stand-in for the OneStore in-app purchase service's interface (the store app can't run here).
package com.onestore.extern.iap;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The calls the project makes, and a Stub that hands back a local service (InAppPurchaseService).
 */
public interface IInAppPurchaseService extends IInterface {
    int isBillingSupported(int apiVersion, String packageName) throws RemoteException;

    Bundle getPurchaseIntent(int apiVersion, String packageName, String productId, String productName,
                             String productType, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String productType, String continuationKey)
            throws RemoteException;

    Bundle consumePurchase(int apiVersion, String packageName, String purchaseId) throws RemoteException;

    Bundle getProductDetails(int apiVersion, String packageName, String productType, Bundle productsBundle)
            throws RemoteException;

    abstract class Stub extends Binder implements IInAppPurchaseService {
        private static final String DESCRIPTOR = "com.onestore.extern.iap.IInAppPurchaseService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppPurchaseService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IInAppPurchaseService ? (IInAppPurchaseService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
