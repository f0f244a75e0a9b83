package com.brimelio.cuaderno.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receptor que programa la comprobación periódica de avisos
 */
public class BootReceiver extends BroadcastReceiver {

    /**
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     *      android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        /*
         * Programar la alarma de comprobación de avisos
         */
        AvisosService.scheduleAvisos(context, 1000 * 60 * 5);
    }
}
