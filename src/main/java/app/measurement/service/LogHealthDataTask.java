/*
 * Task that forwards a message and an arbitrary value to the host service's logHealthData. It
 * wraps the value in a ValueWrapper, and it passes false to the ServiceTask constructor where the
 * sibling tasks pass true.
 */
package app.measurement.service;

import app.measurement.common.ParcelUtils;
import app.measurement.wrapper.ValueWrapper;

public final class LogHealthDataTask extends ServiceTask {
    public final String message;
    public final ObservableHost host;
    public final Object value;

    public LogHealthDataTask(ObservableHost host, String message, Object value) {
        super(host, false);
        this.host = host;
        this.message = message;
        this.value = value;
    }

    @Override  // app.measurement.service.ServiceTask
    public final void execute() {
        MeasurementService service = this.host.service;
        ParcelUtils.checkNotNull(service);
        String message = this.message;
        Object value = this.value;
        ((MeasurementService)service).logHealthData(5, message, new ValueWrapper<>(value), new ValueWrapper<>(null), new ValueWrapper<>(null));
    }
}
