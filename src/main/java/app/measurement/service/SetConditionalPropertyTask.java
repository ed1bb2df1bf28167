/*
 * Task that passes the stored Bundle and the timestamp inherited from ServiceTask to the host
 * service's setConditionalUserProperty when executed.
 */
package app.measurement.service;

import android.os.Bundle;
import app.measurement.common.ParcelUtils;

public final class SetConditionalPropertyTask extends ServiceTask {
    public final Bundle bundle;
    public final ObservableHost host;

    public SetConditionalPropertyTask(ObservableHost host, Bundle bundle) {
        super(host, true);
        this.host = host;
        this.bundle = bundle;
    }

    @Override  // app.measurement.service.ServiceTask
    public final void execute() {
        // The service is read from the host at execute time, not at construction, and checked with
        // checkNotNull.
        MeasurementService service = this.host.service;
        ParcelUtils.checkNotNull(service);
        ((MeasurementService)service).setConditionalUserProperty(this.bundle, this.timestamp);
    }
}
