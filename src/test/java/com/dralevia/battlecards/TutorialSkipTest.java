package com.dralevia.battlecards;

import android.view.KeyEvent;
import com.dralevia.battlecards.device.GlThread;
import com.dralevia.battlecards.ui.widgets.buttons.BattleButton;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import standin.GameServerStandIn;

import static org.junit.Assert.assertTrue;

/** The tutorial skipped (the debug key SPACE) in the middle of the training camp. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // not inherited from GameTest
public class TutorialSkipTest extends GameTest {
    @BeforeClass
    public static void newPlayersStartInTheTutorial() {
        GameServerStandIn.tutorial = true;
    }

    @Test
    public void spaceEndsTheTutorialOnTheServer() throws Exception {
        game = GlThread.start(AndroidLauncher.class);
        framesUntil(() -> shows("[#444350]Welcome to the training camp!"), "the training camp");
        game.key(KeyEvent.KEYCODE_SPACE);
        framesUntil(() -> BattleCards.API().Game().getUserData().tutorialEnded, "tutorial ended");
        game.frames(30);
        assertTrue(TutorialTest.player().getBoolean("tutorialComplete"));
        assertTrue(!shows("[#444350]Welcome to the training camp!")); // the tutorial's overlay is gone
        assertTrue(!((BattleButton) BattleCards.API().UI().getMainPage().getBattlePage().getBattleButton()).isDisabled());
    }
}
