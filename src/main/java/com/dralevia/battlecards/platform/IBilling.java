/*
 * Declares in-app billing calls: buy one product, fetch data for a SKU list, and consume a
 * purchase by its token.
 */
package com.dralevia.battlecards.platform;

import java.util.ArrayList;

public interface IBilling<T> extends LauncherInjectable<T>{
    void purchaseProduct(String product);
    void fetchSKUData(ArrayList<String> skuList);
    void consumePurchase(String token);

}
