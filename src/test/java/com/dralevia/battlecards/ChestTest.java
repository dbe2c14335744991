/*
 * Drives the running game through the chest lifecycle and checks each step against both the
 * client's user data and the game server's state, read through server(...). The tests run in name
 * order on one started game: the first one starts it, and every later test picks up the screens,
 * chest slots, gems and scheduled alarms the previous one left. Small helpers tap a chest slot,
 * look up Robolectric's shadow alarm and notification managers, and read private fields of the
 * chest-open page by reflection to watch its reveal animation.
 */
package com.dralevia.battlecards;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.data.ChestInstance;
import com.dralevia.battlecards.data.UserDataPacket;
import com.dralevia.battlecards.platform.INotificationHandler;
import com.dralevia.battlecards.platform.NotificationTypes;
import com.dralevia.battlecards.ui.MainUI;
import com.dralevia.battlecards.ui.pages.ChestOpenPage;
import com.dralevia.battlecards.ui.widgets.ARewardFromChest;
import com.dralevia.battlecards.ui.widgets.product.ProductBoxWidget;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chests as a player meets them: a new player's two chests (a 10 s basic one in slot 0, a 17 h
 * lightning one in slot 1), unlocking, the countdown and its notification, opening and the reveal,
 * finishing with gems and cutting the time with a rewarded ad.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // not inherited from GameTest
public class ChestTest extends GameTest {

    private static UserDataPacket user() {
        return BattleCards.API().Game().getUserData();
    }

    /**
     * Gives the UI ten frames to react to the tap before the caller inspects the screen.
     */
    private static void tapSlot(int slot) {
        game.tap(BattleCards.API().UI().getMainPage().getBattlePage().getChestSlotPanel().getSlotWidget(slot));
        game.frames(10);
    }

    /** The alarm manager the game uses (its activity's, kept from the first test on). */
    private static ShadowAlarmManager alarms() {
        // Taken from the activity's context so it sees the alarms the game scheduled; the shadow
        // lists them without firing them.
        return shadowOf((AlarmManager) game.activity.getSystemService(Context.ALARM_SERVICE));
    }

    /** The scheduled alarm due between these many seconds from now (rounded up), or null. */
    private static ShadowAlarmManager.ScheduledAlarm alarmIn(int fromS, int toS) {
        // Rounds each alarm's remaining time up to whole seconds by adding 999 ms before the
        // integer division, so an alarm 59,001 ms away counts as 60 s; both bounds are inclusive
        // and the first match in the shadow's list wins.
        long now = System.currentTimeMillis();
        return alarms().getScheduledAlarms().stream().filter(a -> (a.getTriggerAtMs() - now + 999) / 1000 >= fromS
            && (a.getTriggerAtMs() - now + 999) / 1000 <= toS).findFirst().orElse(null);
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> notifications() {
        // The shadow records every notification posted through the application's notification
        // manager, in posting order.
        return shadowOf(notificationManager()).getAllNotifications();
    }

    private static Object field(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on the given class itself, so the caller
        // names the class that declares the field, which may be a superclass of the owner's
        // runtime class.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Whether a reward of the chest-open page is between no width and its full width. */
    private static boolean growing() throws ReflectiveOperationException {
        // Reaches MainUI's private chestOpenPage and its rewards array; each entry is an
        // ARewardFromChest whose rewardWidget group scales in horizontally.
        Array<?> rewards = (Array<?>) field(field(BattleCards.API().UI(), MainUI.class, "chestOpenPage"), ChestOpenPage.class, "rewards");
        for (Object reward : rewards) {
            float scale = ((Group) field(reward, ARewardFromChest.class, "rewardWidget")).getScaleX();
            // A scale strictly between 0 and 1 means the widget is mid-animation; 0 (not yet
            // revealed) and 1 (fully shown) do not count.
            if (scale > 0 && scale < 1) return true;
        }
        return false;
    }

    private static void toMainMenu() {
        // Used after a dialog has sent the player to the shop; 30 frames let the page switch
        // settle before the next test.
        game.tap(BattleCards.API().UI().getMainPage().getBattleButton());
        game.frames(30);
    }

    @Test
    public void a_theAlarmShowsTheChestNotificationUnlessCancelled() throws Exception {
        // First, while the shared preferences the game and the receiver read are one object (Robolectric
        // renews Android's state between tests, the started game keeps its own).
        startToMainMenu();
        INotificationHandler<?> handler = BattleCards.API().Platform().NotificationHandler();
        // Schedules the chest notification 60 s ahead, which alarmIn(60, 60) then finds after
        // rounding up.
        handler.registerNotification(NotificationTypes.CHEST_NOTIFICATION, 60, "Chest unlock", "Your chest has been unlocked!");
        ShadowAlarmManager.ScheduledAlarm alarm = alarmIn(60, 60);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());

        // Sends the alarm's PendingIntent directly instead of waiting 60 s; idling the main looper
        // lets the broadcast receiver run and post the notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = notifications().get(0);
        assertEquals("chest_notification", n.getChannelId());
        assertEquals("Chest unlock", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your chest has been unlocked!", n.extras.getString(Notification.EXTRA_TEXT));

        // A cancelled notification's alarm still fires, and shows nothing.
        notificationManager().cancelAll();
        handler.cancelNotification(NotificationTypes.CHEST_NOTIFICATION);
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void b_unlockingStartsTheCountdownAndSchedulesTheNotification() throws Exception {
        // Slot 0 holds the 10 s basic chest, so once unlocking starts the counter soon reads 9 or
        // 8 seconds, depending on frame timing.
        tapSlot(0);
        assertTrue(screen(), shows("Start unlock"));
        tap("Start unlock");
        framesUntil(() -> shows("0min 09s") || shows("0min 08s"), "the slot counts down");
        assertEquals(ChestInstance.Status.OPENING, user().chestSlots.get(0).status);
        assertEquals("opening", server("chest?slotId=0").getString("state"));

        // The 10 s chest's alarm falls between 5 and 10 s from now after the frames spent waiting
        // for the countdown.
        ShadowAlarmManager.ScheduledAlarm alarm = alarmIn(5, 10);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void c_aLockedChestWhileAnotherOpensCannotBeFinishedWithoutEnoughGems() throws Exception {
        // Slot 1 holds the locked lightning chest; while slot 0 opens it can only be finished with
        // gems, and 102 exceeds the 100 gems the server reports.
        tapSlot(1);
        assertTrue(screen(), shows("Another unlock is still in progress.") && shows("102"));
        tap("Open now");
        framesUntil(() -> shows("Not enough gems"), "the server refuses");
        assertEquals(100, server("fetch").getInt("gems"));
        assertEquals("locked", server("chest?slotId=1").getString("state"));
        tap("Okay");
        // The refusal's Okay leads to the shop page, so toMainMenu brings the player back for the
        // next test.
        assertEquals("ShopPage", BattleCards.API().UI().getMainPage().getCurrentPageName());
        toMainMenu();
    }

    @Test
    public void d_anOpenChestRevealsItsRewardsAndAddsThem() throws Exception {
        framesUntil(() -> shows("Ready"), "the countdown ends and the slot shows the chest open");
        int coins = user().getCoins();
        tap("Open");
        framesUntil(() -> "ChestOpenPage".equals(BattleCards.API().UI().getCurrentPageName()), "the chest-open page");
        boolean sawGold = false, sawSummary = false, sawGrowing = false;
        // Each touch advances the reveal by one step; up to 12 touches of 60 frames each are
        // tried, stopping once the page closes, and growing() is checked every frame so a short
        // scale animation is not missed.
        for (int i = 0; i < 12 && "ChestOpenPage".equals(BattleCards.API().UI().getCurrentPageName()); i++) {
            game.touch(game.graphics.getWidth() / 2f, game.graphics.getHeight() / 2f);
            for (int f = 0; f < 60; f++) {
                game.frame();
                sawGrowing |= growing();
            }
            sawGold |= shows("Your gold");
            sawSummary |= shows("You got");
        }
        assertTrue(sawGold && sawSummary);
        assertTrue("a revealed reward grows in", sawGrowing);
        // The page must have closed on its own within the 12 touches.
        assertEquals("MainMenu", BattleCards.API().UI().getCurrentPageName());
        JsonValue s = server("fetch");
        assertTrue(s.getInt("coins") > coins);
        assertEquals(s.getInt("coins"), user().getCoins());
        // An opened chest frees its slot on both sides: no entry under key 0 on the server and
        // null in the client's slot list.
        assertNull(s.get("chests").get("0"));
        assertNull(user().chestSlots.get(0));
    }

    @Test
    public void e_anAdCutsAnOpeningChestsTimeAndGemsFinishIt() throws Exception {
        tapSlot(1);
        tap("Start unlock");
        // Slot 0 is empty now, so the lightning chest in slot 1 may start unlocking.
        framesUntil(() -> user().chestSlots.get(1).status == ChestInstance.Status.OPENING, "the lightning chest opens");
        tapSlot(1);
        // The price is 101 or 102 gems depending on the seconds already elapsed; either way it
        // exceeds the 100 gems.
        assertTrue(screen(), screen().matches(".*Spend 10[12] gems to finish unlocking.*"));
        tap("Finish");
        assertTrue(screen(), shows("Not enough gems"));
        tap("Okay");
        toMainMenu();

        tapSlot(1);
        // The ad is reached through the shop page's product box for this SKU.
        ProductBoxWidget ad = BattleCards.API().UI().getMainPage().getShopPage().getSkuMap().get("custom.chest.time.reducer");
        game.tap(ad);
        framesUntil(() -> shows("Ad reward collected"), "the ad's reward");
        tap("Okay");
        // 17 h is 61,200 s; a one-hour cut leaves 61,200 - 3,600 = 57,600 s, less the time already
        // run.
        framesUntil(() -> user().chestSlots.get(1).timeRemaining < 57600, "the slot's time cut by an hour");
        assertTrue(server("chest?slotId=1").getFloat("timeRemaining") < 57600);
        // Allows up to 100 s elapsed since the unlock started when looking for the rescheduled
        // alarm.
        assertNotNull("the notification rescheduled for the cut time", alarmIn(57500, 57600));

        // With under 16 h left the finish price drops to 95 gems, which the 100 gems cover.
        framesUntil(() -> shows("Spend 95 gems to finish unlocking?"), "the lower price");
        tap("Finish");
        framesUntil(() -> shows("Ready"), "the chest open");
        JsonValue s = server("fetch");
        // 100 - 95 = 5 gems remain on the server and in the client.
        assertEquals(5, s.getInt("gems"));
        assertEquals(5, user().getGems());
        assertEquals("open", s.get("chests").get("1").getString("state"));
    }
}
