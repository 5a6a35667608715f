package unnamed;

import mobi.evtalor.quickchat.R;

// The ProgressView attribute indexes of R.styleable.
public final class Styleable {

    public static final int[] ProgressView = R.styleable.ProgressView;
    public static final int ProgressView_backgroundColor = R.styleable.ProgressView_backgroundColor;
    public static final int ProgressView_rayColor = R.styleable.ProgressView_rayColor;
    public static final int ProgressView_numRays = R.styleable.ProgressView_numRays;
    public static final int ProgressView_delay = R.styleable.ProgressView_delay;
}
