package altitude.alarm.erol.apps;

import android.os.Handler;

import java.util.Date;

/**
 * One-second ticker tracking total time since start and session time without the paused spans.
 */
public class Stopwatch {

    private final Handler handler = new Handler();

    public Date startTime;
    public Date pauseStart;

    public int hours = 0;
    public int minutes = 0;
    public int seconds = 0;

    public int elapsedHours = 0;
    public int elapsedMinutes = 0;
    public int elapsedSeconds = 0;

    public double sessionTotalSeconds = 0;
    public double elapsedTotalSeconds = 0;

    public double pausedSeconds = 0;

    public boolean paused = false;
    public boolean resumeOnStart = false;

    public String sessionText = "";
    public String elapsedText = "";

    private final TickListener listener;

    /**
     * When start is true the first tick is posted before the listener field is set. The tick runs
     * later on the handler, so it still sees the listener.
     */
    Stopwatch(boolean start, TickListener listener) {
        if (start)
            scheduleTick();
        this.listener = listener;
    }

    private void scheduleTick() {
        // Clears any earlier loop so resume() never runs two tick chains at once.
        handler.removeCallbacksAndMessages(null);

        handler.postDelayed(new Runnable() {
            public void run() {
                updateTimes();
                handler.postDelayed(this, 1000);
            }
        }, 0);
    }

    private void formatSession() {
        // Example: 3725 s gives 1 h, 2 min and 5 s.
        this.hours = (int) (this.sessionTotalSeconds / 3600);
        this.minutes = (int) (this.sessionTotalSeconds / 60) - (this.hours * 60);
        this.seconds = (int) this.sessionTotalSeconds - (this.minutes * 60) - (this.hours * 3600);
    }

    private void formatElapsed() {

        this.elapsedHours = (int) (this.elapsedTotalSeconds / 3600);
        this.elapsedMinutes = (int) (this.elapsedTotalSeconds / 60) - (this.elapsedHours * 60);
        this.elapsedSeconds = (int) this.elapsedTotalSeconds - (this.elapsedMinutes * 60) - (this.elapsedHours * 3600);
    }

    private void updateTimes() {
        if (startTime != null) {
            Date now = new Date();
            // Cut to whole seconds; paused spans still count here.
            elapsedTotalSeconds = (int) (((float) (now.getTime() - startTime.getTime())) / 1000);

            if (pauseStart != null) {
                pauseStart.getTime();
            }
            // While paused the session total is frozen, and only elapsed time advances.
            if (!paused) {
                sessionTotalSeconds = elapsedTotalSeconds - pausedSeconds;
            }
        }
        if (!paused) {
            formatSession();
            sessionText = "" + hours + ":" + minutes + ":" + seconds;
        }

        formatElapsed();
        elapsedText = "" + elapsedHours + ":" + elapsedMinutes + ":" + elapsedSeconds;

        if (listener != null) {
            listener.onTick((int) elapsedTotalSeconds);
        }
    }

    /**
     * Resets all counters but does not start ticking; call resume() or build with start = true for
     * that.
     */
    public void start(boolean resumeOnStart) {
        this.startTime = new Date();
        pausedSeconds = 0;
        paused = false;
        sessionTotalSeconds = 0;
        elapsedTotalSeconds = 0;
        this.resumeOnStart = resumeOnStart;
        updateTimes();
    }

    public void setPaused(boolean paused) {
        // Paused spans add up in fractional seconds; session time is then recomputed from the last
        // elapsed value.
        this.paused = false;
        if (paused) {
            pauseStart = new Date();
            this.paused = true;
        } else {
            // Unpausing without an earlier pause adds nothing, but a second unpause after one
            // pause adds the same pauseStart again.
            if (pauseStart != null) {
                Date pauseEnd = new Date();
                pausedSeconds += ((float) (pauseEnd.getTime() - pauseStart.getTime())) / 1000;
                sessionTotalSeconds = elapsedTotalSeconds - pausedSeconds;
                formatSession();
                formatElapsed();
            }
        }
    }

    public void resume() {
        scheduleTick();
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    public interface TickListener {
        void onTick(int elapsedTime);
    }
}
