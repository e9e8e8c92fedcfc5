/*
 * Runnable that blocks its thread for ten seconds, then ends.
 */
package com.lannofen.clinicaltreatmentpro.tasks;

class BackgroundTask implements Runnable {

    public void run () {
        try {
            Thread.sleep(1000 * 10);
        } catch (Exception ex) {

        }
    }
}
