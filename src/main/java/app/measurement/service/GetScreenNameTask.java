/*
 * Task that asks the host's MeasurementService for the current screen name, with the result
 * delivered to the stored ResultCallback.
 */
package app.measurement.service;

import app.measurement.common.ParcelUtils;

public final class GetScreenNameTask extends ServiceTask {
    public final ResultCallback callback;
    public final ObservableHost host;

    public GetScreenNameTask(ObservableHost host, ResultCallback callback) {
        super(host, true);
        this.host = host;
        this.callback = callback;
    }

    @Override  // app.measurement.service.ServiceTask
    public final void execute() {
        MeasurementService service = this.host.service;
        ParcelUtils.checkNotNull(service);
        ((MeasurementService)service).getCurrentScreenName(this.callback);
    }

    @Override  // app.measurement.service.ServiceTask
    public final void onFailure() {
        // Sends null on the failure path so a caller waiting on the callback still gets a reply.
        this.callback.sendResult(null);
    }
}
