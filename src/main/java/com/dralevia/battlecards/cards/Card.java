/*
 * Base for game cards, holding id, title, name, icon key, a set of buff names and a view of a type
 * each subclass chooses. The constructor creates the view through declareView before any subclass
 * field initializers run, so declareView must not rely on subclass fields. initFromJson overwrites
 * the identity fields from a JSON record, and subclasses extend it. reloadView hands the card back
 * to its view so the view can redraw from it.
 */
package com.dralevia.battlecards.cards;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.view.cards.CardView;

public abstract class Card<T extends CardView> {

    protected String id;
    protected String title = "Knight";
    protected String name = "knight";
    protected ObjectSet<String> buffList;
    protected String icon;

    protected T view;

    public Card() {
        buffList = new ObjectSet<>();
        view = declareView();
    }

    public void initFromJson(JsonValue jsonValue) {
        // Missing keys fall back: id to "0", title and name to empty (replacing the "Knight"
        // defaults) and icon to null.
        id = jsonValue.getString("id", "0");
        this.title = jsonValue.getString("title", "");
        this.name = jsonValue.getString("name", "");

        this.icon = jsonValue.getString("icon", null);
    }

    public abstract T declareView();

    public TextureRegion getIconRegion() {
        // Looked up again on each call through the global resources, using the icon key.
        return BattleCards.API().Resources().getRegion(icon);
    }

    public void reloadView() {
        view.reloadView(this);
    }

    public T getView() {
        return view;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    protected void setName(String name) {
        this.name = name;
    }

    /**
     * A set, so adding the same buff twice keeps a single entry.
     */
    public void setBuff(String buffName) {
        buffList.add(buffName);
    }

    public void removeBuff(String buffName) {
        buffList.remove(buffName);
    }

    public boolean hasBuff(String buff) {
        return buffList.contains(buff);
    }

    public ObjectSet<String> getBuffList() {
        return buffList;
    }

    public String getId() {
        return id;
    }
}
