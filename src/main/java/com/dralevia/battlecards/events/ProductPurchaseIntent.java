/*
 * Public-field payload holding a SKU, a product widget, and isAd and isRealProduct flags.
 */
package com.dralevia.battlecards.events;

import com.dralevia.battlecards.ui.widgets.product.ProductBoxWidget;

public class ProductPurchaseIntent extends Event {
	public boolean isAd;
	public ProductBoxWidget productWidget;
	public boolean isRealProduct;
	public String sku;
}
