package com.ralrelix.proximity.core.visit;

import com.ralrelix.android.task.PausableTask;
import com.ralrelix.android.util.Scheduler;
import com.ralrelix.proximity.core.config.ProximityConfig;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class periodically refreshes the current session. While the session is active
 * and has proximal transmitters, the task keeps its default sleep period.
 *
 * If there are no transmitters in the session which are proximal, there is no use sending
 * the same empty list to the API so we just shut down til the task is reset (the delay
 * is set to never as to avoid having the task wakeup while it's not doing anything).
 */
public final class SessionRefreshTask extends PausableTask implements Resettable
{

    private final VisitSession session;

    private final AtomicBoolean scheduled = new AtomicBoolean();

    public SessionRefreshTask(final ProximityConfig config, final Scheduler scheduler,
            final VisitSession session, final String name)
    {

        super(config, scheduler, name, 5000L);

        this.session = session;

        // Starts as scheduled, so a reset before the first idle period does not resume twice.
        scheduled.set(true);

    }

    @Override
    public final void performWork() throws Exception
    {

        session.refresh();

    }

    @Override
    protected final long nextDelay()
    {

        // Used as "never", so the task sleeps until reset() resumes it.
        long next = Long.MAX_VALUE / 2;

        if (session.isActive() && session.hasProximalTransmitters())
        {
            next = super.nextDelay();
        }
        else
        {
            // Marks the task idle so the next reset() knows it has to call resume().
            scheduled.set(false);
        }

        return next;

    }

    @Override
    public final void reset()
    {

        // Only resumes when idle; repeated resets while running do nothing.
        if (!scheduled.get())
        {
            scheduled.set(true);
            resume();
        }

    }

}
