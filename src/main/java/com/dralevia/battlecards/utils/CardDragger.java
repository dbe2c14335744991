/*
 * Turns a first-finger press on a hand card widget into a drag of a copy widget placed on the
 * battle UI's drag layer. touchDown copies the card's data and cooldown, records the stage start
 * position and the grab offset, and fires the first CardDraggedEvent. touchDragged moves the copy
 * only when it is more than threshold from the start, switches the aiming arrow, and highlights
 * the nearest tile through the static GameLifecycle.targetHighlightTile. touchUp clears that
 * highlight, removes the copy, and then treats the gesture as a click, a drop on the nearest tile,
 * or a cancel, but only when the source card's cooldown is 0.
 */
package com.dralevia.battlecards.utils;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.GameLifecycle;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.events.CardDraggedEvent;
import com.dralevia.battlecards.events.CardDroppedEvent;
import com.dralevia.battlecards.events.CardWidgetClickedEvent;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.ui.cards.HandCardWidget;
import com.dralevia.battlecards.view.TileView;

import java.util.Iterator;

public class CardDragger {
	public void register (HandCardWidget source, int slotId) {
		source.addListener(new InputListener() {
			// Only touchDown sets this, and it sets it to source, so touchDragged checks
			// isDragging before using it.
			private HandCardWidget original;
			// One copy widget per listener, reused for every press: it is added to the drag layer
			// on touchDown and removed on touchUp.
			HandCardWidget copyCard = new HandCardWidget();
			Vector2 vec = new Vector2();
			Vector2 offset = new Vector2();
			Vector2 startPos = new Vector2();

			private boolean isDragging = false;

			// Distance in stage units that the copy must move from startPos before it follows the
			// finger; touchUp also uses it to tell a click from a drop.
			float threshold = 200;
			long timeStarted = 0;
			Vector2 tmpVec = new Vector2();

			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				// Any pointer other than 0 falls back to the default, which returns false, so
				// scene2d sends no drag or up events for that pointer.
				if(pointer != 0) return super.touchDown(event, x, y, pointer, button);
				if(!source.isEmpty()) {
					original = source;
					copyCard.setData(original.getData());

					// Converts the widget's local origin to stage coordinates, giving its
					// bottom-left corner; the copy spawns there and drag distance is measured from
					// it.
					vec.set(0, 0);
					source.localToStageCoordinates(vec);

					BattleCards.API().UI().getBattleUI().getDragLayer().addActor(copyCard);
					copyCard.setPosition(vec.x, vec.y);

					// The touch point inside the widget, subtracted later so the grabbed spot
					// stays under the finger.
					offset.set(x, y);
					startPos.set(vec.x, vec.y);

					isDragging = true;
					timeStarted = TimeUtils.millis();

					copyCard.setCooldown(source.getCooldown());

					CardDraggedEvent cardDraggedEvent = EventManager.getInstance().obtainEvent(CardDraggedEvent.class);
					cardDraggedEvent.cardWidget = copyCard;
					cardDraggedEvent.first = true;
					EventManager.getInstance().fireEvent(cardDraggedEvent);

					// Returning true makes this listener receive touchDragged and touchUp for the
					// pointer; an empty widget returns the default false and gets neither.
					return true;
				}
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchDragged (InputEvent event, float x, float y, int pointer) {
				if(pointer != 0) return;
				if(isDragging && !original.isBlockDrag()) {
					// Example: finger at stage (540,70) minus offset (20,30) gives (520,40); minus
					// start (300,40) gives (220,0), length 220 > 200, so the copy moves to
					// (520,40) at full alpha.
					vec.set(x, y);
					source.localToStageCoordinates(vec);
					vec.sub(offset);
					float targetX = vec.x;
					float targetY = vec.y;

					vec.sub(startPos);
					float length = vec.len();

					copyCard.setCooldown(source.getCooldown());

					float prevAlpha = copyCard.getColor().a;

					if(length > threshold) {
						copyCard.setPosition(targetX, targetY);
						copyCard.getColor().a = 1f;
					} else {
						copyCard.getColor().a = 0.5f;
					}

					// showArrow and hideArrow run only when alpha switches between 0.5 and 1, so
					// each crossing of the threshold calls one of them once, not on every move.
					if(prevAlpha == 0.5f && copyCard.getColor().a == 1) {
						BattleCards.API().UI().getBattleUI().showArrow();
					} else if(prevAlpha == 1 && copyCard.getColor().a == 0.5f) {
						BattleCards.API().UI().getBattleUI().hideArrow();
					}

					TileView playerTile = BattleCards.API().Data().getPlayerTileView();
					BattleCards.API().UI().getBattleUI().getDynamicArrow().setFrom(playerTile);
					BattleCards.API().UI().getBattleUI().getDynamicArrow().setTo(copyCard);

					CardDraggedEvent cardDraggedEvent = EventManager.getInstance().obtainEvent(CardDraggedEvent.class);
					cardDraggedEvent.cardWidget = copyCard;
					EventManager.getInstance().fireEvent(cardDraggedEvent);

					// highlight tile target
					if(GameLifecycle.targetHighlightTile != null) {
						TileView highlightedTile = BattleCards.API().Game().getTileView(GameLifecycle.targetHighlightTile);
						highlightedTile.removeHighlight();
					}

					GameLifecycle.targetHighlightTile = getTargetTile();
					BattleCards.API().Game().getTileView(GameLifecycle.targetHighlightTile).hardHighlight();
				}

				super.touchDragged(event, x, y, pointer);
			}

			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				if(pointer != 0) return;

				// The highlight is cleared first, whatever the outcome of the gesture.
				if(GameLifecycle.targetHighlightTile != null) {
					TileView highlightedTile = BattleCards.API().Game().getTileView(GameLifecycle.targetHighlightTile);
					highlightedTile.removeHighlight();
					GameLifecycle.targetHighlightTile = null;
				}

				copyCard.remove();
				isDragging = false;

				BattleCards.API().UI().getBattleUI().hideArrow();

				// The copy's position changes only while it is beyond the threshold, so this
				// length reflects where it was last placed, not the final finger position.
				vec.set(copyCard.getX(), copyCard.getY());
				vec.sub(startPos);

				float length = vec.len();

				if(!source.isEmpty()) {
					// When the source is empty or still on cooldown, release does nothing more;
					// the copy is already gone.
					if(source.getCooldown() == 0) {
						// Example: a 150 ms tap with no move is a click; a 500 ms hold that never
						// left the threshold goes to the cancel branch.
						if (TimeUtils.millis() - timeStarted < 200 && length < threshold) {
							// Click
							CardWidgetClickedEvent cardWidgetClickedEvent = EventManager.getInstance().obtainEvent(CardWidgetClickedEvent.class);
							cardWidgetClickedEvent.setCardName(copyCard.getCardName());
							// A blocked tap still fires the click event, but marked failed, and no
							// ability is invoked.
							if(!original.isBlockTap()) {
								BattleCards.API().Game().userInvokedAbility(slotId);
							} else {
								cardWidgetClickedEvent.failed = true;
							}
							EventManager.getInstance().fireEvent(cardWidgetClickedEvent);
						} else {
							// A length exactly equal to threshold is neither a click nor a drop
							// and ends as a cancel.
							if(length > threshold) {
								//drop on tile
								Tile abilityTile = getTargetTile();
								Vector2 targetTileVec = null;
								if(abilityTile != null) {
									// Must follow getTargetTile, which also writes tmpVec; x holds
									// the row and y the column.
									tmpVec.set(abilityTile.getRow(), abilityTile.getCol());
									targetTileVec = tmpVec;
								}

								CardDroppedEvent cardDroppedEvent = EventManager.getInstance().obtainEvent(CardDroppedEvent.class);
								// Set to true before firing, and the ability is invoked only if it
								// is still true afterwards and a tile was found.
								cardDroppedEvent.noObjections = true;
								cardDroppedEvent.setAbilityName(copyCard.getCardName());
								cardDroppedEvent.setTargetTile(abilityTile);
								EventManager.getInstance().fireEvent(cardDroppedEvent);
								if(abilityTile != null) {
									if(cardDroppedEvent.noObjections) {
										BattleCards.API().Game().userInvokedAbility(slotId, targetTileVec);
									}
								}
							} else {
								// Cancel
								CardWidgetClickedEvent cardWidgetClickedEvent = EventManager.getInstance().obtainEvent(CardWidgetClickedEvent.class);
								cardWidgetClickedEvent.failed = true;
								cardWidgetClickedEvent.setCardName(copyCard.getCardName());
								EventManager.getInstance().fireEvent(cardWidgetClickedEvent);
							}

						}
					}
				}
			}

			// Returns the tile whose view's stage-space center is nearest, by squared distance, to
			// the copy's center; null views are skipped, and null is returned only when no view
			// exists.
			private Tile getTargetTile() {
				tmpTiles.clear();

				copyCard.localToStageCoordinates(tmpVec.set(copyCard.getWidth()/2f, copyCard.getHeight()/2f));
				float centerX = tmpVec.x;
				float centerY = tmpVec.y;

				for(Tile t: BattleCards.API().Data().getTiles()) {
					TileView tv = BattleCards.API().Game().getTileView(t);
					tmpTiles.add(tv);
				}

				TileView targetedTile = null;
				// Starts at the largest float, so the first non-null view is always taken as the
				// initial best.
				float biggestDst2 = Float.MAX_VALUE;
				for(TileView tileView: tmpTiles) {
					if(tileView == null) continue;
					tileView.localToStageCoordinates(tmpVec.set(tileView.getWidth()/2f, tileView.getHeight()/2f));
					float currentDst = tmpVec.dst2(centerX, centerY);
					if(currentDst < biggestDst2) {
						biggestDst2 = currentDst;
						targetedTile = tileView;
					}
				}

				if(targetedTile != null) {
					return BattleCards.API().Game().getTileByView(targetedTile);
				}
				return null;
			}


			/** Returns true if the two rects overlap. The intersection of the overlapping regions is written to the specified rect. */
			private boolean intersect (Rectangle r1, Rectangle r2, Rectangle intersection) {
				// Example: (0,0,10,10) and (5,5,10,10) overlap and give an intersection of
				// (5,5,5,5).
				if (r1.overlaps(r2)) {
					intersection.x = Math.max(r1.x, r2.x);
					intersection.width = Math.min(r1.x + r1.width, r2.x + r2.width) - intersection.x;
					intersection.y = Math.max(r1.y, r2.y);
					intersection.height = Math.min(r1.y + r1.height, r2.y + r2.height) - intersection.y;
					return true;
				}
				return false;
			}

			// Scratch list, cleared and refilled with every tile view on each getTargetTile call.
			private Array<TileView> tmpTiles = new Array<>();
			private final Array<TileView> highlightedTiles = new Array<>();

			// Hard-highlights the hit tile and soft-highlights the rest of its row and column; the
			// hit tile is visited in both loops, so it is recorded twice in highlightedTiles.
			private void crossHighlightTile(Tile atile) {
				clearHighlight();

				int hitRow = atile.getRow();
				int hitCol = atile.getCol();

				for(int i = 0; i < BattleCards.API().Data().ROW_COUNT; i++) {
					TileView t = BattleCards.API().Data().getTileView(i, hitCol);
					if(i == hitRow) {
						t.hardHighlight();
					} else {
						t.softHighlight();
					}
					highlightedTiles.add(t);
				}

				for(int j = 0; j < BattleCards.API().Data().COL_COUNT; j++) {
					TileView t = BattleCards.API().Data().getTileView(hitRow, j);
					if(j == hitCol) {
						t.hardHighlight();
					} else {
						t.softHighlight();
					}
					highlightedTiles.add(t);
				}
			}

			// Removes the highlight from every recorded view and forgets them; a tile recorded
			// twice just has its highlight removed twice.
			private void clearHighlight() {
				for(TileView t: highlightedTiles) {
					t.removeHighlight();
				}
				highlightedTiles.clear();
			}
		});
	}
}
