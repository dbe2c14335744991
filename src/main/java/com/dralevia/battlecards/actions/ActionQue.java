/*
 * Runs game actions one at a time through a singleton queue, using the busy flag to keep them in
 * order. Action objects come from per-class pools that are built by reflection. Each pool is
 * registered under both its class and its simple name, so named entries in a server batch resolve
 * to pooled instances. Every action must call notifyActionComplete when it finishes. That call
 * fires the batch events, frees the action, clears busy and starts the next queued action. A pause
 * counter lets stepping code limit how many more actions may start.
 */
package com.dralevia.battlecards.actions;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.battlecards.events.ActionCompleteEvent;
import com.dralevia.battlecards.events.ActionExecuteEvent;
import com.dralevia.battlecards.events.BulkActionExecutionComplete;
import com.dralevia.battlecards.events.EventManager;

public class ActionQue {

	private static ActionQue instance;

	/**
	 * Actions waiting to run, in order; the running action is never in this list.
	 */
	private Array<Action> actionQue = new Array<>();

	private ObjectMap<Class<? extends Action>, Pool<Action>> actionPool = new ObjectMap<>();
	private ObjectMap<String, Pool<Action>> actionNameMap = new ObjectMap<>();

	private boolean busy = false;

	/**
	 * -1 means no pause. A value of 0 or more is how many more actions may start. For example,
	 * after pauseUpcomingActions(2) the next two starts bring it to 1 and then 0, and the third
	 * action stays queued.
	 */
	private int pauseNextBatchCounter = -1;

	private ActionQue () {
		addPool(MapReloadAction.class);
		addPool(RemoveCardAction.class);
		addPool(MoveCardToTileAction.class);
		addPool(HealNPCAction.class);
		addPool(SpawnCardAction.class);
		addPool(AttackAction.class);
		addPool(DamageCardAction.class);
		addPool(ImproveAction.class);
		addPool(WeaponUpdateAction.class);
		addPool(RangeShootAction.class);
		addPool(BattleEndedAction.class);
		addPool(MapClearAction.class);
		addPool(DrinkPotionAction.class);
		addPool(MissAttackAction.class);
		addPool(AddBuffAction.class);
		addPool(RemoveBuffAction.class);
		addPool(SyncEnergyAction.class);
		addPool(RemoveCardFromHandAction.class);
		addPool(CardDrawAction.class);
		addPool(SwapCardsAction.class);
		addPool(RowSmashAction.class);
		addPool(ColSmashAction.class);
		addPool(UpdateEnergyAction.class);
		addPool(PlayEffectAction.class);
		addPool(PlayerTerminatedAction.class);
		addPool(RemoveAggroAction.class);
		addPool(AddAggroAction.class);
		addPool(CardConsumedAction.class);
		addPool(EvilScareCrowAction.class);
		addPool(SetWrapStatusAction.class);
		addPool(RevertSlotAction.class);
		addPool(DebugTapAction.class);
		addPool(AbilityUsedAction.class);
		addPool(UpdateScoreAction.class);
		addPool(ResetTerminationTimerAction.class);
		addPool(UpdateScoreAction.class);
	}

	private void addPool (Class<? extends Action> type) {
		Pool<Action> pool = new Pool<Action>() {
			@Override
			protected Action newObject () {
				try {
					// Needs a no-argument constructor reachable by reflection; a failure surfaces
					// as a GdxRuntimeException when the pool is first asked for an object.
					return ClassReflection.newInstance(type);
				} catch (ReflectionException e) {
					throw new GdxRuntimeException(e);
				}
			}
		};
		actionPool.put(type, pool);
		// Both maps hold the same pool, so an action obtained by name is freed by class into the
		// pool it came from.
		actionNameMap.put(type.getSimpleName(), pool);
	}

	public static ActionQue getInstance () {
		if (instance == null) instance = new ActionQue();
		return instance;
	}

	/**
	 * actionType must be one of the classes registered in the constructor, and the result is cast
	 * unchecked to whatever type the caller expects.
	 */
	public static <T extends Action> T obtainAction (Class<? extends Action> actionType) {
		Pool<Action> actionPool = getInstance().actionPool.get(actionType);
		return (T) actionPool.obtain();
	}

	public static void executeAction (Action action) {
		// While paused, the action waits at the end of the queue, as bulkExecute's actions do.
		if (!getInstance().execute(action)) {
			getInstance().actionQue.add(action);
		}
	}

	/**
	 * Returns queued, not yet started actions to their pools. A running action is not in the
	 * queue, so it is not freed here.
	 */
	public void clearActions () {
		for (Action action: actionQue) {
			actionPool.get(action.getClass()).free(action);
		}

		busy = false;
		actionQue.clear();
	}

	private boolean execute (Action action) {

		if (!busy) {
			// When the counter reaches 0 the action is not run and not queued here, and false is
			// returned; callers must keep it themselves, as popActionQue does.
			if (pauseNextBatchCounter >= 0) {
				if (pauseNextBatchCounter == 0) {
					return false;
				} else {
					pauseNextBatchCounter--;
				}
			}
			busy = true;
			// Busy is set first so that any action triggered during execute is queued rather than
			// nested. The action is flagged and announced before it runs: one that completes inside
			// execute is back in its pool when execute returns.
			action.setExecuted(true);


			ActionExecuteEvent actionExecuteEvent = EventManager.getInstance().obtainEvent(ActionExecuteEvent.class);
			actionExecuteEvent.setAction(action);
			EventManager.getInstance().fireEvent(actionExecuteEvent);
			action.execute();

		} else {
			actionQue.add(action);
		}
		return true;
	}

	/**
	 * Takes the head action and puts it back at the front if the pause holds it, so queue order is
	 * kept.
	 */
	private void popActionQue () {
		// While an action runs, its completion pops the queue.
		if (!busy && !actionQue.isEmpty()) {
			Action action = actionQue.removeIndex(0);
			if (!execute(action)) {
				actionQue.insert(0, action);
			}
		}
	}

	/**
	 * The events fire before the action goes back to its pool, so listeners still see its data and
	 * hash.
	 */
	public void notifyActionComplete (Action action) {
		if (action instanceof BulkAction) {
			final BulkAction bulkAction = (BulkAction) action;
			ActionCompleteEvent event = EventManager.getInstance().obtainEvent(ActionCompleteEvent.class);
			event.setHash(bulkAction.getHash(), bulkAction.isLast);
			event.setAction(action);
			EventManager.getInstance().fireEvent(event);

			if (bulkAction.isLast) {
				BulkActionExecutionComplete completeEvent = EventManager.getInstance().obtainEvent(BulkActionExecutionComplete.class);
				completeEvent.set(bulkAction);
				EventManager.getInstance().fireEvent(completeEvent);
			}
		}


		actionPool.get(action.getClass()).free(action);
		busy = false;
		popActionQue();
	}

	public static void bulkExecute (JsonValue dataList) {
		// Batches without a hash field are tagged -2.
		int hash = -2;
		if (dataList.has("hash")) {
			hash = dataList.getInt("hash");
		}

		JsonValue list = dataList.get("list");

		int i = 0;
		for (JsonValue element : list) {
			i++;

			JsonValue actionElementData =  element.get(0);

			// Each element is an object whose first child's name gives the type, so an entry named
			// Attack maps to AttackAction. That child also carries the action's data. Names with
			// no registered pool are skipped.
			String actionName = element.get(0).name + "Action";
			if (getInstance().actionNameMap.containsKey(actionName)) {
				Action action = getInstance().actionNameMap.get(actionName).obtain();
				if (action instanceof BulkAction) {
					BulkAction bulkAction = (BulkAction) action;
					bulkAction.set(actionElementData);
					bulkAction.setHash(hash);

					// Marks the action for the last element so its completion fires
					// BulkActionExecutionComplete for the batch.
					if (i == list.size) {
						bulkAction.isLast = true;
					}

					// While paused, batch actions go to the back of the queue without using any of
					// the step allowance.
					if (getInstance().pauseNextBatchCounter >= 0) {
						getInstance().actionQue.add(bulkAction);
					} else {
						getInstance().execute(bulkAction);
					}
				}
			}
		}
	}

	public void pauseUpcomingActions (int numOfBatches) {
		this.pauseNextBatchCounter = numOfBatches;
	}

	public void unpauseActions () {
		// Clears the pause and starts the head action if nothing is running.
		pauseNextBatchCounter = -1;
		popActionQue();
	}

	public void stepMultiple (int numOfActions) {
		// Sets the allowance and then runs the head action, which itself uses one unit of the
		// allowance. While an action runs, the head runs when that one completes.
		pauseUpcomingActions(numOfActions);
		if (!busy && actionQue.size > 0) {
			execute(actionQue.removeIndex(0));
		}
	}

	public void stepOne () {
		// Works like stepMultiple(1): allows one action and starts the head action if the queue is
		// idle.
		pauseUpcomingActions(1);
		if (!busy && actionQue.size > 0) {
			execute(actionQue.removeIndex(0));
		}
	}

	/**
	 * Drops the singleton, so the next getInstance builds a fresh queue with new pools.
	 */
	public static void dispose() {
		if (instance == null) return;
		if (instance.actionQue != null) instance.actionQue.clear();
		if (instance.actionNameMap != null) instance.actionNameMap.clear();
		if (instance.actionPool != null) instance.actionPool.clear();
		instance = null;
	}
}
