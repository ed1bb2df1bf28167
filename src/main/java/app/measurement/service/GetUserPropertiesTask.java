/*
 * Task that requests user properties from the host's MeasurementService by origin and
 * propertyName, with results going to the stored ResultCallback. If the task fails, the callback
 * receives null.
 */
package app.measurement.service;

import app.measurement.common.ParcelUtils;

public final class GetUserPropertiesTask extends ServiceTask {
    public final ResultCallback callback;
    public final String propertyName;
    public final String origin;
    /**
     * This flag is forwarded unchanged as the third argument of getUserProperties.
     */
    public final boolean includeAll;
    public final ObservableHost host;

    public GetUserPropertiesTask(ObservableHost host, String origin, String propertyName, boolean includeAll, ResultCallback callback) {
        super(host, true);
        this.host = host;
        this.origin = origin;
        this.propertyName = propertyName;
        this.includeAll = includeAll;
        this.callback = callback;
    }

    @Override  // app.measurement.service.ServiceTask
    public final void execute() {
        // The service is fetched from the host when the task runs, and checked with checkNotNull
        // before the request.
        MeasurementService service = this.host.service;
        ParcelUtils.checkNotNull(service);
        ((MeasurementService)service).getUserProperties(this.origin, this.propertyName, this.includeAll, this.callback);
    }

    @Override  // app.measurement.service.ServiceTask
    public final void onFailure() {
        // The null reply ensures a caller waiting on the callback is not left without an answer.
        this.callback.sendResult(null);
    }
}
