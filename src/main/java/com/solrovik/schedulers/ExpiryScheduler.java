/*
 * Starts a repeating task that runs OrderManager's expiry pass, first after a delay of 6000 and
 * then at a period of 6000, in SchedulerUtil's time units.
 */
package com.solrovik.schedulers;

import com.solrovik.SolroVikPlugin;
import com.solrovik.utils.SchedulerUtil;

public class ExpiryScheduler {

    private final SolroVikPlugin plugin;

    public ExpiryScheduler(SolroVikPlugin plugin) {
        this.plugin = plugin;
    }

    public void start() {
        // Süresi dolan siparişleri periyodik olarak kontrol et
        SchedulerUtil.scheduleRepeating(plugin,
                () -> plugin.getOrderManager().processExpiredOrders(),
                6000L, 6000L);
    }
}
