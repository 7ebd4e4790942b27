/*
 * Draws a column of section letters spread evenly over the view's height and turns touches on it
 * into letter picks. getLetters supplies the letters for both drawing and touch handling, from the
 * attached SectionIndexer when it has sections, else the fixed A to Z and "#". choose holds the
 * index of the letter under the finger. dispatchTouchEvent sets it when the finger enters a new
 * cell, tells the listener and the show view, and clears it on release, while onDraw paints that
 * index in the highlight colour.
 */
package com.galrarel.android.hotchat.ui.letterview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The letter column beside a list. Touching or sliding over it reports the letter under the
 * finger, and shows it in the show view while the finger is down.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener listener;
    private SectionIndexer sectionIndexer;
    private TextView showView;
    /**
     * -1 while no finger is down, otherwise the index into getLetters() of the highlighted letter;
     * because release resets it, a new press reports its letter even when it is the one picked
     * last.
     */
    private int choose = -1;
    private final Paint paint = new Paint();

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The letters shown become the indexer's sections.
     */
    public void setSectionIndexer(SectionIndexer indexer) {
        this.sectionIndexer = indexer;
        invalidate();
    }

    public void setShowView(TextView showView) {
        this.showView = showView;
    }

    /**
     * The indexer's sections when it has some, else A to Z and "#".
     */
    private String[] getLetters() {
        if (sectionIndexer != null) {
            Object[] sections = sectionIndexer.getSections();
            if (sections != null && sections.length > 0) {
                String[] letters = new String[sections.length];
                for (int i = 0; i < sections.length; i++) {
                    letters[i] = String.valueOf(sections[i]);
                }
                return letters;
            }
        }
        return LetterSections.LETTERS;
    }

    /**
     * The index of the letter drawn at y in a bar of the given height, clamped to the letters.
     */
    private static int letterIndexAt(float y, int height, int letterCount) {
        // Maps y proportionally onto the letter cells and truncates: y = 150 in a 540-pixel bar
        // with 27 letters gives 150 / 540 * 27 = 7.5, index 7, "H". Touches above or below the
        // bar, which a slide keeps delivering, are clamped to the first or last letter.
        int index = (int) (y / height * letterCount);
        return Math.max(0, Math.min(letterCount - 1, index));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String[] letters = getLetters();
        int height = getHeight();
        int width = getWidth();
        // Height is 0 before layout, so there are no cells to lay out yet.
        if (letters.length == 0 || height == 0) {
            return;
        }
        float cell = height / (float) letters.length;
        paint.setAntiAlias(true);
        // The text fits both the cell height and the column width, at 80% of the smaller of the
        // two.
        paint.setTextSize(Math.min(cell * 0.8F, width * 0.8F));
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            float x = (width - paint.measureText(letters[i])) / 2;
            // Centres each letter horizontally and puts its baseline 80% down cell i, inside the
            // band [cell * i, cell * (i + 1)] that letterIndexAt maps back to i.
            canvas.drawText(letters[i], x, cell * i + cell * 0.8F, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        String[] letters = getLetters();
        int action = event.getAction();
        // Release or cancel ends the pick: the highlight is cleared and the show view hidden, but
        // the listener is not called.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (showView != null) {
                showView.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        // With no letters or before layout there is nothing to pick, yet the event is still
        // consumed.
        if (letters.length == 0 || getHeight() == 0) {
            return true;
        }
        int index = letterIndexAt(event.getY(), getHeight(), letters.length);
        // Only a change of cell notifies, so sliding within one letter does not repeat the
        // callback.
        if (index != choose) {
            choose = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(letters[index]);
            }
            if (showView != null) {
                showView.setText(letters[index]);
                showView.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        // Every event is consumed, so this view keeps receiving the gesture's later move and up
        // events.
        return true;
    }
}
