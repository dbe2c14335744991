/*
 * Extra data serialized into a ticket's custom-data string; chestSlot defaults to -1.
 */
package com.dralevia.battlecards.ads;

import lombok.Data;

@Data
public class CustomData {
    public int chestSlot = -1;
}
