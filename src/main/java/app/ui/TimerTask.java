package app.ui;

import app.core.Expression;

/**
 * Runs statements on its own thread, either once after delayMs or repeatedly at a fixed interval.
 */
public final class TimerTask implements Runnable, Dispatchable
{
    public TimerTask(Context ctx, Expression[] statements)
    {
        this(ctx, statements, false, 0);
    }

    public TimerTask(Context ctx, Expression[] statements, boolean repeat, int delay)
    {
        // running is cleared only by halt and ends the loop. stopped is a separate flag, set by
        // stop and read by isStopped.
        running = true;
        extraTime = 0;
        stopped = false;
        this.context = ctx;
        this.statements = statements;
        this.repeating = repeat;
        this.delayMs = delay;
    }

    public final void stop()
    {
        this.stopped = true;
    }

    public final boolean isStopped()
    {
        return this.stopped;
    }

    public final void startThread()
    {
        new Thread(this).start();
    }

    /** Signals the thread to stop at the next resume check point. */
    public final synchronized void halt()
    {
        this.running = false;
    }

    /** Returns whether the thread should continue checking/scheduling. */
    private synchronized boolean isRunning()
    {
        return this.running;
    }

    public final Object invoke(Context ctx, String name, int methodId, Expression[] args)
    {
        switch (methodId)
        {
        default:
            throw new IllegalArgumentException();

        case 1390180929:
            // A new delay takes effect from the next cycle.
            this.delayMs = ((Integer) args[0].evaluate(ctx)).intValue();
            return null;

        case -262912953:
            // The remaining sleep of the last cycle. It is negative when the statements took
            // longer than delayMs.
            return new Integer(extraTime);

        case 3540994:
            halt();
            return null;
        }
    }

    public final void run()
    {
        // Any exception ends the timer silently, and the timer is still removed from its context.
        try
        {
            if (repeating)
            {
                while (isRunning())
                {
                    lastStart = System.currentTimeMillis();
                    
                    for (int i = 0; i < this.statements.length; i++)
                        this.statements[i].evaluate(context);

                    // For example, with delay 100 and statements taking 30 ms, the timer sleeps 70
                    // ms. If they take 130 ms the result is -30 and there is no sleep.
                    lastStart = delayMs + lastStart - System.currentTimeMillis();
                    extraTime = (int) lastStart;
                    
                    if (lastStart > 0L)
                        Thread.sleep(lastStart);
                }
            }
            else
            {
                // A halt during this sleep does not cut the sleep short, but the statements are
                // skipped.
                Thread.sleep(delayMs);
                
                if (isRunning())
                {
                    for (int i = 0; i < statements.length; i++)
                        statements[i].evaluate(context);
                }
            }
        }
        catch (InterruptedException ex) {}
        catch (Exception ex) {}
        // Always unregister from the context when done.
        this.context.removeTimer(this);
    }

    private Context context;
    private Expression[] statements;
    private boolean repeating;
    private int delayMs;
    private boolean running;
    private long lastStart;
    private int extraTime;
    private boolean stopped;
}
