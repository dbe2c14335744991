/*
 * Same payload as UserDataFetched, but dispatched only to handlers declared for this class.
 */
package com.dralevia.battlecards.events;

public class PlayerAuthenticated extends UserDataFetched {

}
