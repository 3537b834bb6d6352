/*
 * Holds the game's localized strings and measures and lays out text in them. setLocale must run
 * first: it reads the chosen language's string table from a resource into sStrings and keeps a
 * copy of the first VAR_COUNT entries as templates, which prepareVarText and the format helpers
 * fill with '%n' values and write back through setString. Ids at or past the end of the loaded
 * table name runtime strings kept in a hashtable, and t resolves both kinds. Width and height
 * queries go to a native Font when getNativeFont returns one and to BitmapFont otherwise.
 * breakLine uses them with nextBreak to split a string into character ranges, and keeps its
 * results in an eight-slot round-robin cache.
 */
package localization;

import core.RM;
import core.graphics.BitmapFont;
import core.math.FM;
import core.util.HashtableFast;

import debug.Debug;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import resources.Res;

/**
 * Class for managing texts in the game.
 */
public class Text implements LocalizationFeatures, Strings {
    
    /*
    * PRIVATE Constants.
    */
    private static final int CACHED_STRING_INFO_FONT = 1;
    /**
     * Indices into each int[3] key row of sCachedStringInfosData; indices 0 and 1 also address the
     * line count and font in the two-entry header of a line-info array.
     */
    private static final int CACHED_STRING_INFO_ID = 0;
    private static final int CACHED_STRING_INFO_STRIDE = 3;
    private static final int CACHED_STRING_INFO_WIDTH = 2;

    /**
     * Neither character is a break point in nextBreak, but breakLine strips both, like spaces and
     * newlines, from the end of each line.
     */
    private static final char SPECIAL_BREAK_POSITION = '|';
    private static final char SPECIAL_SPACE_NO_BREAK = '_';

    /*
    * PRIVATE Static variables.
    */
    private static int[] fontColors;
    /**
     * Indexed by font number and sized by setFontDefinition; a null entry sends every measuring
     * method to BitmapFont instead.
     */
    private static Font[] nativeFonts;

    /**
     * Next cache slot to overwrite; it wraps from 7 back to 0, so the oldest entry is replaced
     * first.
     */
    private static int sCachedStringInfoIndex;
    /**
     * Line-info arrays, parallel to the key rows in sCachedStringInfosData and the string
     * references in sCachedStringInfosStrings; all three are created lazily by
     * stringInfoCacheInit.
     */
    private static short[][] sCachedStringInfos;
    private static int[][] sCachedStringInfosData;
    private static String[] sCachedStringInfosStrings;

    /**
     * Count of runtime strings created since the last reset; it is added to sStrings.length to
     * form new ids and is not lowered when strings are freed, so ids are not reused.
     */
    private static int sRTStringHandle;
    private static String[] sStrings;
    /**
     * Unformatted copies of the first VAR_COUNT strings, so a template can be formatted again
     * after setString has overwritten its slot in sStrings.
     */
    private static String[] varStrings;

    /**
     * -1 means no table is loaded, so the first setLocale call always reads one.
     */
    public static int sLanguageIndex = -1;
    /**
     * Lower-case locale codes, each paired by index with the resource id in sLocaleDataIds.
     */
    private static String[] sLocales = new String[LANGCOUNT];

    private static int[] sLocaleDataIds = new int[LANGCOUNT];

    static {
        // Each code is unpacked from its int with getStringFromInt; globalStaticReset repeats
        // these same assignments.
        sLocales[0] = getStringFromInt(LANGUAGE_0).toLowerCase();
        sLocaleDataIds[0] = Res.DATA_TEXT_0;
        sLocales[1] = getStringFromInt(LANGUAGE_1).toLowerCase();
        sLocaleDataIds[1] = Res.DATA_TEXT_1;
        sLocales[2] = getStringFromInt(LANGUAGE_2).toLowerCase();
        sLocaleDataIds[2] = Res.DATA_TEXT_2;
        sLocales[3] = getStringFromInt(LANGUAGE_3).toLowerCase();
        sLocaleDataIds[3] = Res.DATA_TEXT_3;
        sLocales[4] = getStringFromInt(LANGUAGE_4).toLowerCase();
        sLocaleDataIds[4] = Res.DATA_TEXT_4;
    }

    /*
    * PRIVATE Static variables (others).
    */
    private static HashtableFast sRTStrings = new HashtableFast(37);
    
    /**
     * Scratch list of {start, count} pairs filled and emptied within one breakLine call.
     */
    private static final Vector sBrokenLines = new Vector(20);

    /*
    * PUBLIC Static methods.
    */
    public static short[] breakLine(int id, int font, int maxWidth) {
        // Returns null when the whole string fits maxWidth and holds no newline. Otherwise it
        // returns [lineCount, font, start0, count0, start1, count1, ...], giving character ranges
        // into t(id). A result is computed once and then served from the cache for the same id,
        // font, width and string reference.
        short[] cacheData = null;
        short[] retVal;
        String string;

        string = t(id);

        // A newline forces line breaking even when the text is narrow enough.
        if (getStringWidth(id, font) > maxWidth || string.indexOf('\n') >= 0) {
        	stringInfoCacheInit();
        	cacheData = stringInfoCacheLookup(id, font, maxWidth);
        	if (cacheData == null) {
        		int start = 0;
        		while (start >= 0) {
        			// nextBreak returns the index where the following line starts, or -1 once the
        			// text is used up or no cut fits.
        			int end = nextBreak(start, string, font, maxWidth);

        			if (end < 0) {
        				/*
        				 * Text end reached or no fitting break found.
        				 */
        				break;
        			} else {
        				if (end - start > 0) {
        					/*
        					 * Remove whitespaces at line end.
        					 */
        					int i = end;

        					// Walks back from end past trailing spaces, newlines, '|' and '_'; a
        					// slice made only of such characters leaves i at start - 1 and gives a
        					// zero-length line.
        					while (--i >= start) {
        						char c = string.charAt(i);

        						if ((c != ' ')
        								&& (c != '\n')
        								&& (c != SPECIAL_BREAK_POSITION)
        								&& (c != SPECIAL_SPACE_NO_BREAK)) {
        							break;
        						}
        					}

        					// Trace for "ab cd" where only "ab" fits: the first call returns 3,
        					// the trim drops the space and the line is {0, 2}; the second returns
        					// 5 and the line is {3, 2}; the third returns -1. The result is [2,
        					// font, 0, 2, 3, 2].
        					int charCount = i - start + 1;
        					sBrokenLines.addElement(new int[] {
        							start, charCount });
        				}

        				/*
        				 * Next position.
        				 */
        				if (end - start > 0) {
        					// The else branch moves start past end if nextBreak ever returns start
        					// itself, so the loop always advances.
        					start = end;
        				} else {
        					start = end + 1;
        				}
        			}
        		}

        		/*
        		 * Copy break line information to return data.
        		 */
        		retVal = createStringInfo(id, font, sBrokenLines.size(), 2);

        		Enumeration ena = sBrokenLines.elements();
        		int index = 2;

        		while (ena.hasMoreElements()) {
        			int[] line;

        			line = (int[]) ena.nextElement();

        			retVal[index + 0] = (short) (line[0]);
        			retVal[index + 1] = (short) (line[1]);
        			index += 2;
        		}

        		// Empties the shared scratch list so the next call starts with no lines.
        		sBrokenLines.removeAllElements();

        		stringInfoCacheStore(id, font, maxWidth, retVal);
        		return retVal;
        	}
        }

        // Still null here when the string fits on one line; getTextWidth and getTextHeight treat
        // null lines as a single line.
        return cacheData;
    }
    

    /*
    * PUBLIC Static methods (extra functionality).
    */
    public static final int createRuntimeString(String text) {
        // With a 100-entry table the first runtime ids are 100, 101 and so on; this needs sStrings
        // to be loaded.
        int id = sStrings.length + (sRTStringHandle++);

        sRTStrings.put(id, text);

        return (id);
    }

    // **********************************************************************
    // createShortenedString() : returns the original id if shortening
    // wasn't needed or a newly created string id (and it's left up to the
    // user to free it when it becomes unused - see freeShortenedString()).
    // **********************************************************************
    public static final int createShortenedString(int id,
                                                  int maxWidth,
                                                  int font) {
        if (getStringWidth(id, font) > maxWidth) {
            // First calculate the ellipsed wording's width in advance.
            int wordingReducedWidth = getStringWidth(IDS_ELLIPSIS, font);
            // If the ellipsis alone is wider than maxWidth this goes negative and the loop below
            // runs down to zero characters.
            int wordingCharsMaxWidth = maxWidth - wordingReducedWidth;
            // Iteratively reduce the source text's characters count...
            // until width constraints are met.
            String wordingOrig = t(id);
            // Starts at length - 1, because the full length is already known to be too wide, and
            // stops at 0, which leaves the ellipsis alone.
            int charsCount = wordingOrig.length();
            while (--charsCount > 0) {
                // Measures the prefix of the original string with charsCount characters; the first
                // prefix that fits stops the search.
                int wordingWidth = getSubstringWidthRaw(id,
                                                        0,
                                                        charsCount,
                                                        font);
                if (wordingWidth <= wordingCharsMaxWidth) {
                    break;
                }
            }
            // Finally build up the reduced wording, e.g. "Han..."
            String wordingReduced = wordingOrig.substring(0, charsCount);
            wordingReduced += t(IDS_ELLIPSIS);
            id = createRuntimeString(wordingReduced);
        }

        return (id);
    }

    private static final short[] createStringInfo(int id, int font,
                                                  int lineCount,
                                                  int stride) {
        // Two header entries (line count, font) followed by stride entries per line.
        short[] info = new short[(stride * lineCount) + 2];

        info[CACHED_STRING_INFO_ID] = (short) lineCount;
        info[CACHED_STRING_INFO_FONT] = (short) font;

        return (info);
    }

    /*
    * Packs a string of up to 4 chars into an int, 8 bits per char.
    */
    public static final int encodeStringToInt(String s) {
        // Chars are shifted in from the right, so "ab" yields 0x6162 and the first char ends up in
        // the highest used byte; null yields 0.
        int out = 0;

        if (s == null) {
            return 0;
        }

        if (s.length() > 4) {
            throw new IllegalArgumentException(
                    "encodeStringToInt can only handle up to 4 chars!");
        }

        int end = s.length();
        for (int i = 0; i < end; ++i) {
            out <<= 8;
            out = out | s.charAt(i);
        }

        return out;
    }

    public static final String formatAsDistance(int distanceInMeters) {
        // The input is fixed point with 1024 units per meter. For 2560: meters = 2, the low ten
        // bits give 512, 512 * 1000 >> 10 = 500, and 500 / 100 = 5, so the two values passed are
        // "2" and "5".
        int meters = distanceInMeters / 1024;

        // The 1/1024 fraction is shown with a single decimal digit.
        distanceInMeters = (distanceInMeters & ((1 << 10) - 1));
        distanceInMeters *= 1000;
        distanceInMeters >>= 10;
        distanceInMeters /= 100;
        prepareVarText(IDS_DISTANCE_FORMAT,
                       String.valueOf(meters),
                       String.valueOf(distanceInMeters));
        return (t(IDS_DISTANCE_FORMAT));
    }

    public static final String formatAsPercentage(int number) {
        // Fills the template's %1 and returns the formatted text read back from the string table.
        prepareVarText(IDS_PERCENTAGE_FORMAT, String.valueOf(number));
        return (t(IDS_PERCENTAGE_FORMAT));
    }

    public static final String formatAsTime(int time) {
        String minutesAsString;
        String secondsAsString;
        String hundredsAsString;
        int minutes;
        int seconds;
        int hundreds;

        // Each part is padded to at least two digits, so 5 becomes "05"; values of 100 or more
        // keep all their digits.
        minutes = FM.getMinute(time);
        seconds = FM.getSecond(time);
        hundreds = FM.getHundreds(time);

        minutesAsString = minutes < 10 ? ("0" + String.valueOf(minutes)) : String.valueOf(minutes);
        secondsAsString = seconds < 10 ? ("0" + String.valueOf(seconds)) : String.valueOf(seconds);
        hundredsAsString = hundreds < 10 ? ("0" + String.valueOf(hundreds)) : String.valueOf(hundreds);

        prepareVarText(IDS_TIMEFORMAT,
                       new String[] {
                           minutesAsString, secondsAsString, hundredsAsString
                       });

        return (t(IDS_TIMEFORMAT));
    }

    public static final String formatAsXoutofY(int x, int y) {
        prepareVarText(IDS_X_OUTOF_Y_FORMAT,
                       String.valueOf(x), String.valueOf(y));
        return (t(IDS_X_OUTOF_Y_FORMAT));
    }

    /**
     * Replaces each '%' plus digit n with formatters[n - 1] and returns how many tags were
     * replaced. For "%1 of %2" with {"3", "5"} the buffer becomes "3 of 5" and the result is 2.
     */
    public static final int formatString(StringBuffer sb,
                                         String[] formatters) {
        int tagCount = 0;
        int formatArgsCount = formatters.length;

        for (int i = 0; i < sb.length() - 1; i++) {
            if (sb.charAt(i) == '%') {
                if (Character.isDigit(sb.charAt(i + 1))) {
                    // Only one digit is read, so "%12" is tag 1 followed by a literal '2'; "%0"
                    // and digits beyond the array length are only logged.
                    int tagNum = sb.charAt(i + 1) - '0';
                    --tagNum;

                    if ((tagNum >= 0) && (tagNum < formatArgsCount)) {
                        // Deleting twice at i removes the '%' and then the digit that has shifted
                        // into its place.
                        sb.deleteCharAt(i);
                        sb.deleteCharAt(i);

                        // A null value removes the tag, inserts nothing, and still counts as
                        // replaced.
                        if (formatters[tagNum] != null) {
                            sb.insert(i, formatters[tagNum]);
                        }

                        ++tagCount;
                    } else {
                        Debug.log("formatString: index out of bounds!");
                    }
                }
            }
        }

        return tagCount;
    }

    public static final void freeRuntimeString(int id) {
        // Ids inside the loaded table are ignored, so passing back an id that
        // createShortenedString returned unchanged does nothing.
        if (id >= sStrings.length) {
            sRTStrings.remove(id);
        }
    }

    public static final void freeShortenedString(int id) {
        if (id >= sStrings.length) {
            sRTStrings.remove(id);
        }
    }

    public static final int getCharWidth(char ch, int font) {
        // A null native font selects the bitmap font with the same index.
        return (getNativeFont(font) == null)
                ? BitmapFont.getCharWidth(font, ch)
                : getNativeFont(font).charWidth(ch);
    }

    public static final int getCharsWidth(char[] ch, int offset, int length,
                                          int font) {
        return (getNativeFont(font) == null)
                ? BitmapFont.getCharsWidth(font, ch, offset, length)
                : getNativeFont(font).charsWidth(ch, offset, length);
    }

    public static final int getFontBaseLine(int font) {
        return ((getNativeFont(font) == null)
                ? BitmapFont.getBaseLinePosition(font)
                : getNativeFont(font).getBaselinePosition());
    }

    public static final int getFontColor(int font) {
        // Font -1 has no color entry and yields -1.
        return ((font != -1) ? fontColors[font] : -1);
    }

    public static final int getFontHeight(int font) {
        return ((getNativeFont(font) == null)
                ? BitmapFont.getHeight(font)
                : getNativeFont(font).getHeight());
    }

    public static final String[] getLocales() {
        return (sLocales);
    }

    public static final Font getNativeFont(int font) {
        // Font -1, or no font definition set, gives the device default font; otherwise the array
        // entry is returned, and it may be null.
        return (((font == -1) || (nativeFonts == null))
                ? Font.getDefaultFont()
                : nativeFonts[font]);
    }

    public static final int getNumStrings() {
        return (sStrings.length);
    }

    public static final String getRawString(int id) {
        if (id < 0) {
            // Negative ids keep only their low eight bits, as in t: -1 becomes 255.
            id &= 255;
        }

        // Ids below VAR_COUNT return the unformatted template rather than the last formatted text.
        return ((id < VAR_COUNT) ? varStrings[id] : sStrings[id]);
    }

    /*
    * Unpacks an int into a string of up to 4 chars, 8 bits per char.
    */
    public static final String getStringFromInt(int nVal) {
        String txt = null;

        // Zero has no characters and yields null rather than an empty string.
        if (nVal == 0) {
            return null;
        } else {
            byte[] bytes = {
                (byte) ((nVal & 0xff000000) >> 24),
                (byte) ((nVal & 0x00ff0000) >> 16),
                (byte) ((nVal & 0x0000ff00) >> 8),
                (byte) (nVal & 0x000000ff)
            };

            int offset = 0;
            // Leading zero bytes are skipped, so 0x00006162 starts at offset 2 and decodes to
            // "ab"; the bytes are decoded with the platform default charset.
            while (bytes[offset] == 0) {
                offset++;
            }

            txt = new String(bytes, offset, 4 - offset);
        }

        return txt;
    }

    public static int getStringWidth(int id, int font) {
        String string = t(id);

        return ((getNativeFont(font) == null)
                ? BitmapFont.getStringWidth(font, string)
                : getNativeFont(font).stringWidth(string));
    }

    public static final int getSubstringWidth(int id, int offset, int font) {
        return (getSubstringWidth(t(id), offset, font));
    }

    public static final int getSubstringWidth(int id, int start,
                                              int length, int font) {
        return (getSubstringWidth(t(id), start, length, font));
    }

    /**
     * Measures from offset to the end of str.
     */
    private static final int getSubstringWidth(String str, int offset, int font) {
        return ((getNativeFont(font) == null)
                ? BitmapFont.getSubstringWidth(font, str,
                                               offset,
                                               str.length() - offset)
                : getNativeFont(font).substringWidth(str,
                                                     offset,
                                                     str.length() - offset));
    }

    private static final int getSubstringWidth(
            String str, int offset, int length, int font) {
        return ((getNativeFont(font) == null)
                ? BitmapFont.getSubstringWidth(font, str, offset, length)
                : getNativeFont(font).substringWidth(str,
                                                     offset,
                                                     length));
    }

    private static final int getSubstringWidthRaw(
            int strID, int offset, int length, int font) {
        // Resolves the id with t and then measures like getSubstringWidth(int, int, int, int).
        return (getSubstringWidth(t(strID), offset, length, font));
    }

    public static final int getTextHeight(int id, short[] lines, int font) {
        int height;

        height = Text.getFontHeight(font);

        if (lines != null) {
            // lines[0] holds the line count, so the height is font height times line count; null
            // lines count as one line.
            height *= lines[CACHED_STRING_INFO_ID];
        }

        return (height);
    }

    public static final int getTextWidth(int id, short[] lines, int font) {
        // Stays Integer.MIN_VALUE if every line has zero length.
        int maxWidth = Integer.MIN_VALUE;

        if (lines != null) {
            int lineCount = lines[CACHED_STRING_INFO_ID];
            int index = 2;

            for (int i = 0; i < lineCount; i++) {
                int width;
                short offset;
                short count;

                offset = lines[index + 0];
                count = lines[index + 1];

                // Zero-length lines, such as blank lines from breakLine, are skipped rather than
                // measured.
                if (count > 0) {
                    width = Text.getSubstringWidth(id, offset, count, font);

                    if (width > maxWidth) {
                        maxWidth = width;
                    }
                }

                index += 2;
            }
        } else {
            maxWidth = Text.getStringWidth(id, font);
        }

        return (maxWidth);
    }
    
    /**
     * Returns all static state to what class loading sets up; no table is loaded until setLocale
     * runs again, because sLanguageIndex is back to -1.
     */
    public static void globalStaticReset() {
        // Force text resource load
        sLocales = null;
        sLocaleDataIds = null;
        sLanguageIndex = -1;
        sStrings = null;
        varStrings = null;
        nativeFonts = null;
        fontColors = null;
        sRTStringHandle = 0;
        sRTStrings = null;
        
        sLocales = new String[LANGCOUNT];
        sLocaleDataIds = new int[LANGCOUNT];
        
        sLocales[0] = getStringFromInt(LANGUAGE_0).toLowerCase();
        sLocaleDataIds[0] = Res.DATA_TEXT_0;
        sLocales[1] = getStringFromInt(LANGUAGE_1).toLowerCase();
        sLocaleDataIds[1] = Res.DATA_TEXT_1;
        sLocales[2] = getStringFromInt(LANGUAGE_2).toLowerCase();
        sLocaleDataIds[2] = Res.DATA_TEXT_2;
        sLocales[3] = getStringFromInt(LANGUAGE_3).toLowerCase();
        sLocaleDataIds[3] = Res.DATA_TEXT_3;
        sLocales[4] = getStringFromInt(LANGUAGE_4).toLowerCase();
        sLocaleDataIds[4] = Res.DATA_TEXT_4;

        // Dropping the old map discards every runtime string, matching the handle reset to 0.
        sRTStrings = new HashtableFast(37);

        // Clearing the cache arrays makes stringInfoCacheInit allocate fresh ones on the next
        // breakLine.
        sCachedStringInfos = null;
        sCachedStringInfosData = null;
        sCachedStringInfosStrings = null;
        sCachedStringInfoIndex = 0;
    }

    public static final boolean isNativeFont(int font) {
        // True whenever getNativeFont returns non-null, which includes the default font for -1 or
        // before setFontDefinition.
        return (getNativeFont(font) != null);
    }

    public static final boolean isVarText(int id) {
        // Applies the same low-byte masking to negative ids as t before comparing with VAR_COUNT.
        return (id == IDS_NULL)
                ? false
                : (id < 0) ? (id & 255) < VAR_COUNT
                : id < VAR_COUNT;
    }

    public static final void mapText(int mapID, int cond, int resID) {
        // Each row of the resource table is read as: column 0 map id, column 1 condition, column 2
        // source string id, column 3 target id. Every matching row copies the source text into the
        // target slot.
        int count = RM.getHeight(resID);

        for (int i = 0; i < count; i++) {
            if ((RM.getValue(resID, i, 0) == mapID)
                    && (RM.getValue(resID, i, 1) == cond)) {
                setString(RM.getValue(resID, i, 3),
                          t(RM.getValue(resID, i, 2)));
            }
        }
    }
    
    
    private static final int nextBreak(int start, String text,
                                       int font, int maxWidth) {
        // Returns where the next line starts: one past the chosen break character, end itself
        // after a forced cut or at the text end, or -1 when start is past the text or not even one
        // character fits. The slice grows a word at a time, and breakIdx remembers the last end
        // whose width fitted.
        int length;
        int end;
        int breakIdx;
        int slice_w;
        boolean forcedCut = false;

        length = text.length();

        if (start < length) {
            end = start;
            breakIdx = start;

            do {
                if (end < length) {
                    char ch = text.charAt(end);

                    // Skip to next breaking char.
                    if ((ch > ' ') || (ch == SPECIAL_SPACE_NO_BREAK)) {
                        ++end;
                        continue;
                    }

                    // These look-ahead and look-behind rules apply only to whitespace or control
                    // characters that have a following character.
                    if (end < (length - 1)) {
                        char nextCh = text.charAt(end + 1);

                        // Keep a delimiter following the space on the
                        // current slice.
                        if ((nextCh == '!')
                                || (nextCh == '?')
                                || (nextCh == ':')
                                || (nextCh == '\u00bb')
                                || (nextCh == '.')) {
                            // Jumps over the space and the mark together, so "Oui !" never starts
                            // a line with "!".
                            end += 2;
                            continue;
                        }

                        // No break right after an opening quote.
                        if ((end > 0) && (text.charAt(end - 1) == '\u00ab')) {
                            // A space right after '«' is skipped over, so the quote stays with the
                            // next word.
                            ++end;
                            continue;
                        }
                    }
                }

                // Check if we can still insert another character into the
                // current slice.
                slice_w = getSubstringWidth(text, start, end - start, font);

                // Reached only while no break point has fitted yet, that is, when a single word is
                // wider than maxWidth.
                if ((breakIdx == start) && (slice_w > maxWidth)) {
                    // No breaking point fits into the width: cut the
                    // slice by removing characters until the width limit
                    // is met.
                    while (getSubstringWidth(
                            text, start, end - start, font) > maxWidth) {
                        --end;
                        char chTemp = text.charAt(end);
                        // Stepping back past '.', ',' or the ideographic full stop also drops the
                        // character before it, so the mark starts the next line with a preceding
                        // character.
                        if ((chTemp == '.')
                                || (chTemp == ',')
                                || (chTemp == '\u3002')) {
                            end -= 1;
                        }
                        if (end <= start) {
                            // breakLine then stops, so no further lines are produced for the rest
                            // of the text.
                            return (-1);
                        }
                        forcedCut = true;
                    }
                } else {
                    // A fitting slice records its end as the latest usable break.
                    if (slice_w <= maxWidth) {
                        breakIdx = end;
                    }

                    if ((slice_w <= maxWidth) && (end < length)) {
                        if (text.charAt(end) != '\n') {
                            // Steps past the space and keeps scanning for the next word; a newline
                            // or a slice that no longer fits ends the line at breakIdx instead.
                            ++end;
                            continue;
                        }
                        // Break line!!!
                        end = breakIdx;
                    } else {
                        // Break line!!!
                        end = breakIdx;
                    }
                }

                // Return the calculated breaking point...
                if (forcedCut) {
                    // After a forced cut the next line starts at the cut character itself, because
                    // no separator is skipped.
                    return (end);
                }

                if (end >= length) {
                    return (end);
                }

                // Skips the space or newline at the break so the next line does not start with it.
                return (end + 1);
            } while (true);
        } else {
            // Text end reached
            return (-1);
        }
    }
                
    public static final void prepareVarText(int id, int strID) {
        // Resolves strID to its text and fills it in as the single value %1.
        prepareVarText(id, t(strID));
    }

    public static final void prepareVarText(int id, int strID1, int strID2) {
        prepareVarText(id,
                       new String[] {
                           t(strID1), t(strID2),
                       });
    }

    public static final void prepareVarText(int id, String value) {
        prepareVarText(id, new String[] { value });
    }
    
    public static final void prepareVarText(int id, String value1,
                                            String value2) {
        prepareVarText(id, new String[] { value1, value2,});
    }
    
    /**
     * Formats the template varStrings[id] with values and stores the result as the text of id.
     * Because the template comes from varStrings, the same id can be formatted any number of
     * times. id must be below VAR_COUNT.
     */
    public static final void prepareVarText(int id, String[] values) {
        if (id < 0) {
            Debug.log("E> VarText(id: " + id + ") - invalid ID");
        }

        StringBuffer sb = new StringBuffer(varStrings[id]);

        // A count mismatch is only logged; the partly filled text is still stored.
        if (formatString(sb, values) != values.length) {
            Debug.log("VarText" + "(id" + ": " + id + ") - wrong value count");
        }

        setString(id, sb.toString());
    }

    public static final void setFontDefinition(int id) {
        // Loads the font definition table so its row count can size the per-font arrays; the
        // entries stay null, so measuring uses BitmapFont for each non-negative font index.
        RM.getInts(id);

        int offset = 0;
        int count = RM.getHeight(id);
        nativeFonts = new Font[count];
        fontColors = new int[count];

        for (int j = 0; j < count; j++) {
            offset += 6;
        }

        BitmapFont.init(id);
    }

    public static void setLocale(int locale) {
        // Reloads only when the locale changes; sLanguageIndex is updated before the read, so
        // repeating the same locale does not read again.
        if (locale != sLanguageIndex) {
            sStrings = null;
            varStrings = null;
            int strResId;
            DataInputStream dis = null;

            sLanguageIndex = locale;
            strResId = sLocaleDataIds[locale];

            try {
                RM.load(strResId);
                // The bytes are obtained before the resource is unloaded, and the stream reads
                // from those bytes afterwards.
                dis = RM.getDataInput(RM.getBytes(strResId));
                RM.unload(strResId);
                // The table layout is a short count followed by that many strings in
                // DataInputStream's modified UTF-8 format.
                short stringsCount = dis.readShort();
                sStrings = new String[stringsCount];

                for (int i = 0; i < stringsCount; ++i) {
                    sStrings[i] = dis.readUTF();
                }
            } catch (Exception e) {
                Debug.log("RM.java - setLocale");
                Debug.log(e);
            } finally {
                RM.closeInputStream(dis);
            }

            // Keep an unformatted copy of the variable text templates.
            varStrings = new String[VAR_COUNT];
            // Copies the first VAR_COUNT loaded strings as templates; this runs after the try
            // block, so it relies on sStrings having been filled.
            System.arraycopy(sStrings, 0, varStrings, 0, VAR_COUNT);
        }
    }

    public static final void setString(int id, int strID) {
        setString(id, t(strID));
    }

    public static final void setString(int id, String str) {
        // Runtime ids replace their hashtable entry; table ids overwrite the array slot.
        if (id >= sStrings.length) {
            // Runtime strings are replaced explicitly.
            sRTStrings.remove(id);
            sRTStrings.put(id, str);
        } else {
            // Storing a new reference also makes any cached breakLine result for this id miss,
            // since the cache compares string references.
            sStrings[id] = str;
        }
    }

    /*
    * PRIVATE Static methods.
    */
    private static void stringInfoCacheInit() {
        // Allocates the eight slots on first use and after globalStaticReset.
        if (sCachedStringInfos == null) {
            sCachedStringInfos = new short[8][];
            sCachedStringInfosData = new int[8][3];
            sCachedStringInfosStrings = new String[8];
        }
    }

    private static short[] stringInfoCacheLookup(int id, int font,
                                                 int maxWidth) {
        int i;

        for (i = 0; i < 8; i++) {
            short[] dst;

            dst = sCachedStringInfos[i];

            if ((dst != null)
                    && (id == sCachedStringInfosData[i][CACHED_STRING_INFO_ID])
                    && (font == sCachedStringInfosData[i][CACHED_STRING_INFO_FONT])
                    && (maxWidth == sCachedStringInfosData[i][CACHED_STRING_INFO_WIDTH])
                    && (t(id) == sCachedStringInfosStrings[i])) {
                return dst;
            }
        }

        return (null);
    }

    private static void stringInfoCacheStore(int id, int font,
                                             int maxWidth,
                                             short[] data) {
        sCachedStringInfosData[sCachedStringInfoIndex][CACHED_STRING_INFO_ID] = id;
        sCachedStringInfosData[sCachedStringInfoIndex][CACHED_STRING_INFO_FONT] = font;
        sCachedStringInfosData[sCachedStringInfoIndex][CACHED_STRING_INFO_WIDTH] = maxWidth;
        sCachedStringInfos[sCachedStringInfoIndex] = data;
        // Keeps the current reference so a later lookup can tell whether the text of id has been
        // replaced.
        sCachedStringInfosStrings[sCachedStringInfoIndex] = t(id);

        sCachedStringInfoIndex += 1;

        if (sCachedStringInfoIndex >= 8) {
            sCachedStringInfoIndex = 0;
        }
    }

    public static final String t(int id) {
        String retVal;

        // Returns null before any locale is loaded and for IDS_NULL.
        if (sStrings == null) {
            retVal = null;
        } else if (id == IDS_NULL) {
            retVal = null;
        } else {
            if (id < 0) {
                // Same masking as getRawString: only the low eight bits of a negative id are used.
                id &= 255;
            }

            if (id >= sStrings.length) {
                // Ids past the loaded table are looked up among runtime strings; a freed or
                // unknown id gives whatever the map returns for a missing key.
                retVal = (String) sRTStrings.get(id);
            } else {
                retVal = sStrings[id];
            }
        }

        return retVal;
    }
}
