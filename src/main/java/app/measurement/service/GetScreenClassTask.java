/*
 * Task that asks the host's MeasurementService for the current screen class, with the result
 * delivered to the stored ResultCallback.
 */
package app.measurement.service;

import app.measurement.common.ParcelUtils;

public final class GetScreenClassTask extends ServiceTask {
    public final ResultCallback callback;
    public final ObservableHost host;

    public GetScreenClassTask(ObservableHost host, ResultCallback callback) {
        super(host, true);
        this.host = host;
        this.callback = callback;
    }

    @Override  // app.measurement.service.ServiceTask
    public final void execute() {
        MeasurementService service = this.host.service;
        ParcelUtils.checkNotNull(service);
        ((MeasurementService)service).getCurrentScreenClass(this.callback);
    }

    @Override  // app.measurement.service.ServiceTask
    public final void onFailure() {
        // Replies with null so the callback is answered even on the failure path.
        this.callback.sendResult(null);
    }
}
