/*
 * Bundles a requester with its product and ad unit, plus a CustomData object that getCustomData()
 * turns into a URL-safe string.
 */
package com.dralevia.battlecards.ads;

import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import lombok.Getter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequesterTicket {

    @Getter
    RewardedAdRequester requester;
    @Getter
    String product;
    @Getter
    String adUnit;

    private String customDataEncoded;

    @Getter
    private CustomData customDataObject;

    public RequesterTicket (RewardedAdRequester requester, String product, String adUnit) {
        this.requester = requester;
        this.product = product;
        this.adUnit = adUnit;
        this.customDataObject = new CustomData();
    }

    /**
     * Serializes the current CustomData as standard JSON with prototypes off, so default values
     * such as chestSlot -1 are still written. It then encodes that JSON as URL-safe Base64 and
     * percent-encodes the result. Each call rebuilds the string, so later changes to
     * customDataObject are picked up. If the UTF-8 step fails, the plain Base64 already stored is
     * returned.
     */
    public String getCustomData() {
        Json json = new Json();
        json.setOutputType(JsonWriter.OutputType.json);
        json.setUsePrototypes(false);
        String base64 = customDataEncoded = Base64Coder.encodeString(json.toJson(customDataObject), true);

        try {
            customDataEncoded = URLEncoder.encode(base64, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return customDataEncoded;

    }

}
