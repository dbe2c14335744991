/*
 * Concrete card stat views, each a Table that lays out one widget and shows the text passed to
 * setValue. Energy, defense and attack wrap a StatWidget placed in a chosen corner, and the label
 * stats place a single Label in a corner or at the top. DurabilityStat turns a number into a
 * column of up to five visible icons. CountDown has no value text: resetStat sets its total time
 * and act drains it every frame, shrinking a masked bar. Cooldown is a bluer, fainter CountDown.
 * Every constructor looks up assets through BattleCards.API().Resources(), so those must be
 * available when a stat is built.
 */
package com.dralevia.battlecards.view.cards.stats;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.cards.widgets.StatWidget;
import com.dralevia.battlecards.ui.GameColors;
import com.dralevia.battlecards.ui.misc.ClippedNinePatchDrawable;

public class StatZoo {

    public static class EnergyStat extends ACardStatView {

        private final StatWidget statWidget = new StatWidget("ic-energy", "game43", Color.WHITE);

        public EnergyStat() {
            // Extra right padding on the label cell shifts the number away from the widget's right
            // edge.
            statWidget.getLabelCell().padRight(20.0f);
            // Negative padding lets the widget hang 2 units past the table's right and bottom
            // edges.
            add(statWidget).expand().right().bottom().padRight(-2.0f).padBottom(-2.0f);
        }

        @Override
        public void setValue(String value) {
            statWidget.setTextValue(value);
        }
    }

    public static class DefenseStat extends ACardStatView {

        private final StatWidget statWidget = new StatWidget("card-shield-bg", "game43-flat", GameColors.CARD_TEXT_BROWN);

        public DefenseStat() {
            // Anchored bottom-right; AttackStat mirrors this at the bottom-left with the same
            // 15-unit inset.
            add(statWidget).expand().right().bottom().padRight(15.0f);
        }

        @Override
        public void setValue(String value) {
            statWidget.setTextValue(value);
        }
    }

    public static class AttackStat extends ACardStatView {

        private final StatWidget statWidget = new StatWidget("card-dmg-bg", "game43-flat", GameColors.CARD_TEXT_BROWN);

        public AttackStat() {
            add(statWidget).expand().left().bottom().padLeft(15.0f);
        }

        @Override
        public void setValue(String value) {
            statWidget.setTextValue(value);
        }
    }

    public static class CenterLabelStat extends ACardStatView {

        private final Label label;

        public CenterLabelStat() {
            // Shows "+10" until setValue replaces the text.
            label = new Label("+10", BattleCards.API().Resources().getGameLabelStyle("game43"));

            add(label).expand().center().bottom().pad(10.0f);
        }

        @Override
        public void setValue(String value) {
            label.setText(value);
        }
    }

    public static class LeftLabelStat extends ACardStatView {

        private final Label label;

        public LeftLabelStat() {
            label = new Label("+10", BattleCards.API().Resources().getGameLabelStyle("game43"));

            add(label).expand().left().bottom().pad(10.0f);
        }

        @Override
        public void setValue(String value) {
            label.setText(value);
        }
    }

    public static class RightLabelStat extends ACardStatView {

        private final Label label;

        public RightLabelStat() {
            label = new Label("+10", BattleCards.API().Resources().getGameLabelStyle("game43"));

            add(label).expand().right().bottom().pad(10.0f);
        }

        @Override
        public void setValue(String value) {
            label.setText(value);
        }
    }

    public static class TopLabelStat extends ACardStatView {

        private final Label label;

        public TopLabelStat() {
            // Tinted with a flat style and no cell padding, so it sits flush against the top
            // centre.
            label = new Label("+100", BattleCards.API().Resources().getGameLabelStyle("game43-flat"));
            label.setColor(GameColors.CARD_TEXT_LIGHT_BROWN);

            add(label).expand().center().top();
        }

        @Override
        public void setValue(String value) {
            label.setText(value);
        }
    }

    public static class DurabilityStat extends ACardStatView {

        /**
         * Holds the five icons in bottom-to-top order, so index i is the (i+1)th durability point.
         */
        private Array<Image> images;

        public DurabilityStat() {
            images = new Array<>();

            Image image;
            float distanceBelow = 15.0f;
            // Icons are added with addActor and absolute positions rather than as table cells, so
            // the table layout does not move them; they stack upward from y = 60 in steps of icon
            // height plus 15, e.g. 60, 95, 130 for a 20-unit icon.
            for (int i = 0; i < 5; i++) {
                image = new Image(BattleCards.API().Resources().getRegion("ic-weapon-durability"));
                image.setPosition(10.0f, i * (image.getHeight() + distanceBelow) + 60.0f);
                addActor(image);
                images.add(image);
            }
        }

        @Override
        public void setValue(String value) {
            // A non-numeric value throws NumberFormatException.
            int dura = Integer.parseInt(value);

            // Shows the lowest dura icons and hides the rest: "3" shows indices 0 to 2, any value
            // of 5 or more shows all five, and zero or a negative value hides them all.
            for (int i = 0; i < 5; i++) {
                if (dura > i) {
                    images.get(i).setVisible(true);
                } else {
                    images.get(i).setVisible(false);
                }
            }
        }
    }

    public static class Cooldown extends CountDown {
        /**
         * Runs after the CountDown constructor, so this blue tint at alpha 0.3 replaces the yellow
         * one; a resetStat carrying a colour later replaces it again at alpha 0.6.
         */
        public Cooldown() {
            progressInner.setColor(GameColors.BLUE);
            progressInner.getColor().a = 0.3f;
        }
    }

    public static class CountDown extends ACardStatView {

        // time remaining and total time
        private float curr = 1;
        private float max = 1;

        protected final Table progressInner = new Table();
        protected final ClippedNinePatchDrawable progressDrawable;

        public CountDown() {
            // The inner table holds the masked drawable and fills the cell, inset more at the
            // bottom than at the top.
            add(progressInner).grow().pad(4.0f).padTop(2.0f).padBottom(6.0f);

            progressDrawable = new ClippedNinePatchDrawable((TextureAtlas.AtlasRegion)BattleCards.API().Resources().getUIRegion("card-cooldown"));
            progressInner.setBackground(progressDrawable);

            progressDrawable.setMaskScale(1.0f, 1.0f);
            progressInner.setColor(GameColors.PASTEL_YELLOW);
            // Alpha is set after setColor because setColor copies all four components, including
            // alpha.
            progressInner.getColor().a = 0.6f;
        }

        @Override
        public void resetStat(String value) {
            // Accepts either "seconds" or "seconds:colour"; e.g. "5:ff0000" parses the hex colour
            // as red, shows it at alpha 0.6, and sets curr and max to 5. Without a colon the
            // current tint is kept.
            if(value.contains(":")) {
                String[] values = value.split(":");

                String timer = values[0];
                String colorStr = values[1];

                Color color = Color.valueOf(colorStr);

                progressInner.setColor(color);
                progressInner.getColor().a = 0.6f;

                // Both are set so the countdown restarts from full.
                curr = max = Float.parseFloat(timer);
            } else {
                curr = max = Float.parseFloat(value);
            }

            updateView();
        }

        /**
         * Ignored: this view is driven by resetStat and act, not by value text.
         */
        @Override
        public void setValue(String value) {

        }

        @Override
        public void act(float delta) {
            super.act(delta);

            // Counts down by frame time and clamps at zero, so the bar stops empty instead of
            // going negative.
            curr -= delta;
            if(curr < 0.0f) {
                curr = 0;
            }

            updateView();
        }

        private void updateView() {
            // Vertical mask is the remaining fraction; with max 5, after 2.5 seconds of act calls
            // the mask is 0.5.
            progressDrawable.setMaskScale(1.0f, curr / max);
        }

        /**
         * Refills to the last total from resetStat and keeps the current colour; the bar updates
         * on the next act.
         */
        public void resetTimer() {
            curr = max;
        }
    }
}
