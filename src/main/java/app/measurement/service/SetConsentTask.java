/*
 * Task that passes the consent Bundle and the timestamp inherited from ServiceTask to the host
 * service's setConsent when executed.
 */
package app.measurement.service;

import android.os.Bundle;
import app.measurement.common.ParcelUtils;

public final class SetConsentTask extends ServiceTask {
    public final Bundle consent;
    public final ObservableHost host;

    public SetConsentTask(ObservableHost host, Bundle consent) {
        super(host, true);
        this.host = host;
        this.consent = consent;
    }

    @Override  // app.measurement.service.ServiceTask
    public final void execute() {
        // The service is fetched from the host only when the task runs, and checked with
        // checkNotNull.
        MeasurementService service = this.host.service;
        ParcelUtils.checkNotNull(service);
        ((MeasurementService)service).setConsent(this.consent, this.timestamp);
    }
}
