/*
 * Plans a move of one cell from a tap and turns it into direction keys. onTap accepts only taps on
 * one of the eight neighbouring cells and builds the path from pooled segments. For a diagonal tap
 * it builds both an x-first and a y-first route and keeps the one whose first obstacle comes
 * later. Each getNextDirection call takes the current position and returns a key toward the active
 * segment, stepping through the path. After the last segment, reset returns the segments to the
 * pool. Obstacles are read from the board by isObstacle.
 */
package com.dralevia.battlecards.systems.tapmovement;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.cards.Card;
import com.dralevia.battlecards.cards.EmptyCard;
import com.dralevia.battlecards.cards.ItemCard;
import com.dralevia.battlecards.cards.NPCCard;
import com.dralevia.battlecards.cards.PlayerCard;
import lombok.Data;

public class PathCalculator {

    /**
     * One cell of a path. isEnd marks the tapped cell, and isObstacleAtCreation records whether
     * the cell was blocked when the path was built.
     */
    @Data
    public static class PathSegment {
        private int x;
        private int y;

        private boolean isEnd;

        private boolean isObstacleAtCreation;
    }

    /**
     * Either proposalOne or proposalTwo, or null when there is no path; it shares their pooled
     * segments.
     */
    private Array<PathSegment> activePath;

    int currentIndex = 0;

    public Pool<PathSegment> pathSegmentPool = new Pool<PathSegment>() {
        @Override
        protected PathSegment newObject() {
            return new PathSegment();
        }
    };

    /**
     * Candidate routes. Both are returned to the pool on reset, including the one that was not
     * chosen.
     */
    private Array<PathSegment> proposalOne = new Array<>();
    private Array<PathSegment> proposalTwo = new Array<>();

    /**
     * Names of item cards that count as obstacles; other items can be walked onto.
     */
    private ObjectSet<String> naughtyItems = new ObjectSet<>();
    {
        naughtyItems.add("poison");
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    // returns a direction key code (19-22), or -1 when there is nothing to do
    public int getNextDirection(int targetX, int targetY) {
        if(!hasPath()) return -1;

        PathSegment currentDirection = activePath.get(currentIndex);

        // The arguments act as the mover's current cell; standing on the current segment moves the
        // index on.
        if(currentDirection.getX() == targetX && currentDirection.getY() == targetY) {
            currentIndex++;
        }

        // Past the last segment the path is finished, so its segments go back to the pool and -1
        // is returned.
        if(currentIndex == activePath.size) {
            reset();
            return -1;
        }

        // stop moving if there is an obstacle
        if(!currentDirection.isEnd() && isObstacle(currentDirection.getX(), currentDirection.getY())) {
           return -1;
        }

        // Only one axis is resolved per call, x first; a segment to the right of the position
        // gives DPAD_RIGHT. When isMapReversed is set, the vertical keys are swapped.
        if(currentDirection.getX() > targetX) {
            return Input.Keys.DPAD_RIGHT;
        } else if (currentDirection.getX() < targetX) {
            return Input.Keys.DPAD_LEFT;
        }

        if(currentDirection.getY() < targetY) {
            if(BattleCards.API().Data().isMapReversed) {
                return Input.Keys.DPAD_DOWN;
            }
            return Input.Keys.DPAD_UP;
        } else if(currentDirection.getY() > targetY) {
            if(BattleCards.API().Data().isMapReversed) {
                return Input.Keys.DPAD_UP;
            }
            return Input.Keys.DPAD_DOWN;
        }

        return -1;

    }

    public boolean isOnLastTarget(int targetX, int targetY) {
        if(!hasPath()) return false;
        // Returns true only on the last segment, and only when the given position is on it.
        if(!(currentIndex >= activePath.size - 1)) {
            return false;
        }

        PathSegment currentPath = activePath.get(currentIndex);
        return currentPath.getX() == targetX && currentPath.getY() == targetY;
    }

    public boolean hasPath() {
        return activePath != null;
    }

    public Array<PathSegment> getPath() {
        return activePath;
    }

    public void onTap(int playerX, int playerY, int targetTappedX, int targetTappedY) {

        // Any earlier path is dropped first, so each tap rejected below also leaves no path.
        reset();

        if(BattleCards.API().Game().isMoveDisabled()) return;

        if(playerX == targetTappedX && playerY == targetTappedY) return;

        int diffX = targetTappedX - playerX;
        int diffY = targetTappedY - playerY;

        // Only the eight neighbouring cells are accepted; a tap two or more cells away builds
        // nothing.
        if(Math.abs(diffX) > 1) return;
        if(Math.abs(diffY) > 1) return;

        if(playerX != targetTappedX) {

            int signX = (int) Math.signum(diffX);
            int signY = (int) Math.signum(diffY);


            // build up the x squares first
            int tempX = playerX;
            // Example: player (2,2) tapping (3,3) gives proposalOne (2,2),(3,2),(3,3) and
            // proposalTwo (2,2),(2,3),(3,3). Index 0 is always the player's own cell.
            for (int x = 0; x <= Math.abs(diffX); x++) {
                PathSegment direction = pathSegmentPool.obtain();

                direction.setX(tempX);
                direction.setY(playerY);

                direction.setEnd(tempX == targetTappedX && playerY == targetTappedY);

                direction.setObstacleAtCreation(isObstacle(tempX, playerY));
                proposalOne.add(direction);

                tempX += signX;
            }

            // then add the y squares
            int tempY = playerY + signY;
            // Starts at 1 because the corner cell (targetTappedX, playerY) was already added by
            // the x loop.
            for (int y = 1; y <= Math.abs(diffY); y++) {
                PathSegment direction = pathSegmentPool.obtain();
                direction.setX(targetTappedX);
                direction.setY(tempY);
                direction.setEnd(tempY == targetTappedY);
                direction.setObstacleAtCreation(isObstacle(targetTappedX, tempY));

                proposalOne.add(direction);

                tempY += signY;
            }


            // then build up the y squares first
            for (int y = 0; y <= Math.abs(diffY); y++) {
                PathSegment direction = pathSegmentPool.obtain();
                direction.setX(playerX);
                direction.setY(playerY);

                direction.setEnd(playerX == targetTappedX && playerY == targetTappedY);

                direction.setObstacleAtCreation(isObstacle(playerX, playerY));

                proposalTwo.add(direction);

                playerY += signY;
            }

            // then add the x squares
            tempX = playerX + signX;
            for (int x = 1; x <= Math.abs(diffX); x++) {
                PathSegment direction = pathSegmentPool.obtain();
                direction.setX(tempX);
                direction.setY(targetTappedY);

                direction.setEnd(tempX == targetTappedX);
                direction.setObstacleAtCreation(isObstacle(tempX, targetTappedY));

                proposalTwo.add(direction);

                tempX += signX;
            }

            // Work out which path we can take

            int proposalOneBlockingIndex = getFirstBlockingIndex(proposalOne);
            // Example: if (3,2) holds an NPC, proposalOne blocks at 1 while the clear proposalTwo
            // scores its size 3, so proposalTwo wins. A tie, such as two clear routes or a blocked
            // tapped cell, keeps proposalOne.
            int proposalTwoBlockingIndex = getFirstBlockingIndex(proposalTwo);

            if (proposalOneBlockingIndex == proposalTwoBlockingIndex) {
                activePath = proposalOne;
            } else if(proposalOneBlockingIndex > proposalTwoBlockingIndex) {
                // proposal one is blocked later than proposal two
                activePath = proposalOne;
            } else {
                // proposal two is blocked later than proposal one
                activePath = proposalTwo;
            }

        } else {
            // Same column: the path is the player's cell followed by the cell directly above or
            // below.
            int signY = (int) Math.signum(diffY);

            for (int y = 0; y <= Math.abs(diffY); y++) {

                PathSegment direction = pathSegmentPool.obtain();
                direction.setX(playerX);
                direction.setY(playerY);
                direction.setEnd(playerX == targetTappedX && playerY == targetTappedY);
                direction.setObstacleAtCreation(isObstacle(playerX, playerY));

                proposalOne.add(direction);

                playerY += signY;
            }

            activePath = proposalOne;
        }
    }

    private boolean isObstacle(int x, int y) {
        // getTile takes the row (y) before the column (x).
        Tile tile = BattleCards.API().Data().getTile(y, x);

        // A missing tile, a missing card or an empty card is passable. Player and NPC cards block,
        // and item cards block only if their name is in naughtyItems. Any other card type is
        // passable.
        if(tile != null) {
            Card card = tile.getCard();
            if(card != null) {
                if (card instanceof EmptyCard) {
                    return false;
                } else if(card instanceof PlayerCard) {
                    return true;
                } else if(card instanceof NPCCard) {
                    return true;
                } else if(card instanceof ItemCard) {
                    if(naughtyItems.contains(card.getName())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Index 0, the player's own cell, never blocks. Returns the size when nothing blocks, so a
     * clear path always scores higher than a blocked one.
     */
    private int getFirstBlockingIndex(Array<PathSegment> pathSegments) {
        int index = 0;
        for(PathSegment path: pathSegments) {
            if(index > 0 && path.isObstacleAtCreation()) {
                return index;
            }
            index++;
        }
        return pathSegments.size;
    }

    public void reset() {
        activePath = null;
        currentIndex = 0;
        // Both proposals are freed because the unchosen one also holds pooled segments. freeAll
        // leaves the arrays filled, so they are cleared afterwards.
        pathSegmentPool.freeAll(proposalOne);
        pathSegmentPool.freeAll(proposalTwo);
        proposalOne.clear();
        proposalTwo.clear();
    }
}
