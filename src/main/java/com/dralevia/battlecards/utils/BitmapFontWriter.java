package com.dralevia.battlecards.utils;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Array;

/**
 * Writes BitmapFontData as an AngelCode BMFont text file (.fnt), the form BitmapFontData reads
 * back, so fonts rendered at run time can be cached.
 */
public class BitmapFontWriter {

    public static class Padding {
        public int up, down, left, right;

        /**
         * The argument order differs from the file's, which writeFont puts in the order the reader
         * expects.
         */
        public Padding(int up, int down, int left, int right) {
            this.up = up;
            this.down = down;
            this.left = left;
            this.right = right;
        }
    }

    /**
     * The header of the file. With overrideMetrics the font's own metrics are written in a
     * "metrics" line, which the reader takes instead of working them out from the glyphs again.
     */
    public static class FontInfo {
        public String face;
        public int size = 12;
        public Padding padding = new Padding(0, 0, 0, 0);
        /**
         * Set only through overrideMetrics. When it is null, no metrics line is written.
         */
        BitmapFont.BitmapFontData metrics;

        public void overrideMetrics(BitmapFont.BitmapFontData data) {
            metrics = data;
        }
    }

    /**
     * pageRefs are the image file names of the pages, in the order of the glyphs' page index;
     * scaleW and scaleH are the page size.
     */
    public static void writeFont(BitmapFont.BitmapFontData fontData, String[] pageRefs, FileHandle outFntFile, FontInfo info, int scaleW, int scaleH) {
        StringBuilder out = new StringBuilder();
        // The reader takes the padding as top, right, bottom, left.
        out.append("info face=\"").append(info.face).append("\" size=").append(info.size)
                .append(" bold=0 italic=0 charset=\"\" unicode=1 stretchH=100 smooth=1 aa=1 padding=")
                .append(info.padding.up).append(',').append(info.padding.right).append(',')
                .append(info.padding.down).append(',').append(info.padding.left).append(" spacing=0,0\n");
        // A flipped font holds ascent with its sign turned, so it is turned back here. The cast
        // drops any fraction.
        int base = (int)(fontData.capHeight + (fontData.flipped ? -fontData.ascent : fontData.ascent));
        // The cast truncates, so a line height of 18.7 is written as 18.
        out.append("common lineHeight=").append((int)fontData.lineHeight).append(" base=").append(base)
                .append(" scaleW=").append(scaleW).append(" scaleH=").append(scaleH)
                .append(" pages=").append(pageRefs.length).append(" packed=0\n");
        for (int i = 0; i < pageRefs.length; i++) {
            out.append("page id=").append(i).append(" file=\"").append(pageRefs[i]).append("\"\n");
        }

        Array<BitmapFont.Glyph> glyphs = new Array<>();
        // Glyphs are held in sparse pages, where missing pages and unset entries are null.
        for (BitmapFont.Glyph[] page : fontData.glyphs) {
            if (page == null) continue;
            for (BitmapFont.Glyph glyph : page) {
                if (glyph != null) glyphs.add(glyph);
            }
        }
        // The count must come before the char lines, so the glyphs are gathered first.
        out.append("chars count=").append(glyphs.size).append('\n');
        // For an unflipped font, height 20 and a yoffset of -25 in memory are written as yoffset
        // 5.
        for (BitmapFont.Glyph g : glyphs) {
            // In memory yoffset is measured to the glyph's bottom; the file measures it down to the top.
            out.append("char id=").append(g.id).append(" x=").append(g.srcX).append(" y=").append(g.srcY)
                    .append(" width=").append(g.width).append(" height=").append(g.height)
                    .append(" xoffset=").append(g.xoffset).append(" yoffset=").append(fontData.flipped ? g.yoffset : -(g.height + g.yoffset))
                    .append(" xadvance=").append(g.xadvance).append(" page=").append(g.page).append(" chnl=0\n");
        }

        StringBuilder kernings = new StringBuilder();
        int kerningCount = 0;
        for (BitmapFont.Glyph first : glyphs) {
            // Every ordered pair is tried, so 200 glyphs cost 40,000 lookups. Only non-zero
            // amounts are written.
            for (int i = 0; i < glyphs.size; i++) {
                BitmapFont.Glyph second = glyphs.get(i);
                int amount = first.getKerning((char)second.id);
                if (amount == 0) continue;
                kerningCount++;
                kernings.append("kerning first=").append(first.id).append(" second=").append(second.id)
                        .append(" amount=").append(amount).append('\n');
            }
        }
        // The count must come before the entries, so the entries are built in their own buffer.
        out.append("kernings count=").append(kerningCount).append('\n').append(kernings);

        BitmapFont.BitmapFontData m = info.metrics;
        if (m != null) {
            out.append("metrics ascent=").append(m.ascent).append(" descent=").append(m.descent).append(" down=").append(m.down)
                    .append(" capHeight=").append(m.capHeight).append(" lineHeight=").append(m.lineHeight)
                    .append(" spaceXAdvance=").append(m.spaceXadvance).append(" xHeight=").append(m.xHeight).append('\n');
        }
        // Passing false replaces any existing file instead of appending to it.
        outFntFile.writeString(out.toString(), false, "UTF-8");
    }
}
