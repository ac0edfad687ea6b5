/*
 * Polls once a second while MainActivity is alive. The first time it sees resumed set, it sends
 * one empty message to handler8 and clears alive, so the loop ends after the next sleep.
 */
package com.android.comicsisland.activity;

import android.os.Message;

class MainPollThread extends Thread {
    final MainActivity owner;

    MainPollThread(MainActivity mainactivity) {
        owner = mainactivity;
    }

    public void run() {
        while(owner.alive){
            if(owner.resumed){
                Message msg = owner.handler8.obtainMessage();
                owner.handler8.sendMessage(msg);
                owner.alive = false;
            }
            try{
                sleep(1000);
            }catch (InterruptedException localInterruptedException){
                localInterruptedException.printStackTrace();
            }
        }
    }
}
