package com.birbit.android.jobqueue;

import android.content.Context;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.scheduling.Scheduler;
import com.birbit.android.jobqueue.scheduling.SchedulerConstraint;
import com.birbit.android.jobqueue.timer.Timer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A scheduler that rounds job delays and deadlines up to a multiple of a fixed period
 * and does not pass on a job that matches one already pending within that period.
 */
public class a_2 extends Scheduler {
    /**
     * Default period: 900,000 ms.
     */
    public static final long nO = TimeUnit.SECONDS.toMillis(15 * 60); // 15 minutes

    // period in milliseconds
    final long nP;
    // period in nanoseconds
    final long nQ;
    // jobs handed to the delegate
    private final List<a_2.a_3> nS = new ArrayList<>();
    // scheduler that receives the jobs
    private final Scheduler nR;
    // source of nanoTime()
    private final Timer nT;

    public a_2(Scheduler delegate, Timer clock, long delayMs) {
        this.nR = delegate;
        this.nT = clock;
        this.nP = delayMs;
        // Nanosecond copy of the period, compared against nanoTime-based times during matching.
        this.nQ = TimeUnit.MILLISECONDS.toNanos(delayMs);
    }

    public a_2(Scheduler delegate, Timer clock) {
        this(delegate, clock, nO);
    }

    @Override
    public void init(Context context, Scheduler.Callback callback) {
        super.init(context, callback);
        nR.init(context, new Scheduler.Callback() {
            // the delegate's start and stop go on to this scheduler's callback
            @Override
            public boolean start(SchedulerConstraint constraint) {
                a(constraint);
                return a_2.this.start(constraint);
            }

            @Override
            public boolean stop(SchedulerConstraint constraint) {
                return a_2.this.stop(constraint);
            }
        });
    }

    // removes every pending entry with the job's uuid
    private void a(SchedulerConstraint job) {
        synchronized (nS) {
            // Going backwards keeps the indices still to visit valid after a removal.
            for (int i = nS.size() - 1; i >= 0; i--) {
                final a_2.a_3 next = nS.get(i);
                if (next.nX.getUuid().equals(job.getUuid())) {
                    nS.remove(i);
                }
            }
        }
    }

    // returns false if a matching job is already pending, else rounds up and records the job
    private boolean b(SchedulerConstraint job) {
        // One clock reading is the base for every time here, so start and end stay comparable.
        final long now = nT.nanoTime();
        final long startNs = now + TimeUnit.MILLISECONDS.toNanos(job.getDelayInMs());
        final Long deadline = job.getOverrideDeadlineInMs();
        final Long endNs = deadline == null ? null :
                now + TimeUnit.MILLISECONDS.toNanos(job.getOverrideDeadlineInMs());
        synchronized (nS) {
            for (a_2.a_3 next : nS) {
                if (a(next, job, startNs, endNs)) {
                    // A match stops here, so request never passes this job to the delegate.
                    return false;
                }
            }
            // this is a new job, re-calculate the delays and let it hit the scheduler
            final long newDelayInMs = (job.getDelayInMs() / nP + 1) * nP;
            job.setDelayInMs(newDelayInMs);

            Long newDeadline = null;
            if (job.getOverrideDeadlineInMs() != null) {
                // The deadline is rounded the same way.
                newDeadline = (job.getOverrideDeadlineInMs() / nP + 1) * nP;
                job.setOverrideDeadlineInMs(newDeadline);
            }
            final long newStartTime = now + TimeUnit.MILLISECONDS.toNanos(newDelayInMs);
            Long newEndTime = null;
            if (newDeadline != null) {
                newEndTime = now + TimeUnit.MILLISECONDS.toNanos(newDeadline);
            }
            // The entry keeps the rounded times, which later jobs are matched against.
            nS.add(new a_2.a_3(newStartTime, newEndTime, job));
            return true;
        }
    }

    private boolean a(a_2.a_3 next, SchedulerConstraint job, long startNs, Long endNs) {
        if (next.nX.getNetworkStatus() != job.getNetworkStatus()) {
            return false;
        }
        // A match needs both jobs to have a deadline, or neither.
        if (endNs != null) {
            if (next.nW == null) {
                return false;
            } else {
                // current deadline must be less
                final long diff = next.nW - endNs;
                // The pending end must fall 1 ns to one period after the new job's end.
                if (diff < 1 || diff > nQ) {
                    return false;
                }
            }
        } else if (next.nW != null) {
            return false;
        }
        // now check start time
        final long endDiff = next.nV - startNs;
        // The pending start must fall after the new job's start by no more than one period.
        return (endDiff > 0) && (endDiff <= nQ);

    }

    @Override
    public void request(SchedulerConstraint job) {
        if (b(job)) {
            nR.request(job);
        }
    }

    @Override
    public void onFinished(SchedulerConstraint job, boolean isCancelled) {
        // The entry is dropped before the delegate hears of it. The delegate always gets false.
        a(job);
        nR.onFinished(job, false);
        // A cancelled job is submitted again through request, with the same matching and rounding.
        if (isCancelled) {
            request(job);
        }
    }

    @Override
    public void cancelAll() {
        synchronized (nS) {
            nS.clear();
        }
        nR.cancelAll();
    }

    // a job handed to the delegate, with its start and optional end time in nanoseconds
    private static class a_3 {
        final long nV;
        @Nullable
        final Long nW;
        final SchedulerConstraint nX;

        public a_3(long startTime, @Nullable Long endTime, SchedulerConstraint job) {
            this.nV = startTime;
            this.nW = endTime;
            this.nX = job;
        }
    }
}
