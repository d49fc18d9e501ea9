/*
 * A plain stand-in for in-app billing (anjlab's android-inapp-billing-v3, which no registry serves): a purchase; e.c holds its product id (c),
 * developer payload (f) and purchase token (g).
 */
package com.anjlab.android.iab.v3;

import android.os.Parcel;
import android.os.Parcelable;

public final class TransactionDetails implements Parcelable {

    public final PurchaseInfo e;

    /**
     * Builds a purchase from its three strings and keeps no signature, unlike the library's
     * TransactionDetails, which is built from a PurchaseInfo holding the signed response data and
     * signature.
     */
    public TransactionDetails(String productId, String developerPayload, String purchaseToken) {
        e = new PurchaseInfo(new PurchaseData(productId, developerPayload, purchaseToken));
    }

    public static final class PurchaseInfo {
        public final PurchaseData c;

        PurchaseInfo(PurchaseData data) {
            c = data;
        }
    }

    public static final class PurchaseData {
        public final String c;
        public final String f;
        public final String g;

        PurchaseData(String productId, String developerPayload, String purchaseToken) {
            c = productId;
            f = developerPayload;
            g = purchaseToken;
        }
    }

    @Override
    public String toString() {
        return "TransactionDetails{productId=" + e.c.c + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(e.c.c);
        dest.writeString(e.c.f);
        dest.writeString(e.c.g);
    }

    public static final Creator<TransactionDetails> CREATOR = new Creator<TransactionDetails>() {
        @Override
        public TransactionDetails createFromParcel(Parcel source) {
            return new TransactionDetails(source.readString(), source.readString(), source.readString());
        }

        @Override
        public TransactionDetails[] newArray(int size) {
            return new TransactionDetails[size];
        }
    };
}
