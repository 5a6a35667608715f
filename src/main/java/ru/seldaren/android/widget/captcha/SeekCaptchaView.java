/*
 * Builds a vertical captcha widget in code: title, target digits, a column of sliders, a line of
 * current slider values and an OK button. setSize draws random targets from 0 to max and creates
 * one SeekBar per digit. onProgressChanged rebuilds the value line from every slider, and onClick
 * compares each slider with its target. A mismatch calls setSize with the same count, which draws
 * new digits and replaces every slider, so all positions return to 0. The view has no sliders
 * until setSize is called.
 */
package ru.seldaren.android.widget.captcha;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Random;

/**
 * A captcha: set each slider to the digit shown above it, then press the button. A wrong answer
 * shows new digits.
 */
public class SeekCaptchaView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public interface Listener {
        void onSolved();
    }

    public final TextView titleView;
    public final TextView targetView;
    public final TextView valueView;
    public final LinearLayout seekBars;
    public final Button button;
    public final Random random = new Random();
    public int max = 9;
    /**
     * Stays empty until setSize runs; with zero targets onClick finds no mismatch and calls
     * onSolved at once.
     */
    public int[] target = new int[0];
    public Listener listener;

    public SeekCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        addView(titleView);
        targetView = new TextView(context);
        targetView.setTextSize(32);
        addView(targetView);
        seekBars = new LinearLayout(context);
        seekBars.setOrientation(VERTICAL);
        addView(seekBars);
        valueView = new TextView(context);
        valueView.setTextSize(32);
        addView(valueView);
        button = new Button(context);
        button.setText(android.R.string.ok);
        button.setOnClickListener(this);
        addView(button);
    }

    public final void setTitle(String title) {
        titleView.setText(title);
    }

    public final void setMax(int max) {
        // Regenerates with the current count because the existing targets and slider ranges were
        // built from the old max.
        this.max = max;
        setSize(target.length);
    }

    /**
     * Draws new digits, one slider each.
     */
    public final void setSize(int size) {
        target = new int[size];
        StringBuilder text = new StringBuilder();
        seekBars.removeAllViews();
        for (int i = 0; i < size; i++) {
            // nextInt(max + 1) yields 0..max inclusive, the same range as SeekBar.setMax(max); for
            // max 9 the digits run 0 to 9, and a max below 0 makes nextInt throw.
            target[i] = random.nextInt(max + 1);
            text.append(target[i]).append(' ');
            SeekBar seekBar = new SeekBar(getContext());
            seekBar.setMax(max);
            seekBar.setOnSeekBarChangeListener(this);
            seekBars.addView(seekBar);
        }
        targetView.setText(text.toString().trim());
        // The method ignores its arguments, so null is accepted here; the fresh sliders all sit at
        // 0, so three digits show "0 0 0".
        onProgressChanged(null, 0, false);
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    public final Button getButton() {
        return button;
    }

    @Override
    public final void onClick(View v) {
        for (int i = 0; i < target.length; i++) {
            // Child i is the slider for target[i] because setSize adds them in the same order, and
            // seekBars holds nothing else.
            if (((SeekBar) seekBars.getChildAt(i)).getProgress() != target[i]) {
                setSize(target.length);
                return;
            }
        }
        if (listener != null)
            listener.onSolved();
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        StringBuilder text = new StringBuilder();
        // Reads every slider, not just the one that moved, so the line always shows all current
        // values.
        for (int i = 0; i < seekBars.getChildCount(); i++)
            text.append(((SeekBar) seekBars.getChildAt(i)).getProgress()).append(' ');
        valueView.setText(text.toString().trim());
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
