package com.dralevia.battlecards;

import com.badlogic.gdx.ApplicationListener;

/**
 * The listener registered with libGDX. It hands every call to the current game listener, which
 * setListener swaps for an in-place restart.
 */
public class AppBoostrap implements ApplicationListener {

	/**
	 * Not final: after setListener every later callback, dispose included, goes to the new
	 * listener, and the replaced one gets nothing more from here.
	 */
	private ApplicationListener listener;

	public AppBoostrap(ApplicationListener listener) {
		this.listener = listener;
	}

	/**
	 * Takes effect from the next callback on.
	 */
	public void setListener(ApplicationListener listener) {
		this.listener = listener;
	}

	@Override
	public void create() {
		listener.create();
	}

	@Override
	public void resize(int width, int height) {
		listener.resize(width, height);
	}

	@Override
	public void render() {
		listener.render();
	}

	@Override
	public void pause() {
		listener.pause();
	}

	@Override
	public void resume() {
		listener.resume();
	}

	@Override
	public void dispose() {
		listener.dispose();
	}
}
