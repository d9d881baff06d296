/* Stand-in for the in-app billing library: details of a purchase (none happen here). */
package com.anjlab.android.iab.v3;

public class TransactionDetails {
}
