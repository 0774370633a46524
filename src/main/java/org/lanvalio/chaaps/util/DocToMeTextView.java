/*
 * Renders styled text in a TextView from an ordered list of Piece objects, each carrying its own
 * text and style flags. Callers add or edit pieces and then call display(). display() concatenates
 * every piece's text, lays spans over each piece's character range and sets the result as the
 * view's text. The add...Text helpers build one preset piece, append it and redisplay at once.
 * Piece.Builder fills unset sizes from static defaults that each constructor refreshes from the
 * view's own text size.
 */
package org.lanvalio.chaaps.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DocToMeTextView extends TextView {

    /**
     * List order is the order in which the pieces' text is displayed.
     */
    private List<Piece> mPieces;
    /**
     * Static, so it is shared by every instance. Each construction overwrites it with that view's
     * text size, and Builders created afterwards use the latest value.
     */
    private static int DEFAULT_ABSOLUTE_TEXT_SIZE;
    /**
     * A multiplier of 1 leaves the size unchanged when RelativeSizeSpan is applied.
     */
    private static float DEFAULT_RELATIVE_TEXT_SIZE = 1;
    /**
     * Never assigned, so it keeps 0 and new Builders start with height 0.
     */
    private static int DEFAULT_ABSOLUTE_TEXT_HEIGHT;
    public boolean isLineDraw;

    public DocToMeTextView(Context context) {
        super(context);
        init();
    }

    public DocToMeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DocToMeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPieces = new ArrayList<>();
        // getTextSize returns pixels as a float; the cast truncates, so 42.5 becomes 42.
        DEFAULT_ABSOLUTE_TEXT_SIZE = (int)getTextSize();
    }


    public void addPiece(Piece piece) {
        mPieces.add(piece);
    }

    /**
     * index may equal the size to append. Outside 0..size, List.add throws
     * IndexOutOfBoundsException.
     */
    public void addPiece(Piece piece, int index) {
        mPieces.add(index, piece);
    }

    /**
     * Unlike getPiece, this and removePiece throw IndexOutOfBoundsException for a bad index. The
     * change shows only after display().
     */
    public void replacePieceAt(int i, Piece piece) {
        mPieces.set(i, piece);
    }

    public void removePiece(int i) {
        mPieces.remove(i);
    }

    /**
     * Returns null instead of throwing for an index outside 0..size-1.
     */
    public Piece getPiece(int i) {
        if(i<0 || i>= mPieces.size())
            return null;
        return mPieces.get(i);
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
    }

    public void display() {
        // Each call rebuilds the whole text from all pieces, so the work grows with the number of
        // pieces.
        StringBuilder text = new StringBuilder();
        for(Piece p : mPieces) {
            text.append(p.text);
        }

        int startPosition = 0;
        SpannableString spannable = new SpannableString(text.toString());
        Iterator<Piece> iterator = this.mPieces.iterator();

        while(iterator.hasNext()) {
            Piece p = iterator.next();
            // Null pieces, or pieces with null text, get no spans and do not advance the offset.
            if(p != null && p.text != null) {
                // Running offset: pieces "Hi " and "Bob" get spans over [0,3) and [3,6) of the
                // six-character string.
                int endPosition = startPosition + p.text.length();
                this.applySpannablesTo(p, spannable, startPosition, endPosition);
                startPosition += p.text.length();
            }
        }
        // Replaces the view's whole text, discarding any text set some other way.
        this.setText(spannable);
    }

    /**
     * Each enabled flag adds its own span over [start, end). Style, size, relative size and colour
     * spans are always added, so every piece overrides the view's defaults.
     */
    private void applySpannablesTo(Piece p, SpannableString ss, int start, int end) {
        if(p.subscript) {
            ss.setSpan(new SubscriptSpan(), start, end, 33);
        }

        if(p.superscript) {
            ss.setSpan(new SuperscriptSpan(), start, end, 33);
        }

        if(p.strike) {
            ss.setSpan(new StrikethroughSpan(), start, end, 33);
        }

        if(p.underline) {
            ss.setSpan(new UnderlineSpan(), start, end, 33);
            }

        ss.setSpan(new StyleSpan(p.style), start, end, 33);
        ss.setSpan(new AbsoluteSizeSpan(p.textSize), start, end, 33);
        // The relative span multiplies the text size; its default of 1 leaves the absolute size in
        // effect.
        ss.setSpan(new RelativeSizeSpan(p.textSizeRelative), start, end, 33);
        ss.setSpan(new ForegroundColorSpan(p.textColor), start, end, 33);
        // 0 (fully transparent) means no background, so skipping it draws the same as applying it.
        if(p.backgroundColor != 0) {
            ss.setSpan(new BackgroundColorSpan(p.backgroundColor), start, end, 33);
        }

    }

    /**
     * Starts a new list and clears the text, so Piece objects obtained earlier from getPiece are
     * no longer part of this view.
     */
    public void reset() {
        this.mPieces = new ArrayList<>();
        this.setText("");
    }

    @Override
    public void setMaxLines(int aLineCount) {
        super.setMaxLines(aLineCount);
        super.setEllipsize(android.text.TextUtils.TruncateAt.END);
    }


    public void addBoldText(String textToDisplay)
    {
        // Each helper appends one preset piece and redisplays at once, with colours parsed by
        // Color.parseColor from fixed hex strings.
        addPiece(new Piece.Builder(textToDisplay).style(Typeface.BOLD).textColor(Color.parseColor("#FFFFFF")).build());
        display();
    }

    public void addBoldBlueText(String textToDisplay)
    {
        // AbsoluteSizeSpan receives 20 as a size in pixels, so it is not scaled for screen
        // density.
        addPiece(new Piece.Builder(textToDisplay).style(Typeface.BOLD).textColor(Color.parseColor("#4d62ff")).textSize(20).build());
        display();
    }

    public void addBoldUnderlineText(String textToDisplay)
    {
        addPiece(new Piece.Builder(textToDisplay).style(Typeface.BOLD).underline().textColor(Color.parseColor("#FFFFFF")).build());
        display();
    }

    public void addNormalText(String textToDisplay)
    {
        addPiece(new Piece.Builder(textToDisplay).style(Typeface.NORMAL).textColor(Color.parseColor("#FAFAFA")).build());
        // setLineSpacing(1.2f, 1) adds 1.2 pixels of extra spacing with a multiplier of 1, and it
        // applies to the whole view, not just this piece.
        setLineSpacing(1.2f, 1);
        display();
    }

    public void addNormalTextWithLine(String textToDisplay)
    {
        addPiece(new Piece.Builder(textToDisplay).style(Typeface.NORMAL).textColor(Color.parseColor("#FAFAFA")).build());
        setLineSpacing(1.2f, 1);

        display();
    }

    public void addNormalUnderlineText(String textToDisplay)
    {
        addPiece(new Piece.Builder(textToDisplay).style(Typeface.NORMAL).underline().textColor(Color.parseColor("#FFFFFF")).build());
        display();
    }

    public void addNormalTextForPatient(String textToDisplay){
        addPiece(new Piece.Builder(textToDisplay).style(Typeface.NORMAL).textColor(Color.parseColor("#6E6E6E")).build());
        setLineSpacing(1.2f, 1);
        display();
    }

    public void addNormalBlackText(String textToDisplay){
        addPiece(new Piece.Builder(textToDisplay).style(Typeface.NORMAL).textColor(Color.parseColor("#000000")).build());
        setLineSpacing(1.2f, 1);
        display();
    }

    public void addNormalTextWithColor(String textToDisplay, String background_color, String text_color){
        // Color.parseColor throws IllegalArgumentException for either colour string if it cannot
        // parse it.
        addPiece(new Piece.Builder(textToDisplay).style(Typeface.NORMAL).textColor(Color.parseColor(text_color)).backgroundColor(Color.parseColor(background_color)).setPadding(2, 2, 2, 2).setWidth(200).build());

        display();
    }
    public void addNormalUnderlineTextForPatient(String textToDisplay){
        addPiece(new Piece.Builder(textToDisplay).style(Typeface.NORMAL).underline().textColor(Color.parseColor("#6E6E6E")).build());
        display();
    }

    public void addNormalTextHeight(String textToDisplay){
        addPiece(new Piece.Builder(textToDisplay).style(Typeface.NORMAL).textColor(Color.parseColor("#6E6E6E")).build());
        display();
    }

    public void addBoldTextForPatient(String textToDisplay){
        addPiece(new Piece.Builder(textToDisplay).style(Typeface.BOLD).textColor(Color.parseColor("#8f9399")).build());
        display();
    }

    /**
     * One run of text and its styling. Every field except text is final; setText changes the text,
     * which appears after the owning view's next display().
     */
    public static class Piece {
        private String text;
        private final int textSize;
        private final int textColor;
        private final int backgroundColor;
        private final float textSizeRelative;
        private final int style;
        private final boolean underline;

        private final boolean superscript;
        private final boolean subscript;
        private final boolean strike;
        private final int height;

        public Piece(Builder builder) {
            this.text = builder.text;
            this.textSize = builder.textSize;
            this.textColor = builder.textColor;
            this.backgroundColor = builder.backgroundColor;
            this.textSizeRelative = builder.textSizeRelative;
            this.style = builder.style;
            this.underline = builder.underline;
            this.superscript = builder.superscript;
            this.subscript = builder.subscript;
            this.strike = builder.strike;
            this.height = builder.height;
            this.pTop = builder.pTop;
            this.pBottom = builder.pBottom;
            this.pLeft = builder.pLeft;
            this.pRight = builder.pRight;
            this.width = builder.width;
        }

        public void setText(String text) {
            this.text = text;
        }

        private final int pTop;
        private final int pBottom;
        private final int pLeft;
        private final int pRight;
        private final int width;

        public static class Builder {
            private final String text;
            private int textSize;
            private int height;
            private int textColor;
            private int backgroundColor;
            private float textSizeRelative;

            private int width;
            private int style;
            private boolean underline;
            private boolean subscript;
            private boolean superscript;
            private boolean strike;
            private int pTop, pLeft, pRight, pBottom;

            /**
             * Defaults are read from the static fields when the builder is created, so a builder
             * made before any view is constructed gets text size 0.
             */
            public Builder(String text) {
                this.textSize = DocToMeTextView.DEFAULT_ABSOLUTE_TEXT_SIZE;
                this.textColor = -16777216;
                this.backgroundColor = 0;
                this.textSizeRelative = DocToMeTextView.DEFAULT_RELATIVE_TEXT_SIZE;
                this.style = Typeface.NORMAL;
                this.underline = false;
                this.strike = false;
                this.superscript = false;
                this.subscript = false;
                this.height = DocToMeTextView.DEFAULT_ABSOLUTE_TEXT_HEIGHT;
                this.pTop = 0;
                this.pBottom = 0;
                this.pLeft = 0;
                this.pRight = 0;
                this.text = text;
            }

            public DocToMeTextView.Piece.Builder textSize(int textSize) {
                this.textSize = textSize;
                return this;
            }
            public DocToMeTextView.Piece.Builder setHeight(int height) {
                this.height = height;
                return this;
            }

            public DocToMeTextView.Piece.Builder setWidth(int width) {
                this.width = width;
                return this;
            }

            public DocToMeTextView.Piece.Builder textColor(int textColor) {
                this.textColor = textColor;
                return this;
            }
            public DocToMeTextView.Piece.Builder backgroundColor(int backgroundColor) {
                this.backgroundColor = backgroundColor;
                return this;
            }

            public DocToMeTextView.Piece.Builder textSizeRelative(float textSizeRelative) {
                this.textSizeRelative = textSizeRelative;
                return this;
            }

            /**
             * Sets only the top padding; setPadding below sets all four, in left, top, right,
             * bottom order.
             */
            public DocToMeTextView.Piece.Builder setPaddingTop(int pTop) {
                this.pTop = pTop;
                return this;
            }

            public DocToMeTextView.Piece.Builder style(int style) {
                this.style = style;
                return this;
            }

            /**
             * These flag setters only turn a flag on; a builder cannot clear one.
             */
            public DocToMeTextView.Piece.Builder underline() {
                this.underline = true;
                return this;
            }

            public DocToMeTextView.Piece.Builder strike() {
                this.strike = true;
                return this;
            }

            public DocToMeTextView.Piece.Builder superscript() {
                this.superscript = true;
                return this;
            }

            public DocToMeTextView.Piece.Builder subscript() {
                this.subscript = true;
                return this;
            }

            public DocToMeTextView.Piece.Builder setPadding(int left, int top, int right, int bottom) {
                this.pLeft = left;
                this.pTop = top;
                this.pRight = right;
                this.pBottom = bottom;
                return this;
            }

            /**
             * Copies every builder field into a new Piece, and the builder stays usable for more
             * pieces.
             */
            public DocToMeTextView.Piece build() {
                return new DocToMeTextView.Piece(this);
            }
        }
    }


}
