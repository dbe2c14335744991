/*
 * Routes pooled event objects to observer methods marked with @EventHandler, and reports analytics
 * events to Firebase and AppsFlyer. Callers take an event from its class's pool with obtainEvent,
 * fill it, and pass it to fireEvent. fireEvent sends the event to analytics when it is a
 * FireBaseEvent asking to be sent, calls each runner registered for its exact class, then frees
 * it. registerObserver builds runners by reflection, and unregisterObserver removes them through a
 * reverse index. Changes requested during a dispatch wait until the outermost dispatch ends.
 */
package com.dralevia.battlecards.events;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.auth.AccountStatusChangeEvent;
import com.dralevia.battlecards.auth.AuthEvent;
import com.dralevia.battlecards.platform.IAppsFlyer;
import com.dralevia.battlecards.platform.IFirebase;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

public class EventManager {

	private static EventManager instance;
	/**
	 * One pool per event class, keyed by the exact class.
	 */
	private ObjectMap<Class<? extends Event>, Pool<Event>> eventPools = new ObjectMap<>();

	/**
	 * Maps each event class to its runners in registration order, which is the order handlers are
	 * called; it is also the lock object for fireEvent.
	 */
	private final ObjectMap<Class<? extends Event>, Array<EventRunner>> invocationMap = new ObjectMap<>();
	/**
	 * Reverse index from an observer to the runner it added per event type, so unregisterObserver
	 * can remove exactly those runners by identity.
	 */
	private ObjectMap<IObserver, ObjectMap<Class<? extends Event>, EventRunner>> observerInvocationMap = new ObjectMap<>();
	private ObjectMap<Class<? extends Event>, FirebaseConfig> firebaseConfigs = new ObjectMap<>();
	/**
	 * True while handlers are running; while set, register and unregister calls queue observers
	 * instead of editing the maps.
	 */
	private boolean executingEvents = false;
	private Array<IObserver> registerList = new Array<>();
	private Array<IObserver> unregisterList = new Array<>();

	/**
	 * Every event type that can be obtained must be listed here, because obtainEvent throws for
	 * any class without a pool.
	 */
	private EventManager() {
		addPool(GameStartedEvent.class);
		addPool(ActionCompleteEvent.class);
		addPool(TileTouchEvent.class);
		addPool(EndGameDialogClosed.class);
		addPool(GameConfigReceived.class);
		addPool(PlayerAuthenticated.class);
		addPool(ChestSlotClickedEvent.class);
		addPool(ChestSlotDataUpdated.class);
		addPool(ChestRewardsReceived.class);
		addPool(UserDataFetched.class);
		addPool(AddCardToDeckEvent.class);
		addPool(RemoveCardFromDeckEvent.class);
		addPool(BulkActionExecutionComplete.class);
		addPool(BattleEndedEvent.class);
		addPool(PageChangedEvent.class);
		addPool(CardUpgradedEvent.class);
		addPool(BattleButtonClickedEvent.class);
		addPool(AssetsLoadingComplete.class);
		addPool(ShopDataInvalidated.class);
		addPool(BillingFlowInitiated.class);
		addPool(BillingPurchaseTokenGranted.class);
		addPool(BillingPurchaseErrorEvent.class);
		addPool(PlatformReadyEvent.class);
		addPool(SocketStatusChangeEvent.class);
		addPool(SocketMessageEvent.class);
		addPool(ChatSocketMessageEvent.class);
		addPool(ChatSocketStatusChangeEvent.class);
		addPool(CardWidgetClickedEvent.class);
		addPool(DeckUnselectCardsEvent.class);
		addPool(DialogOpenedEvent.class);
		addPool(DialogClosedEvent.class);
		addPool(ProductPurchaseIntent.class);
		addPool(CoinsChangedEvent.class);
		addPool(ActionExecuteEvent.class);
		addPool(PlayerNameChangeEvent.class);
		addPool(TabClickedEvent.class);
		addPool(CardDraggedEvent.class);
		addPool(CardDroppedEvent.class);
		addPool(GdxPostCreate.class);
		addPool(GdxDispose.class);
		addPool(InfrastructureReady.class);
		addPool(GameFullyReady.class);
		addPool(AccountStatusChangeEvent.class);
		addPool(AuthEvent.class);
		addPool(TutorialStepCompleteEvent.class);
		addPool(FirstOpenEvent.class);
		addPool(NewCardEvent.class);
		addPool(AttackActionEvent.class);
		addPool(MoveCommandSentEvent.class);
		addPool(TutorialCompleteEvent.class);
		addPool(TutorialInterestedEvent.class);
		addPool(LevelUpTwoFromOneEvent.class);
		addPool(LevelUpThreeFromTwoEvent.class);
		addPool(ChoreActivatedEvent.class);
		addPool(ChoreUpdatedEvent.class);
		addPool(ChoreCompleteEvent.class);
		addPool(RemoteConfigFetchedEvent.class);
		addPool(CharacterChangedEvent.class);
		addPool(ChestOpeningComplete.class);
		addPool(MediaPackLoaded.class);
		addPool(AdRewardEvent.class);
		addPool(D1RetainedEvent.class);
		addPool(D3RetainedEvent.class);
		addPool(BattlePassDataFetched.class);
		addPool(BattlePassRewardUnlocked.class);
		addPool(FinishedFirstFiveBattlesEvent.class);
		addPool(LevelUpEvent.class);
		addPool(TimerFinishedEvent.class);
		addPool(BattlePassRewardClaimedEvent.class);
		addPool(LanguageChangedEvent.class);
		addPool(BattlePassGoldBankUnlocked.class);
		addPool(BattlePassGoldBankMaxReached.class);
		addPool(LevelUpAnimationFinishedEvent.class);
		addPool(NewSeasonActivatedEvent.class);
		addPool(BattlePassSeasonOnOffUpdated.class);
	}

	/**
	 * Fires an event straight from the pool with no data set, for payload-free event types. It
	 * reads the static field directly, so getInstance must have run first.
	 */
	public static void quickFire(Class<? extends Event> eventClass) {
		instance.fireEvent(instance.obtainEvent(eventClass));
	}

	public static EventManager getInstance() {
		if (instance == null) {
			instance = new EventManager();
		}
		return instance;
	}

	/**
	 * Pool objects are created by reflection, so each event class needs a no-argument constructor.
	 * A reflection failure surfaces as a GdxRuntimeException on the first obtain that finds the
	 * pool empty.
	 */
	private void addPool(Class<? extends Event> eventClass) {
		Pool<Event> pool = new Pool<Event>() {
			@Override
			protected Event newObject() {
				try {
					return ClassReflection.newInstance(eventClass);
				} catch (ReflectionException e) {
					throw new GdxRuntimeException(e);
				}
			}
		};

		eventPools.put(eventClass, pool);

		if (FireBaseEvent.class.isAssignableFrom(eventClass)) {
			FirebaseConfig firebaseConfig = new FirebaseConfig(eventClass);
			firebaseConfigs.put(eventClass, firebaseConfig);
		}
	}

	/**
	 * Removes each runner this observer added from its event's list, comparing by identity. An
	 * observer that was never registered is a no-op.
	 */
	public void unregisterObserver(IObserver observer) {
		if (executingEvents && !unregisterList.contains(observer, true)) {
			unregisterList.add(observer);
			return;
		}

		if (observerInvocationMap.get(observer) == null) {
			return;
		}

		Iterator<Class<? extends Event>> iterator = observerInvocationMap.get(observer).keys().iterator();

		while (iterator.hasNext()) {
			Class<? extends Event> key = iterator.next();

			EventRunner eventRunner = observerInvocationMap.get(observer).get(key);

			invocationMap.get(key).removeValue(eventRunner, true);
		}

		observerInvocationMap.remove(observer);
	}

	public void registerObserver(IObserver observer) {
		if (executingEvents && !registerList.contains(observer, true)) {
			registerList.add(observer);
			return;
		}

		for (Method method : observer.getClass().getMethods()) {
			EventHandler annotation = method.getAnnotation(EventHandler.class);

			if (annotation != null && method.getParameterTypes().length == 1
					&& Event.class.isAssignableFrom(method.getParameterTypes()[0])) {

				Class<? extends Event> eventType = method.getParameterTypes()[0].asSubclass(Event.class);

				// Public methods of an anonymous class cannot be invoked reflectively from outside
				// it, because the class itself is not public; setAccessible lifts that check.
				if (observer.getClass().isAnonymousClass()) {
					Method[] listOfMethods = new Method[]{method};
					AccessibleObject.setAccessible(listOfMethods, true);
				}

				EventRunner eventRunner =
						new EventRunner() {
							@Override
							public void runEvent (Event event) {
								// Exceptions from a handler are printed and swallowed, so the
								// remaining handlers for the same event still run.
								try {
									method.invoke(observer, event);
								} catch (InvocationTargetException e) {
									e.printStackTrace();

								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
							}
						};

				if (!invocationMap.containsKey(eventType)) {
					invocationMap.put(eventType, new Array<EventRunner>());
				}
				if (!observerInvocationMap.containsKey(observer)) {
					observerInvocationMap.put(observer, new ObjectMap<Class<? extends Event>, EventRunner>());
				}

				invocationMap.get(eventType).add(eventRunner);
				observerInvocationMap.get(observer).put(eventType, eventRunner);
			}
		}

	}

	/**
	 * Dispatch is by exact runtime class: firing a PlayerAuthenticated reaches handlers declared
	 * for PlayerAuthenticated, not those declared for its superclass UserDataFetched.
	 */
	public void fireEvent(Event event) {
		// Dispatches from different threads run one at a time. The monitor is reentrant, so a
		// handler firing another event on the same thread does not block.
		synchronized (invocationMap) {
			Class<? extends Event> runEventClass = event.getClass();

			// Analytics are sent before any handler runs, so the reported values are the ones set
			// by the firing code.
			if (event instanceof FireBaseEvent && ((FireBaseEvent) event).shouldSendToFireBase()) {
				FirebaseConfig firebaseConfig = firebaseConfigs.get(event.getClass());
				try {
					firebaseConfig.sendFirebaseEvent(event, BattleCards.API().Platform().Firebase(), BattleCards.API().Platform().AppsFlyer());
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}

			if (invocationMap.containsKey(runEventClass)) {
				// A nested fireEvent from a handler restores this flag when it returns, so queued
				// changes wait until the outermost dispatch ends.
				boolean wasExecuting = executingEvents;
				executingEvents = true;
				for (int i = 0; i < invocationMap.get(runEventClass).size; ++i) {
					invocationMap.get(runEventClass).get(i).runEvent(event);
				}
				executingEvents = wasExecuting;
			}
			// The event goes back to its pool once all handlers return and may be handed out by
			// the next obtainEvent, so handlers must not keep it.
			eventPools.get(runEventClass).free(event);

			if (!executingEvents) {
				processRegistryList();
			}
		}

	}

	/**
	 * Registers are applied before unregisters, so an observer queued for both ends up
	 * unregistered. The flag is false here, so these calls edit the maps directly.
	 */
	private void processRegistryList() {
		if (!registerList.isEmpty()) {
			for (IObserver iObserver : registerList) {
				registerObserver(iObserver);
			}
		}

		if (!unregisterList.isEmpty()) {
			for (IObserver iObserver : unregisterList) {
				unregisterObserver(iObserver);
			}
		}

		registerList.clear();
		unregisterList.clear();
	}

	public <T extends Event> T obtainEvent(Class<T> eventClass) {
		Pool<T> pool = (Pool<T>) eventPools.get(eventClass);
		if (pool == null) {
			throw new GdxRuntimeException("Register " + eventClass + " in EventManager");
		}
		return pool.obtain();
	}

	public static class FirebaseConfig {
		private ObjectMap<String, Field> map = new ObjectMap<>();
		private ObjectMap<String, Object> params = new ObjectMap<>();
		private String eventName;


		public FirebaseConfig(Class<? extends Event> eventClass) {
			eventName = eventClass.getSimpleName();

			Class<? extends Event> current = eventClass;

			while ((Class<?>) current != Object.class) {
				Field[] declaredFields = current.getDeclaredFields();

				for (Field field : declaredFields) {
					FirebaseField annotation = field.getAnnotation(FirebaseField.class);
					if (annotation != null) {
						field.setAccessible(true);
						map.put(annotation.fieldName(), field);
					}
				}

				current = (Class<? extends Event>) current.getSuperclass();
			}
		}

		public void sendFirebaseEvent(Event event, IFirebase firebase, IAppsFlyer appsFlyer) throws IllegalAccessException {
			params.clear();

			for (ObjectMap.Entry<String, Field> entry : map) {
				String key = entry.key;
				Field field = entry.value;
				Object value = field.get(event);
				// Provider values are expanded: each of their entries becomes its own parameter,
				// and the field's own key is not used.
				if(value instanceof StringValueProvider) {
					((StringValueProvider) value).populate(params);
				} else {
					params.put(key, value);
				}
			}

			firebase.sendEvent(eventName, params);
			appsFlyer.sendEvent(eventName, params);
		}
	}

	public interface EventRunner {
		void runEvent (Event event);
	}

	/**
	 * Expands an ObjectFloatMap into one parameter per entry, keyed by the key's toString. For
	 * example, {gold=5.0} adds "gold"=5.0. setSourceData must be called before populate.
	 */
	public static class ObjectFloatMapStringValueProvider<T> implements StringValueProvider<T>{

		ObjectFloatMap<T> sourceData;
		public void setSourceData(ObjectFloatMap<T> sourceData) {
			this.sourceData = sourceData;
		}

		@Override
		public void populate(ObjectMap<String, Object> map) {
			for (ObjectFloatMap.Entry<T> entry : sourceData){
				map.put(entry.key.toString(), entry.value);
			}
		}
	}

	public static class ObjectIntMapStringValueProvider<T> implements StringValueProvider<T>{
		ObjectIntMap<T> sourceData;
		public void setSourceData(ObjectIntMap<T> sourceData) {
			this.sourceData = sourceData;
		}

		@Override
		public void populate(ObjectMap<String, Object> map) {
			for (ObjectIntMap.Entry<T> entry : sourceData){
				map.put(entry.key.toString(), entry.value);
			}
		}
	}

	private interface StringValueProvider<T> {
		void populate(ObjectMap<String, Object> map);
	}

	/**
	 * Clears all maps and drops the singleton, so the next getInstance builds fresh pools. This
	 * old object then throws on obtainEvent, because its pools are gone.
	 */
	public void dispose() {
		if(instance != null) {
			eventPools.clear();
			invocationMap.clear();
			observerInvocationMap.clear();
			firebaseConfigs.clear();

			instance = null;
		}
	}
}
