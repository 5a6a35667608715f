/*
 * A container for one ad view that sizes and centers its first child and fetches ads in the
 * background. scheduleRequest lazily builds a connector from host and port, a target and a
 * single-thread scheduled executor. It then submits an AdRequestTask whose listener gets this
 * view, the ad type and the interval. Host and port must be set before the first request or stats
 * call, because the connector is built once and later changes are not picked up. The stats
 * reporter reuses that same connector.
 */
package net.pelritor.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import unnamed.AdRequestListener;
import unnamed.AdRequestTask;
import unnamed.AdTarget;
import unnamed.AdType;
import unnamed.ConnectionFactory;
import unnamed.Connector;
import unnamed.HostAddress;
import unnamed.StatsReporter;

public class AdView extends ViewGroup {

    /**
     * Also drives sizing: while it is non-null, a view without a visible child reserves a
     * density-scaled 320 by 50 area.
     */
    public AdType type = AdType.BANNER;
    public String uid;
    public int interval = 15;
    public String host = "adserver.example";
    public int port = 8022;
    public AdTarget target;

    public Connector connector;
    public ScheduledExecutorService executor;
    public ScheduledFuture<?> scheduledTask;
    public StatsReporter statsReporter;

    @SuppressWarnings("UnusedDeclaration")
    public AdView(Context context) {
        super(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("UnusedDeclaration")
    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Give code outside this view access to the lazily created helpers.
    public static ScheduledExecutorService getExecutor(AdView view) {
        return view.getOrCreateExecutor();
    }

    public static StatsReporter getStatsReporter(AdView view) {
        return view.getOrCreateStatsReporter();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the child at index 0 is measured and laid out; any further children are ignored.
        View view = getChildAt(0);
        int width = 0;
        int height = 0;
        if (view == null || view.getVisibility() == View.GONE) {
            if (type != null) {
                float density = getContext().getResources().getDisplayMetrics().density;
                // At density 2.0, the empty view asks for 640 by 100 pixels.
                width = (int) (320 * density);
                height = (int) (50 * density);
            }
        } else {
            measureChild(view, widthMeasureSpec, heightMeasureSpec);
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
        }
        // The size is raised to the suggested minimum and then passed through resolveSize. An
        // EXACTLY spec replaces the size and an AT_MOST spec caps it.
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View child = getChildAt(0);
        if (child != null && child.getVisibility() != View.GONE) {
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Centers the child in this view's own coordinates. A 640-wide child in a 720-wide
            // view gets left 40; a child larger than the view gets a negative offset and overflows
            // evenly on both sides.
            int childLeft = (right - left - childWidth) / 2;
            int childTop = (bottom - top - childHeight) / 2;
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
    }

    public void setTarget(AdTarget target) {
        this.target = target;
    }

    public void setType(AdType type) {
        this.type = type;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public final void scheduleRequest() {
        // Only banner ads are requested. For any other type nothing is scheduled and scheduledTask
        // keeps its previous value.
        if (type == AdType.BANNER) {
            Connector connector = getOrCreateConnector();
            // Values are captured at scheduling time, so later setType, setUid or setInterval
            // calls do not affect a request already queued.
            String uid = this.uid;
            AdTarget target = getOrCreateTarget();
            AdType type = this.type;
            int interval = this.interval;
            AdRequestListener listener = new AdRequestListener(this, type, interval);
            AdRequestTask command = new AdRequestTask(connector, uid, target, listener);
            ScheduledExecutorService executor = getOrCreateExecutor();
            // Runs the task with no delay on the executor's single thread, and keeps the returned
            // future in scheduledTask.
            scheduledTask = executor.schedule(command, 0, TimeUnit.SECONDS);
        }
    }

    private ScheduledExecutorService getOrCreateExecutor() {
        if (executor == null) {
            // Created on first use and then reused, so all requests from this view run one after
            // another on one thread.
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        return executor;
    }

    private Connector getOrCreateConnector() {
        // Built once from the host and port current at first use; later setHost or setPort calls
        // leave the existing connector unchanged.
        if (connector == null) {
            ConnectionFactory factory = new ConnectionFactory(getContext());
            Connector.Reader reader = new Connector.Reader();
            HostAddress address = new HostAddress(host, port);
            Connector.StartTask startTask = new Connector.StartTask();
            Connector.SendTask sendTask = new Connector.SendTask();
            Connector.Writer writer = new Connector.Writer(address, startTask, sendTask);
            connector = new Connector(factory, reader, writer);
        }
        return connector;
    }

    private StatsReporter getOrCreateStatsReporter() {
        if (statsReporter == null) {
            // Shares this view's connector, creating it first if no request has done so yet.
            statsReporter = new StatsReporter(getOrCreateConnector());
        }
        return statsReporter;
    }

    private AdTarget getOrCreateTarget() {
        if (target == null) {
            // An empty default target is used when setTarget was never called. A later setTarget
            // replaces it, but requests already queued keep the old target.
            target = new AdTarget();
        }
        return target;
    }
}
