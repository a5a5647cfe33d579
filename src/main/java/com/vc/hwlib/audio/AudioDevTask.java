/*
 * Holds one start or stop request for an audio device in a given direction, together with a small
 * state (IDLE, READY_TO_RUN, RUNNING, TIMEOUT) and timing fields. Callers move the state through
 * the state* methods and stamp a start time, from which getRunTime derives elapsed uptime. The
 * class does not enforce transition order, so any state can be set from any other.
 */
package com.vc.hwlib.audio;

import android.os.SystemClock;

class AudioDevTask {
    public enum Action {
        STARTDEV, STOPDEV,
    }

    public enum State {
        IDLE, READY_TO_RUN, RUNNING, TIMEOUT
    }
    private Action m_action;

    private int m_chain;
    private int m_devId;
    private int m_direction;
    private State m_state;
    private long m_startTime;
    private long m_time;

    /**
     * A new task starts IDLE with chain -1 and start time 0, which getRunTime treats as not
     * started. m_time keeps its default of 0 until setTime is called.
     */
    AudioDevTask(Action a, int direction, int devId) {
        m_chain = -1;
        m_startTime = 0;
        m_direction = direction;
        m_action = a;
        m_devId = devId;
        m_state = State.IDLE;
    }

    public final Action getAction() {
        return m_action;
    }

    public final int getChain() {
        return m_chain;
    }

    public final int getDeviceId() {
        return m_devId;
    }
    public final int getDirection() {
        return m_direction;
    }

    public final long getStartTime() {
        return m_startTime;
    }

    public final State getState() {
        return m_state;
    }

    public final long getTime() {
        return m_time;
    }

    /**
     * Returns 0 when no start time is set, and otherwise the uptime in milliseconds since the
     * start. The result is clamped to at least 1, so a started task never reports 0: a start of
     * 5000 read at 5000 gives 1.
     */
    public final long getRunTime() {
        if (m_startTime == 0)
            return 0;

        long r = SystemClock.uptimeMillis() - m_startTime;

        return r <= 0 ? 1 : r;
    }

    public final boolean isActionStart() {
        return m_action == Action.STARTDEV;
    }

    public final boolean isActionStop() {
        return m_action == Action.STOPDEV;
    }

    /**
     * A direction equal to neither AudioSession constant makes both isInput and isOutput false,
     * yet toString prints "out" for it.
     */
    public final boolean isInput() {
        return m_direction == AudioSession.DIRECTION_IN;
    }

    public final boolean isOutput() {
        return m_direction == AudioSession.DIRECTION_OUT;
    }

    public final boolean isReadyToRun() {
        return m_state == State.READY_TO_RUN;
    }

    public final boolean isRunning() {
        return m_state == State.RUNNING;
    }

    public final boolean isIdle() {
        return m_state == State.IDLE;
    }

    public final void setChain(int chain) {
        m_chain = chain;
    }

    public final void setStartTime(long startTime) {
        m_startTime = startTime;
    }

    public final void setTime(long m_time) {
        this.m_time = m_time;
    }

    public final void stateIdle() {
        m_state = State.IDLE;
    }

    public final void stateRunning() {
        m_state = State.RUNNING;
    }

    public final void stateReadyToRun() {
        m_state = State.READY_TO_RUN;
    }

    public final void stateTimeout() {
        m_state = State.TIMEOUT;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder()
                .append("action ").append(m_action)
                .append(" dir ").append(isInput() ? "in" : "out")
                .append(" state ").append(m_state)
                .append(" devId ").append(Integer.toString(m_devId));
        return sb.toString();
    }
}
