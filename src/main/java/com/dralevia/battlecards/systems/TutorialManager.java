/*
 * Runs a fixed sequence of tutorial steps and draws on-screen hints for them. Steps sit in an
 * IntMap keyed by index. init resumes the index saved in user data, and reportStepComplete fires
 * an event, saves progress over the network, and only in that save's callback either starts the
 * next step or ends the tutorial. All hint actors live in one group on the UI stage, and each show
 * method hides or clears the competing hints before animating its own. dispose removes the
 * visuals, turns main-page controls back on and stops observing events.
 */
package com.dralevia.battlecards.systems;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.events.TutorialCompleteEvent;
import com.dralevia.battlecards.events.TutorialStepCompleteEvent;
import com.dralevia.battlecards.systems.tutorial.ATutorialStep;
import com.dralevia.battlecards.systems.tutorial.chapters.CardUpgrade;
import com.dralevia.battlecards.systems.tutorial.chapters.CharChangeStep;
import com.dralevia.battlecards.systems.tutorial.chapters.ChestOpen;
import com.dralevia.battlecards.systems.tutorial.chapters.FinalStep;
import com.dralevia.battlecards.systems.tutorial.chapters.NameSelect;
import com.dralevia.battlecards.systems.tutorial.chapters.SecondBattle;
import com.dralevia.battlecards.systems.tutorial.chapters.ThirdBattle;
import com.dralevia.battlecards.systems.tutorial.chapters.TrainingCampOne;
import com.dralevia.battlecards.ui.ConversationView2;
import com.dralevia.battlecards.ui.DumbPlayerSuggestion;
import com.dralevia.battlecards.ui.TutorialConstraints;
import com.dralevia.battlecards.ui.cards.AbilityCardWidget;
import com.dralevia.battlecards.utils.MiscUtils;
import com.dralevia.battlecards.utils.SpineActor;

public class TutorialManager implements IObserver {
    public static final int TUTORIAL_VERSION = 1;

    private final TutorialConstraints tutorialConstraints;

    private ATutorialStep currentStepLogic;
    private final ConversationView2 conversationView;

    /**
     * Shared scratch objects: showUIArrow fills rect and then calls calcArrowPosition, which reads
     * rect and overwrites vec, so the caller must consume vec before the next call.
     */
    private Rectangle rect = new Rectangle();
    private Vector2 vec = new Vector2();
    /**
     * Index of the running step in steps; after each advance it is copied into the user data's
     * tutorialStep.
     */
    private int step = 0;
    /**
     * Keys must stay contiguous from 0, because reportStepComplete ends the tutorial once the
     * target index reaches steps.size and getTutorialLogic falls back to size - 1.
     */
    private IntMap<ATutorialStep> steps = new IntMap<>();

    /**
     * Reused by suggestCardOnTarget to convert both actors' origins to stage coordinates without
     * allocating.
     */
    final Vector2 fromActorPosition = new Vector2();
    final Vector2 toActorPosition = new Vector2();

    private final SpineActor swipeFinger = new SpineActor("tutorial-finger");
    private final SpineActor swordFinger = new SpineActor("tutorial-sword");
    private final SpineActor tapFinger = new SpineActor("finger-tap");

    private final Image pointerFinger = new Image(BattleCards.API().Resources().obtainDrawable("ic-tutorial-arrow"));

    private Group tutorialGroup;
    private final DumbPlayerSuggestion dumbPlayerSuggestion;

    public DumbPlayerSuggestion getDumbPlayerSuggestion() {
        return dumbPlayerSuggestion;
    }

    public TutorialManager() {
        // Observing starts here; dispose and unregister are the only places that stop it.
        EventManager.getInstance().registerObserver(this);

        tutorialGroup = new Group();
        // Without transform the group skips its own matrix when drawing, so it must not itself be
        // scaled or rotated.
        tutorialGroup.setTransform(false);
        Stage stage = BattleCards.API().Game().getUIStage();
        stage.addActor(tutorialGroup);

        // The group itself ignores touches and only its children can be hit, so input outside them
        // reaches the actors beneath.
        tutorialGroup.setTouchable(Touchable.childrenOnly);

        tutorialConstraints = new TutorialConstraints();
        // Sized to the whole stage so the constraints layer can cover every part of the screen.
        tutorialConstraints.setSize(stage.getWidth(), stage.getHeight());
        tutorialGroup.addActor(tutorialConstraints);

        conversationView = new ConversationView2();
        tutorialGroup.addActor(conversationView);

        // Scene2d draws children in insertion order, so the hint actors render above the
        // constraints and conversation, and the suggestion widget added last is topmost.
        tutorialGroup.addActor(swipeFinger);
        tutorialGroup.addActor(pointerFinger);
        tutorialGroup.addActor(swordFinger);

        tutorialGroup.addActor(tapFinger);

        dumbPlayerSuggestion = new DumbPlayerSuggestion();
        tutorialGroup.addActor(dumbPlayerSuggestion);

        swipeFinger.setVisible(false);
        pointerFinger.setVisible(false);
        swordFinger.setVisible(false);
        tapFinger.setVisible(false);

        tutorialConstraints.disableNow();

        registerSteps();
    }

    private void registerSteps() {
        // The name strings become the stepName carried by TutorialStepCompleteEvent and sent with
        // the network save. Both ChestOpen instances share a class and differ by the trailing
        // number.
        steps.put(0, new TrainingCampOne("training-camp-one", this));
        steps.put(1, new NameSelect("name-select", this));
        steps.put(2, new ChestOpen("chest-open-1", this, 1));
        steps.put(3, new ChestOpen("chest-open-2", this, 2));
        steps.put(4, new CardUpgrade("card-upgrade", this));
        steps.put(5, new SecondBattle("second-battle", this));
        steps.put(6, new CharChangeStep("char-change", this));
        steps.put(7, new ThirdBattle("third-battle", this));
        steps.put(8, new FinalStep("final-step", this));
    }

    public void init() {
        // Resumes from saved progress; a saved index with no registered step still starts a step,
        // because getTutorialLogic falls back to the last one.
        step = BattleCards.API().Game().getUserData().tutorialStep;

        // Raises the group above any stage actors added after the constructor ran.
        MiscUtils.bringToTop(tutorialGroup);

        currentStepLogic = getTutorialLogic(step);
        // Resuming uses initOnStart, whereas advancing in the save callback uses start.
        currentStepLogic.initOnStart();
    }

    public void hideSuggestions() {
        // Clearing actions stops the self-repeating arrow bounce and finger loops. The tap finger
        // is not touched here and has its own hideTapAction.
        pointerFinger.clearActions();
        swipeFinger.clearActions();
        swordFinger.clearActions();
        pointerFinger.setVisible(false);
        swipeFinger.setVisible(false);
        swordFinger.setVisible(false);

        dumbPlayerSuggestion.hideSuggestions();
    }

    public void showTapAction(Actor actor) {
        // Takes the actor's centre in its own coordinates and converts it to stage coordinates, so
        // the tap finger lands on the middle of the actor.
        vec.set(actor.getWidth()/2, actor.getHeight()/2);
        actor.localToStageCoordinates(vec);

        tapFinger.setVisible(true);
        tapFinger.setScale(0.5f);
        tapFinger.playAnim("tap-loop", true);
        tapFinger.setPosition(vec.x, vec.y);
        tapFinger.setRootPos(400, -150);
    }

    public void hideTapAction() {
        tapFinger.setVisible(false);
    }

    public void showUIArrow(Actor actor, int direction) {
        float angle = angleFromDirection(direction);

        swipeFinger.clearActions();
        swipeFinger.setVisible(false);
        swordFinger.clearActions();
        swordFinger.setVisible(false);

        pointerFinger.setVisible(true);
        pointerFinger.getColor().a = 1f;
        // The next steps find how far the actor's edge is from its centre along the angle. Take a
        // 200x100 actor with angle 90: a 200-long segment goes up from the centre and crosses the
        // top edge 50 above it, so vec becomes (0, 50) and length is 50.
        vec.set(0f, 0f);
        actor.localToStageCoordinates(vec);
        rect.set(vec.x,vec.y, actor.getWidth(), actor.getHeight());
        vec.set(1f, 0f);
        vec.setLength(Math.max(actor.getWidth(), actor.getHeight()));
        vec.setAngleDeg(angle);
        intersectSegmentRectangle(rect.x + rect.width/2f, rect.y + rect.height/2f, rect.x + rect.width/2f + vec.x, rect.y + rect.height/2f + vec.y, rect, vec);
        vec.sub(rect.x + rect.width/2f, rect.y + rect.height/2f);
        float length = vec.len();

        // This first placement, next to the edge, becomes the arrow's resting position and the
        // near end of its bounce.
        calcArrowPosition(length, angle, 0f);

        // Pivoting on the left middle, a rotation of 180 + angle turns the arrow back toward the
        // actor; for top (90) the rotation is 270.
        pointerFinger.setOrigin(0f, pointerFinger.getHeight()/2f);
        pointerFinger.setPosition(vec.x, vec.y);
        pointerFinger.setRotation(180f + angle);

        // The same placement pushed 50 units farther out; the arrow starts there and bounces in to
        // the edge position already set on pointerFinger.
        calcArrowPosition(length, angle, 50f);

        wankTheArrow(vec.x, vec.y, pointerFinger.getX(), pointerFinger.getY());
    }

    /**
     * Moves to the target and back, 0.5 s each way, then re-adds the same sequence from the
     * Runnable, so the bounce repeats until something clears the arrow's actions.
     */
    private void wankTheArrow(final float fromX, final float fromY, final float toX, final float toY) {
        pointerFinger.clearActions();
        pointerFinger.setPosition(fromX, fromY);

        pointerFinger.addAction(Actions.sequence(Actions.moveTo(toX, toY, 0.5f),
                Actions.moveTo(fromX, fromY, 0.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                wankTheArrow(fromX, fromY, toX, toY);
            }
        })));
    }

    private void calcArrowPosition(float length, float angle, float offset) {
        // Places the arrow past the edge by its own width plus the offset. With an edge distance
        // of 50, a 40-wide arrow and offset 0, the point lies 90 from the centre, and y is then
        // lowered by half the arrow's width.
        length += pointerFinger.getWidth() + offset;
        vec.setAngleDeg(angle);
        vec.setLength(length);
        vec.set(rect.x + rect.width/2f + vec.x, rect.y + rect.height/2f + vec.y);
        vec.set(vec.x, vec.y - pointerFinger.getWidth()/2f);
    }

    /**
     * The first two coordinates are the segment's start and the next two its end. Edges are tested
     * left, bottom, right, then top, and the first crossing found is written into intersection, so
     * at a corner the earlier edge wins. If nothing crosses but the start lies inside, it returns
     * true without writing intersection.
     */
    public static boolean intersectSegmentRectangle (float xMin, float yMin, float xMax, float yMax, Rectangle rectangle, Vector2 intersection) {
        float x2 = rectangle.x + rectangle.width;
        float y2 = rectangle.y + rectangle.height;

        if (Intersector.intersectSegments(xMin, yMin, xMax, yMax, rectangle.x, rectangle.y, rectangle.x, y2, intersection)) {
            return true;
        }
        if (Intersector.intersectSegments(xMin, yMin, xMax, yMax, rectangle.x, rectangle.y, x2, rectangle.y, intersection)) {
            return true;
        }
        if (Intersector.intersectSegments(xMin, yMin, xMax, yMax, x2, rectangle.y, x2, y2, intersection)) {
            return true;
        }
        if (Intersector.intersectSegments(xMin, yMin, xMax, yMax, rectangle.x, y2, x2, y2, intersection)) {
            return true;
        }
        if (rectangle.contains(xMin, yMin)) {
            return true;
        }

        return false;
    }

    /**
     * Only the direction from the player's tile to the target matters; the offsets just shift
     * where the swipe is drawn.
     */
    public void suggestTarget(Tile tile, float xOff, float yOff, boolean isSword){
        int targetRow = tile.getRow();
        int targetCol = tile.getCol();
        Tile tile1 = BattleCards.API().Data().getPlayerTile();
        int playerRow = tile1.getRow();
        int playerCol = tile1.getCol();

        int dir = calcDirection(playerRow, playerCol, targetRow, targetCol);

        swipeAnimation(dir, xOff, yOff, isSword);

    }

    public void suggestTarget(Tile tile, boolean isSwoard){
        suggestTarget(tile, 0, 0, isSwoard);
    }

    public void suggestCardOnTarget(Actor from, Actor to){
        fromActorPosition.set(0f, 0f);
        from.localToStageCoordinates(fromActorPosition);
        toActorPosition.set(0f, 0f);
        to.localToStageCoordinates(toActorPosition);
        // The start point is derived from the card's stage position, the end point from the
        // target's; both are handed to swingAnimation.
        swingAnimation(fromActorPosition.x + from.getWidth() / 2f + 20, fromActorPosition.y - from.getWidth() / 2f,
                toActorPosition.x + to.getWidth() / 2f + 40, toActorPosition.y - to.getHeight() / 2f);
    }


    /**
     * The axis with the larger difference wins and a tie goes horizontal; a smaller row counts as
     * up. For player (2,2) and target (0,3), rowDiff 2 > colDiff 1 and the row is smaller, so the
     * result is top. The player's own tile gives left.
     */
    private int calcDirection(int rowPlayer, int colPlayer, int row, int col){
        int dir = 0 ;

        float rowDiff = Math.abs(row - rowPlayer);
        float colDiff = Math.abs(col - colPlayer);

        if(rowDiff > colDiff){
            if(row <= rowPlayer) dir = Align.top;
            else dir = Align.bottom;
        }else{
            if(col > colPlayer) dir = Align.right;
            else dir = Align.left;
        }

        return dir;
    }

    /**
     * Each cycle of the forever loop resets scale and position, waits 0.2 s, moves for 1.5 s and
     * waits 0.2 s, so the finger retraces the same 1.9 s path until its actions are cleared.
     */
    private void swingAnimation(float startX, float startY, float endX, float endY){
        swipeFinger.setVisible(true);
        pointerFinger.setVisible(false);
        pointerFinger.clearActions();
        swipeFinger.clearActions();
        swipeFinger.stop();

        swipeFinger.addAction(Actions.forever(Actions.sequence(Actions.run(new Runnable() {
            @Override
            public void run() {
                swipeFinger.setScale(0.5f);
                swipeFinger.stopEffects();
                swipeFinger.setPosition(startX, startY);
            }
        }), Actions.delay(0.2f), Actions.moveTo(endX, endY, 1.5f), Actions.delay(0.2f))));
    }

    /**
     * Either the sword or the swipe finger is used and the other is hidden, and the pointer arrow
     * is always hidden. Both sit 80 above the stage centre; vertical swipes shift by offsetX,
     * horizontal ones by offsetY.
     */
    private void swipeAnimation(int direction, float offsetX, float offsetY, boolean isSword){

        SpineActor anim = swipeFinger;

        if(isSword){
            anim = swordFinger;
            swipeFinger.setVisible(false);
        }else {
            swordFinger.setVisible(false);
        }

        anim.setVisible(true);
        pointerFinger.setVisible(false);
        pointerFinger.clearActions();
        anim.clearActions();

        Stage stage = BattleCards.API().Game().getUIStage();
        anim.setScale(0.5f);

        anim.stopEffects();

        if(Align.isTop(direction) || Align.isBottom(direction)){
            anim.setPosition(stage.getWidth() / 2f + offsetX, stage.getHeight() / 2f + 80f);
        }else{
            anim.setPosition(stage.getWidth() / 2f, stage.getHeight() / 2f + 80f + offsetY);
        }


        // calcDirection yields one flag, so exactly one animation plays; a direction of 0 plays
        // none and leaves the finger where it was placed.
        if(Align.isTop(direction)) anim.playAnim("up", true);
        if(Align.isLeft(direction)) anim.playAnim("left", true);
        if(Align.isRight(direction)) anim.playAnim("right", true);
        if(Align.isBottom(direction)) anim.playAnim("down", true);
    }

    /**
     * Any unknown index, negative or too large, maps to the last registered step; with nine steps
     * a saved 12 gives FinalStep at index 8.
     */
    private ATutorialStep getTutorialLogic(int step) {
        if(!steps.containsKey(step)) {
            step = steps.size - 1;
        }

        return steps.get(step);
    }

    /**
     * The completion event fires and the local flag is set before the server call and the
     * teardown.
     */
    public void endTutorial() {
        EventManager.quickFire(TutorialCompleteEvent.class);
        BattleCards.API().Game().getUserData().tutorialEnded = true;
        BattleCards.API().Network().endTutorial();
        dispose();
    }

    public void skipTutorial () {
        endTutorial();
    }

    public void dispose() {
        pointerFinger.remove();
        swipeFinger.remove();
        swordFinger.remove();
        // currentStepLogic is set only by init and the save callback, so dispose needs one of them
        // to have run first.
        currentStepLogic.complete();
        hideUIArrow();

        hideSuggestions();
        conversationView.remove();
        // Turns the main page's buttons, scrolling and deck remove buttons back on.
        BattleCards.API().UI().getMainPage().getDeckPage().enableRemoveButtons();
        BattleCards.API().UI().getMainPage().disableClansButton(false);
        BattleCards.API().UI().getMainPage().disableShopButton(false);
        BattleCards.API().UI().getMainPage().getDeckPage().enableScroll(true);
        BattleCards.API().UI().getMainPage().disableEmptyButton(false);
        BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(false);
        EventManager.getInstance().unregisterObserver(this);
    }

    public void showConstraints() {
        tutorialConstraints.enable();
    }

    public ConversationView2 getConversationView () {
        return conversationView;
    }

    public TutorialConstraints getConstraints () {
        return tutorialConstraints;
    }

    public void suggestAbilityUse(String abilityIdentifier) {
        suggestAbilityUse(abilityIdentifier, true);
    }

    public void suggestAbilityUse(String abilityIdentifier, boolean showsArrow) {
        AbilityCardWidget card = BattleCards.API().UI().getBattleUI().getCardActor(abilityIdentifier);
        // A missing card shows nothing; otherwise the arrow sits above the card, pointing down at
        // it.
        if(showsArrow && card != null) showUIArrow(card, Align.top);
    }

    public void skipToTutorialStep(int step) {
        // Reports the current step as complete but targets the given index; an index at or beyond
        // steps.size ends the tutorial.
        reportStepComplete(step);
    }

    public void reportStepComplete() {
        reportStepComplete(this.step + 1);
    }

    /**
     * The event fires at once with the current step, but step only advances in the network
     * callback, so calling again before that callback reports the same step twice. From step 3 the
     * target 4 is below 9 and starts CardUpgrade; from step 8 the target 9 reaches steps.size and
     * ends the tutorial.
     */
    private void reportStepComplete(final int nextStepTarget) {
        int thisStep = step;
        String stepName = steps.get(thisStep).getStepName();

        TutorialStepCompleteEvent tutorialStepCompleteEvent = EventManager.getInstance().obtainEvent(TutorialStepCompleteEvent.class);
        tutorialStepCompleteEvent.setStep(thisStep);
        tutorialStepCompleteEvent.setStepName(stepName);
        EventManager.getInstance().fireEvent(tutorialStepCompleteEvent);

        BattleCards.API().Network().saveTutorialStep(nextStepTarget, thisStep, stepName, new Runnable() {
            @Override
            public void run() {
                if (nextStepTarget >= steps.size) {
                    endTutorial();
                } else {
                    step = nextStepTarget;
                    BattleCards.API().Game().getUserData().tutorialStep = step;
                    currentStepLogic = getTutorialLogic(nextStepTarget);
                    currentStepLogic.start();
                }
            }
        });
    }

    public int getStep() {
        return step;
    }

    /**
     * Only unhides the arrow; its position and bounce stay as the last showUIArrow left them.
     */
    public void showUIArrow() {
        pointerFinger.setVisible(true);
    }

    public void hideUIArrow () {
        pointerFinger.setVisible(false);
    }

    public void update() {
    }

    /**
     * Each registered step is also unregistered as an observer, not just the manager.
     */
    public void unregister() {
        EventManager.getInstance().unregisterObserver(this);

        IntMap.Values<ATutorialStep> values = steps.values();
        for(ATutorialStep step : values) {
            EventManager.getInstance().unregisterObserver(step);
        }
    }

    public Group getTutorialGroup() {
        return tutorialGroup;
    }

    public void bringToTop() {
        MiscUtils.bringToTop(tutorialGroup);
    }

    /**
     * Any value other than the four single flags, such as a combined corner, falls through to 0
     * degrees, the same as right.
     */
    private float angleFromDirection(int direction) {
        if(direction == Align.top) {
            return 90f;
        } else if(direction == Align.left) {
            return 180f;
        } else if(direction == Align.right) {
            return 0f;
        } else if(direction == Align.bottom) {
            return -90f;
        }

        return 0f;
    }

}
