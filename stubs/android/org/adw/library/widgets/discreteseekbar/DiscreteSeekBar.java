// Stand-in for the DiscreteSeekBar library widget (org.adw.library.widgets.discreteseekbar):
// a plain SeekBar that passes every shown value through a NumericTransformer.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Extends SeekBar, so listeners are SeekBar's; the library's widget is its own View with its own
 * listener type.
 */
public class DiscreteSeekBar extends SeekBar {

    public static abstract class NumericTransformer {
        public abstract int transform(int value);
    }

    private NumericTransformer transformer;
    private boolean indicatorPopupEnabled = true;
    private OnSeekBarChangeListener userListener;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // SeekBar reports every progress change, by the user or by setProgress, to its listener.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                show(progress);
                if (userListener != null) {
                    userListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (userListener != null) {
                    userListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (userListener != null) {
                    userListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        userListener = l;
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        this.transformer = transformer;
        show(getProgress());
    }

    public void setIndicatorPopupEnabled(boolean enabled) {
        indicatorPopupEnabled = enabled;
    }

    private void show(int value) {
        if (transformer != null) {
            // The result is discarded and no popup appears, unlike the library, which shows the
            // transformed value in one.
            transformer.transform(value);
        }
    }
}
