// Part of the start under Robolectric (no device, no display): tells what is on screen as a person would
// read it: the splash or the current page, the open dialogs (<Name>), and the texts of the visible labels and buttons.
package com.dralevia.battlecards.device;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.dralevia.battlecards.API;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.ui.Splash;
import com.dralevia.battlecards.ui.dialogs.BaseDialog;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Screen {
    /** One line: where the player is, then the visible texts in drawing order. */
    public static String describe() {
        API api = BattleCards.API();
        if (api == null) return "(no game)";
        List<String> texts = new ArrayList<>();
        for (Group root : roots(api)) collect(root, texts);
        String where = splashStage(api) != null ? "Splash" : api.UI() == null ? "(loading)" : "Page " + api.UI().getCurrentPageName();
        return "[" + where + "] " + String.join(" | ", texts);
    }

    /** What is drawn, bottom to top: the splash, or the battle board (in a battle) and the UI. */
    private static List<Group> roots(API api) {
        List<Group> roots = new ArrayList<>();
        Stage splash = splashStage(api);
        if (splash != null) roots.add(splash.getRoot());
        else if (api.UI() != null) {
            if (api.Game().isInBattleStage()) roots.add(api.Game().getStage().getRoot());
            roots.add(api.Game().getUIStage().getRoot());
        }
        return roots;
    }

    private static void collect(Actor actor, List<String> texts) {
        if (!actor.isVisible() || actor.getColor().a == 0) return;
        if (actor instanceof Label) {
            String text = ((Label) actor).getText().toString().replace('\n', ' ').trim();
            if (!text.isEmpty()) texts.add(text);
        } else if (actor instanceof TextField) {
            texts.add("[" + ((TextField) actor).getText() + "]");
        } else if (actor instanceof Group) {
            if (actor instanceof BaseDialog) texts.add("<" + actor.getClass().getSimpleName() + ">");
            for (Actor child : ((Group) actor).getChildren()) collect(child, texts);
        }
    }

    /** The topmost visible label showing this text, or null. */
    public static Actor find(String text) {
        List<Actor> found = new ArrayList<>();
        for (Group root : roots(BattleCards.API())) find(root, text, found);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private static void find(Actor actor, String text, List<Actor> found) {
        if (!actor.isVisible() || actor.getColor().a == 0) return;
        if (actor instanceof Label && text.equals(((Label) actor).getText().toString().trim())) found.add(actor);
        if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) find(child, text, found);
    }

    private static Stage splashStage(API api) {
        try {
            Field splashField = API.class.getDeclaredField("splash");
            splashField.setAccessible(true);
            Splash splash = (Splash) splashField.get(api);
            if (splash == null) return null;
            Field stageField = Splash.class.getDeclaredField("stage");
            stageField.setAccessible(true);
            return (Stage) stageField.get(splash);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
