/*
 * Task that asks the host's MeasurementService for the maximum user properties for a given origin,
 * with the answer delivered to the stored ResultCallback. If the task fails, the callback receives
 * null.
 */
package app.measurement.service;

import app.measurement.common.ParcelUtils;

public final class GetMaxUserPropertiesTask extends ServiceTask {
    public final ResultCallback callback;
    public final String origin;
    public final ObservableHost host;

    public GetMaxUserPropertiesTask(ObservableHost host, String origin, ResultCallback callback) {
        super(host, true);
        this.host = host;
        this.origin = origin;
        this.callback = callback;
    }

    @Override  // app.measurement.service.ServiceTask
    public final void execute() {
        // The service is read from the host only when the task runs, and checked with
        // checkNotNull.
        MeasurementService service = this.host.service;
        ParcelUtils.checkNotNull(service);
        ((MeasurementService)service).getMaxUserProperties(this.origin, this.callback);
    }

    @Override  // app.measurement.service.ServiceTask
    public final void onFailure() {
        this.callback.sendResult(null);
    }
}
