/*
 * Parses Hiero-style "key=value" font settings into HieroData: a font name plus FreeType generator
 * parameters. Each non-blank line is split at its first '=', and known keys set the matching
 * field. Keys starting with effect are read according to the most recent effect.class line. The
 * font name and glyph text pass through the language service for a font override and alphabet
 * placeholders. Kerning, nearest minification and full hinting are set after parsing, whatever the
 * file says.
 */
package com.dralevia.battlecards.utils;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.dralevia.battlecards.BattleCards;

public class HieroReader {

	public static HieroData readConfig(FileHandle configFile) {
		String text = configFile.readString();
		HieroData hieroData = new HieroData();
		FreeTypeFontGenerator.FreeTypeFontParameter configDescriptor = hieroData.config;

		String[] split = text.split("\n");

		String effectClass = "";
		for(int i = 0; i < split.length; i++) {
			String line = split[i];
			if(!line.trim().isEmpty()) {
				// A non-blank line with no '=' gives an index of -1, and substring then throws.
				// Numeric values that don't parse throw NumberFormatException.
				int indexOfEqual = line.indexOf("=");
				String left = line.substring(0, indexOfEqual);
				// Only the value is trimmed, so a key written as "font.size " with a space matches
				// nothing and is skipped.
				String right = line.substring(indexOfEqual + 1).trim();

				if(left.equals("font.name")) {
					hieroData.fontName = right;

					// let's check for possible language override
					hieroData.fontName = langFontOverride(hieroData.fontName);
				}
				else if(left.equals("font.size")) configDescriptor.size = Integer.parseInt(right);
				else if(left.equals("font.gamma")) configDescriptor.gamma = Float.parseFloat(right);
				else if(left.equals("font.mono")) configDescriptor.mono = Boolean.parseBoolean(right);
				else if(left.equals("pad.top")) configDescriptor.padTop = Integer.parseInt(right);
				else if(left.equals("pad.right")) configDescriptor.padRight = Integer.parseInt(right);
				else if(left.equals("pad.bottom")) configDescriptor.padBottom= Integer.parseInt(right);
				else if(left.equals("pad.left")) configDescriptor.padLeft = Integer.parseInt(right);

				else if(left.equals("pad.advance.x")) configDescriptor.spaceX = Integer.parseInt(right);
				else if(left.equals("pad.advance.y")) configDescriptor.spaceY = Integer.parseInt(right);
				else if(left.equals("glyph.text")) {
					configDescriptor.characters = right;
					configDescriptor.characters = applyLangData(configDescriptor.characters);
				}

				else if(left.equals("effect.class")) {
					// Later effect.* lines are interpreted by this class name. Effect lines that
					// come before any effect.class line are ignored, because the class is still
					// empty.
					effectClass = right;
				}
				else if(left.startsWith("effect")) {
					if (effectClass.endsWith("ColorEffect")) {
						if (left.equals("effect.Color")) {
							configDescriptor.color = Color.valueOf(right);
						}
					} else if (effectClass.endsWith("OutlineEffect")) {
						if (left.equals("effect.Color")) {
							configDescriptor.borderColor = Color.valueOf(right);
						}
						if (left.equals("effect.Width")) {
							configDescriptor.borderWidth = Float.parseFloat(right);
						}
						if (left.equals("effect.Join")) {
							/*
							 * This is dirty.
							 * Hiero has that as "Straight Round Square"
							 * free type has this as true/false.
							 * The value is only parsed; the border is always straight.
							 */
							Integer.parseInt(right);
							configDescriptor.borderStraight = true;
						}
					} else if (effectClass.endsWith("ShadowEffect")) {
						if (left.equals("effect.Color")) {
							configDescriptor.shadowColor = Color.valueOf(right);
						}
						if (left.equals("effect.Opacity")) {
							// Opacity goes into the current shadow color's alpha, so an
							// effect.Color line that comes later replaces the color and loses this
							// opacity.
							configDescriptor.shadowColor.a = Float.parseFloat(right);
						}
						if (left.equals("effect.X distance")) {
							// The value is parsed as a float and truncated toward zero; for
							// example "2.7" gives 2 and "-1.5" gives -1.
							configDescriptor.shadowOffsetX = (int) Float.parseFloat(right);
						}
						if (left.equals("effect.Y distance")) {
							configDescriptor.shadowOffsetY = (int) Float.parseFloat(right);
						}
					}
				}
			}
		}

		// These settings override any parsed values.
		configDescriptor.kerning = true;
		configDescriptor.minFilter = Texture.TextureFilter.Nearest;
		configDescriptor.minFilter = Texture.TextureFilter.Nearest;
		configDescriptor.hinting = FreeTypeFontGenerator.Hinting.Full;

		return hieroData;
	}

	private static String langFontOverride (String fontName) {
		return BattleCards.API().Lang().getFontNameOverride(fontName);
	}

	private static String applyLangData (String left) {
		String charsL = BattleCards.API().Lang().getFontCharsL();
		String charsU = BattleCards.API().Lang().getFontCharsU();

		// Puts the current language's lower- and uppercase letters in place of the placeholders,
		// so the generated glyph set covers that alphabet.
		left = left.replace("{alphabetL}", charsL);
		left = left.replace("{alphabetU}", charsU);

		return left;
	}

	public void HieroReader() {}

	public static class HieroData {
		public String fontName;
		/**
		 * A fresh parameter object per result, so keys missing from the file keep FreeType's
		 * defaults.
		 */
		public FreeTypeFontGenerator.FreeTypeFontParameter config = new FreeTypeFontGenerator.FreeTypeFontParameter();
	}
}
