/*
 * Draws text from bitmap font strips by clipping the Graphics to one glyph cell and drawing the
 * whole strip image shifted so that glyph lands at the pen position, then moving the pen right by
 * the glyph width plus spacing. loadImages must run first, because it sets the shared spacing
 * metrics and loads the four strip images that callers pass in as img. drawText uppercases its
 * input and uses the capital tables. drawSmallText keeps case and mixes fixed 6-pixel cells with
 * the lower-case tables. Both can centre text on x using their matching measure method, and both
 * reset the clip to 240x320 before returning.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
    /**
     * Shared layout metrics in pixels; they stay 0 until loadImages sets them to 6, 7 and 1.
     */
    static int spaceWidth,
                           clipHeight,
                           letterSpacing;
    
    /**
     * Font strips filled by loadImages; any image whose load is not reached stays null on a first
     * call.
     */
    public static Image fontImage1,
                                fontImage2,
                                greenCapsImage,
                                pinkCapsImage;
    
    /**
     * Glyph widths for drawText, indexed 0-25 for A-Z, 26-35 for digits 0-9 and 36-42 for symbols.
     */
    final static int[] capWidths = { 6, 6, 6, 6, 6, 6, 6, 6, 5, 3, 5, 5, 7, 5, 6, 6, 6, 6, 6, 5, 6, 6, 7, 7, 7, 7, 5, 1, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5 };
    final static int[] capOffsets = { 0, 6, 12, 18, 24, 30, 36, 42, 48, 53, 56, 61, 66, 73, 78, 84, 90, 96, 102, 108, 113, 119, 125, 132, 139, 146, 0, 5, 6, 11, 16, 21, 26, 31, 36, 41, 84, 78, 0, 102, 42, 12, 18 };
    
    /**
     * Left edge of each lower-case glyph a-z in the strip used by drawSmallText; each is the
     * previous entry plus the previous width, e.g. i at 38 with width 1 puts j at 39.
     */
    final static int[] lowerOffsets = { 0, 5, 10, 15, 20, 25, 29, 34, 38, 39, 42, 46, 48, 53, 57, 62, 67, 72, 77, 82, 86, 90, 95, 100, 104, 108 };
    /**
     * Pixel widths of a-z, parallel to lowerOffsets and used for both drawing and measuring small
     * text.
     */
    final static int[] lowerWidths = { 5, 5, 5, 5, 5, 4, 5, 4, 1, 3, 4, 2, 5, 4, 5, 5, 5, 5, 5, 4, 4, 5, 5, 4, 4, 4 };
      
    	  /**
    	   * The metrics are set before any image load so they hold even if a load fails; the first
    	   * failing load ends the method and leaves that image and all later ones unassigned.
    	   */
    	  static void loadImages()
          {
    		  spaceWidth = 6;
    	      clipHeight = 7;
    	      letterSpacing = 1;
       
	       try {
	    	   pinkCapsImage = Image.createImage("/text/pinkcaps.png");
               greenCapsImage = Image.createImage("/text/greencaps.png");
               
               fontImage1 = Image.createImage("/text/gametext1.png");
               fontImage2 = Image.createImage("/text/gametext2.png");
               
	       } catch(java.lang.Exception e) {
	    	   return;
	       }
      }
    	  
    	  /**
    	   * Draws text with the capital tables; clipY picks the strip row for letters and symbols,
    	   * while digits always read the row 8 pixels down.
    	   */
    	  static void drawText(final Graphics g, final String text, int xPosition, int yPosition, final int anchor, int clipY, final Image img)
          {
    		  // Only the exact TOP|LEFT anchor centres the text: x moves left by half of
    		  // measureText, so "AB" (13 pixels) starts 6 pixels left of x.
    		  if(anchor == (Graphics.TOP | Graphics.LEFT)) xPosition = xPosition - measureText(text) / 2;
    		  
    		  int spaceWidth = BitmapFont.spaceWidth,
                  clipHeight = BitmapFont.clipHeight;
              
              // Uppercasing lets lower-case input reuse the capital glyphs.
              final String txtToUpper = text.toUpperCase();
              for (int i = 0; i < txtToUpper.length(); i++)
              {
            	  char ac;
                  if((ac = txtToUpper.charAt(i)) >= 'A' && ac <= 'Z'){
                  // Maps A-Z to table indices 0-25.
                  ac = (char) (txtToUpper.charAt(i) - 'A');
                  
                  // Clipping to one glyph cell and shifting the strip left by the glyph's offset
                  // shows only that glyph; for C, index 2, the clip is 6 wide and the strip is
                  // drawn at x-12.
                  g.setClip(xPosition, yPosition, capWidths[ac], clipHeight);
                  g.drawImage(img, xPosition - capOffsets[ac], yPosition - clipY, anchor);
                  
                  // The pen advances by the glyph width plus letterSpacing, e.g. 7 for a 6-wide
                  // glyph.
                  xPosition += (capWidths[ac] + letterSpacing);
                  } else if((ac > '/' && ac < ':') ) { //0-9
                	  // Subtracting 22 maps '0' (48) to index 26 through '9' (57) to index 35.
                	  ac = (char)( txtToUpper.charAt(i) - 22 );
                      
                      g.setClip(xPosition, yPosition, capWidths[ac], clipHeight);
                      // Digits use a fixed row 8 pixels down rather than clipY.
                      g.drawImage(img, xPosition - capOffsets[ac], yPosition - 8, anchor);
                      
                      xPosition += (capWidths[ac] + letterSpacing);
                  }else {
                	  // Each supported symbol maps to its own fixed table slot; '%' uses slot 36,
                	  // 5 wide at offset 84.
                	  if(ac == '%') {
                		  ac = 36;
                		  g.setClip(xPosition, yPosition, capWidths[ac], clipHeight);
                	      g.drawImage(img, xPosition - capOffsets[ac], yPosition - clipY, anchor);
                	      
                	      xPosition += (capWidths[ac] + letterSpacing);
                	      
                	  } else if(ac == '.') {
               		  ac = 38;
               		  g.setClip(xPosition, yPosition, capWidths[ac], clipHeight);
               	      g.drawImage(img, xPosition - capOffsets[ac], yPosition - clipY, anchor);
               	      
               	      xPosition += (capWidths[ac] + letterSpacing);
               	      
               	  }  else if(ac == '+') {
               		  ac = 39;
               		  g.setClip(xPosition, yPosition, capWidths[ac], clipHeight);
               	      g.drawImage(img, xPosition - capOffsets[ac], yPosition - clipY, anchor);
               	      
               	      xPosition += (capWidths[ac] + letterSpacing);
               	      
               	  } else if(ac == '-') {
              		  ac = 40;
              		  g.setClip(xPosition, yPosition, capWidths[ac], clipHeight);
              	      g.drawImage(img, xPosition - capOffsets[ac], yPosition - clipY, anchor);
              	      
              	      xPosition += (capWidths[ac] + letterSpacing);
              	      
              	  } else if(ac == '?') {
             		  ac = 41;
             		  g.setClip(xPosition, yPosition, capWidths[ac], clipHeight);
             	      g.drawImage(img, xPosition - capOffsets[ac], yPosition -clipY, anchor);
             	      
             	      xPosition += (capWidths[ac] + letterSpacing);
             	      
             	  } else if(ac == '!') {
            		  ac = 42;
            		  g.setClip(xPosition, yPosition, capWidths[ac], clipHeight);
            	      g.drawImage(img, xPosition - capOffsets[ac], yPosition - clipY, anchor);
            	      
            	      xPosition += (capWidths[ac] + letterSpacing);
            	      
            	  }  else {
            		  // Space and any character without a glyph only move the pen, by 7 pixels
            		  // once loadImages has run.
            		  xPosition += spaceWidth + letterSpacing;
            	  }

                  }
              }
              // Restores a full 240x320 clip so later drawing is not confined to the last glyph
              // cell.
              g.setClip(0, 0, 240, 320);
          }
    	  
    	    	 
          /**
           * Width used for centring by drawText: letters add their capWidths, every other
           * character adds spaceWidth, and letterSpacing is added between characters; "AB" gives
           * 6+6+1 = 13 and an empty string gives -1.
           */
          private static int measureText(final String text)
          {
              int width = 0;
              final String txtToUpper = text.toUpperCase();

              for (int i = 0; i < txtToUpper.length(); i++) {
            	  char ac;
                  if ((ac = txtToUpper.charAt(i)) >= 'A' && ac <= 'Z') {
                      final int num = (txtToUpper.charAt(i)) - 'A';
                      width += capWidths[num];
                      
                  } else {
                      width += spaceWidth;
                  }
              }
              return (width + (txtToUpper.length() - 1) * letterSpacing);
          }
      
     /**
      * Width used for centring by drawSmallText: a-z add lowerWidths, a space adds 3 and anything
      * else adds 5, plus letterSpacing between characters; "ab" gives 5+5+1 = 11.
      */
     private static int measureSmallText(final String text)
          {
    	  		
          int width = 0;
          int len = text.length();
          char ac;
                 for (int i = 0; i < len; i++)
                 {
                     if((ac = text.charAt(i)) >= 'a' && ac <= 'z')
                     {
                         final int num = (text.charAt(i)) - 'a';
                         width += lowerWidths[num];
                     }
                     else if (text.charAt(i) == ' ')
                     {
                         width += 3;
                     }
                     else
                     {
                         width += 5;
                     }
                 }
          
           
          return (width + (len - 1) * letterSpacing);
      }
      
      /**
       * Draws case-sensitive text from one strip, reading capitals from the top row, digits from
       * 8, punctuation from 16 and lower case from 24 pixels down; only lower case uses the width
       * tables, while the rest use 5-wide cells at a 6-pixel pitch.
       */
      static void drawSmallText(final Graphics g, final String text, int x, int y, final int anchor, final Image img)
      {
          // Uses the same exact TOP|LEFT centring rule as drawText, with measureSmallText
          // supplying the width.
          if(anchor == (Graphics.TOP | Graphics.LEFT)) x = x - measureSmallText(text) / 2;
          final int letterSpacing = BitmapFont.letterSpacing;
          
          final int len = text.length();
          char ac;
          for (int i = 0; i < len; i++)
          {
        	  // Digit d sits at d*6 in the digit row, because ((c-22)-26) reduces to c-48; '5'
        	  // draws the strip at x-30.
        	  if((ac = text.charAt(i)) < ':' && ac > '/') { // digit
                	  g.setClip(x, y, 5, 8);
                      g.drawImage(img, x - ( ((text.charAt(i) - 22)-26) * 6 ), y - 8, 0);
                      
                      x += 6;
                      
              } else if((ac > '@' && ac < '[')) { // cap
                  g.setClip(x, y, 5, 8);
                  // Capital n sits at n*6 in the top row, e.g. 'C' is drawn at x-12.
                  g.drawImage( img, x - ( (text.charAt(i) - 'A') * 6 ), y, 0);
                  
                  x += 6;
                  
              } else if((ac > '`' && ac < '{')) { // lower case
            	  ac = (char) (text.charAt(i) - 'a');
            	  		
                  // Lower case is the only branch that uses variable widths, adds letterSpacing
                  // and passes the caller's anchor to drawImage; every other branch passes 0.
                  g.setClip(x, y, lowerWidths[ac], 8);
                  g.drawImage(img, x - lowerOffsets[ac], y - 24, anchor);
                  
                  x += (lowerWidths[ac] + letterSpacing);
                  
              
              } else {
            	  // Punctuation comes from the row 16 pixels down at a fixed offset per character,
            	  // and most of it advances 6.
            	  switch (ac) {
            	  case ',':
                        g.setClip(x, y, 5, 8);
                        g.drawImage(img, x - 6, y - 16, 0);
                        
                        x += 6;
                    
            		  break;
            	  case '.':
                        g.setClip(x, y, 5, 8);
                        g.drawImage(img, x, y - 16, 0);
                        
                        // '.' and the apostrophe advance only 2 pixels.
                        x += 2;
                    
                    break;
            	  case '!':
                    g.setClip(x, y, 5, 8);
                    g.drawImage(img, x - 18, y - 16, 0);
                    
                    x = x + 6;
                    
            		  break;
            	  case '?':
                    g.setClip(x, y, 5, 8);
                    g.drawImage(img, x - 12, y - 16, 0);
                    
                    x += 6;
                    
            		  break;
            	  case '@':
                    g.setClip(x, y, 5, 8);
                    g.drawImage(img, x - 24, y - 16, 0);
                    
                    x = x + 6;
                 
            	  break;
            	  case '_':
                      g.setClip(x, y, 5, 8);
                      g.drawImage(img, x - 42, y - 16, 0);
                      
                      x = x + 6;
              		  break;
            	  case '-':
                      g.setClip(x, y, 5, 8);
                      g.drawImage(img, x - 42, y - 16, 0);
                      
                      x = x + 6;
              		  break;
                   case '&':
                      g.setClip(x, y, 5, 8);
                      g.drawImage(img, x - 138, y - 16, 0);
                      
                      x = x + 6;
                      
              	  break;
            	  case '+':
                      g.setClip(x, y, 5, 8);
                      g.drawImage(img, x - 102, y - 16, 0);
                      
                      x = x + 6;
              		  break;
            	  case '(':   		            		  
                        g.setClip(x, y, 5, 8);
                        g.drawImage(img, x - 53, y - 16, 0);
                        
                        x += 6;
                    
            	  break;
            	  case ')':  		            		  
                        g.setClip(x, y, 5, 8);
                        g.drawImage(img, x - 58, y - 16, 0);
                        
                        x += 6;
                    
           	  break;
              	  case '$':  		            		  
                           g.setClip(x, y, 5, 8);
                           g.drawImage(img, x - 132, y - 16, 0);
                           
                           x += 6;
                       
              	  break;
            	  case '{':  		            		  
                      // '{' and '}' use an 8x4 clip on the same column at 149 and differ only in
                      // the row, 14 or 19 pixels down.
                      g.setClip(x, y, 8, 4);
                      g.drawImage(img, x - 149, y - 14, 0);
                      
                      x += 6;
                  
         	  		break;
           	  case '}':
                     g.setClip(x, y, 8, 4);
                     g.drawImage(img, x - 149, y - 19, 0);
                     
                     x += 6;
                     
             		  break;
            	  case '|':
                       g.setClip(x, y, 5, 8);
                       g.drawImage(img, x - 144, y - 16, 0);
                       
                       x = x + 6;
                  
           	  		break;
          	  case '/':
                     g.setClip(x, y, 5, 8);
                     g.drawImage(img, x - 78, y - 16, 0);
                     
                     x = x + 6;
                     
             		  break;
            	  case ':':
                      g.setClip(x, y, 5, 8);
                      g.drawImage(img, x - 66, y - 16, 0);
                      
                      x = x + 6;
                      
              	  break;
            	  case ';':
                        g.setClip(x, y, 5, 8);
                        g.drawImage(img, x - 72, y - 16, 0);
                        
                        x = x + 6;
                        
                	  break;
            	  case '=':
                          g.setClip(x, y, 5, 8);
                          g.drawImage(img, x - 114, y - 16, 0);
                          
                          x = x + 6;
                          
                  	  break;
            	  case '>':
                            g.setClip(x, y, 5, 8);
                            g.drawImage(img, x - 120, y - 16, 0);
                            
                            x = x + 6;
                                              
                       break;
            	  case '<':
                          g.setClip(x, y, 5, 8);
                          g.drawImage(img, x - 108, y - 16, 0);
                          
                          x = x + 6;
                          
                  	  break;
                  	  case '#':
                                g.setClip(x, y, 5, 8);
                                g.drawImage(img, x - 96, y - 16, 0);
                                
                                x = x + 6;
                                                
                           break;
                  	  case '*':
                                    g.setClip(x, y, 5, 8);
                                    g.drawImage(img, x - 90, y - 16, 0);
                                    
                                    x = x + 6;
                                    
                            	  break;
            	  case '\'':
               		 g.setClip(x, y, 5, 8);
               		 g.drawImage(img, x -  36, y - 16, 0);
               		 x += 2;
                	 break;
            	  case '%':
               		 g.setClip(x, y, 5, 8);
                	 g.drawImage(img, x -  84, y - 16, 0);
                	 x = x + 6;
             	 	break;
            	  default : // space and unsupported characters
            		 // Draws nothing and advances 3 pixels.
            		 x += 3;
               	 	break;
            	  }
            	  
              }
              }
          // Resets the clip as drawText does.
          g.setClip(0, 0, 240, 320);
      }
}
