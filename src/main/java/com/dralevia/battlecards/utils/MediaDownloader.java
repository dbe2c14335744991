/*
 * Sends an asynchronous HTTP GET to the given URL through libGDX networking and reports back
 * through DownloadHandler. Any response, whatever its status, passes its whole body as bytes to
 * complete. A failed or cancelled request calls failed, with no further detail.
 */
package com.dralevia.battlecards.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

public class MediaDownloader {

    public static void downloadMedia(String url, DownloadHandler handler) {
        Net.HttpRequest httpRequest = new Net.HttpRequest("GET");
        httpRequest.setUrl(url);

        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                handler.complete(httpResponse.getResult());
            }

            @Override
            public void failed(Throwable t) {
                handler.failed();
            }

            @Override
            public void cancelled() {
                handler.failed();
            }
        });
    }

    public interface DownloadHandler {
        void failed();
        void complete(byte[] picture);
    }
}
