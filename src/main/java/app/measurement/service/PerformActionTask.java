/*
 * Task that passes an action Bundle, the stored ResultCallback and the inherited timestamp to the
 * host service's performAction. If the task fails, the callback receives null.
 */
package app.measurement.service;

import android.os.Bundle;
import app.measurement.common.ParcelUtils;

public final class PerformActionTask extends ServiceTask {
    public final ResultCallback callback;
    public final Bundle action;
    public final ObservableHost host;

    public PerformActionTask(ObservableHost host, Bundle action, ResultCallback callback) {
        super(host, true);
        this.host = host;
        this.action = action;
        this.callback = callback;
    }

    @Override  // app.measurement.service.ServiceTask
    public final void execute() {
        // The service is read from the host at execute time and checked with checkNotNull.
        MeasurementService service = this.host.service;
        ParcelUtils.checkNotNull(service);
        ((MeasurementService)service).performAction(this.action, this.callback, this.timestamp);
    }

    @Override  // app.measurement.service.ServiceTask
    public final void onFailure() {
        // Sends null so the callback still gets an answer when the action cannot be performed.
        this.callback.sendResult(null);
    }
}
