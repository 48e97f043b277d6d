/*
 * Turns raw meter readings from a background USB task into a test status. Readings arrive through
 * onProgressUpdate on the USBConnection task that the constructor starts. Each reading below
 * PEN_OFF counts a test once and feeds a five-value running average in updateQueue, while a
 * reading at or above PEN_OFF calls reset to prepare the next test. updateQueue records the last
 * value that lies close to the average, and after enough near-average checks it marks the reading
 * stable and pauses averaging. getConnectionStatus maps the flags to a numeric code, and most of
 * this state is static, so every instance and the static setters share it.
 */
package com.cyvotro.android.goldtester;

import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class USBResponseManager {
    private Context                             mContext;
    /**
     * Holds the most recent readings for the running average: five while averaging runs, oldest
     * first.
     */
    private static Queue<Integer>               qMeterValues = new LinkedList<Integer>();
    private Iterator<Integer>                   iteratorMeterValues;
    /**
     * adcVal is the latest reading, or -1 after a disconnect message from the task.
     */
    private static int                          adcVal, averageMeterValues, checksWithoutChange;
    private static boolean                      testCountUpdated = false, calibrationRequired = false, stableReading = false;
    private static float                        sessionTestsWithoutCalibration = 2.5f; // this value will change depending on whether the calibration passed or not
    private static int                          testCount = 0;
    private static boolean                      pauseTesting = false, replaceProbe = false;
    private int                                 sumMeterValues, lastGoodValue;

    private final float                         MAX_METER_MOVEMENT;
    private final int                           MAX_AVG_Q_SIZE;
    USBConnection                               USBConn;

    private static final int                    NO_CHANGE_TIME_THRESHOLD  = 2;   // seconds without change before a reading is stable
    private static final int                    NO_CHANGE_VALUE_THRESHOLD = 3;   // maximum change from the average that still counts as no change
    public static final int                     TESTS_WITHOUT_CALIBRATION = 5;
    private static final int                    DISCONNECTED_VALUE = -40;
    private static final int                    PEN_OFF = 1000;

    // constructor
    public USBResponseManager(Context context) {

        MAX_METER_MOVEMENT          = 100; // value units
        MAX_AVG_Q_SIZE              = 5;   // number of readings averaged
        mContext                    = context;
        startUSB();
        // These checks read static state, so a new instance picks up the test count and threshold
        // left by earlier instances or by the setters.
        checkCalibrationRequired();
        checkReplaceProbe();
    }

    private void startUSB() {
        if (USBConn==null) {
            USBConn = new USBConnection(mContext);
        }
        USBConn.execute();
    }
    private void stopUSB() {
        if (USBConn!=null) {
            if (String.valueOf(USBConn.getStatus())!="FINISHED") {
                if (USBConn!=null) {
                    // Clears the task's polling flag as well as cancelling it with interruption
                    // allowed.
                    USBConn.getADCVals = false;
                    USBConn.cancel(true);
                }
            }
        }
    }

    public void disconnect() {
        stopUSB();
    }

    /**
     * Runs on a pen-off reading. It empties the average, the stability count and the pause so the
     * next contact starts a fresh test, and it clears testCountUpdated so that test is counted
     * once. testCount, lastGoodValue and the calibration flags are kept.
     */
    static void reset() {
        qMeterValues.clear();
        averageMeterValues = 0;

        testCountUpdated = false;
        checksWithoutChange = 0;
        stableReading = false;
        pauseTesting = false;
    }
    private void checkCalibrationRequired() {
        // With the starting threshold of 2.5, this is true once testCount reaches 3.
        if(testCount >= sessionTestsWithoutCalibration) {
            calibrationRequired = true;
        } // the calibrationRequired flag should already be set to the correct setting
    }
    private void checkReplaceProbe() {
        replaceProbe = SubstanceSettings.replaceProbe();
    }
    /**
     * Unlike checkCalibrationRequired, this also clears calibrationRequired while the count is
     * under the threshold.
     */
    private void updateTestCount() {
        testCountUpdated = true;
        testCount++;

        if(testCount >= sessionTestsWithoutCalibration) {
            calibrationRequired = true;
        } else {
            calibrationRequired = false;
        }
    }
    public static void updateCalibrationThreshold() {
        // 2.5 becomes 5.0, then 10.0, so calibration next falls due after 5 tests, then after 10.
        sessionTestsWithoutCalibration *= 2; // increase the testing time
    }
    public static void resetCalibrationThreshold() {
        sessionTestsWithoutCalibration = 2.5f;
    }


    public static void setTestCount(int inTestCount) {
        testCount = inTestCount;
    }
    public static void setReplaceProbe(boolean probeBad) {
        replaceProbe = probeBad;
    }
    private void setLastGoodValue(int value) {
        lastGoodValue = value;
    }

    private void updateQueue(int value) {
        // The queue must already be full before a new value is averaged against it.
        if (qMeterValues.size() >= MAX_AVG_Q_SIZE && !pauseTesting) {

            iteratorMeterValues = qMeterValues.iterator();
            sumMeterValues = 0;

            for (int i = 1; i <= MAX_AVG_Q_SIZE; i++) {


                int nextVal = iteratorMeterValues.next();
                sumMeterValues = sumMeterValues + nextVal;

                // At the fourth value, the average covers the first four. For the queue 500, 510,
                // 505, 508, 600, the sum 2023 / 4 = 505 and |505 - 508| = 3 < 100, so 508 is kept.
                // At the fifth value, 2623 / 5 = 524 and |524 - 600| = 76, so 600 replaces it.
                if (i == MAX_AVG_Q_SIZE-1) {
                    averageMeterValues = sumMeterValues / (MAX_AVG_Q_SIZE - 1);
                    Log.i("meter", String.valueOf(nextVal));
                    Log.i("value", String.valueOf(nextVal));
                    Log.i("meter change", String.valueOf(Math.abs(averageMeterValues - nextVal)));
                    if (Math.abs(averageMeterValues - nextVal) < MAX_METER_MOVEMENT)  {
                        setLastGoodValue(nextVal);
                    }

                } else if (i == MAX_AVG_Q_SIZE) {
                    averageMeterValues = sumMeterValues / MAX_AVG_Q_SIZE;

                    Log.i("meter", String.valueOf(nextVal));
                    Log.i("value", String.valueOf(nextVal));
                    Log.i("meter change", String.valueOf(Math.abs(averageMeterValues - nextVal)));
                    if (Math.abs(averageMeterValues - nextVal) < MAX_METER_MOVEMENT)  {
                        setLastGoodValue(nextVal);
                    }
                }
            }

            // The new value is compared with the five-value average before it joins the queue.
            if (Math.abs(value - averageMeterValues) >= NO_CHANGE_VALUE_THRESHOLD) {
                stableReading = false;
                checksWithoutChange = 0;
            } else {
                // Because of integer division, the time test first passes on the eighth
                // consecutive check: 7 * 250 / 1000 = 1, while 8 * 250 / 1000 = 2.
                checksWithoutChange++;
                // calculate seconds = checks * rate / 1000
                if((checksWithoutChange * 250 / 1000) >= NO_CHANGE_TIME_THRESHOLD) {
                    stableReading = true;
                    pauseTesting = true;
                }
            }

            // Dropping the oldest value before adding keeps the queue at five.
            qMeterValues.remove();
            qMeterValues.add(value);

        } else {
            // This branch also runs while pauseTesting is set, so values keep being appended until
            // reset empties the queue.
            qMeterValues.add(value);
        }

    }
    public static int getConnectionStatus() {
        int connectionStatus = -1; // default as not connected

        // Checks run in priority order. A stable reading wins, and a live reading in 1..999 counts
        // as testing ahead of the probe and calibration flags. For example, adcVal 1200 with
        // calibration required gives 100 rather than 200. A reading of 0 matches none of the
        // reading checks and gives -1 unless a flag is set.
        if(adcVal != -1) {
            if (stableReading) {
                connectionStatus = 1; // good test - results are stable
            } else if (adcVal > 0 && adcVal < PEN_OFF) {
                connectionStatus = 0; // 0 = testing
            } else if (replaceProbe) {
                connectionStatus = 300; // replace the probe
            } else if (calibrationRequired) {
                connectionStatus = 100; // 100 = calibration required
            } else if (adcVal >= PEN_OFF) {
                connectionStatus = 200; // 200 = still waiting
            }
        }

        return connectionStatus;
    }
    public int getLastGoodValue() {
        return lastGoodValue;
    }
    public int getMeterValue() {
        return adcVal;
    }
    public static void setCalibrationRequired(Boolean isRequired) {
        calibrationRequired = isRequired;
    }

    /*******************************************************
     * PRIVATE CLASS METHODS
     *******************************************************/
    private class USBConnection extends USB {
        public USBConnection(Context mContext) {
            super(mContext);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            switch(progress[0]){
                case 0:
                    Log.i("USBConnection","tasked cancelled");
                    break;
                case 1:
                    // Only frames whose first byte is 0x37 are read; any other first byte is
                    // ignored.
                    byte commandtype    = buffer.get(0);
                    switch (commandtype) {
                        case (byte) 0x37:
                            // Byte 1 is the low byte and byte 2 the high byte. For example, 0xE8
                            // and 0x03 give 232 + 3 * 256 = 1000, which counts as pen off.
                            adcVal = buffer.get(1) & 0xFF;
                            adcVal += (buffer.get(2) & 0xFF)*256;

                            if(adcVal >= PEN_OFF) {
                                reset(); // waiting for connection to recover before the next test
                            } else {
                                // testCountUpdated stays set until reset, so one contact counts as
                                // one test however many readings it produces.
                                if(!testCountUpdated) {
                                    updateTestCount(); // update the test number
                                }
                                updateQueue(adcVal); // update the running average
                            }
                    }
                    break;

                case 2:
                    // Case 2 has no break, so it stops polling and then also runs the disconnect
                    // steps of case 3.
                    getADCVals = false;
                case 3:
                    adcVal = -1;
                    // Storing DISCONNECTED_VALUE lets getLastGoodValue report the disconnect,
                    // while adcVal -1 makes getConnectionStatus return -1.
                    setLastGoodValue(DISCONNECTED_VALUE);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // intentionally blank
        }
    }

}
