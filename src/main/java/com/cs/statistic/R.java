package com.cs.statistic;

public final class R {

    private R() {
    }

}
