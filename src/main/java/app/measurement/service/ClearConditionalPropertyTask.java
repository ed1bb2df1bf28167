/*
 * Task that carries a property name, an event name and a parameter Bundle, and passes all three to
 * the host service's clearConditionalUserProperty when executed. It has no callback and no
 * onFailure override.
 */
package app.measurement.service;

import android.os.Bundle;
import app.measurement.common.ParcelUtils;

public final class ClearConditionalPropertyTask extends ServiceTask {
    public final String propertyName;
    public final String eventName;
    public final Bundle params;
    public final ObservableHost host;

    public ClearConditionalPropertyTask(ObservableHost host, String propertyName, String eventName, Bundle params) {
        super(host, true);
        this.host = host;
        this.propertyName = propertyName;
        this.eventName = eventName;
        this.params = params;
    }

    @Override  // app.measurement.service.ServiceTask
    public final void execute() {
        // The service is looked up on the host at execute time, not at construction, then checked
        // with checkNotNull.
        MeasurementService service = this.host.service;
        ParcelUtils.checkNotNull(service);
        ((MeasurementService)service).clearConditionalUserProperty(this.propertyName, this.eventName, this.params);
    }
}
