/*
 * Task that registers the stored MeasurementEventListener with the host's MeasurementService when
 * executed. It has no onFailure override.
 */
package app.measurement.service;

import app.measurement.common.ParcelUtils;

public final class RegisterListenerTask extends ServiceTask {
    public final MeasurementEventListener listener;
    public final ObservableHost host;

    public RegisterListenerTask(ObservableHost host, MeasurementEventListener listener) {
        super(host, true);
        this.host = host;
        this.listener = listener;
    }

    @Override  // app.measurement.service.ServiceTask
    public final void execute() {
        // The service is taken from the host only when the task runs, then checked with
        // checkNotNull.
        MeasurementService service = this.host.service;
        ParcelUtils.checkNotNull(service);
        ((MeasurementService)service).registerOnMeasurementEventListener(this.listener);
    }
}
