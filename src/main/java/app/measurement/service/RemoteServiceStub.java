/*
 * Server side of a Binder interface. The constructor registers this object under the descriptor.
 * onTransact then routes each incoming call to Binder's built-in handling or, after verifying the
 * caller's interface token, to dispatchTransaction.
 */
package app.measurement.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteServiceStub extends Binder implements IInterface {
    public RemoteServiceStub(String descriptor) {
        super();
        this.attachInterface(this, descriptor);
    }

    @Override  // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    public boolean dispatchTransaction(int code, Parcel parcel, Parcel reply, int flags) {
        // Unless a subclass overrides this method, any call that reaches it ends in a
        // NullPointerException.
        throw null;
    }

    @Override  // android.os.Binder
    public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        // Codes above 0xFFFFFF go to Binder's own handling first; if it returns false, they still
        // fall through to dispatchTransaction.
        if(code > 0xFFFFFF) {
            if(super.onTransact(code, parcel, reply, flags)) {
                return true;
            }
        }
        else {
            // A request whose interface token does not match this descriptor is rejected here,
            // before any arguments are read.
            parcel.enforceInterface(this.getInterfaceDescriptor());
        }
        return this.dispatchTransaction(code, parcel, reply, flags);
    }
}
