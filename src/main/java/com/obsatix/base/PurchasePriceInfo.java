/*
 * One product's price as the store shows it, sent to the game after a product query.
 */
package com.obsatix.base;

public class PurchasePriceInfo {
    public String ProductId;
    public String DisplayPrice;
    public String CurrencyCode;
    public boolean IsSubscription;
}
