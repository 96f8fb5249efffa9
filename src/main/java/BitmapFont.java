/*
 * Loads bitmap fonts and draws word-wrapped text with them. loadFont reads a table of characters
 * and pixel widths from a resource and registers it in fontTable. The glyph strip image is kept in
 * one static field, so every font draws from the most recently loaded image. drawText wraps the
 * text, then for each character finds its glyph index and cuts that glyph out of the strip at an x
 * equal to the sum of all earlier glyph widths. Wrapped results are cached by text hash and the
 * last font lookup is memoized, so loadFont for key 0 must succeed before drawText is used.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont 
{
	/**
	 * Flat list of pairs: a key as a decimal string at each even index, and its BitmapFont at the
	 * next odd index.
	 */
	private static Vector    fontTable = new Vector();
	/**
	 * Scratch list of lines built by wrapText; it is emptied before and after each wrap.
	 */
	private static Vector    lines = new Vector();
	/**
	 * Flat pairs of a text hash as a string and its wrapped String[]; entries are never removed.
	 */
	private static Vector    wrapCache = new Vector();
	/**
	 * Parallel to glyphWidths: glyph i shows glyphChars[i] and is glyphWidths[i] pixels wide, and
	 * glyphs lie left to right in the strip in this order.
	 */
	private              char[] glyphChars = null;
	private              byte[] glyphWidths = null;
	private static       Image     fontImage = null;
	/**
	 * charIndex, glyphIndex, columnIndex and glyphX hold loop state for drawText only.
	 */
	private static       short     charIndex = 0;
	private static       short     glyphIndex = 0;
	private static       short     columnIndex = 0;
	private static       short     glyphX;
	private static       int       wrapPos = 0;
	private static       short     lineIndex = 0;
	private static       String[]  wrappedLines = null;
	/**
	 * Key of the last findFont call and its result, which may be null; -1 means no lookup has been
	 * made yet.
	 */
	private static       byte      cachedKey = -1;
	private static       BitmapFont cachedFont = null;
	
	/**
	 * Resource layout: a big-endian int count, then count records of a 2-byte char and a 1-byte
	 * signed width. Returns false if any step throws.
	 */
	public static boolean loadFont(String dataPath, String imagePath, byte fontKey) 
	{
	    DataInputStream   dis = null;
	    try 
	    {
		    // The resource is looked up through String.class, because dataPath.getClass() is the
		    // String class.
		    InputStream       is = dataPath.getClass().getResourceAsStream(dataPath);
		    dis = new DataInputStream(is);
		    int letterCount = dis.readInt();
		    BitmapFont newFont = new BitmapFont();		    
		    newFont.glyphChars  = new char[letterCount];
		    newFont.glyphWidths = new byte[letterCount];
		    for(int letterIndex=0;letterIndex < letterCount;letterIndex++)
		    {
		    	newFont.glyphChars[letterIndex]  = dis.readChar();
		        newFont.glyphWidths[letterIndex] = dis.readByte();
		    }
		    // The font is registered under fontKey
		    fontTable.addElement(String.valueOf(fontKey));
		    // The entry is added before the image loads, so a failing image leaves the font
		    // registered while the method returns false.
		    fontTable.addElement(newFont);
		    // Replaces the strip for every font already loaded.
		    fontImage = Image.createImage(imagePath);
		    return true;
	    } 
	    catch ( Exception exception) { return false; }
	    finally { try { dis.close(); } catch ( Exception exception) { } }
    }

	/**
	 * Splits text after spaces into lines no wider than wrapWidth, each keeping its trailing
	 * space. Example with every glyph 4 px and wrapWidth 20: "aa " makes 12; "bb " would make 24,
	 * so "aa " becomes a line and the count restarts at 12; the tail "cc" brings it to 20, which
	 * fits. The result is ["aa ", "bb cc"]. Returns null if the font is missing.
	 */
	private static String[] wrapText(byte fontKey, String text, short wrapWidth) 
	{
	     String[] cachedWrap = null;
		 // The cache is keyed only by the text's hash, so repeated text returns its first wrapping
		 // whatever fontKey or wrapWidth is passed.
		 int    expectedHash = text.hashCode();
	     for(int wcIndex=0; wcIndex < wrapCache.size(); wcIndex+=2)
	     {
			if(Integer.parseInt(wrapCache.elementAt(wcIndex).toString()) == expectedHash)
			{
				cachedWrap = (String[])wrapCache.elementAt(wcIndex+1);
				break;
			}
		 }
		 if(cachedWrap != null)
		 {
			 return cachedWrap;
		 }
		 try 
		 {
			 BitmapFont currentFont = findFont(fontKey);
			 if(currentFont != null)
			 {
			    int totalWidth = 0;				
				StringBuffer wordBuffer = new StringBuffer();
				wrapPos = 0;
				totalWidth = 0;
				lines.removeAllElements();
				while(text.indexOf(' ', wrapPos) != -1) 
				{
					// The running width includes this word; once it passes the limit, the words so
					// far become a line and the count restarts with this word alone.
					if((totalWidth += textWidth(fontKey, text.substring(wrapPos, text.indexOf(' ', wrapPos) + 1))) > wrapWidth) 
					{
						totalWidth = textWidth(fontKey, text.substring(wrapPos, text.indexOf(' ', wrapPos) + 1));
						lines.addElement(wordBuffer.toString());
						wordBuffer = new StringBuffer();
					}
					wordBuffer.append(text.substring(wrapPos, text.indexOf(' ', wrapPos) + 1));
					wrapPos = text.indexOf(' ', wrapPos) + 1;
			    }
				// The last word has no following space. If it does not fit, the buffer and the
				// word become two lines; for a text with no spaces that is too wide, the first
				// line is empty.
				if((totalWidth + textWidth(fontKey, text.substring(wrapPos))) > wrapWidth) 
				{
					lines.addElement(wordBuffer.toString());
					lines.addElement(text.substring(wrapPos));
				} 
				else 
				{
					wordBuffer.append(text.substring(wrapPos));
					lines.addElement(wordBuffer.toString());
				}
				cachedWrap = new String[lines.size()];
				for(int lineIndex2=0;lineIndex2 < lines.size();lineIndex2++)
	        	  cachedWrap[lineIndex2] = lines.elementAt(lineIndex2).toString();
				wrapCache.addElement(String.valueOf(text.hashCode()));
				wrapCache.addElement(cachedWrap);
				lines.removeAllElements();
			}
	    } 
	    catch(Exception ex)
	    {
		}
		return cachedWrap;
     }		
			
	/**
	 * Parameters fontKey, x, y and width are ignored.
	 */
	public static int drawText(Graphics graphics, byte fontKey, String text, short x, short y, short width) 
	{
		       // Always uses font 0, a fixed wrap width and a fixed origin
		       wrappedLines = wrapText((byte)0,text,(short)320);
		       for(lineIndex = 0; lineIndex < wrappedLines.length; lineIndex++) 
		       {
			       String currentLine = wrappedLines[lineIndex];
			       // Each line sits one strip height below the previous one, starting at y 100.
			       int lineY  = 100+(lineHeight((byte)0) * lineIndex);
	        	   int lineX = 20;
			       try 
			       {
				       BitmapFont font = findFont((byte)0);
				       if(font != null) 
				       {
					       for(charIndex = 0;charIndex < currentLine.length();charIndex++) 
					       {
						         glyphIndex = findGlyph((byte)0, currentLine.charAt(charIndex));
						         // Characters with no glyph are skipped and do not advance x.
						         if(glyphIndex != -1) 
						         {
							         glyphX = 0;
							         // The glyph's source x is the sum of the earlier widths; with
							         // widths 5, 7, 6 the glyph at index 2 starts at 12 and is 6
							         // wide.
							         for(columnIndex = 0;columnIndex < glyphIndex;columnIndex++) 
							         {
								        glyphX += font.glyphWidths[columnIndex];
							         }
					                 graphics.drawRegion(fontImage, glyphX, 0, font.glyphWidths[glyphIndex], fontImage.getHeight(), 0, lineX, lineY, 0);
					                 lineX = lineX + font.glyphWidths[glyphIndex];
				             	}
			   	           }
			            }
		            } 
		            catch(Exception ex) { }
			 }
		     // Total height drawn: strip height times the number of lines.
		     return (lineHeight((byte)0) * wrappedLines.length);
	}
		
	/**
	 * Sums the widths of characters that have glyphs, counting all others as 0. Returns -1 if the
	 * font is missing and -2 on an exception.
	 */
	private static short textWidth(byte fontKey, String text) 
	{
		try 
		{
			  // Find the font
			  BitmapFont font = findFont(fontKey);
			  if(font == null) { return -1; } // Font was not found
			  short width = 0;
			  for(int i=0;i < text.length();i++) 
			  {
				   for(int j=0;j < font.glyphChars.length;j++) 
				   {
					    if(text.charAt(i) == font.glyphChars[j]) 
					    {
						       width += font.glyphWidths[j];
						       j = font.glyphChars.length; // quit testing
					    }
				   }
			  }
			  return width;
	    } 
	    catch(Exception ex) { return -2; }
	}
	
	private static short lineHeight(byte fontKey) 
	{
		     try 
		     {
			    BitmapFont font = findFont(fontKey);
			    if(font == null) { return -1; } // Font was not found
			    // Every font shares the strip, so the line height is the height of that image.
			    return (short)fontImage.getHeight();
		     } 
		     catch(Exception ex) { return -2; }
	}	
		 
	/**
	 * Linear search that returns the first index holding c, so a duplicated character maps to its
	 * first glyph.
	 */
	private static short findGlyph(byte fontKey, char c)  
	{
	       try 
		    {
			     BitmapFont font = findFont(fontKey);
			     if(font == null) { return -1; } // Font was not found
			     for(short i=0;i < font.glyphChars.length;i++) 
			     {
				       if(c == font.glyphChars[i]) 
				       {
					        return i;
				       }
			     }
			     return -1;  // Didn't find our char, no index is available
		    } 
		    catch(Exception ex) { return -1; }
    }
		   
	/**
	 * Scans the pairs in fontTable; with duplicate keys the first registration wins. The result,
	 * even null, is remembered for fontKey, and later calls with the same key return it without
	 * scanning again.
	 */
	private static BitmapFont findFont(byte fontKey)  
	{
		 try 
		 {
		    if(cachedKey == fontKey) { return cachedFont; }
		    BitmapFont result = null;
		    for(int i=0;i < (fontTable.size() / 2);i++) 
		    {
			     byte  entryKey = Byte.parseByte(fontTable.elementAt((i<<1)).toString());
			     if(entryKey == fontKey) 
			     {
				     result = (BitmapFont)fontTable.elementAt((i<<1)+1);
			         // Setting i past the last pair ends the loop.
			         i = (fontTable.size() / 2);
			     }
		    }
		    // Cache the search result
		    cachedKey  = fontKey;
		    cachedFont = result;
		    // Return the found font
		    return result;
		 } 
		 catch(Exception ex) { return null; }
    }
}
