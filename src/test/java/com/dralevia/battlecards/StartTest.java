package com.dralevia.battlecards;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.dralevia.battlecards.device.GlThread;
import com.google.firebase.auth.FirebaseAuth;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start, as a player sees it: splash and loading, sign-in, server login, main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameTest {

    @Test
    public void a_launcherShowsSplashLoadsAssetsAndSignsIn() {
        game = GlThread.start(AndroidLauncher.class);
        assertTrue(screen().startsWith("[Splash]"));
        framesUntil(() -> shows("version " + BuildConfig.VERSION_NAME), "splash shows the version");
        framesUntil(() -> BattleCards.API().UI() != null, "assets loaded");
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
    }

    @Test
    public void b_serverLoginReachesMainMenu() {
        framesUntil(() -> screen().startsWith("[Page MainMenu]"), "main menu shown");
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), BattleCards.API().Network().getPlayerId());
        framesUntil(() -> shows("Sign in to protect your saved game data."), "sign-in hint");
        tap("No");
        assertFalse(shows("Sign in to protect your saved game data."));
    }

    @Test
    public void c_aLoginReplyThatComesAtOnceIsApplied() {
        // A server as quick as the call: the reply is handled before sendHttpRequest returns.
        Net net = Gdx.net;
        Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[]{Net.class}, (proxy, method, args) -> {
            if (!method.getName().equals("sendHttpRequest")) return method.invoke(net, args);
            Net.HttpResponseListener listener = (Net.HttpResponseListener) args[1];
            CountDownLatch handled = new CountDownLatch(1);
            net.sendHttpRequest((Net.HttpRequest) args[0], new Net.HttpResponseListener() {
                public void handleHttpResponse(Net.HttpResponse response) {
                    listener.handleHttpResponse(response);
                    handled.countDown();
                }

                public void failed(Throwable t) {
                    listener.failed(t);
                    handled.countDown();
                }

                public void cancelled() {
                    listener.cancelled();
                    handled.countDown();
                }
            });
            assertTrue("the server's reply handled", handled.await(10, TimeUnit.SECONDS));
            return null;
        });
        boolean[] applied = {false};
        try {
            BattleCards.API().Network().authenticatePlayer(() -> applied[0] = true, null);
        } finally {
            Gdx.net = net;
        }
        framesUntil(() -> applied[0], "the login reply applied");
    }
}
