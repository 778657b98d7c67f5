/*
 * Eager singleton with a private constructor; getInstance returns the shared, stateless instance.
 */
package com.teltario.sdk.report;

/**
 * 该类用于处理一些数据上报与统计
 */
public class ReportData {

    private static final ReportData ourInstance = new ReportData();

    public static ReportData getInstance() {
        return ourInstance;
    }

    private ReportData() {
    }
}
