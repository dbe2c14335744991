/*
 * Formats a millisecond duration into localized text, writing it into one reused StringBuilder.
 * The two nested kinds only choose the duration: one counts down to a finish time and the other
 * counts up from a start time, both against the system clock. Each hands that duration to the
 * shared formatter. The passed kind shows the localized now text for durations under a minute,
 * while the remaining kind shows seconds.
 */
package com.dralevia.battlecards.utils;

import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;

public class TimerDescriptor {

    protected boolean showHighestTimeValue;

    /**
     * When set, a duration with no whole minutes prints the now text instead of seconds and sets
     * the now flag.
     */
    protected boolean showNowString;

    private boolean now;
    /**
     * Only read and written through its accessors; the formatter itself ignores it.
     */
    private float counter;
    private final StringBuilder timeString = new StringBuilder();

    public void setShowHighestTimeValue(boolean value) {
        showHighestTimeValue = value;
    }

    public boolean isNow() {
        return now;
    }

    public float getCounter() {
        return counter;
    }

    public void setCounter(float counter) {
        this.counter = counter;
    }

    public StringBuilder getTimeString() {
        return timeString;
    }

    protected void updateTimer(long timeInMillis) {
        // Cleared first, so each call replaces the text seen by anyone holding this builder.
        timeString.setLength(0);

        final float number1000 = 1000;
        final float number60 = 60;
        final float number24 = 24;
        final float millis = number1000;
        // Each constant holds milliseconds per unit: the one named millis is 1000, seconds is
        // 60000, minutes 3600000 and hours 86400000.
        final float seconds = millis * number60;
        final float minutes = seconds * number60;
        final float hours = minutes * number24;

        // Each smaller unit subtracts the larger ones already counted; for example, 90061000 ms
        // gives days 1, hou 25 - 24 = 1, min 1501 - 1500 = 1 and sec 90061 - 90060 = 1.
        int days = (int) (timeInMillis / hours);
        int hou= (int) (timeInMillis / minutes - days * number24);
        int min = (int) (timeInMillis / seconds - (days * number24 + hou) * number60);
        int sec = (int) (timeInMillis / millis - ((days * number24 * number60) + (hou * number60) + min) * number60);

        String dayString = BattleCards.API().Lang().get(I18NKeys.DAY);
        String hourString = BattleCards.API().Lang().get(I18NKeys.HOUR);
        String minuteString = BattleCards.API().Lang().get(I18NKeys.MINUTE);
        String secondString = BattleCards.API().Lang().get(I18NKeys.SECOND);
        String nowString = BattleCards.API().Lang().get(I18NKeys.NOW);

        // The largest non-zero unit is printed first. Unless showHighestTimeValue is set, one
        // smaller non-zero unit follows, zero-padded. A duration of zero or less reaches the last
        // branch.
        if(days > 0) {
            timeString.append(days).append(dayString).append(" ");
            if(!showHighestTimeValue) {
                append(hou, hourString, min, minuteString, sec, secondString);
            }
        } else if(hou > 0) {
            timeString.append(hou).append(hourString).append(" ");
            if(!showHighestTimeValue) {
                append(min, minuteString, sec, secondString);
            }
        } else if(min > 0) {
            timeString.append(min).append(minuteString).append(" ");
            if(!showHighestTimeValue) {
                append(sec, secondString);
            }
        } else {
            if(showNowString) {
                timeString.append(nowString);
                now = true;
            } else {
                timeString.append(sec).append(secondString);
                now = false;
            }
        }
    }

    /**
     * Pads single digits with a leading zero, so 5 prints as 05.
     */
    private void append(int unit, String timeDescriptor) {
        if(unit <= 9) {
            timeString.append("0");
        }
        timeString.append(unit).append(timeDescriptor);
    }

    /**
     * Falls back to the next smaller unit when this one is zero, so one day, zero hours and five
     * minutes prints the day and then 05 minutes.
     */
    private void append(int unit, String timeDescriptor, int secondaryUnit, String secondaryTimeDescriptor) {
        if(unit == 0) {
            append(secondaryUnit, secondaryTimeDescriptor);
        } else {
            append(unit, timeDescriptor);
        }
    }

    private void append(int primaryUnit, String primaryDescriptor,
                        int secondaryUnit, String secondaryDescriptor,
                        int tertiaryUnit, String tertiaryDescriptor) {
        if(primaryUnit == 0) {
            append(secondaryUnit, secondaryDescriptor, tertiaryUnit, tertiaryDescriptor);
        } else {
            append(primaryUnit, primaryDescriptor);
        }
    }

    protected TimerDescriptor() {

    }

    public static class RemainingTimerDescriptor extends TimerDescriptor {

        private long finishTimeInMillis;

        public long getFinishTimeInMillis() {
            return finishTimeInMillis;
        }

        public void setFinishTimeInMillis(long finishTimeInMillis) {
            this.finishTimeInMillis = finishTimeInMillis;
        }

        public RemainingTimerDescriptor(long finishTimeInMillis) {
            this.finishTimeInMillis = finishTimeInMillis;
        }

        public long getRemainingTimeMillis() {
            long now = System.currentTimeMillis();
            return finishTimeInMillis - now;
        }

        public void updateTimer() {
            super.updateTimer(getRemainingTimeMillis());
        }
    }

    public static class PassedTimerDescriptor extends TimerDescriptor {

        private long startTimeInMillis;

        public long getStartTimeInMillis() {
            return startTimeInMillis;
        }

        public void setStartTimeInMillis(long startTimeInMillis) {
            this.startTimeInMillis = startTimeInMillis;
        }

        public PassedTimerDescriptor(long startTimeInMillis) {
            this.startTimeInMillis = startTimeInMillis;
            showNowString = true;
        }

        public long getPassedTimeMillis() {
            long now = System.currentTimeMillis();
            return now - startTimeInMillis;
        }

        public void updateTimer() {
            super.updateTimer(getPassedTimeMillis());
        }

    }
}
