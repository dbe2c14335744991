/*
 * Marks event fields reported to analytics under fieldName; runtime retention lets reflection find
 * them.
 */
package com.dralevia.battlecards.events;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)

public @interface FirebaseField {
	String fieldName();
}
