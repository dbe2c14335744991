/*
 * An IconTextButton with a larger label style that shows a countdown as the label's argument, and
 * fades and blocks input when disabled.
 */
package com.dralevia.battlecards.ui.widgets.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;

public class FastForwardButton extends IconTextButton {

    public FastForwardButton(String iconName, String backgroundDrawableBaseName, I18NKeys i18NKey) {
        super(iconName, backgroundDrawableBaseName, i18NKey);
        label.setStyle(BattleCards.API().Resources().getLabelStyle("selawk43"));
    }

    public void setRemainingTime(float remainingToFinishTime) {
        String formattedTime = getFormattedRemainingTime(remainingToFinishTime);
        label.setArg(formattedTime);
    }

    /**
     * Splits the seconds into whole hours, minutes and seconds, dropping fractions: 3725.5 gives
     * "1h 2m" with the seconds left out, while 125 gives "2m 05s", since seconds below 10 get a
     * leading 0.
     */
    private String getFormattedRemainingTime(float remainingTimeInSeconds) {

        int hours = (int)(remainingTimeInSeconds / 3600);

        float remainingUnderOneHours = (remainingTimeInSeconds - (hours * 60 * 60));
        int minutes = (int)(remainingUnderOneHours / 60);

        int seconds = (int)(remainingUnderOneHours - (minutes * 60));

        StringBuilder formattedText = new StringBuilder();
        if (hours > 0) {
            formattedText.append(hours);
            formattedText.append("h ");
            formattedText.append(minutes);
            formattedText.append("m");
        } else {
            formattedText.append(minutes);
            formattedText.append("m ");
            if (seconds <= 9) {
                formattedText.append(0);
            }
            formattedText.append(seconds);
            formattedText.append("s");
        }

        return formattedText.toString();

    }

    public void disable() {
        // getColor returns the actor's own Color, so changing its alpha in place fades the whole
        // button, children included, from the next draw; enable sets it back to 1.
        Color color = getColor();
        color.a = 0.6f;

        // Disabled touchability keeps the button from receiving input while it is faded.
        setTouchable(Touchable.disabled);
    }

    public void enable() {
        Color color = getColor();
        color.a = 1f;

        setTouchable(Touchable.enabled);
    }
}
