/*
 * Plays one-shot sound events in response to executed gameplay actions. The constructor registers
 * the instance with the event manager. actionExecuted, marked as a handler, checks the action's
 * concrete type and a name read from its data, then picks an ID from WwiseCatalogue.EVENTS and
 * posts it globally. Actions or names with no match make no sound.
 */
package com.dralevia.battlecards.audio;

import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.actions.AddBuffAction;
import com.dralevia.battlecards.actions.EvilScareCrowAction;
import com.dralevia.battlecards.actions.HealNPCAction;
import com.dralevia.battlecards.actions.PlayEffectAction;
import com.dralevia.battlecards.actions.RangeShootAction;
import com.dralevia.battlecards.actions.RemoveBuffAction;
import com.dralevia.battlecards.actions.SpawnCardAction;
import com.dralevia.battlecards.cards.Card;
import com.dralevia.battlecards.cards.CardBuilder;
import com.dralevia.battlecards.events.ActionExecuteEvent;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;

public class ActionAudioManager implements IObserver {

    public ActionAudioManager () {

        // register for gameplay events
        EventManager.getInstance().registerObserver(this);
    }

    /**
     * Runs for each ActionExecuteEvent delivered to this observer. Sounds are posted globally, not
     * on a positioned game object.
     */
    @EventHandler
    public void actionExecuted (ActionExecuteEvent event) {

        // Action types are tested in order and only the first match runs. Because the tests use
        // instanceof, a subclass of one of these actions takes its parent's branch.
        if (event.getAction() instanceof SpawnCardAction) {

            // Builds a full Card from the spawn data's "card" entry only to read its name, and
            // this happens for every spawn action, not just the two named below.
            Card card = CardBuilder.build(((SpawnCardAction) event.getAction()).getData().get("card"));

            // Only a mine and a timer bomb map to events here; any other spawned card is silent.
            if (card.getName().equals("bomb-mine")) {
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.ABILITY_TRAP_ARM);
            } else if (card.getName().equals("timer-bomb")) {
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.ABILITY_BOMB_FUZE);
            }
        } else if (event.getAction() instanceof PlayEffectAction) {

            // Reads "name" without a fallback, unlike the other branches, which default to an
            // empty string that matches none of their names.
            String name = ((PlayEffectAction) event.getAction()).getData().getString("name");
            // Each effect name maps to one event, and names not listed post nothing.
            if (name.equals("particle-game-trap")) {
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.ABILITY_TRAP_CLOSE);
            } else if (name.equals("particle-game-bomb-cross")) {
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.ABILITY_BOMB_EXPLODE);
            } else if (name.equals("particle-game-explosion")) {
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.CARD_WALL_EXPLODE);
            } else if (name.equals("particle-game-boomerang-shot")) {
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.ABILITY_BOOMERANG);
            } else if (name.equals("particle-game-arcane-hit")) {
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.ABILITY_ARCANE_MISSILES);
            } else if (name.equals("particle-game-sword-equip")) {
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.SWORD_TAKE);

            } else if (name.equals("particle-game-stomp")) {
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.ABILITY_STOMP);
            } else if (name.equals("!!!ADD PARTICLE NAME HERE WHEN READY!!!")) {
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.ABILITY_WOLOLO);
            } else if (name.equals("!!!ADD PARTICLE NAME HERE WHEN READY!!!")) {
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.ABILITY_BUFF_DUDES);
            } else if (name.equals("!!!ADD PARTICLE NAME HERE WHEN READY!!!")) {
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.ABILITY_SHOCKWAVE);
            } else if (name.equals("!!!ADD PARTICLE NAME HERE WHEN READY!!!")) {
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.ABILITY_BERSERK);
            } else if (name.equals("!!!ADD PARTICLE NAME HERE WHEN READY!!!")) {
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.ABILITY_BAD_FOOD);

            } else if (name.equals("particle-game-bard-damage-buff")) {
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BARD_DAMAGE_BUFF);
            } else if (name.equals("particle-game-bard-health-buff")) {
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BARD_HEAL_BUFF);
            }
        } else if (event.getAction() instanceof RangeShootAction) {



            // A missing "effect" yields "", so no event is posted.
            String name = ((RangeShootAction) event.getAction()).getData().getString("effect", "");

            if (name.equals("particle-game-tomato-shot")) {
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.ABILITY_TOMATO);
            } else if (name.equals("particle-game-arrow-shot")) {
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.ABILITY_SPEAR_SHOOT);
            } else if (name.equals("particle-game-web-throw")) {
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.ABILITY_WEB);
            }
        } else if (event.getAction() instanceof AddBuffAction) {

            String name = ((AddBuffAction) event.getAction()).getData().getString("buff", "");
            // Only the vampirism buff has a sound; adding and removing it post the matching engage
            // and disengage events.
            if (name.equals("vampirismBuff")) {
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.ABILITY_VAMPIRISM_ENGAGE);
            }
        } else if (event.getAction() instanceof RemoveBuffAction) {

            String name = ((RemoveBuffAction) event.getAction()).getData().getString("buff", "");
            if (name.equals("vampirismBuff")) {
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.ABILITY_VAMPIRISM_DISENGAGE);
            }
        } else if (event.getAction() instanceof EvilScareCrowAction) {

            // Any scarecrow action plays the rage sound without reading its data.
            BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.CARD_SCARECROW_RAGE);

        } else if(event.getAction() instanceof HealNPCAction) {
            // Every heal action posts the same event regardless of its data.
            BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.ABILITY_HEAL);
        }
    }
}
