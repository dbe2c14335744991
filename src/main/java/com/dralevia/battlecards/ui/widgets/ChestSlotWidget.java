/*
 * Shows one chest slot in one of four states: empty, locked, opening with a countdown, or ready to
 * claim. Each state is a prebuilt table. A setter clears the children, adds one state table and
 * records it in currentTable. setFromData picks the state from a ChestInstance status. While the
 * opening state is shown, act reads the remaining time from user data and rewrites the countdown
 * and price labels. A click fires a ChestSlotClickedEvent with this slot's id.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.ChestInstance;
import com.dralevia.battlecards.events.ChestSlotClickedEvent;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;

public class ChestSlotWidget extends Table {

    /**
     * The slot id is used twice: as the payload of click events and as the key into the user
     * data's chestSlots in act.
     */
    private int slotId;
    private Table emptyContainer;
    private Table lockedContainer;
    private Table progressContainer;
    private Table claimContainer;

    /**
     * act compares this field by identity to tell whether the countdown state is the one on
     * screen.
     */
    private Table currentTable;
    /**
     * Remaining seconds as a float. Casting it to int gives the whole-second value that act
     * compares from frame to frame.
     */
    private float progressDuration;
    private IntLabel progressTimeLabel;
    private Image chestIconProgress;
    private Image chestIconClaim;
    private Image chestIconLocked;
    private IntLabel priceLabel;
    private IntLabel lockedDurationLabel;
    /**
     * This flag only blocks the click event. The state and the countdown keep updating while it is
     * set.
     */
    private boolean disabled = false;

    public ChestSlotWidget (int slotId) {
        this.slotId = slotId;

        build();
    }

    private void build() {

        emptyContainer = buildEmpty();
        lockedContainer = buildLocked();
        progressContainer = buildProgress();
        claimContainer = buildClaim();

        this.pack();

        setEmpty();

        this.setSize(86, 111);

        setTouchable(Touchable.enabled);

        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The checks run in order: wrong page, disabled slot, then empty slot. Any one of
                // them stops the event from firing.
                if (!BattleCards.API().UI().getCurrentPageName().equals("MainMenu")) return;

                if (disabled) return;

                // emptyContainer has a parent only while the empty state is shown, so clicks on
                // empty slots are ignored.
                if (emptyContainer.hasParent()) return;

                System.out.println("clicked on slot: " + slotId);

                ChestSlotClickedEvent clickedEvent = EventManager.getInstance().obtainEvent(ChestSlotClickedEvent.class);
                // The slot id must be set before the event is fired, so listeners can see which
                // slot was clicked.
                clickedEvent.setSlotId(slotId);
                EventManager.getInstance().fireEvent(clickedEvent);
            }
        });
    }

    /**
     * Makes a centred header label from an i18n key in the given colour, then hands it to the
     * label-based overload.
     */
    private Table buildLayeredTable(Image chestIcon, Table content ,String backgroundName, String headerBackground, Color labelColor, I18NKeys key) {
        Label label = new IntLabel(key, BattleCards.API().Resources().getLabelStyle("selawk30-flat"));
        label.setColor(labelColor);
        label.setAlignment(Align.center);

        return buildLayeredTable(chestIcon, content, backgroundName, headerBackground, label);
    }

    /**
     * A Stack draws its children in the order they were added. So the inset coloured background
     * comes first, then the chest icon, then the state's own content, then the header on top. The
     * colour box is padded 11 units inside the chest frame.
     */
    private Table buildLayeredTable(Image chestIcon, Table content ,String backgroundName, String headerBackground, Label label) {
        Table root = new Table();
        Stack bgStack = new Stack();

        Table bgCont = new Table();
        Table bg = new Table();
        bg.setBackground(BattleCards.API().Resources().obtainDrawable(backgroundName));
        bgCont.add(bg).pad(11).grow();

        root.setBackground(BattleCards.API().Resources().obtainDrawable("box-frame-chest"));

        Table chestIconContainer = new Table();

        Table headerContainer = new Table();
        Table header = new Table();

        // expand() on the padded 180 by 180 icon centres it in the layer.
        chestIconContainer.add(chestIcon).size(180, 180).padLeft(30).padRight(30).padTop(70).padBottom(70).expand();
        header.setBackground(BattleCards.API().Resources().obtainDrawable(headerBackground));
        header.add(label).center().bottom().padBottom(13);

        // The 188 by 60 header is pinned to the top of its layer. Its label sits 13 units above
        // the header's bottom edge.
        headerContainer.add(header).size(188, 60).top().expand();

        bgStack.add(bgCont);
        bgStack.add(chestIconContainer);
        bgStack.add(content);
        bgStack.add(headerContainer);

        root.add(bgStack).grow();
        return root;
    }

    private Table buildClaim() {
        chestIconClaim = new Image(BattleCards.API().Resources().obtainDrawable("ic-chest-basic-small"));

        Table labelContainer = new Table();

        // Claim state: orange boxes, a READY header and an OPEN label near the bottom.
        Table root = buildLayeredTable(chestIconClaim, labelContainer, "box-orange", "box-header-orange", Color.valueOf("b75f1aff"), I18NKeys.READY);

        // label container
        Label label = new IntLabel(I18NKeys.OPEN, BattleCards.API().Resources().getLabelStyle("selawk43"));
        label.setAlignment(Align.center);

        labelContainer.add(label).bottom().padBottom(30).expand().row();

        return root;
    }

    private Table buildProgress () {
        chestIconProgress = new Image(BattleCards.API().Resources().obtainDrawable("ic-chest-basic-small"));

        Table labelContainer = new Table();
        // This label becomes the header of the green box, so the header shows the countdown. act
        // replaces the placeholder text.
        progressTimeLabel = new IntLabel("1h 42min", BattleCards.API().Resources().getLabelStyle("selawk30-flat"));
        progressTimeLabel.setColor(Color.valueOf("10997fff"));
        progressTimeLabel.setAlignment(Align.center);

        Table root = buildLayeredTable(chestIconProgress, labelContainer, "box-green", "box-header-green", progressTimeLabel);

        // label container
        Table priceContainer = new Table();

        Label label = new IntLabel(I18NKeys.OPEN_NOW, BattleCards.API().Resources().getLabelStyle("selawk36"));
        label.setColor(Color.valueOf("5cffc0ff"));
        label.setEllipsis(true);
        label.setAlignment(Align.center);

        // act overwrites this price text with the finish-now price for the remaining time.
        priceLabel = new IntLabel("50", BattleCards.API().Resources().getLabelStyle("selawk43"));

        Image gemIcon = new Image(BattleCards.API().Resources().getUIRegion("ic-crystal"));

        priceContainer.add(priceLabel);
        priceContainer.add(gemIcon).padLeft(5).size(50).padTop(8);

        // The expanding empty row pushes the OPEN_NOW label and the price row down to the bottom
        // of the box.
        labelContainer.add().expand().row();
        labelContainer.add(label).width(210);
        labelContainer.row();
        labelContainer.add(priceContainer).padTop(5).padBottom(25).row();

        return root;
    }

    private Table buildLocked () {
        chestIconLocked = new Image(BattleCards.API().Resources().obtainDrawable("ic-chest-basic-small"));
        Table labelContainer = new Table();

        // Locked state: purple boxes, an UNLOCK header, the unlock duration near the top and the
        // LOCKED label at the bottom.
        Table root = buildLayeredTable(chestIconLocked, labelContainer, "box-purple", "box-header-purple", Color.valueOf("b346d3ff"), I18NKeys.UNLOCK);

        // label container
        Label label = new IntLabel(I18NKeys.LOCKED, BattleCards.API().Resources().getLabelStyle("selawk43"));
        lockedDurationLabel = new IntLabel("3h", BattleCards.API().Resources().getLabelStyle("selawk43"));

        label.setAlignment(Align.center);
        label.setEllipsis(true);

        lockedDurationLabel.setAlignment(Align.center);

        labelContainer.add(lockedDurationLabel).padTop(60).row();
        labelContainer.add().expand().row();
        labelContainer.add(label).width(210).growX().padBottom(30).row();

        return root;
    }

    private Table buildEmpty () {
        Table root = new Table();
        root.setBackground(BattleCards.API().Resources().obtainDrawable("box-frame-chest"));
        // Setting the table's alpha to 0.5 fades the frame and the label together.
        root.setColor(new Color(Color.WHITE));
        root.getColor().a = 0.5f;

        Label label = new IntLabel(I18NKeys.CHEST_SLOT, BattleCards.API().Resources().getLabelStyle("selawk43"));
        label.setAlignment(Align.center);

        root.add(label).width(220).center().expandY();


        label.setEllipsis(true);

        root.row();

        return root;
    }

    /**
     * Does work only while the countdown state is shown. Each frame it reloads timeRemaining for
     * this slot, clamps negative values to 0, and rewrites the labels only when the whole-second
     * value changes. Example: 6150 s gives 1 hour and (6150 - 3600) / 60 = 42 minutes, shown as
     * "1h 42min". 125 s gives 0 hours, 2 minutes and 5 seconds, shown as "2min 05s".
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        if (currentTable == progressContainer) {

            // The whole-second value is captured before the reload. It may be the value stored by
            // setInProgress.
            int oldTime = (int)progressDuration;

            // When Game() is null, the previous duration is kept.
            if (BattleCards.API().Game() != null) {
                ChestInstance data = BattleCards.API().Game().getUserData().chestSlots.get(slotId);
                progressDuration = data.timeRemaining;
            }

            if (progressDuration < 0) {
                progressDuration = 0f;
            }

            // only refresh labels when the whole-second value changes
            if ((int)progressDuration == oldTime) return;

            // The finish-now price is computed from the remaining whole seconds.
            priceLabel.setText(BattleCards.API().Game().finishNowPriceFromTime((int) progressDuration));

            int hours = (int) (progressDuration / 3600);
            int minutes = (int) ((progressDuration - (hours * 60 * 60)) / 60);
            int seconds = (int) ((progressDuration - (hours * 60 * 60)) - (minutes * 60));

            String minutesString = "" + minutes;

            if (hours > 0) {
                String hoursString = "" + hours;
                progressTimeLabel.setText(hoursString + "h " + minutesString + "min");
            } else {

                String secondsString;
                // Seconds are padded to two digits, so 7 is shown as "07".
                if (seconds > 9) {
                    secondsString = seconds + "";
                } else {
                    secondsString = "0" + seconds;
                }

                progressTimeLabel.setText(minutesString + "min " + secondsString + "s");
            }
        }

    }


    public void setEmpty() {
        // clearChildren removes the previous state table, so only one state is ever shown. The
        // same step opens the other state setters.
        clearChildren();
        add(emptyContainer).grow();
        currentTable = emptyContainer;
    }

    /**
     * One drawable, named with the "-small" suffix, is shared by the icons of all three non-empty
     * states. The empty state has no icon.
     */
    public void setChestIcon (String icon) {
        Drawable chestIcon = BattleCards.API().Resources().obtainDrawable(icon + "-small");

        chestIconProgress.setDrawable(chestIcon);
        chestIconClaim.setDrawable(chestIcon);
        chestIconLocked.setDrawable(chestIcon);
    }

    /**
     * Shows only the largest whole unit, with the value truncated. 5400 gives "1h", 150 gives
     * "2min" and 45 gives "45s". Minutes are used only when hours is 0, so the total minute count
     * is then below 60.
     */
    public void setLocked(int unLockTime) {
        clearChildren();

        int hours = unLockTime / 3600;
        int minutes = unLockTime / 60;

        if (hours > 0) {
            lockedDurationLabel.setText(hours + "h");
        } else if (minutes > 0) {
            lockedDurationLabel.setText(minutes + "min");
        } else {
            lockedDurationLabel.setText(unLockTime + "s");
        }

        add(lockedContainer).grow();
        currentTable = lockedContainer;
    }

    public void setInProgress(int time) {
        // Stores the starting time, which act compares with to decide whether the labels need
        // rewriting.
        progressDuration = time;

        clearChildren();
        add(progressContainer).grow();
        currentTable = progressContainer;
    }

    public void setActive() {
        clearChildren();
        add(claimContainer).grow();
        currentTable = claimContainer;
    }

    /**
     * The chest name must be a key of chestMap. The locked state shows the config's unlockTime,
     * not the instance's timeRemaining. A status other than these three changes only the icons and
     * leaves the current state in place.
     */
    public void setFromData (ChestInstance data) {
        String chestName = data.name;

        String globalChestName = BattleCards.API().Game().getGlobalGameConfig().chestMap.get(chestName).icon;

        setChestIcon(globalChestName);

        if (data.status == ChestInstance.Status.LOCKED) {
            int unlockTime = BattleCards.API().Game().getGlobalGameConfig().chestMap.get(data.name).unlockTime;
            setLocked(unlockTime);
        } else if (data.status == ChestInstance.Status.OPENING) {
            // The float time remaining is truncated to whole seconds.
            setInProgress((int)data.timeRemaining);
        } else if (data.status == ChestInstance.Status.OPEN) {
            setActive();
        }
    }

    public void disable() {
        disabled = true;
    }

    public void enable() {
        disabled = false;
    }
}
