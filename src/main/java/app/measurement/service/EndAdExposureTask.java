/*
 * Task that, when executed, ends ad-unit exposure on the host's MeasurementService for adUnitId,
 * passing the elapsedTime value inherited from ServiceTask.
 */
package app.measurement.service;

import app.measurement.common.ParcelUtils;

public final class EndAdExposureTask extends ServiceTask {
    public final String adUnitId;
    public final ObservableHost host;

    public EndAdExposureTask(ObservableHost host, String adUnitId) {
        super(host, true);
        this.host = host;
        this.adUnitId = adUnitId;
    }

    @Override  // app.measurement.service.ServiceTask
    public final void execute() {
        // The service is fetched from the host only when the task runs, and checked with
        // checkNotNull before use.
        MeasurementService service = this.host.service;
        ParcelUtils.checkNotNull(service);
        ((MeasurementService)service).endAdUnitExposure(this.adUnitId, this.elapsedTime);
    }
}
