/*
 * Wraps text in Unicode direction marks and embedding characters so it displays in the right order
 * inside a left-to-right or right-to-left context. getEntryDirection and getExitDirection scan the
 * text forward and backward through DirectionScanner, which reads whole surrogate pairs and looks
 * up characters below 0x700 in a precomputed table. unicodeWrap combines the chosen heuristic's
 * verdict with those scans to pick a leading mark, an optional embedding and a trailing mark.
 * getInstance picks one of two shared presets from the default locale.
 */
package text.bidi;

import android.text.SpannableStringBuilder;

import androidx.core.text.TextDirectionHeuristicCompat;
import androidx.core.text.TextDirectionHeuristicsCompat;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import java.util.Locale;

public final class BidiFormatter {
  public static final TextDirectionHeuristicCompat defaultDirection = TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR;
  /**
   * Both presets pass flags 2, which turns on the leading-mark step in unicodeWrap.
   */
  public static final BidiFormatter ltrFormatter = new BidiFormatter(false, 2, defaultDirection);
  public static final String ltrMark = Character.toString((char) 8206); // U+200E

  public static final BidiFormatter rtlFormatter = new BidiFormatter(true, 2, defaultDirection);
  public static final String rtlMark = Character.toString((char) 8207); // U+200F

  public final int flags;
  public final boolean rtlContext;
  public final TextDirectionHeuristicCompat heuristic;

  public BidiFormatter(boolean rtlContext, int flags, TextDirectionHeuristicCompat heuristic) {
    this.rtlContext = rtlContext;
    this.flags = flags;
    this.heuristic = heuristic;
  }

  // Directionality codes: 0 = L, 1 = R, 2 = AL, 9 = BN, 14/15 = LRE/LRO, 16/17 = RLE/RLO, 18 = PDF.
  // Returns -1 for left-to-right, 1 for right-to-left and 0 when unknown.
  public static int getEntryDirection(CharSequence text) {
    DirectionScanner scanner = new DirectionScanner(text);
    scanner.position = 0;
    int firstNonEmptyLevel = 0;
    int levelDirection = 0;
    int embeddingLevel = 0;
    // A neutral character at level 0 sets firstNonEmptyLevel to 0, so the loop keeps going; empty
    // text, or text made only of neutrals, gives 0.
    while (scanner.position < scanner.length && firstNonEmptyLevel == 0) {
      byte directionality;
      scanner.currentChar = scanner.text.charAt(scanner.position);
      if (Character.isHighSurrogate(scanner.currentChar)) {
        int codePoint = Character.codePointAt(scanner.text, scanner.position);
        scanner.position += Character.charCount(codePoint);
        directionality = Character.getDirectionality(codePoint);
      } else {
        scanner.position++;
        if (scanner.currentChar < 0x700) {
          directionality = DirectionScanner.directionTable[scanner.currentChar];
        } else {
          directionality = Character.getDirectionality(scanner.currentChar);
        }
      }
      switch (directionality) {
        case 0:
          // The first strong character outside any embedding decides; for example, "abc" returns
          // -1 at 'a'.
          if (embeddingLevel == 0) {
            return -1;
          }
          firstNonEmptyLevel = embeddingLevel;
          break;
        case 1:
        case 2:
          if (embeddingLevel == 0) {
            return 1;
          }
          firstNonEmptyLevel = embeddingLevel;
          break;
        case 9:
          break;
        case 14:
        case 15:
          embeddingLevel++;
          levelDirection = -1;
          break;
        case 16:
        case 17:
          embeddingLevel++;
          levelDirection = 1;
          break;
        case 18:
          embeddingLevel--;
          levelDirection = 0;
          break;
        default:
          firstNonEmptyLevel = embeddingLevel;
          break;
      }
    }
    if (firstNonEmptyLevel == 0) {
      return 0;
    }
    // The last embedding or override still open decides, so LRE followed by a Hebrew letter gives
    // -1.
    if (levelDirection != 0) {
      return levelDirection;
    }
    // When a PDF has closed the last level, walk back to the opener of the level that held the
    // first content; for example, LRE, RLE, PDF, 'x' ends at level 1, the walk raises the level at
    // the PDF, lowers it at the RLE and returns -1 at the LRE.
    while (scanner.position > 0) {
      switch (scanner.previousDirectionality()) {
        case 14:
        case 15:
          if (firstNonEmptyLevel == embeddingLevel) {
            return -1;
          }
          embeddingLevel--;
          break;
        case 16:
        case 17:
          if (firstNonEmptyLevel == embeddingLevel) {
            return 1;
          }
          embeddingLevel--;
          break;
        case 18:
          embeddingLevel++;
          break;
        default:
          break;
      }
    }
    return 0;
  }

  public static int getExitDirection(CharSequence text) {
    DirectionScanner scanner = new DirectionScanner(text);
    scanner.position = scanner.length;
    int lastNonEmptyLevel = 0;
    int embeddingLevel = 0;
    // Walks from the end: the last strong character at level 0 decides, while content inside an
    // embedding records its level so that the opener of that level decides; for example, 'a', RLE,
    // a Hebrew letter, PDF gives 1 at the RLE.
    while (scanner.position > 0) {
      switch (scanner.previousDirectionality()) {
        case 0:
          if (embeddingLevel == 0) {
            return -1;
          }
          if (lastNonEmptyLevel == 0) {
            lastNonEmptyLevel = embeddingLevel;
          }
          break;
        case 1:
        case 2:
          if (embeddingLevel == 0) {
            return 1;
          }
          if (lastNonEmptyLevel == 0) {
            lastNonEmptyLevel = embeddingLevel;
          }
          break;
        case 9:
          break;
        case 14:
        case 15:
          if (lastNonEmptyLevel == embeddingLevel) {
            return -1;
          }
          embeddingLevel--;
          break;
        case 16:
        case 17:
          if (lastNonEmptyLevel == embeddingLevel) {
            return 1;
          }
          embeddingLevel--;
          break;
        case 18:
          embeddingLevel++;
          break;
        default:
          if (lastNonEmptyLevel == 0) {
            lastNonEmptyLevel = embeddingLevel;
          }
          break;
      }
    }
    return 0;
  }

  public static BidiFormatter getInstance() {
    Locale locale = Locale.getDefault();
    int defaultTextDirection = ViewCompat.LAYOUT_DIRECTION_RTL;
    // Layout direction 1 is right-to-left, which selects rtlFormatter.
    return TextUtilsCompat.getLayoutDirectionFromLocale(locale) == 1 ? rtlFormatter : ltrFormatter;
  }

  public final CharSequence unicodeWrap(CharSequence text, TextDirectionHeuristicCompat textDirectionAlgorithm) {
    if (text == null) {
      return null;
    }
    int length = text.length();
    // The algorithm decides the direction of the whole text.
    boolean isRtlText = textDirectionAlgorithm.isRtl(text, 0, length);
    SpannableStringBuilder outputBuilder = new SpannableStringBuilder();
    String out = "";
    if ((flags & 2) != 0) {
      // The fixed RTL and LTR heuristics answer true and false, so isRtl equals isRtlText; the
      // entry scan still adds a mark when the text starts against the context even though its
      // overall direction agrees with it.
      boolean isRtl = (isRtlText ? TextDirectionHeuristicsCompat.RTL : TextDirectionHeuristicsCompat.LTR).isRtl(text, 0, text.length());
      if (!rtlContext && (isRtl || getEntryDirection(text) == 1)) {
        out = ltrMark;
      } else if (rtlContext && (!isRtl || getEntryDirection(text) == -1)) {
        out = rtlMark;
      } else {
        out = "";
      }
      outputBuilder.append(out);
    }

    // Text whose direction differs from the context is wrapped in RLE or LRE and closed with PDF;
    // for example, Hebrew in an LTR context becomes LRM, RLE, the text, PDF, then a trailing LRM.
    if (isRtlText != rtlContext) {
      outputBuilder.append(isRtlText ? '\u202B' : '\u202A');
      outputBuilder.append(text);
      outputBuilder.append('\u202C');
    } else {
      outputBuilder.append(text);
    }

    boolean isRtl2 = (isRtlText ? TextDirectionHeuristicsCompat.RTL : TextDirectionHeuristicsCompat.LTR).isRtl(text, 0, text.length());
    // The trailing mark mirrors the leading one but uses the exit scan, so the text that follows
    // resumes in the context direction.
    if (!rtlContext && (isRtl2 || getExitDirection(text) == 1)) {
      out = ltrMark;
    } else if (rtlContext && (!isRtl2 || getExitDirection(text) == -1)) {
      out = rtlMark;
    } else {
      out = "";
    }

    outputBuilder.append(out);
    return outputBuilder;
  }

  public static final class DirectionScanner {
    /**
     * Filled once from Character.getDirectionality for every char below 0x700, so common
     * characters skip the library call.
     */
    public static final byte[] directionTable = new byte[0x700];
    public char currentChar;
    public final int length;
    public int position;
    public final CharSequence text;

    static {
      for (int i = 0; i < 0x700; ++i) {
        directionTable[i] = Character.getDirectionality(i);
      }
    }

    public DirectionScanner(CharSequence text) {
      this.text = text;
      this.length = text.length();
    }

    /**
     * Callers must keep position above 0; a low surrogate steps back over the whole code point,
     * which is two chars for a valid pair.
     */
    public final byte previousDirectionality() {
      currentChar = text.charAt(position - 1);
      if (Character.isLowSurrogate(currentChar)) {
        int character = Character.codePointBefore(text, position);
        position -= Character.charCount(character);
        return Character.getDirectionality(character);
      }

      position--;
      if (currentChar < 0x700) {
        return directionTable[currentChar];
      }

      return Character.getDirectionality(currentChar);
    }
  }
}
