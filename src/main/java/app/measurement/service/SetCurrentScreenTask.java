/*
 * Task that reports the current screen to the host's MeasurementService. It passes the activity
 * wrapped in a ValueWrapper, the screen name and class, and the timestamp inherited from
 * ServiceTask.
 */
package app.measurement.service;

import android.app.Activity;
import app.measurement.common.ParcelUtils;
import app.measurement.wrapper.ValueWrapper;

public final class SetCurrentScreenTask extends ServiceTask {
    public final String screenClass;
    public final Activity activity;
    public final String screenName;
    public final ObservableHost host;

    public SetCurrentScreenTask(ObservableHost host, Activity activity, String screenName, String screenClass) {
        super(host, true);
        this.host = host;
        this.activity = activity;
        this.screenName = screenName;
        this.screenClass = screenClass;
    }

    @Override  // app.measurement.service.ServiceTask
    public final void execute() {
        // The service is read from the host at execute time and checked with checkNotNull before
        // the call.
        MeasurementService service = this.host.service;
        ParcelUtils.checkNotNull(service);
        ((MeasurementService)service).setCurrentScreen(new ValueWrapper<>(this.activity), this.screenName, this.screenClass, this.timestamp);
    }
}
