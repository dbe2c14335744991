/*
 * Builds a throwable that reports the given message and shows the wrapped throwable's stack trace,
 * with one extra frame on top naming the message.
 */
package com.dralevia.battlecards.utils;

public class WrappedThrowable extends Throwable {
    public WrappedThrowable(String message, Throwable cause) {
        setStackTrace(mutate(cleanLine(message), cause));
        ReflectionUtilities.setFieldValue(this, "detailMessage", message);
        // The wrapped throwable's own cause becomes this one's cause, so the chain continues past
        // it.
        ReflectionUtilities.setFieldValue(this, "cause", cause.getCause());
    }

    static StackTraceElement[] mutate(String message, Throwable cause) {
        StackTraceElement[] oldStack = cause.getStackTrace();
        StackTraceElement[] stack = new StackTraceElement[oldStack.length + 1];
        System.arraycopy(oldStack, 0, stack, 1, oldStack.length);
        String fakeFile = "fakefile" + message.substring(0, Math.min(message.length(), 8));
        stack[0] = new StackTraceElement("InjectedCause", message, fakeFile, 69);
        cause.setStackTrace(stack);
        return stack;
    }

    private String cleanLine(String fullLine) {
        return fullLine;
    }
}
