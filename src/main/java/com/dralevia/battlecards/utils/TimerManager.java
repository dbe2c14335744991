/*
 * Keeps countdown and count-up timers keyed by UUID, plus one shared map from each ID to its
 * descriptor's live text builder. Callers start or restart a timer, then call act every frame with
 * the frame time. act refreshes each active timer's text about once a second. When a countdown
 * passes its finish time, act fires a TimerFinishedEvent for it and unregisters it. Both kinds
 * share the text map, so an ID used for both keeps whichever text was stored last.
 */
package com.dralevia.battlecards.utils;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.TimerFinishedEvent;

import java.util.UUID;

public class TimerManager {

    private final ObjectMap<UUID, TimerDescriptor.RemainingTimerDescriptor> remainingTimerDescriptorMap = new ObjectMap<>();
    private final ObjectMap<UUID, TimerDescriptor.PassedTimerDescriptor> passedTimerDescriptorMap = new ObjectMap<>();
    private final ObjectMap<UUID, StringBuilder> timeStringMap = new ObjectMap<>();

    /**
     * Creates the timer on first use or moves its finish time, then formats it at once so
     * getTimeString has text before the first act refresh.
     */
    public void startOrUpdateRemainingTimer(UUID timerID, long finishTimeInMillis) {
        TimerDescriptor.RemainingTimerDescriptor descriptor;
        if(!remainingTimerDescriptorMap.containsKey(timerID)) {
            descriptor = new TimerDescriptor.RemainingTimerDescriptor(finishTimeInMillis);
            remainingTimerDescriptorMap.put(timerID, descriptor);
        } else {
            descriptor = remainingTimerDescriptorMap.get(timerID);
            descriptor.setFinishTimeInMillis(finishTimeInMillis);
        }
        descriptor.updateTimer();
        // The stored value is the descriptor's own builder, so later updates change it in place.
        timeStringMap.put(timerID, descriptor.getTimeString());
    }

    public void startOrUpdatePassedTimer(UUID timerID, long startTimeInMillis, boolean showHighestTimerValue) {
        TimerDescriptor.PassedTimerDescriptor descriptor;
        if(!passedTimerDescriptorMap.containsKey(timerID)) {
            descriptor = new TimerDescriptor.PassedTimerDescriptor(startTimeInMillis);
            passedTimerDescriptorMap.put(timerID, descriptor);
        } else {
            descriptor = passedTimerDescriptorMap.get(timerID);
            descriptor.setStartTimeInMillis(startTimeInMillis);
        }
        // Applied on every call, so a later call through the shorter overload switches
        // highest-value-only mode off again.
        descriptor.setShowHighestTimeValue(showHighestTimerValue);
        descriptor.updateTimer();
        timeStringMap.put(timerID, descriptor.getTimeString());
    }

    public void startOrUpdatePassedTimer(UUID timerID, long startTimeInMillis) {
        startOrUpdatePassedTimer(timerID, startTimeInMillis, false);
    }

    /**
     * Returns null for an unknown or unregistered ID.
     */
    public StringBuilder getTimeString(UUID timerID) {
        return timeStringMap.get(timerID);
    }

    /**
     * True while the last formatted duration was under a minute, because passed timers show the
     * now text then; false for unknown IDs.
     */
    public boolean isPassedTimerJustStarted(UUID timerID) {
        if (!passedTimerDescriptorMap.containsKey(timerID)) return false;
        return passedTimerDescriptorMap.get(timerID).isNow();
    }

    public void unregisterTimer(UUID timerID) {
        if(remainingTimerDescriptorMap.containsKey(timerID))
            remainingTimerDescriptorMap.remove(timerID);
        if (passedTimerDescriptorMap.containsKey(timerID))
            passedTimerDescriptorMap.remove(timerID);
        timeStringMap.remove(timerID);
    }

    public void act(float delta) {
        for (ObjectMap.Entry<UUID, TimerDescriptor.RemainingTimerDescriptor> entry : remainingTimerDescriptorMap.entries()) {
            UUID id = entry.key;
            TimerDescriptor.RemainingTimerDescriptor descriptor = entry.value;
            // A finish time of 0 or less marks a countdown as finished and skips it.
            if(descriptor.getFinishTimeInMillis() > 0) {
                // refresh the displayed time about once per second
                if(descriptor.getCounter() >= 1f) {
                    // Once the finish time has passed, the timer is zeroed, the event carries its
                    // ID, and its entries are removed from all three maps.
                    if(descriptor.getRemainingTimeMillis() >= 0) {
                        descriptor.updateTimer();
                        timeStringMap.put(id, descriptor.getTimeString());
                    } else {
                        descriptor.setFinishTimeInMillis(0);
                        TimerFinishedEvent event = EventManager.getInstance().obtainEvent(TimerFinishedEvent.class);
                        event.setTimerID(id);
                        EventManager.getInstance().fireEvent(event);
                        unregisterTimer(id);
                    }
                    descriptor.setCounter(0f);
                }
                // delta is added after the check, so the counter holds the time since the last
                // refresh.
                descriptor.setCounter(descriptor.getCounter() + delta);
            }
        }

        for (ObjectMap.Entry<UUID, TimerDescriptor.PassedTimerDescriptor> entry : passedTimerDescriptorMap.entries()) {
            UUID id = entry.key;
            TimerDescriptor.PassedTimerDescriptor descriptor = entry.value;
            // Passed timers with a start time of 0 or less stay registered but are never
            // refreshed.
            if(descriptor.getStartTimeInMillis() > 0) {
                if(descriptor.getCounter() >= 1f) {
                    descriptor.updateTimer();
                    timeStringMap.put(id, descriptor.getTimeString());
                    descriptor.setCounter(0f);
                }
                descriptor.setCounter(descriptor.getCounter() + delta);
            }
        }
    }
}
