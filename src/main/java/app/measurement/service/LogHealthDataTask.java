package app.measurement.service;

import app.measurement.common.ParcelUtils;
import app.measurement.wrapper.ValueWrapper;

public final class LogHealthDataTask extends ServiceTask {
    public final String message;
    public final ObservableHost host;
    public final Object value;

    public LogHealthDataTask(ObservableHost host, String s, Object object) {
        super(host, false);
        this.host = host;
        this.message = s;
        this.value = object;
    }

    @Override  // app.measurement.service.ServiceTask
    public final void execute() {
        MeasurementService service = this.host.service;
        ParcelUtils.checkNotNull(service);
        String s = this.message;
        Object object = this.value;
        ((MeasurementService)service).logHealthData(5, s, new ValueWrapper<>(object), new ValueWrapper<>(null), new ValueWrapper<>(null));
    }
}
