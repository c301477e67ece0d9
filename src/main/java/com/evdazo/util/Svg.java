/*
 * Records freehand strokes as paths of move, line and quadratic commands, together with text
 * views, and turns them into either Android Path/Paint pairs for drawing or SVG XML. startPath
 * must run before moveTo, lineTo or quadTo, because each command is appended to the most recently
 * started path. writeXml emits the root element sized by the constructor, then every path in
 * order, then every text, so texts are painted above strokes. Paths and texts live in separate
 * lists, and reset empties only the path list.
 */
package com.evdazo.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.SpannedString;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A class representing an SVG file.
 */
public class Svg {
  
  /**
   * Paths are kept in drawing order. The last one receives new commands and is the one
   * removeLastPath drops.
   */
  private final List<Path> mPaths = new ArrayList<>();
  private final List<Text> mTexts = new ArrayList<>();
  
  /**
   * Written unchanged as the width and height attributes of the svg root element.
   */
  private final int mWidth;
  private final int mHeight;
  
  public Svg(int pWidth, int pHeight) {
    mWidth = pWidth;
    mHeight = pHeight;
  }
  
  /**
   * Builds new Android objects from the stored commands on every call, one pair per recorded path
   * in the same order, ready to be drawn on a Canvas.
   */
  public List<Pair<android.graphics.Path,Paint>> getAndroidPathsAndPaints() {
    List<Pair<android.graphics.Path,Paint>> androidPaths = new ArrayList<>();
    for (Path path : mPaths) {
      androidPaths.add(new Pair<android.graphics.Path, Paint>(path.getAndroidPath(), path.getPaint()));
    }
    return androidPaths;
  }
  
  public int getNumberOfPaths() {
    return mPaths.size();
  }
  
  public void removeLastPath() {
    // On an empty list, remove(-1) throws IndexOutOfBoundsException.
    mPaths.remove(mPaths.size() - 1);
  }
  
  /**
   * The new path becomes current, and its stroke settings apply to every command later added to
   * it.
   */
  public void startPath(int pStrokeColor, float pStrokeWidth, Paint.Cap pStrokeCap, Paint.Join pStrokeJoin) {
    mPaths.add(new Path(pStrokeColor, pStrokeWidth, pStrokeCap, pStrokeJoin));
  }
  
  public void moveTo(float pX, float pY) {
    addCommandToCurrentPath(new Path.Command(Path.Command.Type.M, pX, pY));
  }
  
  public void lineTo(float pX, float pY) {
    addCommandToCurrentPath(new Path.Command(Path.Command.Type.L, pX, pY));
  }
  
  public void quadTo(float pX1, float pY1, float pX2, float pY2) {
    addCommandToCurrentPath(new Path.Command(Path.Command.Type.Q, pX1, pY1, pX2, pY2));
  }
  
  public void addText(TextView pTextView, String pFontName) {
    mTexts.add(new Text(pTextView, pFontName));
  }

  /**
   * Only paths are cleared; texts added earlier stay and are still written by writeXml.
   */
  public void reset() {
    mPaths.clear();
  }
  
  /**
   * Locale.US keeps the numbers in ASCII digits. getBytes uses the platform default charset, and
   * the stream is left open for the caller.
   */
  public void writeXml(OutputStream pOutputStream) throws IOException {
    pOutputStream.write(String.format(Locale.US, "<svg width=\"%d\" height=\"%d\" xmlns=\"http://www.w3.org/2000/svg\">",
        mWidth, mHeight)
                            .getBytes());
    for (Path path : mPaths) {
      path.writeXml(pOutputStream);
    }
    for (Text text : mTexts) {
      text.writeXml(pOutputStream);
    }
    pOutputStream.write("</svg>".getBytes());
  }
  
  /**
   * Adds a command to the last Path in the list.
   * If there are no Paths in the list, then an IndexOutOfBoundsException will be thrown.
   * @param pCommand
   */
  private void addCommandToCurrentPath(Path.Command pCommand) {
    Path lastPath = mPaths.get(mPaths.size() - 1);
    if (lastPath != null) {
      lastPath.addCommand(pCommand);
    }
  }
  
  /**
   * The ampersand must be replaced first, or the entities made by the later replacements would be
   * escaped again, e.g. "<" would end as "&amp;lt;".
   */
  private static String escapeXMLChars(String input){
    return input.replaceAll("&","&amp;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;").replaceAll(">","&gt;");
  }

  /**
   * Keeps the live TextView, so its position, size, colours and text are read when writeXml runs,
   * not when addText is called.
   */
  public static class Text {
    private final TextView mTextView;
    private final String mFontName;

    private Text(TextView pTextView, String pFontName) {
      mTextView = pTextView;
      mFontName = pFontName;
    }

    private void writeXml(OutputStream pOutputStream) throws IOException {
      // The background must be a ColorDrawable or the cast fails. Masking with 0xFFFFFF drops
      // alpha, e.g. 0x80FF0000 is written as #FF0000.
      pOutputStream.write(String.format(Locale.US, "<g><rect x=\"%d\" y=\"%d\" width=\"%d\" height=\"%d\" fill=\"%s\"/>",
          (int)mTextView.getX(), (int)mTextView.getY(), mTextView.getWidth(), mTextView.getHeight(), String.format("#%06X", (0xFFFFFF & ((ColorDrawable)mTextView.getBackground()).getColor())))
                                  .getBytes());

      // ITALIC and BOLD_ITALIC give the italic style; BOLD and BOLD_ITALIC give the bold weight.
      String sFontStyle = mTextView.getTypeface().getStyle() == Typeface.BOLD_ITALIC || mTextView.getTypeface().getStyle() == Typeface.ITALIC ? "italic" : "none";
      String sFontWeight = mTextView.getTypeface().getStyle() == Typeface.BOLD_ITALIC || mTextView.getTypeface().getStyle() == Typeface.BOLD ? "bold" : "normal";

      int x = (int)mTextView.getX();
      // SVG places text by its baseline, so the view's top is offset by its baseline, e.g. top 100
      // with baseline 30 gives y 130.
      int y = (int)mTextView.getY() + mTextView.getBaseline();
      String sTextAnchor = "start";
      
      // View text alignment exists only from API 17; older devices keep the start anchor at the
      // view's left edge.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        switch (mTextView.getTextAlignment()) {
          case View.TEXT_ALIGNMENT_CENTER:
            // Centering moves the anchor point to the middle of the view, e.g. x 40 and width 200
            // give x 140 with anchor middle.
            x = x + (mTextView.getWidth() / 2);
            sTextAnchor = "middle";
            break;
          case View.TEXT_ALIGNMENT_VIEW_END:
          case View.TEXT_ALIGNMENT_TEXT_END:
            x = x + mTextView.getWidth();
            sTextAnchor = "end";
            break;
          case View.TEXT_ALIGNMENT_VIEW_START:
            sTextAnchor = "start";
            break;
          case View.TEXT_ALIGNMENT_GRAVITY:
            // Gravity alignment is read from the Layout, so the view must already be laid out for
            // getLayout to return one.
            switch (mTextView.getLayout().getAlignment()) {
              case ALIGN_CENTER:
                x = x + (mTextView.getWidth() / 2);
                sTextAnchor = "middle";
                break;
              case ALIGN_NORMAL:
                sTextAnchor = "start";
                break;
              case ALIGN_OPPOSITE:
                x = x + mTextView.getWidth();
                sTextAnchor = "end";
                break;
              default:
                // Any other alignment keeps the start anchor unless its name is exactly
                // ALIGN_RIGHT, which is treated like ALIGN_OPPOSITE.
                if ("ALIGN_RIGHT".equals(mTextView.getLayout().getAlignment().toString())) {
                  x = x + mTextView.getWidth();
                  sTextAnchor = "end";
                }
            }
            break;
          default:
        }
      }
      String sTextDecoration = "none";
      // The text must be a SpannedString or the cast fails. The first underline or strikethrough
      // span found sets the decoration for the whole string, even if it covers only part of it.
      SpannedString lSpannedText = (SpannedString)mTextView.getText();
      for (Object o : lSpannedText.getSpans(0, lSpannedText.length(), Object.class)) {
        if (o instanceof UnderlineSpan) {
          sTextDecoration = "underline";
          break;
        }
        if (o instanceof StrikethroughSpan) {
          sTextDecoration = "line-through";
          break;
        }
      }
      // The text size is cut to whole pixels, and the text content is escaped before it goes
      // inside the element.
      pOutputStream.write(String.format(Locale.US, "<text x=\"%d\" y=\"%d\" text-anchor=\"%s\" fill=\"%s\" font-family=\"%s\" font-size=\"%dpx\" " +
                                                            "text-decoration=\"%s\" font-style=\"%s\" font-weight=\"%s\" >%s</text></g>",
          x,
          y,
          sTextAnchor,
          String.format("#%06X", (0xFFFFFF & mTextView.getCurrentTextColor())),
          mFontName,
          (int)mTextView.getTextSize(),
          sTextDecoration,
          sFontStyle,
          sFontWeight,
          escapeXMLChars(mTextView.getText().toString()))
                                  .getBytes());
    }
  }
  
  /**
   * Holds one stroke's style and its ordered commands, used both for Android drawing and for SVG
   * output.
   */
  public static class Path {
    private final List<Command> mData = new ArrayList<>();
    
    private final int mStrokeColor;
    private final float mStrokeWidth;
    private final Paint.Cap mStrokeCap;
    private final Paint.Join mStrokeJoin;
    
    private Path(int pStrokeColor, float pStrokeWidth, Paint.Cap pStrokeCap, Paint.Join pStrokeJoin) {
      mStrokeColor = pStrokeColor;
      mStrokeWidth = pStrokeWidth;
      mStrokeCap = pStrokeCap;
      mStrokeJoin = pStrokeJoin;
    }
    
    private void addCommand(Command pCommand) {
      mData.add(pCommand);
    }
    
    /**
     * Replays the commands in recorded order. For Q, the first two parameters are the control
     * point and the last two the end point.
     */
    private android.graphics.Path getAndroidPath() {
      android.graphics.Path retval = new android.graphics.Path();
      for (Command cmd : mData) {
        switch (cmd.mType) {
          case M:
            retval.moveTo(cmd.params[0], cmd.params[1]);
            break;
          case L:
            retval.lineTo(cmd.params[0], cmd.params[1]);
            break;
          case Q:
            retval.quadTo(cmd.params[0], cmd.params[1], cmd.params[2], cmd.params[3]);
        }
      }
      return retval;
    }
    
    /**
     * A new stroke-only, anti-aliased paint is built on each call from the stored style.
     */
    private Paint getPaint() {
      Paint paint = new Paint();
      paint.setStrokeWidth(mStrokeWidth);
      paint.setColor(mStrokeColor);
      paint.setStrokeCap(mStrokeCap);
      paint.setStrokeJoin(mStrokeJoin);
      paint.setAntiAlias(true);
      paint.setDither(true);
      paint.setStyle(Paint.Style.STROKE);
      return paint;
    }
    
    private void writeXml(OutputStream pOutputStream) throws IOException {
      // The colour is written as six lowercase hex digits without alpha. Cap and join enum names
      // are lowercased, e.g. ROUND becomes round. Under Locale.US, %f gives a width of 4.0 as
      // 4.000000.
      pOutputStream.write(String.format(Locale.US, "<path stroke=\"#%06x\" fill=\"none\" stroke-width=\"%f\" stroke-linecap=\"%s\" stroke-linejoin=\"%s\" d=\"",
          0x00FFFFFF & mStrokeColor,
          mStrokeWidth,
          mStrokeCap.toString().toLowerCase(),
          mStrokeJoin.toString().toLowerCase())
                                  .getBytes());
      for (Command cmd : mData) {
        cmd.writeXml(pOutputStream);
      }
      pOutputStream.write("\" />".getBytes());
    }
    
    /**
     * Each type name is written as the SVG path letter, so all coordinates are absolute.
     */
    private static class Command {
      private enum Type {
        M,
        L,
        Q
      }
      
      private final Type mType;
      private final float[] params;
      
      /**
       * M and L take two parameters and Q takes four; getAndroidPath reads them by position.
       */
      Command(Type pType, float... pParams) {
        mType = pType;
        params = pParams;
      }
      
      /**
       * Writes the letter followed by each parameter and a space, e.g. L with 10 and 20 gives
       * "L10.0 20.0 ".
       */
      private void writeXml(OutputStream pOutputStream) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(mType);
        for (float f : params) {
          sb.append(f).append(" ");
        }
        pOutputStream.write(sb.toString().getBytes());
      }
    }
  }
}
