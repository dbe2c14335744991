// Part of the start under Robolectric (no device, no display): tells what is on screen as a person would
// read it: the splash or the current page, the open dialogs (<Name>), and the texts of the visible labels and buttons.
package com.dralevia.battlecards.device;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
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
        for (Group root : roots(api)) collect(root, texts, new ArrayList<>());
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

    /** Walks what is drawn: labels as their text, text fields as [text], dialogs as <Name>, and buttons that show
     * no text as {region} (the atlas region of their image). */
    private static void collect(Actor actor, List<String> texts, List<Actor> actors) {
        if (!actor.isVisible() || actor.getColor().a == 0) return;
        String text = null;
        if (actor instanceof Label) text = ((Label) actor).getText().toString().replace('\n', ' ').trim();
        else if (actor instanceof TextField) text = "[" + ((TextField) actor).getText() + "]";
        else if (actor instanceof BaseDialog) text = "<" + actor.getClass().getSimpleName() + ">";
        else if (clickable(actor) && !hasLabel(actor) && icon(actor) != null) text = "{" + icon(actor) + "}";
        if (text != null && !text.isEmpty()) {
            texts.add(text);
            actors.add(actor);
        }
        if (actor instanceof Group && (text == null || !text.startsWith("{"))) {
            for (Actor child : ((Group) actor).getChildren()) collect(child, texts, actors);
        }
    }

    private static boolean clickable(Actor actor) {
        for (EventListener listener : actor.getListeners()) if (listener instanceof ClickListener) return true;
        return false;
    }

    /** A visible label in it (a hidden badge's text is no text on the button). */
    private static boolean hasLabel(Actor actor) {
        if (!actor.isVisible()) return false;
        if (actor instanceof Label) return true;
        if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) if (hasLabel(child)) return true;
        return false;
    }

    /** The atlas region an actor's image shows, the innermost first (a button's icon before its background). */
    private static String icon(Actor actor) {
        if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) if (icon(child) != null) return icon(child);
        Drawable drawable = actor instanceof Image ? ((Image) actor).getDrawable() : actor instanceof Button ? ((Button) actor).getStyle().up : null;
        if (drawable instanceof TextureRegionDrawable && ((TextureRegionDrawable) drawable).getRegion() instanceof AtlasRegion) {
            return ((AtlasRegion) ((TextureRegionDrawable) drawable).getRegion()).name;
        }
        return null;
    }

    /** The topmost visible thing the printout shows as this text (a label's text, or a button's {region} without
     * the braces), or null. */
    public static Actor find(String text) {
        List<Actor> all = findAll(text);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Every visible thing the printout shows as this text, in the printout's order. */
    public static List<Actor> findAll(String text) {
        List<String> texts = new ArrayList<>();
        List<Actor> actors = new ArrayList<>(), found = new ArrayList<>();
        for (Group root : roots(BattleCards.API())) collect(root, texts, actors);
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).equals(text) || texts.get(i).equals("{" + text + "}")) found.add(actors.get(i));
        }
        return found;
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
