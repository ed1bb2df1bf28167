/*
 * Task that, when executed, starts ad-unit exposure on the host's MeasurementService for adUnitId,
 * using the elapsedTime value inherited from ServiceTask.
 */
package app.measurement.service;

import app.measurement.common.ParcelUtils;

public final class BeginAdExposureTask extends ServiceTask {
    public final String adUnitId;
    public final ObservableHost host;

    public BeginAdExposureTask(ObservableHost host, String adUnitId) {
        super(host, true);
        this.host = host;
        this.adUnitId = adUnitId;
    }

    @Override  // app.measurement.service.ServiceTask
    public final void execute() {
        // The service is read from the host only when the task runs, and checked with checkNotNull
        // before the call.
        MeasurementService service = this.host.service;
        ParcelUtils.checkNotNull(service);
        ((MeasurementService)service).beginAdUnitExposure(this.adUnitId, this.elapsedTime);
    }
}
