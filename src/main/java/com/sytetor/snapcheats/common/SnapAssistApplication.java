/*
 * Exposes one Solver per process to every screen through the application object; AssistActivity
 * locks on it around a search and the copying of its results.
 */
package com.sytetor.snapcheats.common;

import android.app.Application;

import com.sytetor.snapcheats.common.solver.Solver;

/**
 * Base application of the word game assistants. The game's application sets mSolver in onCreate,
 * before the solver's loader thread starts, so getSolver is never null once that thread runs.
 */
public class SnapAssistApplication extends Application {
    protected Solver mSolver;

    public Solver getSolver() {
        return mSolver;
    }
}
