/*
 * Chooses the UI language, loads the matching libGDX message bundle, and supplies translated
 * strings and per-script font data. The constructor fills the locale and glyph tables first. It
 * then matches the saved or system language code against the known locales and creates the bundle
 * for that locale. The get and format methods read the bundle, while the font getters look up the
 * current locale's script family.
 */
package com.dralevia.battlecards.lang;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.battlecards.BattleCards;

import java.util.Iterator;
import java.util.Locale;

public class Internalisation {

    /**
     * The root locale makes I18NBundle use the base bundle file with no language suffix, and it is
     * the fallback when no code matches.
     */
    public static final Locale ENGLISH = Locale.ROOT;
    public static final Locale FRENCH = Locale.FRENCH;
    public static final Locale RUSSIAN = new Locale("ru", "RU");
    public static final Locale ARMENIAN = new Locale("hy");
    public static final Locale GERMAN = Locale.GERMAN;
    public static final Locale SPANISH = new Locale("es");

    /**
     * Maps each script family to the lower- and upper-case character strings used for fonts; it is
     * filled once by generateGlyphMaps.
     */
    private ObjectMap<LanguageFamily, GlyphStrings> glyphMap = new ObjectMap<>();
    /**
     * Every supported locale needs an entry here, because language lookup and all font getters go
     * through this map.
     */
    private ObjectMap<Locale, LanguageFamily> localeFamilyMap = new ObjectMap<>();

    private Locale currentLanguage;

    private I18NBundle bundle;

    public I18NBundle getBundle() {
        return bundle;
    }

    public Internalisation() {
        FileHandle bundleFile = Gdx.files.internal("i18n/bundle");
        generateGlyphMaps();
        // This runs after generateGlyphMaps because the lookup scans localeFamilyMap. An unmatched
        // code such as "it" yields null, and the next check then picks ENGLISH.
        currentLanguage = getLocaleForLanguageCode(BattleCards.API().Local().get("language", Locale.getDefault().getLanguage()));
        if(currentLanguage == null) {
            currentLanguage = ENGLISH;
        }
        bundle = I18NBundle.createBundle(bundleFile, currentLanguage);
    }

    public Locale getCurrentLanguage() {
        return currentLanguage;
    }

    /**
     * Stores only the language code, for example "ru" for RUSSIAN, and saves it so the constructor
     * restores this choice on the next start.
     */
    public void setCurrentLanguage(Locale currentLanguage) {
        this.currentLanguage = currentLanguage;
        BattleCards.API().Local().set("language", currentLanguage.getLanguage());
        BattleCards.API().Local().save();
    }

    /**
     * Returns the first registered locale whose language equals the code, ignoring case, so "RU"
     * and "ru" both give RUSSIAN; returns null when nothing matches.
     */
    private Locale getLocaleForLanguageCode(String language) {
        Iterator<ObjectMap.Entry<Locale, LanguageFamily>> iter = localeFamilyMap.iterator();
        while(iter.hasNext()) {
            ObjectMap.Entry<Locale, LanguageFamily> next = iter.next();
            if(next.key.getLanguage().equalsIgnoreCase(language)) {
                return next.key;
            }
        }
        return null;
    }

    private void generateGlyphMaps() {
        localeFamilyMap.put(ENGLISH, LanguageFamily.LATIN);
        localeFamilyMap.put(FRENCH, LanguageFamily.LATIN);
        localeFamilyMap.put(ARMENIAN, LanguageFamily.ARMENIAN);
        localeFamilyMap.put(RUSSIAN, LanguageFamily.CYRYLIC);
        localeFamilyMap.put(GERMAN, LanguageFamily.LATIN);
        localeFamilyMap.put(SPANISH, LanguageFamily.LATIN);

        glyphMap.put(LanguageFamily.LATIN, new GlyphStrings("abcdefghijklmnopqrstuvwxyz\u00f1\u00c0\u00e2\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ee\u00ef\u00f4\u0153\u00f9\u00fb\u00fc\u00e1\u00e9\u00ed\u00f3\u00fa\u00bf\u00a1\u00fc\u00f1\u00e0", "ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00d1\u00c0\u00c4\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00ce\u00cf\u00d4\u0152\u00d9\u00db\u00dc\u00c1\u00c9\u00cd\u00d1\u00d3\u00da\u00dc\u00bf\u00a1"));
        glyphMap.put(LanguageFamily.ARMENIAN, new GlyphStrings("\u0561\u0562\u0563\u0564\u0565\u0566\u0567\u0568\u0569\u056a\u056b\u056c\u056d\u056e\u056f\u0570\u0571\u0572\u0573\u0574\u0575\u0576\u0577\u0578\u0579\u057a\u057b\u057c\u057d\u057e\u057f\u0580\u0581\u0582\u0583\u0584\u0585\u0586\u0578\u0582\u0587abcdefghijklmnopqrstuvwxyz\u00f1", "\u0531\u0532\u0533\u0534\u0535\u0536\u0537\u0538\u0539\u053a\u053b\u053c\u053d\u053e\u053f\u0540\u0541\u0542\u0543\u0544\u0545\u0546\u0547\u0548\u0549\u054a\u054b\u054c\u054d\u054e\u054f\u0550\u0551\u0552\u0553\u0554\u0555\u0556ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00d1\u055d"));
        glyphMap.put(LanguageFamily.CYRYLIC, new GlyphStrings("\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044fabcdefghijklmnopqrstuvwxyz\u00f1", "\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042fABCDEFGHIJKLMNOPQRSTUVWXYZ\u00d1"));
    }

    public String get(String label) {
        return bundle.get(label);
    }

    /**
     * A null key gives an empty string. A key missing from the bundle makes I18NBundle.get throw,
     * and then the key's raw value is returned instead.
     */
    public String get(I18NKeys label) {
        if(label == null) {
            return "";
        }
        try {
            return bundle.get(label.getValue());
        } catch (Exception e) {
            return label.getValue();
        }
    }

    public static I18NKeys makeKey(String value) {
        I18NKeys instance = I18NKeys.DEFAULT;
        instance.setValue(value);
        return instance;
    }

    /**
     * I18NKeys arguments are translated in place in the args array before formatting, so a caller
     * who passes its own array sees it changed.
     */
    public String format(I18NKeys label, Object... args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof I18NKeys) {
                args[i] = get(((I18NKeys) args[i]).getValue());
            }
        }
        return bundle.format(label.name(), args);
    }

    /**
     * After this call, get and format must not be used, because the bundle reference is gone.
     */
    public void dispose() {
        bundle = null;
    }

    public void registerLabel(IntLabel label) {
    }

    public String getFontCharsL() {
        return glyphMap.get(localeFamilyMap.get(currentLanguage)).lower;
    }
    
    public String getFontCharsU() {
        return glyphMap.get(localeFamilyMap.get(currentLanguage)).upper;
    }

    /**
     * Armenian and Cyrillic families get their own font names; Latin locales keep the name passed
     * in.
     */
    public String getFontNameOverride(String defaultName) {
        if(localeFamilyMap.get(currentLanguage) == LanguageFamily.ARMENIAN) {
            return "mardoto";
        }
        if(localeFamilyMap.get(currentLanguage) == LanguageFamily.CYRYLIC) {
            return "alegreyasans";
        }
        return defaultName;
    }


    private enum LanguageFamily {
        LATIN,
        ARMENIAN,
        CYRYLIC,
        SPANISH
    }

    private class GlyphStrings {
        String lower;
        String upper;

        public GlyphStrings(String lower, String upper) {
            this.lower = lower;
            this.upper = upper;
        }
    }
}
