/*
 * A lazily created singleton that keeps one libGDX Pool per card view class, so views are reused
 * instead of rebuilt. Pools build views by reflection, and dispose drops every pool so the next
 * call starts fresh.
 */
package com.dralevia.battlecards.view;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.battlecards.view.cards.CardView;
import com.dralevia.battlecards.view.cards.EmptyCardView;
import com.dralevia.battlecards.view.cards.ItemCardView;
import com.dralevia.battlecards.view.cards.NPCCardView;
import com.dralevia.battlecards.view.cards.PlayerCardView;

public class ViewPools {
	
	private static ViewPools instance;
	
	private ObjectMap<Class, Pool<? extends CardView>> pools = new ObjectMap<>();
	
	private ViewPools() {
		addPool(NPCCardView.class);
		addPool(PlayerCardView.class);
		addPool(ItemCardView.class);
		addPool(EmptyCardView.class);
	}
	
	@SuppressWarnings("unchecked")
	private void addPool(final Class<? extends CardView> clazz) {
		// A pool creates an object only when it is empty. The class needs a public no-argument
		// constructor, and a reflection failure surfaces as a GdxRuntimeException at that point.
		Pool pool = new Pool<CardView<?>>() {
			
			@Override
			protected CardView<?> newObject() {
				try {
					return (CardView) ClassReflection.newInstance(clazz);
				} catch (ReflectionException e) {
					throw new GdxRuntimeException(e);
				}
			}
		};
		
		pools.put(clazz, pool);
	}
	
	public static ViewPools getInstance() {
		if (instance == null) {
			instance = new ViewPools();
		}
		
		return instance;
	}
	
	@SuppressWarnings("unchecked")
	public static <T extends CardView> T obtainView(Class<T> clazz) {

		// Only the four classes registered in the constructor have a pool; any other class finds
		// no entry here.
		return (T) getInstance().pools.get(clazz).obtain();
	}
	
	public static void dispose() {
		if (instance != null) {
			instance.pools.clear();
			instance = null;
		}
	}
}
