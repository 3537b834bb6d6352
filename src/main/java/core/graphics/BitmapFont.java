package core.graphics;

import core.RM;

import debug.Debug;

import localization.Text;

public class BitmapFont
{
   /*
    * Layout of precompiled bitmap font data.
    * Header: leading, ascent, descent, width of a space, spacing added after
    * every character, number of characters and, from HEADER_CHARS_START,
    * the sorted table of character codes followed by the character offsets.
    * Each character: advance width, number of glyphs, then its glyphs
    * (GLYPH_STRIDE bytes each, GLYPH_EXT_STRIDE bytes each in extended fonts).
    */
   private static final int HEADER_CHARS_START          = 12;
   private static final int HEADER_NUMCHARS             = 8;
   private static final int HEADER_SPACE                = 6;
   private static final int HEADER_CSPACE               = 7;
   private static final int HEADER_ASCENT               = 4;
   private static final int HEADER_DESCENT              = 5;
   private static final int HEADER_LEADING              = 3;

   private static final int CHAR_ADVANCE                = 0;
   private static final int CHAR_NUM_GLYPHS             = 1;

   private static final int GLYPH_X                     = 0;
   private static final int GLYPH_Y                     = 1;
   private static final int GLYPH_RX                    = 2;
   private static final int GLYPH_RY                    = 3;
   private static final int GLYPH_W                     = 4;
   private static final int GLYPH_H                     = 5;
   private static final int GLYPH_STRIDE                = 6;

   private static final int GLYPH_EXT_X                 = 0;
   private static final int GLYPH_EXT_Y                 = 2;
   private static final int GLYPH_EXT_RX                = 4;
   private static final int GLYPH_EXT_RY                = 5;
   private static final int GLYPH_EXT_W                 = 6;
   private static final int GLYPH_EXT_H                 = 7;
   private static final int GLYPH_EXT_STRIDE            = 8;

   public static final int SPECIAL_SPACE_NO_BREAK       = 147;
   public static final int SPECIAL_LINE_BREAK           = 10;
   static final int    SPECIAL_SPACE                = -2;
   static final int    SPECIAL_SKIP                 = -3;
   static final int    SPECIAL_INVALID              = -1;

   static final int    MBOOSTER_MAX_INSTANCES       = 0;

   private static short[][] mCharOffsets;
   private static byte[][]  mFontData;
   private static int[]     mFontDefinitions;
   private static boolean[] mFontIsExtended;
   private static int[]     mImages;
   private static short[]   mNumCharacterPerFont;

   private static final short[] sStringIDCache = new short[ 32 ];
   private static final int     STRING_ID_CACHE_LENGTH = 32;

   /**
    * Fills one shared static buffer with the IDs of str from "from" up to "to", starting at index
    * 0. A run of 32 or more characters returns null, and callers then look up each character
    * themselves. The next call overwrites the buffer, so the result is only valid until then.
    */
   private static final short[] cacheStringIds(int numChars, byte[] bitmapFont, final String str, int from, int to)
   {
      if( (to-from) >= STRING_ID_CACHE_LENGTH )
      {
         return null;
      }
      final short[] cache = sStringIDCache;
      for( int i = 0, src = from ; src < to ; ++src, ++i )
      {
         cache[ i ] = (short) charID( numChars, bitmapFont, str.charAt( src ) );
      }
      return cache;
   }

   /**
    * Returns the index of c in the font's code table. Space and SPECIAL_SPACE_NO_BREAK give
    * SPECIAL_SPACE, '\n' gives SPECIAL_SKIP, and a code not in the table gives SPECIAL_INVALID
    * (-1). These checks run before the search, so those codes are never looked up in the table.
    */
   private static final int charID( final int numChars, final byte[] fontData, final char c )
   {
      switch( c )
      {
         case ' ' :
         case SPECIAL_SPACE_NO_BREAK :
            return SPECIAL_SPACE;

         case '\n' :
            return SPECIAL_SKIP;

         default :
            ;
            break;
      }

      int l = 0;
      int h = numChars;

      while( l < h )
      {
         int i = (l + h) >> 1;
         final int idx = HEADER_CHARS_START + (i << 1);
         // Each code is two big-endian bytes, one entry per character from HEADER_CHARS_START. The
         // table must be sorted in ascending order or the binary search misses entries.
         final int char_2 = (fontData[ idx ] & 0xFF) << 8 | (fontData[ idx + 1 ] & 0xFF) % 0x10000;

         if( char_2 == c )
         {
            /* Return the character ID */
            return i;
         }
         else
            if( c < char_2 )
            {
               h = i;
            }
            else
            {
               l = i + 1;
            }
      }
      return -1;
   }

   /**
    * Only logs and never returns early, so a bad ID still throws at the next array access, either
    * here or in the caller.
    */
   private static final void checkFont( final int fontID )
   {
      if( fontID < 0 )
      {
         Debug.log( "Illegal font indest " + fontID, Debug.LOGLEVEL_ERROR );
      }

      if( mFontData == null )
      {
         Debug.log( "Accessing bitmap font before initializing!", Debug.LOGLEVEL_ERROR );
      }
      else
         if( mFontData[ fontID ] == null )
         {
            Debug.log( "Font is not a bitmap font: " + fontID, Debug.LOGLEVEL_ERROR );
         }
   }

   /**
    * Draws the given character.
    * 
    * @param graphics Graphics object to draw with
    * @param c Character to render
    * @param x X-coordinate of the character (destination cursor position)
    * @param y Y-coordinate of the character (destination cursor position)
    * @param anchor Specifies which reference point is made to correspond
    *           to the associated point of the text.
    */
   public static final void drawChar( final ITBGraphics graphics,
                                      final int fontID,
                                      final char c,
                                      int x,
                                      int y,
                                      final int anchor )
   {
      final byte[] fontData = mFontData[ fontID ];
      final short[] characterOffsets = mCharOffsets[ fontID ];
      final int charSpace = fontData[ HEADER_CSPACE ];
      final int ascent = fontData[ HEADER_ASCENT ];
      final short max = mNumCharacterPerFont[ fontID ];
      final int image = mImages[ fontID ];

      // Balanced by the popClip at the end, so the clip the caller had is restored.
      graphics.pushClip();

      final int charID = charID( max, fontData, c );

      // anchor bits: 1 horizontal centre, 8 right, 0x20 bottom, 2 vertical centre, 0x40 baseline
      if( anchor != 0 )
      {
         int width = 0;

         if( (charID == SPECIAL_INVALID) || (charID == SPECIAL_SPACE) )
         {
            width += fontData[ HEADER_SPACE ] + charSpace;
         }
         else
            if( charID == SPECIAL_SKIP )
            {
               width = 0;
            }
            else
            {
               // A character's advance width is the first byte of its record, read as signed.
               // charSpace is added so the width matches what drawing advances.
               width += (charSpace + fontData[ characterOffsets[ charID ] + CHAR_ADVANCE ]);
            }

         // Centring halves the width with a shift, which rounds down for positive widths: width 7
         // moves x left by 3.
         if( (anchor & 1) != 0 )
         {
            x -= (width >> 1);
         }
         else
            if( (anchor & 8) != 0 )
            {
               x -= width;
            }

         if( (anchor & 0x20) != 0 )
         {
            y -= getHeight( fontID );
         }
         else
            if( (anchor & 2) != 0 )
            {
               y -= (getHeight( fontID ) >> 1);
            }
            else
               if( (anchor & 0x40) != 0 )
               {
                  // Height minus descent is leading plus ascent. With leading 2, ascent 10 and
                  // descent 3, y moves up by 12 so that the baseline lands on the given y.
                  y -= (getHeight( fontID ) - getDescent( fontID ));
               }
      }

      // From here on y is the baseline; before this line it was the top of the line.
      y += ascent;

      if( charID == SPECIAL_SPACE )
      {
         x += (fontData[ HEADER_SPACE ] + charSpace);
      }
      else
         if( charID == SPECIAL_INVALID )
         {
            // A character missing from the font is drawn as a red box with a yellow outline, as
            // wide as a space and as tall as the ascent. It is drawn only when clipRect reports a
            // visible area. The clip and the colour are both restored, and the cursor then moves
            // on like a space.
            graphics.pushClip();

            if( graphics.clipRect( x, y - ascent,
                                   fontData[ HEADER_SPACE ],
                                   ascent ) )
            {

               final int color = graphics.getColor();
               graphics.setColor( 0xFFFF0000 );
               graphics.fillRect( x, y - ascent,
                                  fontData[ HEADER_SPACE ],
                                  ascent );
               graphics.setColor( 0xFFFFFF00 );
               graphics.drawRect( x, y - ascent,
                                  fontData[ HEADER_SPACE ] - 1,
                                  ascent - 1 );
               graphics.setColor( color );

            }

            graphics.popClip();
            x += fontData[ HEADER_SPACE ] + charSpace;
         }
         else
            if( charID != SPECIAL_SKIP )
            {
               final short charOffset = characterOffsets[ charID ];

               final byte glyphCount = fontData[ charOffset + CHAR_NUM_GLYPHS ];

               // iterate through all the pieces that compose the character
               final boolean isExtended = mFontIsExtended[ fontID ];
               final int strideStep;
               if( isExtended )
               {
                  strideStep = (GLYPH_EXT_STRIDE);
               }
               else
               {
                  strideStep = (GLYPH_STRIDE);
               }

               // offset
               int i = charOffset + 2;
               for( int idx = 0 ; idx < glyphCount ; ++idx, i += strideStep )
               {
                  int gx, gy, rx, ry, rw, rh;
                  if( isExtended )
                  {
                     // Extended glyphs store their first two fields as 16-bit big-endian values
                     // with a signed high byte, so image coordinates can go past 255.
                     gx = (fontData[ i + GLYPH_EXT_X ] << 8 | (fontData[ i + GLYPH_EXT_X + 1 ] & 0xFF));
                     gy = (fontData[ i + GLYPH_EXT_Y ] << 8 | (fontData[ i + GLYPH_EXT_Y + 1 ] & 0xFF));
                     rx = fontData[ i + GLYPH_EXT_RX ];
                     ry = fontData[ i + GLYPH_EXT_RY ];
                     rw = fontData[ i + GLYPH_EXT_W ] & 0xFF;
                     rh = fontData[ i + GLYPH_EXT_H ] & 0xFF;
                  }
                  else
                  {
                     gx = fontData[ i + GLYPH_X ] & 0xFF;
                     gy = fontData[ i + GLYPH_Y ] & 0xFF;
                     rx = fontData[ i + GLYPH_RX ];
                     ry = fontData[ i + GLYPH_RY ];
                     rw = fontData[ i + GLYPH_W ] & 0xFF;
                     rh = fontData[ i + GLYPH_H ] & 0xFF;
                  }

                  // extra correction - trimming margins
                  graphics.drawImageRegion( image, x + rx, y - rh - ry, gx, gy, rw, rh );
               }
            }

      graphics.popClip();
   }

   /**
    * Draw a string, starting with the first character,
    * or horizontally centered,
    * with x as the origin,
    * at the specified location. If anchor is other than TOP | LEFT,
    * then the boundaries starting at reference point x, y may extend on the
    * negative side of x, y.
    * @param textID ID of the string to be drawn
    */
   public static final void drawString( final ITBGraphics graphics,
                                        final int fontID,
                                        final int textID,
                                        final int x,
                                        final int y,
                                        final int anchor )
   {
      // A negative length draws the whole string from index 0.
      drawSubString( graphics, fontID, textID, 0, -1, x, y, anchor );
   }

   /**
    * Function draws the given substring.
    * 
    * @param textID ID of the string which contains the substring
    * @param offset offset in the given string from which to start drawing
    * @param len Length of the substring, negative for the rest of the string
    * @param x X-coordinate of the substring (destination cursor position)
    * @param y Y-coordinate of the substring (destination cursor position)
    * @param anchor Specifies which reference point is made to correspond
    *           to the associated point of the text.
    */
   public static final void drawSubString( final ITBGraphics graphics, final int fontID,
                                           final int textID,
                                           int offset,
                                           int len,
                                           int x,
                                           int y,
                                           final int anchor )
   {
      checkFont( fontID );
      // Font definitions hold six ints per font, and the sixth is the text colour. setColor
      // returns the previous colour, which is restored when the string is done.
      final int savedColor = graphics.setColor( mFontDefinitions[ fontID * 6 + 5 ] );

      final byte[] fontData = mFontData[ fontID ];
      final short max = mNumCharacterPerFont[ fontID ];
      final int ascent = fontData[ HEADER_ASCENT ];
      final String str = Text.t( textID );
      if( str == null )
      {
         Debug.log( "String with id: " + textID + " is NULL!" );
         graphics.setColor( savedColor );
         return;
      }
      int toIdx;
      final int strLen = str.length();
      // A negative len means the rest of the string from offset. An end past the string is clamped
      // to the string's length.
      len = len < 0 ? (strLen - offset) : len;
      if( (offset + len) > strLen )
      {
         toIdx = offset + (strLen - offset);
      }
      else
      {
         toIdx = offset + len;
      }

      // get all ids
      final short[] strIDs = cacheStringIds( max, fontData, str, offset, toIdx );

      // anchor bits: 1 horizontal centre, 8 right, 0x20 bottom, 2 vertical centre, 0x40 baseline
      if( anchor != 0 )
      {
         if( (anchor & 1) != 0 )
         {
            // The width includes charSpace after the last character as well.
            x -= getStringWidthInternal( fontID, str, offset, toIdx, strIDs ) >> 1;
         }
         else
            if( (anchor & 8) != 0 )
            {
               x -= getStringWidthInternal( fontID, str, offset, toIdx, strIDs );
            }

         if( (anchor & 0x20) != 0 )
         {
            y -= getHeight( fontID );
         }
         else
            if( (anchor & 2) != 0 )
            {
               y -= getHeight( fontID ) >> 1;
            }
            else
               if( (anchor & 0x40) != 0 )
               {
                  y -= getHeight( fontID ) - getDescent( fontID );
               }
      }

      y += ascent;
      final int charSpace = fontData[ HEADER_CSPACE ];
      int strideStep;
      final int image = mImages[ fontID ];

      graphics.pushClip();

      // iterate through all the characters in the string
      for( int i = (offset), idx = 0 ; i < toIdx ; ++idx, ++i )
      {
         final int charID;

         // idx counts from 0 because the cached IDs start at index 0 for the character at offset.
         if( strIDs == null )
         {
            charID = charID( max, fontData, str.charAt( i ) );
         }
         else
         {
            charID = strIDs[ idx ];
         }

         if( charID == SPECIAL_SPACE )
         {
            // A space advances by the header's space width plus the per-character spacing.
            x += (fontData[ HEADER_SPACE ] + charSpace);
            continue;
         }

         if( charID == SPECIAL_INVALID )
         {
            graphics.pushClip();

            if( graphics.clipRect( x, y - ascent,
                                   fontData[ HEADER_SPACE ],
                                   ascent ) )
            {

               final int color = graphics.getColor();
               graphics.setColor( 0xFFFF0000 );
               graphics.fillRect( x, y - ascent,
                                  fontData[ HEADER_SPACE ],
                                  ascent );
               graphics.setColor( 0xFFFFFF00 );
               graphics.drawRect( x, y - ascent,
                                  fontData[ HEADER_SPACE ] - 1,
                                  ascent - 1 );
               graphics.setColor( color );

            }

            graphics.popClip();
            x += fontData[ HEADER_SPACE ] + charSpace;
            continue;

         }

         // skip
         if( charID == SPECIAL_SKIP )
         {
            // A newline draws nothing and does not move the cursor.
            continue;
         }

         int currChar = mCharOffsets[ fontID ][ charID ];

         final byte adv = fontData[ currChar + CHAR_ADVANCE ];
         // The glyph count is read as a signed byte, so only counts from 0 to 127 draw anything.
         final byte glyphCount = fontData[ currChar + CHAR_NUM_GLYPHS ];

         // iterate through all the pieces that compose the character

         final boolean isExtended = mFontIsExtended[ fontID ];
         if( isExtended )
         {
            strideStep = GLYPH_EXT_STRIDE;
         }
         else
         {
            strideStep = GLYPH_STRIDE;
         }

         int idxGlyph = 0;
         // Skips the advance byte and the glyph-count byte to reach the first glyph.
         currChar += 2;
         while( idxGlyph < glyphCount )
         {

            int gx, gy, rx, ry, rw, rh;
            if( isExtended )
            {
               gx = (fontData[ currChar + GLYPH_EXT_X ] << 8 | fontData[ currChar + GLYPH_EXT_X + 1 ] & 0xFF);
               gy = (fontData[ currChar + GLYPH_EXT_Y ] << 8 | fontData[ currChar + GLYPH_EXT_Y + 1 ] & 0xFF);
               rx = fontData[ currChar + GLYPH_EXT_RX ];
               ry = fontData[ currChar + GLYPH_EXT_RY ];
               rw = fontData[ currChar + GLYPH_EXT_W ] & 0xFF;
               rh = fontData[ currChar + GLYPH_EXT_H ] & 0xFF;
            }
            else
            {
               gx = fontData[ currChar + GLYPH_X ] & 0xFF;
               gy = fontData[ currChar + GLYPH_Y ] & 0xFF;
               rx = fontData[ currChar + GLYPH_RX ];
               ry = fontData[ currChar + GLYPH_RY ];
               rw = fontData[ currChar + GLYPH_W ] & 0xFF;
               rh = fontData[ currChar + GLYPH_H ] & 0xFF;
            }

            // extra correction - trimming margins
            graphics.drawImageRegion( image, x + rx, y - rh - ry, gx, gy, rw, rh );

            currChar += strideStep;
            ++idxGlyph;

         }

         // advance
         x += (adv + charSpace);

      }

      graphics.popClip();
      graphics.setColor( savedColor );
   }

   /*
    * Metrics
    */

   public static final int getBaseLinePosition( final int fontID )
   {
      checkFont( fontID );

      return mFontData[ fontID ][ HEADER_ASCENT ];
   }

   /**
    * Gets width the given character.
    * 
    * @param ch Character to query
    * @return Width of the character in pixels.
    */
   public static final int getCharWidth( final int fontID,
                                         final char ch )
   {
      checkFont( fontID );
      final byte[] fontData = mFontData[ fontID ];
      final short[] characterOffsets = mCharOffsets[ fontID ];

      final int charID = charID( mNumCharacterPerFont[ fontID ], fontData, ch );

      if( (charID == SPECIAL_INVALID) || (charID == SPECIAL_SPACE) )
      {
         return fontData[ HEADER_SPACE ];
      }
      else
         if( charID == SPECIAL_SKIP )
         {
            return 0;
         }
         else
         {
            // Returns the advance without charSpace, unlike getSubstringWidth, which adds
            // charSpace for every character. Unknown characters measure as a space.
            return fontData[ characterOffsets[ charID ] + CHAR_ADVANCE ];
         }
   }

   /**
    * Gets the wigth in pixels of the given characters starting from the given offset
    * 
    * @param chars Array of characters
    * @param offset Offset from where to start counting
    * @param len Lenght to count
    * @return Length of the substring in pixels.
    */
   public static final int getCharsWidth( final int fontID,
                                          final char[] chars,
                                          final int offset,
                                          final int len )
   {
      checkFont( fontID );
      final int charsLength = chars.length;
      final int charsTo;
      // The end is clamped to the array length. An offset past the end yields 0.
      if( (offset + len) <= charsLength )
      {
         charsTo = offset + len;
      }
      else
      {
         charsTo = charsLength;
      }
      final byte[] fontData = mFontData[ fontID ];
      final short[] characterOffsets = mCharOffsets[ fontID ];
      final short max = mNumCharacterPerFont[ fontID ];

      int stringWidth = 0;

      for( int i = offset ; i < charsTo ; ++i )
      {
         final int charID = charID( max, fontData, chars[ i ] );

         if( (charID == SPECIAL_INVALID) || (charID == SPECIAL_SPACE) )
         {
            // Only the space width is added, without charSpace, the same as getCharWidth.
            stringWidth += fontData[ HEADER_SPACE ];
         }
         else
            if( charID == SPECIAL_SKIP )
            {
               ;
            }
            else
            {
               stringWidth = stringWidth + fontData[ characterOffsets[ charID ] + CHAR_ADVANCE ];
            }
      }

      return stringWidth;
   }

   /**
    * Returns the descent of the font in pixels.
    */
   public static final int getDescent( final int fontID )
   {
      checkFont( fontID );
      return mFontData[ fontID ][ HEADER_DESCENT ];
   }

   public static final int getHeight( final int fontID )
   {
      checkFont( fontID );

      // The line height is the sum of three signed header bytes: leading, ascent and descent.
      return mFontData[ fontID ][ HEADER_LEADING ] +
             mFontData[ fontID ][ HEADER_ASCENT ] +
             mFontData[ fontID ][ HEADER_DESCENT ];
   }

   /**
    * Gets width of the given string
    * 
    * @param str String to query
    * @return Length of the string in pixels.
    */
   public static final int getStringWidth( final int fontID,
                                           final String str )
   {
      return getSubstringWidth( fontID, str, 0, str.length() );
   }

   private static final int getStringWidthInternal( final int fontID,
                                                    final String str,
                                                    final int offset,
                                                    final int toIdx,
                                                    final short[] strIDs )
   {
      int stringWidth = 0;

      // get values to draw one single character
      final byte[] fontData = mFontData[ fontID ];
      final int charSpace = fontData[ HEADER_CSPACE ];
      final short[] characterOffsets = mCharOffsets[ fontID ];

      if( strIDs == null )
      {
         final short max = mNumCharacterPerFont[ fontID ];
         for( int i = offset ; i < toIdx ; ++i )
         {
            final int charID = charID( max, fontData, str.charAt( i ) );

            if( (charID == SPECIAL_INVALID) || (charID == SPECIAL_SPACE) )
            {
               stringWidth += (fontData[ HEADER_SPACE ] + charSpace);
            }
            else
               if( charID == SPECIAL_SKIP )
               {
                  ;
               }
               else
               {
                  stringWidth = stringWidth + fontData[ characterOffsets[ charID ] + CHAR_ADVANCE ] + charSpace;
               }
         }
      }
      else
      {
         // iterate through all the characters in the string
         for( int i = offset ; i < toIdx ; ++i )
         {
            // strIDs is indexed relative to offset, matching how cacheStringIds fills it from 0.
            final int charID = strIDs[ i - offset ];

            if( (charID == SPECIAL_INVALID) || (charID == SPECIAL_SPACE) )
            {
               stringWidth += (fontData[ HEADER_SPACE ] + charSpace);
            }
            else
               if( charID == SPECIAL_SKIP )
               {
                  ;
               }
               else
               {
                  stringWidth = stringWidth + fontData[ characterOffsets[ charID ] + CHAR_ADVANCE ] + charSpace;
               }
         }
      }

      return stringWidth;
   }

   /**
    * Gets width in pixels of the part of string,
    * starting from the given offset,
    * with the given length
    * 
    * @param str String to query
    * @param offset Offset from where to start counting
    * @param len Length to count
    * @return Length of the substring in pixels.
    */
   public static final int getSubstringWidth( final int fontID,
                                              final String str,
                                              final int offset,
                                              final int len )
   {
      checkFont( fontID );
      final int strLen = str.length();
      final int toIdx;
      // The end is clamped to the string length. Each character adds its advance plus charSpace,
      // and a newline adds nothing.
      if( (offset + len) <= strLen )
      {
         toIdx = offset + len;
      }
      else
      {
         toIdx = strLen;
      }

      final byte[] fontData = mFontData[ fontID ];
      final short max = mNumCharacterPerFont[ fontID ];

      // get values to draw one single character
      final byte charSpace = fontData[ HEADER_CSPACE ];
      final short[] characterOffsets = mCharOffsets[ fontID ];

      int width = 0;
      // iterate through all the characters in the string
      for( int i = offset ; i < toIdx ; ++i )
      {
         final int charID = charID( max, fontData, str.charAt( i ) );

         if( (charID == SPECIAL_INVALID) || (charID == SPECIAL_SPACE) )
         {
            width += (fontData[ HEADER_SPACE ] + charSpace);
         }
         else
            if( charID == SPECIAL_SKIP )
            {
               ;
            }
            else
            {
               width = width + fontData[ characterOffsets[ charID ] + CHAR_ADVANCE ] + charSpace;
            }
      }

      return width;
   }

   /**
    * After this, hasFont returns false until init runs again, and the metric and drawing methods
    * throw on the null tables.
    */
   public static void globalStaticReset()
   {
      mFontIsExtended = null;
      mFontDefinitions = null;
      mFontData = null;
      mNumCharacterPerFont = null;
      mCharOffsets = null;
      mImages = null;
   }

   /**
    * @param fontID font to query
    * @return true if given font is initalized, false if font is not initalized
    */
   public static final boolean hasFont( int fontID )
   {
      // An ID outside the range of loaded fonts throws instead of returning false.
      return mFontData != null && mFontData[ fontID ] != null;
   }

   /**
    * Replaces every table and drops any fonts loaded before. Each row gives a data resource ID in
    * column 0 and an image in column 1.
    */
   public static final void init( final int fontID )
   {

      final int fontCount = RM.getHeight( fontID );

      // init font data array
      mFontData = new byte[ fontCount ][];
      mImages = new int[ fontCount ];
      mFontIsExtended = new boolean[ fontCount ];

      // init font definition array
      mFontDefinitions = RM.getInts( fontID );

      // init other arrays
      mNumCharacterPerFont = new short[ fontCount ];
      mCharOffsets = new short[ fontCount ][];

      // for each font
      for( int i = 0 ; i < fontCount ; ++i )
      {
         // get font data bin ID
         final int fntDataBinID = RM.getValue( fontID, i, 0 );
         // Rows without font data keep a null entry, which hasFont reports as false and checkFont
         // logs.
         if( fntDataBinID < 0 )
         {
            continue;
         }
         RM.load( fntDataBinID );
         final byte[] fontFileData = RM.getBytes( fntDataBinID );

         // get font data
         mFontData[ i ] = fontFileData; // reference to font data
         // An 'A' in the first byte selects the extended glyph layout of GLYPH_EXT_STRIDE bytes.
         // Any other value uses GLYPH_STRIDE.
         mFontIsExtended[ i ] = (fontFileData[0] == 'A');

         // get font definition
         mImages[ i ] = RM.getValue( fontID, i, 1 ); // reference to font image

         // get characters
         final int numChars = RM.getShortFromBytes( fontFileData, HEADER_NUMCHARS ); // read number of characters
         // The character count is kept as a short, the same width as the IDs stored by
         // cacheStringIds.
         mNumCharacterPerFont[ i ] = (short) numChars;

         // get offsets
         mCharOffsets[ i ] = new short[ numChars ];
         {
            for( int k = 0 ; k < numChars ; ++k )
            {
               // Stored offsets count from the end of the two tables, so the header and 4 bytes
               // per character are added back. With 3 characters the codes fill bytes 12..17 and
               // the offsets fill bytes 18..23, so a stored 0 becomes byte 24 = 12 + 4 * 3.
               mCharOffsets[ i ][ k ] =
                                        (short) (RM.getShortFromBytes(
                                                            fontFileData,
                                                            HEADER_CHARS_START + numChars * 2 + k * 2 ) + HEADER_CHARS_START + 4 * numChars);
            }
         }
      }

   }
}
