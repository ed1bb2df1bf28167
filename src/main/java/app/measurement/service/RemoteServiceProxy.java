/*
 * Client side of a Binder interface. The caller starts a request with newParcelWithToken, which
 * stamps the interface descriptor, then writes the arguments. transactForResult or transactVoid
 * then sends it synchronously (flags 0) and rethrows any exception the remote side wrote into the
 * reply. Both send methods recycle the request parcel on every path, so the caller must not touch
 * it afterwards.
 */
package app.measurement.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public class RemoteServiceProxy implements IInterface {
    public final IBinder binder;
    public final String descriptor;

    public RemoteServiceProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override  // android.os.IInterface
    public final IBinder asBinder() {
        return this.binder;
    }

    public final Parcel newParcelWithToken() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    public final Parcel transactForResult(int code, Parcel parcel) {
        try {
            // On success this reply is returned unrecycled, so the caller owns it and must recycle
            // it after reading.
            Parcel reply = Parcel.obtain();
            try {
                this.binder.transact(code, parcel, reply, 0);
                reply.readException();
            }
            catch(RuntimeException e) {
                // When a runtime exception is thrown, including one raised by readException, no
                // caller receives the reply, so it is recycled here before rethrowing.
                reply.recycle();
                throw e;
            }
            finally {
                parcel.recycle();
            }
            return reply;
        } catch (Throwable thrown) {
            // Any throwable, checked or not, is rethrown unchanged.
            throw sneakyThrow(thrown);
        }
    }

    public final void transactVoid(int code, Parcel parcel) {
        try {
            // This reply is only used to surface a remote exception, and the finally block
            // recycles it along with the request.
            Parcel reply = Parcel.obtain();
            try {
                binder.transact(code, parcel, reply, 0);
                reply.readException();
            }
            finally {
                parcel.recycle();
                reply.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as RemoteException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
