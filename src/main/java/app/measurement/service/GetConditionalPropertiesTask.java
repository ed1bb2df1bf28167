/*
 * Task that queries the host's MeasurementService for conditional user properties, filtered by
 * origin and propertyName, with results going to the stored ResultCallback. If the task fails, the
 * callback receives null.
 */
package app.measurement.service;

import app.measurement.common.ParcelUtils;

public final class GetConditionalPropertiesTask extends ServiceTask {
    public final String origin;
    public final String propertyName;
    public final ResultCallback callback;
    public final ObservableHost host;

    public GetConditionalPropertiesTask(ObservableHost host, String origin, String propertyName, ResultCallback callback) {
        super(host, true);
        this.host = host;
        this.origin = origin;
        this.propertyName = propertyName;
        this.callback = callback;
    }

    @Override  // app.measurement.service.ServiceTask
    public final void execute() {
        // The service is taken from the host at execute time and checked with checkNotNull before
        // the query.
        MeasurementService service = this.host.service;
        ParcelUtils.checkNotNull(service);
        ((MeasurementService)service).getConditionalUserProperties(this.origin, this.propertyName, this.callback);
    }

    @Override  // app.measurement.service.ServiceTask
    public final void onFailure() {
        // The null reply keeps the callback from waiting forever when the query cannot run.
        this.callback.sendResult(null);
    }
}
