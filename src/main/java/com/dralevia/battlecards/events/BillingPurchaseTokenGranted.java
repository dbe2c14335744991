/*
 * Event carrying a purchase and a Runnable; Lombok generates setters and getters for both, plus
 * toString and an equals/hashCode that leave out Event's own fields.
 */
package com.dralevia.battlecards.events;

import com.dralevia.battlecards.platform.IPurchase;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode(callSuper = false)
@Setter
@ToString
public class BillingPurchaseTokenGranted extends Event {
    @Getter
    private IPurchase purchase;
    @Getter
    private Runnable shouldConsumeResponse;

    /**
     * Assigns only the purchase; the Runnable keeps whatever value it already had.
     */
    public void set(IPurchase purchase) {
        this.purchase = purchase;
    }
}
